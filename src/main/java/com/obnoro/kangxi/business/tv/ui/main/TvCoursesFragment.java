/*
 * Hosts the six-page course area of the TV main screen: a ViewPager whose pages are built in
 * onCreateView, and a row of tab views whose click listeners call switchTab. The tab arrays, the
 * page constants and the fragments list all share one index space, so a tab, its highlight and its
 * page line up by position. Every pager update ends in updateTabState, which writes a
 * prescription_open value to shared storage and moves the highlight colour from the old tab to the
 * new one. A message with what 100001002 passed to forwardMessage jumps to page 1 and hands the
 * message to that page's fragment.
 */
package com.obnoro.kangxi.business.tv.ui.main;

import android.os.Bundle;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.content.ContextCompat;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.obnoro.kangxi.R;
import com.obnoro.kangxi.business.tv.focus.FocusHelper;
import com.obnoro.kangxi.business.tv.ui.base.TvBasicFragment;
import com.obnoro.kangxi.business.tv.ui.base.view.common.TVLinearLayout;
import com.obnoro.kangxi.business.tv.ui.plan.TvCustomPrescriptionPlanFragment;
import com.obnoro.kangxi.business.tv.ui.plan.TvPrescriptionProfesserFragment;
import com.obnoro.kangxi.business.ui.basic.BasicFragment;
import com.obnoro.kangxi.business.utils.CommonUtils;
import com.obnoro.kangxi.framework.component.storage.Storage;
import com.obnoro.kangxi.framework.component.storage.StorageManager;

import java.util.ArrayList;
import java.util.List;

public class TvCoursesFragment extends TvBasicFragment implements FocusHelper.RecyclerBinder {
    /**
     * Static, so the value set by newInstance is shared by every instance, and a later newInstance
     * call replaces it for all of them.
     */
    private static FocusHelper focusHelper;
    View aerobicLayout, strengthLayout, settingLayout, buyLayout, dianboLayout, dianboypLayout;
    ViewPager viewPager;
    /**
     * Sized 6 and indexed by the page constants below, so tabTexts[strengthPage] is tabTexts[0];
     * adding a page needs larger arrays and a new constant.
     */
    View tabViews[] = new View[6];
    TextView tabTexts[] = new TextView[6];
    ImageView tabIcons[] = new ImageView[6];
    List<Fragment> fragments;
    private boolean viewCreated;
    private View rootView;
    private Message pendingMessage;
    /**
     * The constants match the order in which onCreateView adds fragments: 0 custom prescription, 1
     * recommended prescription, 2 and 3 the two on-demand pages, 4 settings, 5 buy.
     */
    final int aerobicPage = 1;
    final int strengthPage = 0;
    final int settingPage = 4;
    final int buyPage = 5;
    final int dianboPage = 2;
    final int dianboypPage = 3;
    /**
     * Index of the highlighted tab. It starts at 1 while the ViewPager starts on item 0, so the
     * first updateTabState sees a difference, highlights tab 0 and resets tab 1 to white.
     */
    int currentPage = 1;

    public TvCoursesFragment() {
    }

