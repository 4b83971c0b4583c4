/*
 * Hosts two DianboListFragment pages in a ViewPager, one created with from_type 1 and one with
 * from_type 2. A two-tab header's text colour and underline follow the current page. Tab clicks
 * and page changes both end in updateTabIndicator, which restyles only when the pager's position
 * differs from selectedTab. Messages that reach handleMessage before onCreateView has run are held
 * in pendingMessage and replayed once the pager and its fragments exist; later messages are
 * dispatched at once.
 */
package com.obnoro.kangxi.business.ui.dianbo;

import android.os.Bundle;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.content.ContextCompat;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.obnoro.kangxi.R;
import com.obnoro.kangxi.business.ui.basic.BasicFragment;
import com.obnoro.kangxi.business.ui.basic.view.HeaderView;

import java.util.ArrayList;
import java.util.List;

public class DianboMainFragment extends BasicFragment {

    /**
     * Holds only the latest message with code 100001002, 100001003 or 100001004 that arrives
     * before the view exists; other codes arriving then are dropped.
     */
    private Message pendingMessage;
    private HeaderView headerView;
    View layoutTab1;
    View layoutTab2;
    View tabLayouts[] = new View[2];
    TextView tabTexts[] = new TextView[2];
    ImageView tabIndicators[] = new ImageView[2];
    final int firstTab = 0;
    final int secondTab = 1;
    /**
     * Index of the tab currently styled as selected; it starts at firstTab, so updateTabIndicator
     * does nothing until the pager leaves position 0.
     */
    int selectedTab = firstTab;
    ViewPager viewPager;

    List<Fragment> fragments;
    private boolean viewCreated;


    private void switchTab(int position) {
        viewPager.setCurrentItem(position, true);
        // Called here for an immediate restyle after a click; the adapter's finishUpdate covers
        // swipes.
        updateTabIndicator();
    }

    private void dispatchMessage(Message message) {
        switch (message.what) {
            // Only 100001002 is acted on: it shows the first tab and forwards the message to that
            // list fragment.
            case 100001002:
                switchTab(firstTab);
                ((BasicFragment) fragments.get(firstTab)).handleMessage(message);
                break;
        }
    }

    class TabPagerAdapter extends FragmentPagerAdapter {
        public TabPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public Fragment getItem(int position) {
            return fragments.get(position);
        }

        @Override
        public void finishUpdate(ViewGroup viewGroup) {
            super.finishUpdate(viewGroup);
            // Runs after each pager transaction, so swiping between pages also moves the
            // indicator.
            updateTabIndicator();
        }

        @Override
        public int getCount() {
            return fragments.size();
        }
    }

    private void updateTabIndicator() {
        int position = viewPager.getCurrentItem();
        // Without this return, an unchanged position would style the same tab as selected and then
        // at once as unselected.
        if (position == selectedTab)
            return;
        tabTexts[position].setTextColor(ContextCompat.getColor(getContext(),R.color.white));
        tabIndicators[position].setImageResource(R.mipmap.course_bottom_line);
        if (selectedTab > -1) {
            tabTexts[selectedTab].setTextColor(ContextCompat.getColor(getContext(), R.color.course_fragment_head_unselected));
            tabIndicators[selectedTab].setImageDrawable(null);
        }
        selectedTab = viewPager.getCurrentItem();
    }

    @Override
    protected void initData() {

    }

    @Override
    public void handleStateMessage(Message message) {
        if (!viewCreated) {
        }
    }

    protected void setListeners() {
         // 给第一个tab设置监听器
        layoutTab1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                switchTab(firstTab);
            }
        });
 // 给第二个tab设置监听器
        layoutTab2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                switchTab(secondTab);
            }
        });
    }

    @Override
    public void handleMessage(Message message) {
        if (!viewCreated) {
            switch (message.what) {
                case 100001002:
                case 100001003:
                case 100001004:
                    pendingMessage = message;
                    break;
            }
            return;
        }
        dispatchMessage(message);
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_dianbo_v3, container, false);
        headerView = (HeaderView) rootView.findViewById(R.id.header_view);
        headerView.rightButton.setVisibility(View.INVISIBLE);
        headerView.backLayout.setVisibility(View.INVISIBLE);
        headerView.titleView.setText(R.string.navigation_dianbo);

        layoutTab1 = rootView.findViewById(R.id.layout_01);
        layoutTab2 = rootView.findViewById(R.id.layout_02);
        tabLayouts[firstTab] = layoutTab1;
        tabLayouts[secondTab] = layoutTab2;
        tabTexts[firstTab] = (TextView) rootView.findViewById(R.id.text_01);
        tabTexts[secondTab] = (TextView) rootView.findViewById(R.id.text_02);
        tabIndicators[firstTab] = (ImageView) rootView.findViewById(R.id.img_01);
        tabIndicators[secondTab] = (ImageView) rootView.findViewById(R.id.img_02);
        viewPager = (ViewPager) rootView.findViewById(R.id.dianbo_viewpager);
        setListeners();

        fragments = new ArrayList<Fragment>();
        // Each list gets a distinct from_type, which that fragment uses both as the source on its
        // events and as its movementType filter, so each result reaches only one tab.
        BasicFragment  fragment0 = new DianboListFragment();
        Bundle m = new Bundle();
        m.putInt("from_type", 1);
        fragment0.setArguments(m);
        fragment0.setCallback(callback);
        fragments.add(fragment0);
        BasicFragment fragment1 = new DianboListFragment();
        Bundle n = new Bundle();
        n.putInt("from_type", 2);
        fragment1.setArguments(n);
        fragment1.setCallback(callback);
        fragments.add(fragment1);
        // The child fragment manager ties the pages to this fragment's lifecycle.
        viewPager.setAdapter(new TabPagerAdapter(getChildFragmentManager()));

        // Replayed only after fragments and viewPager are set, because dispatchMessage uses both.
        // viewCreated is set afterwards, so handleMessage keeps buffering until this method
        // returns.
        if (pendingMessage != null) {
            dispatchMessage(pendingMessage);
        }
        viewCreated = true;
        return rootView;
    }

    /**
     * Given to both list fragments; its handler ignores every call.
     */
    private FragmentCallback callback = new FragmentCallback() {
        @Override
        public void onCallback(int msgWhat, Object param) {
        }
    };
}
