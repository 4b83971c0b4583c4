/*
 * Hosts two course pages, strength and aerobic, in a ViewPager with a matching pair of tab headers
 * and a promotional line that opens the member purchase screen. Tab clicks and pager page changes
 * both go through updateTabState, which recolors the headers and stores the open page in
 * StorageManager. Messages from handleStateMessage that arrive before the view exists are held and
 * replayed at the end of onCreateView, so onCreateView must finish before messages reach the pages
 * directly.
 */
package com.obnoro.kangxi.business.ui.main;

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

public class PlayerFragment extends BasicFragment {
    private HeaderView headerView;
    View aerobicLayout;
    View strengthLayout;
    private boolean viewCreated;
    private Message pendingMessage;
    ViewPager viewPager;
    /**
     * The arrays are indexed by the tab constants, so each pager position maps to the same header
     * and indicator.
     */
    View[] tabLayouts = new View[2];
    TextView[] tabTexts = new TextView[2];
    ImageView[] tabIndicators = new ImageView[2];
    List<Fragment> fragments;
    final int tabAerobic = 1;
    TextView promoText;
    /**
     * Strength is 0 and aerobic is 1, which must match the order pages are added to fragments in
     * onCreateView.
     */
    final int tabStrength = 0;
    /**
     * Starts at aerobic (1) while the pager opens on position 0, so the first updateTabState call
     * highlights strength and clears aerobic, then sets this to 0.
     */
    int currentTab = 1;

    @Override
    protected void initData() {
    }

    @Override
    public void handleMessage(Message msg) {
        if (!viewCreated) {

        }
    }

    /**
     * setCurrentItem changes the current item at once, so updateTabState sees the new position
     * here; the later finishUpdate call then only rewrites the stored value and returns early.
     */
    private void selectTab(int tab) {
        viewPager.setCurrentItem(tab, true);
        updateTabState();
    }