    /**
     * The helper goes into the static field before the fragment exists, and the arguments bundle
     * is left empty.
     */
    public static TvCoursesFragment newInstance(FocusHelper helper) {
        focusHelper = helper;
        Bundle args = new Bundle();
        TvCoursesFragment fragment = new TvCoursesFragment();
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Reads the shared fragments list, so it only works once onCreateView has filled that list.
     */
    class CoursesPagerAdapter extends FragmentPagerAdapter {
        public CoursesPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public Fragment getItem(int position) {
            return fragments.get(position);
        }

        @Override
        public int getCount() {
            return fragments.size();
        }

        @Override
        public void finishUpdate(ViewGroup container) {
            super.finishUpdate(container);
            updateTabState();
        }
    }

    /**
     * Scrolls and then updates at once; the following finishUpdate calls updateTabState again,
     * which only rewrites storage because position then equals currentPage and the method returns
     * early.
     */
    private void switchTab(int position) {
        viewPager.setCurrentItem(position, true);
        updateTabState();
    }

    @Override
    protected void initData() {

    }

    @Override
    public void handleMessage(Message message) {
        if (!viewCreated) {
        }
    }

    /**
     * Hides the keyboard first, then for what 100001002 shows page 1 before passing the message
     * on; the fragment at index 1 must be a BasicFragment for the cast. Other codes are ignored.
     */
    private void forwardMessage(Message message) {
        CommonUtils.hideKeyboard(getActivity());
        switch (message.what) {
            case 100001002:
                switchTab(aerobicPage);
                ((BasicFragment) fragments.get(aerobicPage)).handleMessage(message);
                break;

            default:
                break;
        }
    }

    @Override
    public void bind(RecyclerView recyclerView) {
    }

    protected void bindClickListeners() {
        aerobicLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                switchTab(aerobicPage);
            }
        });
        strengthLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                switchTab(strengthPage);
            }
        });
        dianboLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                switchTab(dianboPage);
            }
        });
        dianboypLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                switchTab(dianboypPage);
            }
        });
        settingLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                switchTab(settingPage);
            }
        });
        buyLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                switchTab(buyPage);
            }
        });
    }

    /**
     * For example, moving from page 3 to page 0 writes 2 to storage, colours tab 0's text and icon
     * background with maincolor, sets tab 3's text to white and its icon background to 0, and sets
     * currentPage to 0.
     */
    private void updateTabState() {
        int position = viewPager.getCurrentItem();
        // The stored value mirrors the prescription_open argument given to the page: 2 for page 0
        // and 1 for every other page.
        if (position == 0) {
            Storage storage = StorageManager.getInstance().getStorage();
            storage.put("prescription_open", 2);
        } else {
            Storage storage = StorageManager.getInstance().getStorage();
            storage.put("prescription_open", 1);
        }
        // The storage write above happens on every call, even when the tab highlight does not
        // change.
        if (position == currentPage)
            return;
        tabTexts[position].setTextColor(ContextCompat.getColor(getContext(), R.color.maincolor));
        tabIcons[position].setBackgroundColor(ContextCompat.getColor(getContext(), R.color.maincolor));
        // Keeps a negative currentPage from being used as an array index.
        if (currentPage > -1) {
            tabTexts[currentPage].setTextColor(ContextCompat.getColor(getContext(), R.color.white));
            tabIcons[currentPage].setBackgroundColor(0);
        }
        currentPage = viewPager.getCurrentItem();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.tv_fragment_courses, container, false);
        aerobicLayout = rootView.findViewById(R.id.aerobic_layout);
        strengthLayout = rootView.findViewById(R.id.strength_layout);
        settingLayout = rootView.findViewById(R.id.setting_layout);
        buyLayout = rootView.findViewById(R.id.buy_layout);
        dianboLayout = rootView.findViewById(R.id.dianbo_layout);
        dianboypLayout = rootView.findViewById(R.id.dianboyp_layout);
        // Views are stored by page constant, not by their order in the layout.
        tabViews[aerobicPage] = aerobicLayout;
        tabViews[strengthPage] = strengthLayout;
        tabViews[settingPage] = settingLayout;
        tabViews[buyPage] = buyLayout;
        tabViews[dianboPage] = dianboLayout;
        tabViews[dianboypPage] = dianboypLayout;
        tabTexts[aerobicPage] = (TextView) rootView.findViewById(R.id.aerobic_text);
        tabTexts[strengthPage] = (TextView) rootView.findViewById(R.id.strength_text);
        tabTexts[settingPage] = (TextView) rootView.findViewById(R.id.setting_text);
        tabTexts[buyPage] = (TextView) rootView.findViewById(R.id.buy_text);
        tabTexts[dianboPage] = (TextView) rootView.findViewById(R.id.dianbo_text);
        tabTexts[dianboypPage] = (TextView) rootView.findViewById(R.id.dianboyp_text);

        tabIcons[aerobicPage] = (ImageView) rootView.findViewById(R.id.iv_aerobic);
        tabIcons[strengthPage] = (ImageView) rootView.findViewById(R.id.iv_strength);
        tabIcons[settingPage] = (ImageView) rootView.findViewById(R.id.iv_setting);
        tabIcons[buyPage] = (ImageView) rootView.findViewById(R.id.iv_buy);
        tabIcons[dianboPage] = (ImageView) rootView.findViewById(R.id.iv_dianbo);
        tabIcons[dianboypPage] = (ImageView) rootView.findViewById(R.id.iv_dianboyp);

        viewPager = (ViewPager) rootView.findViewById(R.id.courses_viewpager);
        // Listeners are set before the fragments exist; a click reaching switchTab only needs
        // viewPager and the tab arrays, which are already filled.
        bindClickListeners();
        fragments = new ArrayList<>();
        //first page 专属处方
        TvCustomPrescriptionPlanFragment customPrescriptionFragment = new TvCustomPrescriptionPlanFragment(this);
        // Both prescription pages get the same event-bus id 130001019 and differ only in
        // prescription_open.
        Bundle bundle = new Bundle();
        bundle.putInt("prescription_fragment_eventbus", 130001019);
        bundle.putInt("prescription_open", 2);
        customPrescriptionFragment.setArguments(bundle);
        customPrescriptionFragment.setListener(defaultListener);
        fragments.add(customPrescriptionFragment);
        //second page 推荐处方
        TvPrescriptionProfesserFragment prescriptionProfesserFragment = new TvPrescriptionProfesserFragment(this);
        bundle = new Bundle();
        bundle.putInt("prescription_fragment_eventbus", 130001019);
        bundle.putInt("prescription_open", 1);
        prescriptionProfesserFragment.setArguments(bundle);
        prescriptionProfesserFragment.setListener(defaultListener);
        fragments.add(prescriptionProfesserFragment);
        //third page 点播
        TvDianboMainFragment tvDianboMainFragment = new TvDianboMainFragment();
        fragments.add(tvDianboMainFragment);


        TvDianboMainYPFragment tvDianboMainYPFragment = new TvDianboMainYPFragment();
        fragments.add(tvDianboMainYPFragment);

        //fifth page 设置
        TvSettingFragment tvSettingFragment = new TvSettingFragment();
        fragments.add(tvSettingFragment);
        //sixth page 购买
        TvBuyFragment tvBuyFragment = new TvBuyFragment();
        fragments.add(tvBuyFragment);
        // The child fragment manager nests the pages under this fragment.
        CoursesPagerAdapter pagerAdapter = new CoursesPagerAdapter(getChildFragmentManager());
        viewPager.setAdapter(pagerAdapter);
        // A limit of 5 with six pages keeps every page alive whichever one is shown, so switching
        // tabs never tears a page down.
        viewPager.setOffscreenPageLimit(5);
        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }

            @Override
            public void onPageSelected(int position) {
                CommonUtils.hideKeyboard(getActivity());
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });
        // Replayed only here because forwardMessage needs viewPager and fragments, which exist
        // only from this point.
        if (pendingMessage != null) {
            forwardMessage(pendingMessage);
        }
        onViewsReady();
        viewCreated = true;
        // The tag is put on the strength tab (page 0).
        // The code that reads this tag is not in this class.
        TVLinearLayout strengthTab = (TVLinearLayout) rootView.findViewById(R.id.strength_layout);
        strengthTab.setTag(true);
        this.rootView = rootView;
        return rootView;
    }

    private void onViewsReady() {

    }

    /**
     * Field initializers run at construction, so this listener is already set when onCreateView
     * passes it to the prescription pages even though it is declared below.
     */
    private FragmentListener defaultListener = new FragmentListener() {
    };


}
