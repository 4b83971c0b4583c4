/*
 * Builds the three-tab courses screen: a header, a promotional line that opens MemberBuyActivity,
 * and a ViewPager of strength-plan, aerobic and lecture pages. Tab taps go through selectTab, and
 * both taps and swipes end in updateTabs, which restyles the tab labels and records in shared
 * storage whether the first page is showing. Messages that arrive before onCreateView finishes are
 * kept in pendingMessage and replayed once the page list and adapter exist. viewCreated marks when
 * direct dispatch is allowed.
 */
package com.obnoro.kangxi.business.ui.main.v3;

import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.content.ContextCompat;
import android.support.v4.view.ViewPager;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.obnoro.kangxi.R;
import com.obnoro.kangxi.business.ui.basic.BasicFragment;
import com.obnoro.kangxi.business.ui.basic.view.HeaderView;
import com.obnoro.kangxi.business.ui.courses.v3.CustomPrescriptionPlanFragment;
import com.obnoro.kangxi.business.ui.courses.v3.CustomPrescriptionProfessionalFragment;
import com.obnoro.kangxi.business.ui.dianbo.DianboMainFragment;
import com.obnoro.kangxi.business.ui.member.MemberBuyActivity;
import com.obnoro.kangxi.framework.component.storage.StorageManager;

import java.util.ArrayList;
import java.util.List;

/**
 * “课程”主页面
 */
public class CoursesNewFragment extends BasicFragment {
    private HeaderView headerView;
    View aerobicLayout;
    View strengthLayout;
    View lectureLayout;
    ViewPager viewPager;
    /**
     * Slots follow the index constants, so layouts, texts and icons line up with pager positions 0
     * to 2.
     */
    View[] layouts = new View[3];
    private boolean viewCreated;
    /**
     * Holds at most one queued message; a later qualifying message replaces it.
     */
    private Message pendingMessage;
    TextView tableName;
    TextView[] texts = new TextView[3];
    ImageView[] icons = new ImageView[3];
    final int aerobicIndex = 1; //有氧
    final int strengthIndex = 0;//力量订制
    final int lectureIndex = 2;//讲座
    /**
     * Differs from the pager's starting position 0, so the first updateTabs highlights the
     * strength tab and dims the aerobic one.
     */
    int selectedIndex = aerobicIndex;
    /**
     * Filled in onCreateView in pager order; the adapter reads it directly, so this order decides
     * which page each tab shows.
     */
    List<Fragment> fragments;
    private ResultListener callback = new ResultListener() {
        public void onResult(int i, Object o) {

        }
    };



    /**
     * Moves the pager with animation and restyles the tabs immediately rather than waiting for the
     * adapter's finishUpdate.
     */
    private void selectTab(int index) {
        viewPager.setCurrentItem(index, true);
        updateTabs();
    }

    /**
     * Acts only on what == 100001002: it shows the aerobic page, then hands the message to the
     * fragment at aerobicIndex, the CustomPrescriptionProfessionalFragment added in onCreateView.
     * Other codes fall through without effect.
     */
    private void dispatchMessage(Message msg) {
        switch (msg.what) {
            case 100001002:
                selectTab(aerobicIndex);
                ((BasicFragment) fragments.get(aerobicIndex)).handleMessage(msg);
                break;
            default:
                break;
        }
    }

    /**
     * Puts HTML-formatted text with two highlighted spans into tableName.
     */
    private void showPromotion(){
        tableName.setText(Html.fromHtml("会员优惠！即日起凡购买悦行健身会员就<font color='#ffa63e'>送弹力带</font>就<font color='#ffa63e'>送线下运动试验</font>。"));
    }

