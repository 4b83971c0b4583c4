/*
 * Shows an on-demand lecture browser: a scrollable TabLayout bound to a ViewPager, with one
 * TvDianboListFragment per ApplicationEnum, plus a search box that forwards its text to the list
 * on the selected tab. onCreateView finds the views and calls bindListeners, which wires the
 * search box and asks the CourseContract service for tabs. The result arrives in handleMessage as
 * message 130001038, and populateTabs builds the pages from it. While the fragment exists it also
 * listens on the Otto bus for LectureRefreshEvent and, for flag 1, reruns the selected list's
 * search with an empty string.
 */
package com.obnoro.kangxi.business.tv.ui.main;

import android.os.Bundle;
import android.os.Message;
import android.support.annotation.Nullable;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.Editable;
import android.text.InputType;
import android.text.TextWatcher;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.squareup.otto.Subscribe;
import com.obnoro.kangxi.R;
import com.obnoro.kangxi.business.audio.CourseContract;
import com.obnoro.kangxi.business.model.event.LectureRefreshEvent;
import com.obnoro.kangxi.business.model.lecture.ApplicationEnum;
import com.obnoro.kangxi.business.tv.ui.base.TvBasicFragment;
import com.obnoro.kangxi.business.tv.ui.video.TvDianboListFragment;
import com.obnoro.kangxi.business.utils.BusHolder;
import com.obnoro.kangxi.business.utils.CommonUtils;
import com.obnoro.kangxi.framework.util.StringUtils;

import java.util.ArrayList;
import java.util.List;

public class TvDianboMainFragment extends TvBasicFragment {
    private ViewPager viewPager;
    private LinearLayout searchLayout;
    private EditText lectureEdit;
    private TabLayout tabLayout;
    private CourseContract dianboController;
    /**
     * listFragments is created in bindListeners and applications is set only by handleMessage; the
     * two must stay the same size because the adapter indexes both by position.
     */
    private List<TvDianboListFragment> listFragments = null;
    private List<ApplicationEnum> applications = null;

    @Override
    protected void initData() {
        // The presenter has to be found before bindListeners calls loadLectureTabs on it.
        dianboController = getService(CourseContract.class);
    }

    @Override
    public void handleMessage(Message message) {
        super.handleMessage(message);
        // The dialog is dismissed for every message, not only the tab result.
        dismissDialog();
        switch (message.what) {
            // The result of loadLectureTabs is a list of ApplicationEnum, and each one becomes
            // a tab.
            case 130001038:
                applications = (List<ApplicationEnum>) message.obj;
                populateTabs();
                break;
        }
    }


