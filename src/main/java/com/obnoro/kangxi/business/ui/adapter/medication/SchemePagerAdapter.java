/*
 * Feeds a ViewPager from two parallel lists kept by reference: getItem and getCount read the
 * fragment list, and getPageTitle reads the title list at the same index.
 */
package com.obnoro.kangxi.business.ui.adapter.medication;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import java.util.List;

/**
 * Pages of fragments with a title each; titles.get(i) names fragments.get(i).
 */
public class SchemePagerAdapter extends FragmentPagerAdapter {

    private List<Fragment> fragments;
    private List<CharSequence> titles;

    public SchemePagerAdapter(FragmentManager fm, List<Fragment> fragments, List<CharSequence> titles) {
        super(fm);
        this.fragments = fragments;
        this.titles = titles;
    }

    @Override
    public Fragment getItem(int position) {
        return fragments.get(position);
    }

    @Override
    public int getCount() {
        // Only the fragment list sets the page count, so the title list needs at least as many
        // entries or getPageTitle throws IndexOutOfBoundsException.
        return fragments.size();
    }

    @Override
    public CharSequence getPageTitle(int position) {
        return titles.get(position);
    }
}