    protected void bindClickListeners() {
        aerobicLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                selectTab(tabAerobic);
            }
        });
        strengthLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                selectTab(tabStrength);
            }
        });
        promoText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(getActivity(), MemberBuyActivity.class));
            }
        });
    }

    @Override
    public void handleStateMessage(Message msg) {
        // Only the latest of the three listed codes is kept; any other code that arrives before
        // the view exists is dropped.
        if (!viewCreated) {
            // Keep the message until the view has been created
            switch (msg.what) {
                case 100001002:
                case 100001003:
                case 100001004:
                    pendingMessage = msg;
                    break;
            }
        } else {
            forwardMessage(msg);
        }
    }


    /**
     * Only 100001002 is acted on: it switches to the aerobic tab and passes the message to that
     * page, so a buffered 100001003 or 100001004 does nothing when replayed.
     */
    private void forwardMessage(Message msg) {
        switch (msg.what) {
            case 100001002:
                selectTab(tabAerobic);
                ((BasicFragment)fragments.get(tabAerobic)).handleMessage(msg);
                break;
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_courses_v3, container, false);
        headerView = view.findViewById(R.id.header_view);
        headerView.rightBtnLayout.setVisibility(View.INVISIBLE);
        headerView.backLayout.setVisibility(View.INVISIBLE);
        headerView.titleView.setText(R.string.navigation_courses);

        aerobicLayout = view.findViewById(R.id.aerobic_layout);
        strengthLayout = view.findViewById(R.id.strength_layout);
        promoText = view.findViewById(R.id.tv_table_name);
        tabLayouts[tabAerobic] = aerobicLayout;
        tabLayouts[tabStrength] = strengthLayout;
        tabTexts[tabAerobic] = view.findViewById(R.id.aerobic_text);
        tabTexts[tabStrength] = view.findViewById(R.id.strength_text);
        tabIndicators[tabAerobic] = view.findViewById(R.id.iv_aerobic);
        tabIndicators[tabStrength] = view.findViewById(R.id.iv_strength);
        // viewPager must be set before pageAt runs, because pageAt builds the restore tag from the
        // pager id.
        viewPager = view.findViewById(R.id.courses_viewpager);
        bindClickListeners();
        fragments = new ArrayList<>();

        CustomPrescriptionFragment noweekFragment = new CustomPrescriptionFragment();
        Bundle noweekBundle = new Bundle();
        noweekBundle.putInt("prescription_fragment_eventbus", 130001019);
        noweekBundle.putInt("prescription_open", 2);
        noweekFragment.setArguments(noweekBundle);
        noweekFragment.setCallback(dataListener);
        fragments.add(pageAt(tabStrength, noweekFragment));

        CustomPrescriptionFragment weekFragment = new CustomPrescriptionFragment();
        noweekBundle = new Bundle();
        noweekBundle.putInt("prescription_fragment_eventbus", 130001019);
        noweekBundle.putInt("prescription_open", 1);
        weekFragment.setArguments(noweekBundle);
        weekFragment.setCallback(dataListener);
        fragments.add(pageAt(tabAerobic, weekFragment));
        viewPager.setAdapter(new PlayerPagerAdapter(getChildFragmentManager()));
        // The replay runs after fragments and the adapter exist, since forwardMessage reads both.
        if (pendingMessage != null) {
            forwardMessage(pendingMessage);
            pendingMessage = null;
        }
        showPromoText();
        viewCreated = true;
        return view;
    }

    @Override
    public void onDestroyView() {
        // Clearing the flag makes messages that arrive between view teardown and the next
        // onCreateView get buffered again.
        viewCreated = false;
        super.onDestroyView();
    }

    /**
     * FragmentPagerAdapter tags its pages "android:switcher:<pager id>:<position>" and reuses a
     * page with that tag instead of calling getItem. Returning the restored instance keeps the
     * fragments list pointing at the page actually shown, so forwardMessage reaches it; the
     * callback is set again on that instance.
     */
    private Fragment pageAt(int position, Fragment created) {
        Fragment restored = getChildFragmentManager().findFragmentByTag(
                "android:switcher:" + viewPager.getId() + ":" + position);
        if (restored == null) {
            return created;
        }
        if (restored instanceof CustomPrescriptionFragment) {
            ((CustomPrescriptionFragment) restored).setCallback(dataListener);
        }
        return restored;
    }

    private void showPromoText() {
        // HTML markup whose font tags color two parts of the text; Html.fromHtml turns it into
        // styled text.
        String promoString = "会员优惠！即日起凡购买悦跑健身会员就<font color='#ffa63e'>送弹力带</font>就<font color='#ffa63e'>送线下运动试验</font>。";
        promoText.setText(Html.fromHtml(promoString));
    }

    private BasicFragment.FragmentCallback dataListener = new BasicFragment.FragmentCallback() {
        @Override
        public void onCallback(int dataType, Object data) {
        }
    };

    private void updateTabState() {
        int position = viewPager.getCurrentItem();
        if (position == 0) {
            // Position 0 (strength) stores 2 and position 1 (aerobic) stores 1, the same values
            // passed as prescription_open to those pages.
            StorageManager.getInstance().getStorage().put("prescription_open", 2);
        } else {
            StorageManager.getInstance().getStorage().put("prescription_open", 1);
        }

        // The stored value is written on every call; only the header restyle is skipped when the
        // page did not change.
        if (position == currentTab) {
            return;
        }
        tabTexts[position].setTextColor(ContextCompat.getColor(getContext(), R.color.white));
        tabIndicators[position].setImageResource(R.mipmap.course_bottom_line);
        // Guards the array index so the old tab is cleared only when currentTab is not negative.
        if (currentTab > -1) {
            tabTexts[currentTab].setTextColor(ContextCompat.getColor(getContext(), R.color.course_fragment_head_unselected));
            tabIndicators[currentTab].setImageDrawable(null);
        }
        currentTab = viewPager.getCurrentItem();
    }

    class PlayerPagerAdapter extends FragmentPagerAdapter {
        public PlayerPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        /**
         * finishUpdate runs after every pager transaction, including swipes, so the headers follow
         * swipes as well as tab clicks.
         */
        @Override
        public void finishUpdate(ViewGroup container) {
            super.finishUpdate(container);
            updateTabState();
        }

        @Override
        public int getCount() {
            // Always 2 here, because onCreateView adds one page per tab.
            return fragments.size();
        }

        @Override
        public Fragment getItem(int position) {
            return fragments.get(position);
        }
    }
}