    protected void bindListeners() {
        searchLayout.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                // Search only runs on non-empty text, and only once the tabs are filled.
                if (!StringUtils.isEmpty(lectureEdit.getText().toString()) && selectedListFragment() != null)
                    selectedListFragment().search(lectureEdit.getText().toString().trim().toUpperCase());
            }
        });
        // Shows the soft keyboard when the field gains focus and hides it when focus leaves.
        lectureEdit.setOnFocusChangeListener((view, b) -> {
            Log.e("focus", "" + b);
            if (b) {
                CommonUtils.showSoftInput(view, getActivity());
            } else {
                CommonUtils.hideKeyboard(getActivity());
            }
        });
        // Forces capitals and turns off suggestions on the keyboard.
        lectureEdit.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_CAP_CHARACTERS | InputType.TYPE_TEXT_FLAG_NO_SUGGESTIONS);

        lectureEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void afterTextChanged(Editable editable) {
                // Each edit with non-blank text searches at once; clearing the field does not
                // reset the list, because blank text returns here.
                if (StringUtils.isEmpty(lectureEdit.getText().toString().trim()) || selectedListFragment() == null)
                    return;
                selectedListFragment().search(lectureEdit.getText().toString().trim().toUpperCase());
            }
        });
        // The list must exist before the loadLectureTabs result reaches populateTabs, which clears
        // and refills it.
        listFragments = new ArrayList<TvDianboListFragment>();
        dianboController.loadLectureTabs(1);
    }


    @Nullable
    @Override

    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_dianbo_v3, container, false);
        viewPager = (ViewPager) rootView.findViewById(R.id.dianbo_viewpager);
        tabLayout = (TabLayout) rootView.findViewById(R.id.tablayout);
        searchLayout = (LinearLayout) rootView.findViewById(R.id.ll_search);
        lectureEdit = (EditText) rootView.findViewById(R.id.lecture_edt);
        bindListeners();
        return rootView;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Registered in onCreate and unregistered in onDestroy, so events can arrive while the
        // view is gone; selectedListFragment's checks return null in that case.
        BusHolder.getBus().register(this);
    }


    @Override
    public void onDestroy() {
        super.onDestroy();
        BusHolder.getBus().unregister(this);
    }

    @Subscribe
    public void refreshSPLecture(LectureRefreshEvent event) {
        Log.e("SSSSS", "===============" + event.flag);
        if (event.flag == 1 && selectedListFragment() != null) {
            selectedListFragment().search("");
        }
    }

    /**
     * TabLayout gives -1 when no tab is selected. With three tabs, position 2 returns
     * listFragments.get(2), while -1 or an empty list returns null.
     */
    private TvDianboListFragment selectedListFragment() {
        if (listFragments == null || tabLayout == null) return null;
        int position = tabLayout.getSelectedTabPosition();
        return position >= 0 && position < listFragments.size() ? listFragments.get(position) : null;
    }

    private void populateTabs() {
        tabLayout.setTabMode(TabLayout.MODE_SCROLLABLE);
        //prepare datasource
        int i = 0;
        // Clearing first means a second tab result replaces the pages rather than appending to
        // them.
        listFragments.clear();
        for (final ApplicationEnum lectureTypeBase : applications) {
            TvDianboListFragment listFragment = new TvDianboListFragment(lectureTypeBase);
            listFragments.add(listFragment);
        }
        // Keeps up to three pages on each side of the current one alive.
        viewPager.setOffscreenPageLimit(3);
        DianboPagerAdapter pagerAdapter = new DianboPagerAdapter(getChildFragmentManager());
        viewPager.setAdapter(pagerAdapter);
        // setupWithViewPager creates one tab per page, titled by getPageTitle; the loop then swaps
        // each tab's content for the custom view.
        tabLayout.setupWithViewPager(viewPager);
        for (; i < tabLayout.getTabCount(); i++) {
            TabLayout.Tab tab = tabLayout.getTabAt(i);
            if (tab != null) {
                tab.setCustomView(pagerAdapter.createTabView(i));
            }
        }


    }

    class DianboPagerAdapter extends FragmentPagerAdapter {
        public DianboPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public Fragment getItem(int position) {
            return listFragments.get(position);
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            TvDianboListFragment fragment = (TvDianboListFragment) super.instantiateItem(container, position);
            listFragments.set(position, fragment);
            return fragment;
        }

        @Override
        public int getCount() {
            return listFragments.size();
        }

        @Nullable
        @Override
        public CharSequence getPageTitle(int position) {
            CharSequence tabTitle = applications.get(position).getCaption();
            return tabTitle;
        }

        /**
         * Inflated without a parent and attached by TabLayout through setCustomView; the title is
         * the same caption that getPageTitle returns.
         */
        public View createTabView(int position) {
            ApplicationEnum tab = applications.get(position);
            View tabView = LayoutInflater.from(getContext()).inflate(R.layout.tab_item_tv, null);
            TextView tvTitle = (TextView) tabView.findViewById(R.id.tab_text);
            tvTitle.setText(tab.getCaption());
            ImageView imageView = (ImageView) tabView.findViewById(R.id.iv_tab);
            LinearLayout dianboLayout=(LinearLayout)tabView.findViewById(R.id.dianbo_layout);

            return tabView;
        }

    }
}
