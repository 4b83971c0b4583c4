/*
 * Loads the user's examination reports and pages through them on a TV, one examination page per
 * date, with previous, next and back controls. initData sets up the pager and asks the health
 * service to load the reports. The result arrives in handleMessage, which stores the field
 * structures and builds the pages through showReport. The fragment list shared with the pager
 * adapter and the structure map are reused across loads, so each is cleared before it is refilled.
 */
package com.obnoro.kangxi.business.tv.ui.report;

import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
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

public class TvTjActivity extends BasicFragmentActivity {
    ViewPager viewPager;
    TextView timeButton;
    View backButton;
    View prevButton;
    View nextButton;
    /**
     * This is the backing list for the adapter, and any change to it must be followed by
     * notifyDataSetChanged.
     */
    List<Fragment> fragments;
    ReportPagerAdapter adapter;
    private HealthContract healthContract;
    /**
     * This map is shared by reference with every page, so clearing and refilling it changes what
     * existing pages use.
     */
    private LinkedHashMap<String, UserHealthHistoryStructureList> structures;
    private HashMap<String, String> units = new HashMap<>();

    private void saveStructures(final ExaminationReportInfo report) {
        // The map is kept and cleared rather than replaced, so pages that already hold it see the
        // new contents.
        if (structures == null) {
            structures = new LinkedHashMap<>();
        } else {
            structures.clear();
        }
        if (report.getUserHealthHistoryStructureList() == null) {
            return;
        }
        //把体检结构化保存
        for (final UserHealthHistoryStructureList st : report.getUserHealthHistoryStructureList()) {
            // If a field name appears twice, the last structure in the list wins.
            structures.put(st.getField(), st);
        }
    }

    private void showReport(final ExaminationReportInfo report) {
        saveStructures(report);
        fragments.clear();
        // One map is shared by all pages. If two records have the same practice date, the later
        // one replaces the earlier and both pages show it.
        final Map<String, LinkedHashMap<String, UserHealthHistoryInfos>> healthByDate = new HashMap<>();
        for (final PrescriptionInfos presInfo : report.getPrescriptionInfos()) {
            final LinkedHashMap<String, UserHealthHistoryInfos> date = new LinkedHashMap<>();
            //把所有体检项目默认填为空
            for (final UserHealthHistoryStructureList st : structures.values()) {
                // Every structured field is first set to null, so each record lists its fields in
                // structure order. The examination page shows "-" for any field that stays null.
                date.put(st.getField(), null);
            }
            //填上取得的体检项目值
            for (final UserHealthHistoryInfos his : presInfo.getUserHealthHistoryInfos()) {
                // A field that is not in the structure list is added after the structured ones.
                date.put(his.getField(), his);
            }
            healthByDate.put(presInfo.getPracticeDate(), date);
            final TvTiJianFragment fragment = new TvTiJianFragment(healthByDate, structures, presInfo.getPracticeDate());
            fragments.add(fragment);
        }
        // The fragment list changed above, so the adapter is told before the date label is read.
        adapter.notifyDataSetChanged();
        // onPageSelected does not fire for the page first shown, so its date is set here.
        timeButton.setText(((TvTiJianFragment) fragments.get(Math.min(viewPager.getCurrentItem(), fragments.size() - 1))).practiceDate);
    }

    @Override
    protected void initPresenter() {
        // initData calls this service, so the base activity has to run initPresenter first.
        healthContract = getService(HealthContract.class);
    }

    @Override
    protected void handleMessage(final Message msg) {
        // The progress indicator is dismissed for every message, before its code is checked.
        dismissProgress();
        switch (msg.what) {
        case 60001024:
            final ExaminationReportInfo report = (ExaminationReportInfo) msg.obj;
            // A missing or empty report shows a toast and leaves the pages unchanged. Structures
            // are still stored when the report carries any.
            if ((report == null) || (report.getPrescriptionInfos() == null) || (report.getPrescriptionInfos().size() == 0)) {
                showResToast(R.string.examination_empty, 1, null);
                if ((report != null) && (report.getUserHealthHistoryStructureList() != null) && (report.getUserHealthHistoryStructureList().size() > 0)) {
                    saveStructures(report);
                }
                return;
            }
            showReport(report);
            break;
        default:
            break;
        }
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_ti_jian_tv;
    }

    @Override
    protected void initViews() {
        viewPager = (ViewPager) findViewById(R.id.tj_viewpager);
        timeButton = (TextView) findViewById(R.id.btn_time);
        backButton = findViewById(R.id.back_layout);
        prevButton = findViewById(R.id.go_pre);
        nextButton = findViewById(R.id.go_next);
        // The first page shown is position 0, which has no previous page. The next button keeps
        // its layout visibility until a page is selected.
        prevButton.setVisibility(View.GONE);
    }

    @Override
    protected void initData() {
        fragments = new ArrayList<>();
        adapter = new ReportPagerAdapter(getSupportFragmentManager());
        viewPager.setAdapter(adapter);
        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrollStateChanged(final int position) {
            }

            @Override
            public void onPageScrolled(final int position, final float positionOffset, final int positionOffsetPixels) {
            }

            @Override
            public void onPageSelected(final int position) {
                final TvTiJianFragment fragment = (TvTiJianFragment) fragments.get(position);
                timeButton.setText(fragment.practiceDate);
                // Previous shows unless this is the first page; next shows unless this is the
                // last page.
                prevButton.setVisibility(position > 0 ? View.VISIBLE : View.GONE);
                nextButton.setVisibility(position < (fragments.size() - 1) ? View.VISIBLE : View.GONE);
                CommonUtils.requestFocusIfNeeded(prevButton);
                CommonUtils.requestFocusIfNeeded(nextButton);
                // Focus requests come after the visibility changes above, so the helper sees each
                // button's new visibility.
                CommonUtils.requestFocusIfNeeded(backButton);
            }
        });
        // The reply arrives later through handleMessage, and until then the pager has no pages.
        healthContract.loadExaminationReports();
    }

    @Override
    protected void initListeners() {
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View v) {
                finish();
            }
        });
        nextButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View v) {
                final int next = viewPager.getCurrentItem() + 1;
                // A click on the last page does nothing; the previous button's check does the same
                // for the first page.
                if (next < fragments.size()) {
                    viewPager.setCurrentItem(next, true);
                }
            }
        });
        prevButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View v) {
                final int prev = viewPager.getCurrentItem() - 1;
                if (prev >= 0) {
                    viewPager.setCurrentItem(prev, true);
                }
            }
        });
    }

    class ReportPagerAdapter extends FragmentPagerAdapter {

        public ReportPagerAdapter(final FragmentManager fm) {
            super(fm);
        }

        @Override
        public int getCount() {
            // This reads the activity's list directly, so the count follows that list once
            // notifyDataSetChanged is called.
            return fragments.size();
        }

        @Override
        public Fragment getItem(final int position) {
            return fragments.get(position);
        }

        @Override
        public void finishUpdate(final ViewGroup container) {
            // This only delegates to the superclass.
            super.finishUpdate(container);
        }
    }
}