    /**
     * Each tab layout selects its own pager position, and tableName also works as a link to the
     * membership purchase screen.
     */
    protected void bindListeners() {
        aerobicLayout.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                selectTab(aerobicIndex);
            }
        });
        strengthLayout.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                selectTab(strengthIndex);
            }
        });
        lectureLayout.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                selectTab(lectureIndex);
            }
        });


        tableName.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                startActivity(new Intent(getActivity(), MemberBuyActivity.class));
            }
        });
    }

    @Override
    protected void initData() {

    }

    @Override
    public void handleStateMessage(Message msg) {
        if (!viewCreated) {
            return;
        }
    }

    @Override
    public void handleMessage(Message msg) {
        // Until the view exists, only codes 100001002, 100001003 and 100001004 are held for
        // replay, and all others are dropped.
        if (!viewCreated) {
            switch (msg.what) {
                case 100001002:
                case 100001003:
                case 100001004:
                    pendingMessage = msg;
                    break;
            }
            return;
        }
        dispatchMessage(msg);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_courses_v4, container, false);

        headerView = (HeaderView) rootView.findViewById(R.id.header_view);
        headerView.rightBtnLayout.setVisibility(View.INVISIBLE);
        headerView.backLayout.setVisibility(View.INVISIBLE);
        headerView.titleView.setText(R.string.navigation_courses);
        aerobicLayout = rootView.findViewById(R.id.aerobic_layout);
        strengthLayout = rootView.findViewById(R.id.strength_layout);
        lectureLayout = rootView.findViewById(R.id.lecture_layout);
        tableName = (TextView) rootView.findViewById(R.id.tv_table_name);

        layouts[aerobicIndex] = aerobicLayout;
        layouts[strengthIndex] = strengthLayout;
        layouts[lectureIndex] = lectureLayout;

        texts[aerobicIndex] = (TextView) rootView.findViewById(R.id.aerobic_text);
        texts[strengthIndex] = (TextView) rootView.findViewById(R.id.strength_text);
        texts[lectureIndex] = (TextView) rootView.findViewById(R.id.lecture_text);

        icons[aerobicIndex] = (ImageView) rootView.findViewById(R.id.iv_aerobic);
        icons[strengthIndex] = (ImageView) rootView.findViewById(R.id.iv_strength);
        icons[lectureIndex] = (ImageView) rootView.findViewById(R.id.iv_lecture);

        viewPager = (ViewPager) rootView.findViewById(R.id.courses_viewpager);

        bindListeners();

        // The order sets the pager positions: 0 is the strength plan, 1 is aerobic and 2 is the
        // lecture page. Unlike the two prescription pages, the lecture page gets no arguments
        // Bundle.
        fragments = new ArrayList<>();
        CustomPrescriptionPlanFragment fragment = new CustomPrescriptionPlanFragment();
        Bundle b = new Bundle();
        b.putInt("prescription_fragment_eventbus", 130001019);
        fragment.setArguments(b);
        fragment.setListener(callback);

        fragments.add(fragment);
        CustomPrescriptionProfessionalFragment prescriptionFragment = new CustomPrescriptionProfessionalFragment();
        b = new Bundle();
        b.putInt("prescription_fragment_eventbus", 130001019);
        prescriptionFragment.setArguments(b);
        prescriptionFragment.setListener(callback);
        fragments.add(prescriptionFragment);

        DianboMainFragment lectureFragment = new DianboMainFragment();
        lectureFragment.setListener(callback);
        fragments.add(lectureFragment);

        viewPager.setAdapter(new CoursesNewPagerAdapter(getChildFragmentManager()));
        // This replay runs after the adapter is set, because dispatchMessage moves the pager and
        // uses fragments.get(aerobicIndex).
        if (null != pendingMessage) {
            dispatchMessage(pendingMessage);
        }
        showPromotion();
        // With three pages, a limit of 3 keeps all of them attached, so switching tabs does not
        // destroy and rebuild page views.
        viewPager.setOffscreenPageLimit(3);  //fragment 也需要缓存
        // Set only after setup and replay, so handleMessage keeps queuing instead of dispatching
        // into a half-built view.
        viewCreated = true;
        return rootView;
    }

    private void updateTabs() {
        int index = viewPager.getCurrentItem();
        // remember which prescription page is open: 2 for the first page, 1 otherwise
        if(index == 0){
            StorageManager.getInstance().getStorage().put("prescription_open",2);
        }else {
            StorageManager.getInstance().getStorage().put("prescription_open",1);
        }
        // For example, the lecture page at index 2 stores 1, the same as the aerobic page. Storage
        // is written even when this early return leaves the highlight unchanged.
        if (index == selectedIndex) {
            return;
        }
        // The new tab gets white text and the underline image; the previous tab is dimmed and
        // loses its image.
        texts[index].setTextColor(ContextCompat.getColor(getContext(), R.color.white));
        icons[index].setImageResource(R.mipmap.course_bottom_line);

        if (selectedIndex > -1) {
            texts[selectedIndex].setTextColor(ContextCompat.getColor(getContext(), R.color.course_fragment_head_unselected));
            icons[selectedIndex].setImageDrawable(null);
        }
        selectedIndex = viewPager.getCurrentItem();
    }


    class CoursesNewPagerAdapter extends FragmentPagerAdapter {
        public CoursesNewPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public int getCount() {
            // Reads the live list, so the page count is whatever onCreateView added, here 3.
            return fragments.size();
        }

        @Override
        public Fragment getItem(int position) {
            // Returns the prebuilt instance. FragmentPagerAdapter calls this only when its
            // FragmentManager has no fragment for the position yet.
            return fragments.get(position);
        }

        @Override
        public void finishUpdate(ViewGroup container) {
            super.finishUpdate(container);
            // Called after each pager update, including the first layout and every swipe, so tab
            // styling and the stored value follow the visible page without a tap.
            updateTabs();
        }
    }
}
