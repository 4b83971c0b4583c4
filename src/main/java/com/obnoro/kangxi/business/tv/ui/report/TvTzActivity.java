/*
 * Shows a pager of constitution reports with one page per dated prescription record, previous/next
 * buttons, and the selected record's date in the header. initData wires up the pager and calls the
 * HealthContract service to load reports. handleMessage handles code 60001024, which carries an
 * ExaminationReportInfo: with no records it shows a toast, otherwise showReport runs. showReport
 * rebuilds the shared fragments list that the adapter reads and then notifies the adapter, so the
 * list must be complete before that call. Page changes decide the date text and which navigation
 * buttons are visible.
 */
package com.obnoro.kangxi.business.tv.ui.report;

import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.obnoro.kangxi.R;
import com.obnoro.kangxi.business.api.HealthContract;
import com.obnoro.kangxi.business.model.healthBank.report.ExaminationReportInfo;
import com.obnoro.kangxi.business.model.healthBank.report.PrescriptionInfos;
import com.obnoro.kangxi.business.model.healthBank.report.UserHealthHistoryInfos;
import com.obnoro.kangxi.business.model.healthBank.report.UserHealthHistoryStructureList;
import com.obnoro.kangxi.business.ui.basic.BasicFragmentActivity;
import com.obnoro.kangxi.business.utils.CommonUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class TvTzActivity extends BasicFragmentActivity {
    View backLayout;
    TextView timeText;
    TextView titleText;
    ViewPager viewPager;
    View prevButton;
    View nextButton;

    /**
     * Shared by the page listener, the button handlers and the adapter. showReport adds only
     * TvTizhiFragment entries, which the casts in onPageSelected and showReport depend on.
     */
    List<Fragment> fragments;
    TzFragmentAdapter adapter;

    private HealthContract viewModel;

    /**
     * Field definitions keyed by field name, rebuilt by loadStructures for each report. If a field
     * name repeats, it keeps its first position but takes its last definition, as LinkedHashMap
     * keeps the original insertion order on re-put.
     */
    private LinkedHashMap<String, UserHealthHistoryStructureList> structureMap;
    private HashMap<String, String> valueMap = new HashMap<>();

    @Override
    protected void initPresenter() {
        viewModel = getService(HealthContract.class);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_ti_jian_tv;
    }

    @Override
    protected void initViews() {
        viewPager = (ViewPager) findViewById(R.id.tj_viewpager);
        timeText = (TextView) findViewById(R.id.btn_time);
        backLayout = findViewById(R.id.back_layout);
        titleText = (TextView) findViewById(R.id.title_tip);
        prevButton = findViewById(R.id.go_pre);
        nextButton = findViewById(R.id.go_next);
        // Starts on the first page, where there is nothing to go back to; onPageSelected sets
        // visibility after that.
        prevButton.setVisibility(View.GONE);
    }

    @Override
    protected void initData() {
        titleText.setText("/体质");
        fragments = new ArrayList<>();
        adapter = new TzFragmentAdapter(getSupportFragmentManager());
        // The adapter counts from fragments, which is still empty here, so the pager shows no
        // pages until showReport fills the list.
        viewPager.setAdapter(adapter);

        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {

                    // The header date follows the page just selected.
                    TvTizhiFragment fragment = (TvTizhiFragment) fragments.get(position);
                    timeText.setText(fragment.practiceDate);
                    Log.e("ppppppppp",position+"--------------------");

                // Both checks run in turn, so with a single page the last-page branch wins: prev
                // visible, next hidden. Middle pages show both buttons.
                if (position > 0 && position < fragments.size()-1) {
                    prevButton.setVisibility(View.VISIBLE);
                    nextButton.setVisibility(View.VISIBLE);
                }
                if (position == 0) {
                    prevButton.setVisibility(View.GONE);
                    nextButton.setVisibility(View.VISIBLE);
                }
                if (position == fragments.size()-1) {
                    prevButton.setVisibility(View.VISIBLE);
                    nextButton.setVisibility(View.GONE);
                }
                // Runs after both buttons have their final visibility for this page, so the focus
                // requests see the settled state.
                CommonUtils.requestFocusIfNeeded(prevButton);
                CommonUtils.requestFocusIfNeeded(nextButton);
                CommonUtils.requestFocusIfNeeded(backLayout);

            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });

        viewModel.loadBodyCompositionReports();
    }

    @Override
    protected void initListeners() {
        backLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        nextButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The bounds check keeps the pager inside the list. On the last of three pages, 2
                // + 1 = 3 is not below 3, so the click does nothing.
                int currentItem = viewPager.getCurrentItem() + 1;
                if (currentItem < fragments.size()) {
                    viewPager.setCurrentItem(currentItem,true);
                }
            }
        });
        prevButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Mirrors the next button: on page 0 the target is -1, so the click is ignored.
                int currentItem = viewPager.getCurrentItem() - 1;
                if (currentItem >= 0) {
                    viewPager.setCurrentItem(currentItem,true);
                }
            }
        });
    }



    @Override
    protected void handleMessage(Message msg) {
        // Progress is dismissed for every message, before the code is checked.
        dismissProgress();
        switch (msg.what) {
            case 60001024:
                ExaminationReportInfo info = (ExaminationReportInfo) msg.obj;
                // With no prescription records there are no pages to build, so only a toast shows.
                // Field definitions are still loaded when present, while the pager and its date
                // text keep whatever they showed before.
                if (info == null || info.getPrescriptionInfos() == null || info.getPrescriptionInfos().size() == 0) {
                    showResToast(R.string.examination_empty,1,null);
                    if (info != null && info.getUserHealthHistoryStructureList()!=null&&info.getUserHealthHistoryStructureList().size()>0) {
                        loadStructures(info);
                    }
                } else {
                    // Reaching this branch guarantees at least one prescription record, so
                    // showReport creates at least one page.
                    showReport(info);
                }
                break;
        }
    }

    private void loadStructures(ExaminationReportInfo info) {
        // The map is reused across reports; clearing it first drops fields from an earlier report.
        if (structureMap == null) {
            structureMap = new LinkedHashMap<>();
        } else {
            structureMap.clear();
        }
        if (info.getUserHealthHistoryStructureList() == null) {
            return;
        }
        for (UserHealthHistoryStructureList structure : info.getUserHealthHistoryStructureList()) {
            structureMap.put(structure.getField(), structure);
        }
    }

    private void showReport(ExaminationReportInfo info) {

        loadStructures(info);
        fragments.clear();
        // A single map keyed by practice date is handed to every fragment, so after the loop each
        // page sees entries for all dates. A repeated date overwrites the earlier entry but still
        // adds another page.
        Map<String, LinkedHashMap<String, UserHealthHistoryInfos>> map = new HashMap<>();
        for (PrescriptionInfos infos:info.getPrescriptionInfos()){
            LinkedHashMap<String, UserHealthHistoryInfos> linkedHashMap = new LinkedHashMap<>();
            // Each known field is seeded with null first, so every page lists fields in definition
            // order. For example, with definitions a, b, c and a record holding c and d, the order
            // is a (null), b (null), c, d.
            for (UserHealthHistoryStructureList structure :structureMap.values()) {
                linkedHashMap.put(structure.getField(), null);
            }
            for (UserHealthHistoryInfos userHealthHistoryInfos : infos.getUserHealthHistoryInfos()) {
                linkedHashMap.put(userHealthHistoryInfos.getField(), userHealthHistoryInfos);
            }
            map.put(infos.getPracticeDate(),linkedHashMap);

            TvTizhiFragment fragment = new TvTizhiFragment(map,structureMap,infos.getPracticeDate());
            fragments.add(fragment);
        }

        // The adapter's count comes straight from fragments, so this call must follow the rebuild.
        adapter.notifyDataSetChanged();
        // Clamps the current page into the new list. With page 3 showing and a new report of two
        // records, the header shows record 1's date. showReport only runs with at least one
        // record, so the index is never negative.
        int shown = Math.min(viewPager.getCurrentItem(), fragments.size() - 1);
        timeText.setText(((TvTizhiFragment) fragments.get(shown)).practiceDate);
    }



    /**
     * Serves pages straight from the activity's fragments list. FragmentPagerAdapter looks
     * fragments up by position-based id, so getItem is called only for positions the
     * FragmentManager has not yet created.
     */
    class TzFragmentAdapter extends FragmentPagerAdapter {

        public TzFragmentAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public void finishUpdate(ViewGroup container) {
            super.finishUpdate(container);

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
