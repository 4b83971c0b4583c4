/*
 * Shows one tab page per lecture tab entry of a single source type, taken from the "sourceType"
 * argument. onCreateView calls loadSourceList, which empties the page list and asks the
 * CourseContract service for that type's tabs. The reply reaches handleStateMessage as code
 * 130001038, and setupTabs builds a DianboSPListFragment for each entry and hands the pages to the
 * pager.
 */
package com.obnoro.kangxi.business.ui.dianbo;

import android.os.Bundle;
import android.os.Message;
import android.support.annotation.Nullable;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.obnoro.kangxi.R;
import com.obnoro.kangxi.business.audio.CourseContract;
import com.obnoro.kangxi.business.model.lecture.ApplicationEnum;
import com.obnoro.kangxi.business.ui.basic.BasicFragment;
import com.obnoro.kangxi.business.ui.basic.view.HeaderView;

import java.util.ArrayList;
import java.util.List;

public class DianboSPFragment extends BasicFragment {

    private TabLayout tabLayout;
    private ViewPager viewPager;
    private HeaderView header;

    /**
     * Pages in tab order, recreated empty by each loadSourceList call.
     */
    private List<DianboSPListFragment> fragments = null;
    private List<ApplicationEnum> applications = null;
    private CourseContract lectureController;

    @Override
    protected void initData() {
        lectureController = getService(CourseContract.class);
    }

    @Override
    public void handleStateMessage(Message msg) {
        super.handleStateMessage(msg);
        hideLoading();
        switch (msg.what) {
            case 130001038:
                applications = new ArrayList<>();
                applications = (List<ApplicationEnum>) msg.obj;
                setupTabs();
                break;

        }
    }

    @Override
    public void handleMessage(Message msg) {

    }

    @SuppressWarnings("ResourceType")
    private void setupTabs() {

        // More than three tabs scroll; three or fewer keep a fixed width.
        tabLayout.setTabMode(applications.size() > 3 ? TabLayout.MODE_SCROLLABLE : TabLayout.MODE_FIXED);

        for (ApplicationEnum ap : applications) {
            // Every entry gets a page here, all sharing the source type from the arguments.
            DianboSPListFragment listFragment = DianboSPListFragment.newInstance(ap, getArguments().getInt("sourceType"));
            fragments.add(listFragment);
        }
        viewPager.setOffscreenPageLimit(3);
        viewPager.setAdapter(new DianboSPPagerAdapter(getChildFragmentManager()));
        tabLayout.setupWithViewPager(viewPager);
    }

    /**
     * Pages and titles come from the same position in fragments and applications, which setupTabs
     * keeps equal in length.
     */
    class DianboSPPagerAdapter extends FragmentPagerAdapter {

        public DianboSPPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public int getCount() {
            return fragments.size();
        }

        @Override
        public Fragment getItem(int position) {
            return fragments.get(position);
        }

        @Nullable
        @Override
        public CharSequence getPageTitle(int position) {
            return applications.get(position).getCaption();
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_dianbo_v3, container, false);

        header = (HeaderView) view.findViewById(R.id.header_view);
        header.rightBtnLayout.setVisibility(View.INVISIBLE);
        header.backLayout.setVisibility(View.INVISIBLE);
        header.titleView.setText(R.string.navigation_dianbo);
        viewPager = (ViewPager) view.findViewById(R.id.dianbo_viewpager);
        tabLayout = (TabLayout) view.findViewById(R.id.tablayout);
        loadSourceList();

        return view;
    }

    protected void loadSourceList() {
        // Must exist before the reply arrives, since setupTabs appends to it.
        fragments = new ArrayList<>();
        lectureController.loadLectureTabs(getArguments().getInt("sourceType"));
    }

}
