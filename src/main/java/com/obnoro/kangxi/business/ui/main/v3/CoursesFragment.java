/*
 * Hosts a two-tab courses screen: a header, a tappable promotional line, and a ViewPager whose two
 * pages are CustomPrescriptionFragment instances that differ only in their "prescription_open"
 * argument. Tab clicks and page changes both end in updateTabs, which restyles the tab labels and
 * writes the open page to shared storage. Messages that arrive before onCreateView are held in
 * pendingMessage and replayed once the pager and its page list exist. viewCreated gates this and
 * is cleared again in onDestroyView.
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
import com.obnoro.kangxi.business.ui.courses.v3.CustomPrescriptionFragment;
import com.obnoro.kangxi.business.ui.member.MemberBuyActivity;
import com.obnoro.kangxi.framework.component.storage.StorageManager;

import java.util.ArrayList;
import java.util.List;

public class CoursesFragment extends BasicFragment {
    private HeaderView headerView;
    View aerobicLayout;
    View strengthLayout;
    ViewPager viewPager;
    /**
     * Indexed by strengthIndex and aerobicIndex, like texts and icons, so slot 0 is the strength
     * tab and slot 1 the aerobic tab, matching pager positions.
     */
    View[] layouts = new View[2];
    private boolean viewCreated;
    /**
     * Holds at most one message; a second qualifying message that arrives before the view exists
     * replaces the first.
     */
    private Message pendingMessage;
    TextView tableName;
    TextView[] texts = new TextView[2];
    ImageView[] icons = new ImageView[2];
    final int aerobicIndex = 1;
    final int strengthIndex = 0;
    /**
     * Starts at aerobicIndex while the pager starts at position 0, so the first updateTabs after
     * the adapter is set sees 0 != 1, highlights the strength tab and dims the aerobic one.
     */
    int selectedIndex = aerobicIndex;
    /**
     * Rebuilt in each onCreateView; the adapter's instantiateItem then replaces entries with the
     * instances the child FragmentManager actually attaches.
     */
    List<Fragment> fragments;
    private ResultListener callback = new ResultListener() {
        public void onResult(int i, Object o) {

        }
    };



    /**
     * Moves the pager with animation and restyles the tabs at once rather than waiting for the
     * adapter's finishUpdate.
     */
    private void selectTab(int index) {
        viewPager.setCurrentItem(index, true);
        updateTabs();
    }

    /**
     * Acts only on what == 100001002: it shows the aerobic page, then forwards the same message to
     * the fragment held at aerobicIndex. Every other code is ignored. Needs fragments and the
     * adapter to be set first.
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
     * Fills the promotional line with HTML-formatted text; bindListeners makes the same view open
     * MemberBuyActivity.
     */
    private void showPromotion(){
        tableName.setText(Html.fromHtml("会员优惠！即日起凡购买悦行健身会员就<font color='#ffa63e'>送弹力带</font>就<font color='#ffa63e'>送线下运动试验</font>。"));
    }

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
        // Before the view exists, only codes 100001002, 100001003 and 100001004 are kept for
        // replay, and any other message is dropped. Of the kept codes, only 100001002 changes
        // anything once dispatched.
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
        View rootView = inflater.inflate(R.layout.fragment_courses_v3, container, false);

        headerView = (HeaderView) rootView.findViewById(R.id.header_view);
        headerView.rightBtnLayout.setVisibility(View.INVISIBLE);
        headerView.backLayout.setVisibility(View.INVISIBLE);
        headerView.titleView.setText(R.string.navigation_courses);
        aerobicLayout = rootView.findViewById(R.id.aerobic_layout);
        strengthLayout = rootView.findViewById(R.id.strength_layout);
        tableName = (TextView) rootView.findViewById(R.id.tv_table_name);

        // The index constants place each view so that layouts, texts and icons line up with pager
        // positions.
        layouts[aerobicIndex] = aerobicLayout;
        layouts[strengthIndex] = strengthLayout;

        texts[aerobicIndex] = (TextView) rootView.findViewById(R.id.aerobic_text);
        texts[strengthIndex] = (TextView) rootView.findViewById(R.id.strength_text);

        icons[aerobicIndex] = (ImageView) rootView.findViewById(R.id.iv_aerobic);
        icons[strengthIndex] = (ImageView) rootView.findViewById(R.id.iv_strength);

        viewPager = (ViewPager) rootView.findViewById(R.id.courses_viewpager);

        // Relies on aerobicLayout, strengthLayout and tableName being found above, since the
        // listeners are attached to those views.
        bindListeners();

        // Position 0 (strength) gets prescription_open 2 and position 1 (aerobic) gets 1, the same
        // values updateTabs stores for those positions.
        fragments = new ArrayList<>();
        CustomPrescriptionFragment fragment = new CustomPrescriptionFragment();
        Bundle b = new Bundle();
        b.putInt("prescription_fragment_eventbus", 130001019);
        b.putInt("prescription_open", 2);
        fragment.setArguments(b);
        fragment.setListener(callback);

        fragments.add(fragment);
        CustomPrescriptionFragment prescriptionFragment = new CustomPrescriptionFragment();
        b = new Bundle();
        b.putInt("prescription_fragment_eventbus", 130001019);
        b.putInt("prescription_open", 1);
        prescriptionFragment.setArguments(b);
        prescriptionFragment.setListener(callback);
        fragments.add(prescriptionFragment);

        viewPager.setAdapter(new CoursesPagerAdapter(getChildFragmentManager()));
        // This replay needs the adapter set and fragments filled first. dispatchMessage moves the
        // pager and forwards the message to fragments.get(aerobicIndex).
        if (null != pendingMessage) {
            dispatchMessage(pendingMessage);
            // Cleared so that a later onCreateView does not replay the same message again.
            pendingMessage = null;
        }

        showPromotion();
        // Set last, so handleMessage keeps queuing until every view and the pager are ready.
        viewCreated = true;
        return rootView;
    }

    @Override
    public void onDestroyView() {
        // From here until the next onCreateView, handleMessage queues messages instead of touching
        // views that are gone.
        viewCreated = false;
        super.onDestroyView();
    }

    private void updateTabs() {
        int index = viewPager.getCurrentItem();
        // remember which prescription page is open: 2 for the first page, 1 otherwise
        if(index == 0){
            StorageManager.getInstance().getStorage().put("prescription_open",2);
        }else {
            StorageManager.getInstance().getStorage().put("prescription_open",1);
        }
        // Storage above is written on every call, even when this early return leaves the tab
        // styling unchanged.
        if (index == selectedIndex) {
            return;
        }
        // Highlights the new tab with white text and the underline image, then dims the old one
        // and clears its image.
        texts[index].setTextColor(ContextCompat.getColor(getContext(), R.color.white));
        icons[index].setImageResource(R.mipmap.course_bottom_line);

        if (selectedIndex > -1) {
            texts[selectedIndex].setTextColor(ContextCompat.getColor(getContext(), R.color.course_fragment_head_unselected));
            icons[selectedIndex].setImageDrawable(null);
        }
        selectedIndex = viewPager.getCurrentItem();
    }


    class CoursesPagerAdapter extends FragmentPagerAdapter {
        public CoursesPagerAdapter(FragmentManager fm) {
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

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            // After recreation, FragmentPagerAdapter can return a fragment already held by the
            // FragmentManager instead of calling getItem. Storing it keeps fragments.get(position)
            // pointing at the live page, which dispatchMessage relies on.
            Fragment fragment = (Fragment) super.instantiateItem(container, position);
            fragments.set(position, fragment);
            return fragment;
        }

        @Override
        public void finishUpdate(ViewGroup container) {
            super.finishUpdate(container);
            // Runs after each pager update, including the first layout and every swipe, so tab
            // styling and the stored prescription_open follow the visible page even without a tab
            // click.
            updateTabs();
        }
    }
}
