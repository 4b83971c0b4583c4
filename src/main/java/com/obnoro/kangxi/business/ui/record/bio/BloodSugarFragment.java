/*
 * Shows a tab strip over five child fragments for blood-sugar readings and saves the collected
 * values. initTabs builds the pager adapter, and the tab listener swaps a checked or unchecked
 * icon into each tab's title. Saving reads a BioReq kept in StorageManager under
 * "recordhistorysugarkey" and copies its nine blood-sugar fields onto today's record from
 * RecordStorage. It then stores the result locally and through RecordRepository. The screen has no
 * input fields of its own; the values it saves come only from that storage entry.
 */
package com.obnoro.kangxi.business.ui.record.bio;

import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Message;
import android.support.annotation.Nullable;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;
import android.text.SpannableString;
import android.text.style.ImageSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import com.obnoro.kangxi.R;
import com.obnoro.kangxi.business.choice.RecordStorage;
import com.obnoro.kangxi.business.data.record.RecordRepository;
import com.obnoro.kangxi.business.model.record.req.BioReq;
import com.obnoro.kangxi.business.ui.adapter.medication.CheckedIconPagerAdapter;
import com.obnoro.kangxi.business.ui.basic.BasicFragment;
import com.obnoro.kangxi.framework.component.storage.StorageManager;
import com.obnoro.kangxi.framework.util.AppLog;
import com.obnoro.kangxi.framework.util.SnackbarUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * 血糖页面
 */
public class BloodSugarFragment extends BasicFragment implements View.OnClickListener {

    /**
     * Set at the end of onCreateView. handleStateMessage does nothing before then.
     */
    private boolean created;
    private View rootView;
    private TabLayout tabLayout;
    private SugerViewPager viewPager;
    private Button saveButton;
    private CheckedIconPagerAdapter pagerAdapter;
    private List<Fragment> sugarFragments;
    private RecordRepository recordPresenter;

    /**
     * bioReq is rebuilt from today's record on each save. historyReq holds the shared blood-sugar
     * values read from storage.
     */
    private BioReq bioReq;
    private BioReq historyReq;

    public static BloodSugarFragment newInstance() {
        Bundle args = new Bundle();
        BloodSugarFragment fragment = new BloodSugarFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    protected void initData() {

        recordPresenter = getService(RecordRepository.class);
    }

    /**
     * A state message hides the loading indicator, but only once the view exists.
     */
    @Override
    public void handleStateMessage(Message msg) {

        if (!created) {

            return;
        }

        hideLoading();
    }

    @Override
    public void handleMessage(Message msg) {

        if (!created) {


        }
    }

    private void initArguments() {

    }

    private void bindViews() {

        tabLayout = (TabLayout) rootView.findViewById(R.id.tabLayout);
        viewPager = (SugerViewPager) rootView.findViewById(R.id.viewPager);
        saveButton = (Button) rootView.findViewById(R.id.save_btn);

        saveButton.setOnClickListener(this);
    }

    /**
     * sugarFragments 各时段血糖输入页面的载体
     */
    private void initTabs() {

        // onCreateView inflates a new ViewPager each time, and a new ViewPager has no adapter. So
        // this branch runs on every view creation and builds five new child fragments.
        if (null == pagerAdapter || null == viewPager.getAdapter()) {
            sugarFragments = new ArrayList<>();
            sugarFragments.add(SugarOneFragment.newInstance());
            sugarFragments.add(SugarTwoFragment.newInstance());
            sugarFragments.add(SugarThreeFragment.newInstance());
            sugarFragments.add(SugarFourFragment.newInstance());
            sugarFragments.add(SugarFiveFragment.newInstance());

            // Using the child fragment manager ties the pages to this fragment rather than to the
            // activity.
            pagerAdapter = new CheckedIconPagerAdapter(getContext(), getChildFragmentManager(), sugarFragments);
            viewPager.setAdapter(pagerAdapter);
            // setupWithViewPager creates one tab per page. The listener below then replaces each
            // tab's title with an icon.
            tabLayout.setupWithViewPager(viewPager);

            tabLayout.setOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
                @Override
                public void onTabSelected(TabLayout.Tab tab) {
                    //设置选中的icon
                    Drawable drawable = ContextCompat.getDrawable(getContext(), R.mipmap.icon_small_checked);
                    // Bounds must be set before the drawable is used in an ImageSpan. The single
                    // space is the character the span draws over.
                    drawable.setBounds(0, 0, drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight());
                    ImageSpan span = new ImageSpan(drawable, ImageSpan.ALIGN_BOTTOM);
                    SpannableString spannable = new SpannableString(" ");
                    spannable.setSpan(span, 0, 1, 33);
                    tab.setText(spannable);

                }

                @Override
                public void onTabUnselected(TabLayout.Tab tab) {
                    //设置没有选中的icon
                    Drawable drawable = ContextCompat.getDrawable(getContext(), R.mipmap.icon_small_unchecked);
                    drawable.setBounds(0, 0, drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight());
                    ImageSpan span = new ImageSpan(drawable, ImageSpan.ALIGN_BOTTOM);
                    SpannableString spannable = new SpannableString(" ");
                    spannable.setSpan(span, 0, 1, 33);
                    tab.setText(spannable);
                }

                @Override
                public void onTabReselected(TabLayout.Tab tab) {

                }
            });
        }
    }

    /**
     * Stops with an error when nothing is stored under the key. All nine fields are copied whether
     * or not they were entered, so whatever historyReq holds overwrites the matching values of
     * today's record.
     */
    private void saveSugarReadings() {

        historyReq = (BioReq) StorageManager.getInstance().getStorage().get("recordhistorysugarkey");
        if (historyReq == null) {
            SnackbarUtil.showError(saveButton, R.string.print_doing);
            return;
        }

        bioReq = RecordStorage.loadTodayRecord(getContext());
        if (bioReq == null) {
            bioReq = new BioReq();
        }
        //历史记录不为空，则变为目前的值，为空则没输入
        bioReq.setGiAt02Clock(historyReq.getGiAt02Clock());
        bioReq.setGiAtMorning(historyReq.getGiAtMorning());
        bioReq.setGiBeforeBreakfast(historyReq.getGiBeforeBreakfast());
        bioReq.setGiAfterBreakfast(historyReq.getGiAfterBreakfast());
        bioReq.setGiBeforeLunch(historyReq.getGiBeforeLunch());
        bioReq.setGiAfterLunch(historyReq.getGiAfterLunch());
        bioReq.setGiBeforeDinner(historyReq.getGiBeforeDinner());
        bioReq.setGiAfterDinner(historyReq.getGiAfterDinner());
        bioReq.setGiBeforeSleep(historyReq.getGiBeforeSleep());

        // The merged record is stored locally before it is sent through the repository.
        RecordStorage.saveRecord(getContext(), bioReq);

        recordPresenter.saveBioRecord(bioReq);
    }

    @Override
    public void onClick(View view) {

        switch (view.getId()) {
            case R.id.save_btn:
                saveSugarReadings();
                break;
        }
    }

    /**
     * bindViews runs before initTabs, because initTabs uses the tabLayout and viewPager it looks
     * up.
     */
    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {

        rootView = inflater.inflate(R.layout.fragment_bio_sugar, container, false);
        AppLog.debug("BioFragment", "onCreateView");

        initArguments();
        bindViews();
        initTabs();

        created = true;

        return rootView;
    }
}
