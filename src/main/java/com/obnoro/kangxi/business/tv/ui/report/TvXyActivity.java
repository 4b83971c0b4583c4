/*
 * Shows a two-tab report screen, chart and detail, over a two-page pager holding XytFragment and
 * XymxFragment. It uses the same layout as TvXtActivity but sets no title text. Tapping a tab
 * moves the pager and recolours the tabs. The adapter's finishUpdate recolours them again after
 * every pager transaction, so swipes are reflected too. selectedIndex is the shared record of the
 * highlighted tab that both paths check.
 */
package com.obnoro.kangxi.business.tv.ui.report;

import android.graphics.Color;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.content.ContextCompat;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.obnoro.kangxi.R;
import com.obnoro.kangxi.business.ui.basic.BasicFragmentActivity;

import java.util.ArrayList;
import java.util.List;

public class TvXyActivity extends BasicFragmentActivity {
    View chartTab;
    View detailTab;
    View backLayout;
    ViewPager viewPager;

    /**
     * Position 0 holds the chart tab and position 1 the detail tab, the same order as the pager
     * pages.
     */
    View[] tabViews = new View[2];
    TextView[] tabTexts = new TextView[2];
    ImageView[] tabIcons = new ImageView[2];

    List<Fragment> fragments;

    /**
     * These must equal each fragment's position in the fragments list built in initViews.
     */
    final int chartIndex = 0;
    final int detailIndex = 1;

    /**
     * The pager also opens on page 0, so the first updateTabs call finds no change and leaves the
     * colours alone.
     */
    private int selectedIndex = 0;

    @Override
    protected void initPresenter() {

    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_tv_report_xy;
    }

    @Override
    protected void initViews() {
        backLayout = findViewById(R.id.back_layout);
        chartTab = findViewById(R.id.qu_xian_tu_layout);
        detailTab = findViewById(R.id.ming_xi_layout);
        tabViews[0] = chartTab;
        tabViews[1] = detailTab;
        tabTexts[0] = (TextView) findViewById(R.id.qxt_text);
        tabTexts[1] = (TextView) findViewById(R.id.mx_text);
        tabIcons[0] = (ImageView) findViewById(R.id.iv_qxt);
        tabIcons[1] = (ImageView) findViewById(R.id.iv_mx);
        viewPager = (ViewPager) findViewById(R.id.courses_viewpager);

        // Needs the tab and back views looked up above before it can attach listeners.
        initListeners();

        fragments = new ArrayList<>();
        fragments.add(XytFragment.newInstance());
        fragments.add(XymxFragment.newInstance());
        // The fragments list is complete before the adapter is attached, because the adapter's
        // count reads it.
        viewPager.setAdapter(new XyFragmentAdapter(getSupportFragmentManager()));
    }

    @Override
    protected void initData() {
    }

    @Override
    protected void initListeners() {
        chartTab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                selectTab(chartIndex);
            }
        });

        detailTab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                selectTab(detailIndex);
            }
        });

        backLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    private void selectTab(int index) {
        // The new index is readable right away, so tab colours change at the start of the scroll
        // rather than at its end.
        viewPager.setCurrentItem(index, true);
        updateTabs();
    }

    private void updateTabs() {
        // For example, tapping chart while detail is selected: curr 0 differs from 1, so tab 1
        // reverts to white with a transparent icon, tab 0 takes the main colour, and selectedIndex
        // becomes 0.
        int curr = viewPager.getCurrentItem();
        if (curr == selectedIndex) {
            return;
        }

        if (selectedIndex > -1) {
            tabTexts[selectedIndex].setTextColor(ContextCompat.getColor(getApplication(), R.color.white));
            tabIcons[selectedIndex].setBackgroundColor(Color.TRANSPARENT);
        }

        tabTexts[curr].setTextColor(ContextCompat.getColor(getApplication(), R.color.maincolor));
        tabIcons[curr].setBackgroundColor(ContextCompat.getColor(getApplication(), R.color.maincolor));

        selectedIndex = viewPager.getCurrentItem();
    }


    class XyFragmentAdapter extends FragmentPagerAdapter {

        public XyFragmentAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public void finishUpdate(ViewGroup container) {
            super.finishUpdate(container);
            // Catches swipes that bypass selectTab. After a tap, selectedIndex already matches, so
            // this call returns early.
            updateTabs();
        }

        @Override
        public int getCount() {
            return fragments.size();
        }

        @Override
        public Fragment getItem(int position) {
            return fragments.get(position);
        }
    }

}
