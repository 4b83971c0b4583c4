/*
 * Shows four record pages (weight, pulse, blood sugar, blood pressure) as tabs in a ViewPager, and
 * keeps the shared "go_history" storage value matched to the chosen tab. onCreateView finds the
 * views and calls loadData, which builds the tabs through setupTabs and asks the RecordRepository
 * from initData to load bio data. After the view exists, every handled message first saves any
 * BioReq it carries through RecordStorage and then reruns setupTabs. On those later runs setupTabs
 * only applies a pending "recordopen" page request. initData must have set the presenter before
 * onCreateView runs.
 */
package com.obnoro.kangxi.business.ui.record;

import android.graphics.Color;
import android.os.Bundle;
import android.os.Message;
import android.support.annotation.Nullable;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.obnoro.kangxi.R;
import com.obnoro.kangxi.business.choice.RecordStorage;
import com.obnoro.kangxi.business.data.record.RecordRepository;
import com.obnoro.kangxi.business.model.record.req.BioReq;
import com.obnoro.kangxi.business.ui.adapter.medication.IconTitlePagerAdapter;
import com.obnoro.kangxi.business.ui.basic.BasicFragment;
import com.obnoro.kangxi.business.ui.record.bio.BloodPressureFragment;
import com.obnoro.kangxi.business.ui.record.bio.BloodSugarFragment;
import com.obnoro.kangxi.business.ui.record.bio.PulseFragment;
import com.obnoro.kangxi.business.ui.record.bio.WeightFragment;
import com.obnoro.kangxi.framework.component.storage.StorageManager;
import com.obnoro.kangxi.framework.util.AppLog;

import java.util.ArrayList;
import java.util.List;

/**
 * Description: 我的健康 -》 生物监测（体重、脉搏、血糖、血压）.
 */

public class BioFragment extends BasicFragment {

    private TabLayout tabLayout;
    private ViewPager viewPager;
    private IconTitlePagerAdapter adapter;
    private List<Fragment> fragments;
    private List<CharSequence> titles;
    /**
     * Icon ids are indexed by tab position, in the same order as the titles and fragments.
     * selectedIcons is used for the chosen tab and normalIcons for the others.
     */
    private int[] selectedIcons = {
            R.mipmap.icon_weight_selected,
            R.mipmap.icon_pulse_selected,
            R.mipmap.icon_blood_suger_selected,
            R.mipmap.icon_blood_pressure_selected};
    private int[] normalIcons = {
            R.mipmap.icon_weight_nomal,
            R.mipmap.icon_pulse_normal,
            R.mipmap.icon_blood_suger_normal,
            R.mipmap.icon_blood_pressure_normal};

    private View rootView;
    /**
     * Set only at the end of onCreateView; handleMessage ignores messages until then.
     */
    private boolean viewCreated;
    /**
     * Obtained in initData and used by loadData, so initData has to run before the view is
     * created.
     */
    private RecordRepository presenter;

    /**
     * create
     */
    public static BioFragment newInstance() {
        Bundle args = new Bundle();
        BioFragment fragment = new BioFragment();
        fragment.setArguments(args);
        return fragment;
    }

    public BioFragment() {
    }

    private void initArguments() {
    }

    //初始化UI
    private void initViews() {
        tabLayout = (TabLayout) rootView.findViewById(R.id.tabLayout);
        viewPager = (ViewPager) rootView.findViewById(R.id.viewPager);
        // A limit of 3 keeps all four pages alive, since from any page the other three lie within
        // three positions.
        viewPager.setOffscreenPageLimit(3);
    }

    /**
     * 搭建TabLayout
     * go_history 记录当前选中的记录类型
     * 1004 = 体重
     * 1000 = 脉搏
     * 1001 = 血糖
     * 1002 = 血压
     */
    private void setupTabs() {
        int idx = 0;

        // Tabs, adapter and listener are built once per created view; later calls, including
        // those from handleMessage, only reapply the stored "recordopen" page.
        if (adapter == null || viewPager.getAdapter() == null) {
            titles = new ArrayList<>();
            titles.add(getText(R.string.record_bio_weight));
            titles.add(getText(R.string.record_bio_pulse));
            titles.add(getText(R.string.record_bio_blood_suger));
            titles.add(getText(R.string.record_bio_blood_pressure));

            fragments = new ArrayList<>();
            fragments.add(WeightFragment.newInstance());
            fragments.add(PulseFragment.newInstance());
            fragments.add(BloodSugarFragment.newInstance());
            fragments.add(BloodPressureFragment.newInstance());
            // The pager opens on the weight page, so go_history starts at that page's code until a
            // recordopen request below changes it.
            StorageManager.getInstance().getStorage().put("go_history",  1004);

            adapter = new IconTitlePagerAdapter(getContext(), getChildFragmentManager(), fragments, titles, selectedIcons, normalIcons);
            viewPager.setAdapter(adapter);
            // setupWithViewPager recreates the tabs from the adapter, so custom views are attached
            // only after this call.
            tabLayout.setupWithViewPager(viewPager);
            for (int i = 0; i < adapter.getCount(); i++) {
                TabLayout.Tab tabAt = tabLayout.getTabAt(i);
                tabAt.setCustomView(R.layout.item_tab_layout);
                ImageView icon = (ImageView) tabAt.getCustomView().findViewById(R.id.img_iv);
                TextView title = (TextView) tabAt.getCustomView().findViewById(R.id.title_tv);

                // Tab 0 is drawn as selected because the new pager starts on page 0; from then on
                // the listener below handles styling.
                if (i == 0) {
                    icon.setImageResource(selectedIcons[i]);
                    title.setTextColor(Color.parseColor("#FFA63E"));
                } else {
                    icon.setImageResource(normalIcons[i]);
                    title.setTextColor(Color.parseColor("#888888"));
                }

                // Concatenating with an empty string turns the CharSequence title into a String.
                title.setText("" + titles.get(i));
            }

            // Selecting a tab writes that tab's code to go_history, for example position 2 stores
            // 1001. It then swaps in the selected icon and orange colour.
            tabLayout.setOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
                @Override
                public void onTabSelected(TabLayout.Tab tab) {
                    switch (tab.getPosition()) {
                        case 0:
                            StorageManager.getInstance().getStorage().put("go_history",  1004);
                            break;
                        case 1:
                            StorageManager.getInstance().getStorage().put("go_history",  1000);
                            break;
                        case 2:
                            StorageManager.getInstance().getStorage().put("go_history",  1001);
                            break;
                        case 3:
                            StorageManager.getInstance().getStorage().put("go_history",  1002);
                            break;
                    }
                    ImageView icon = (ImageView) tab.getCustomView().findViewById(R.id.img_iv);
                    TextView title = (TextView) tab.getCustomView().findViewById(R.id.title_tv);

                    icon.setImageResource(selectedIcons[tab.getPosition()]);
                    title.setTextColor(Color.parseColor("#FFA63E"));
                }

                @Override
                public void onTabUnselected(TabLayout.Tab tab) {
                    ImageView icon = (ImageView) tab.getCustomView().findViewById(R.id.img_iv);
                    TextView title = (TextView) tab.getCustomView().findViewById(R.id.title_tv);

                    icon.setImageResource(normalIcons[tab.getPosition()]);
                    title.setTextColor(Color.parseColor("#888888"));
                }

                @Override
                public void onTabReselected(TabLayout.Tab tab) {

                }
            });
        }

        // The stored "recordopen" value is a page request. Only the four codes below move the
        // pager; any other value leaves idx at 0.
        int page = StorageManager.getInstance().getStorage(getContext()).getInt("recordopen");
        switch (page) {
            case 170001045:
                StorageManager.getInstance().getStorage().put("go_history",  1004);
                idx = 0;
                break;
            case 170001003:
                StorageManager.getInstance().getStorage().put("go_history",  1000);
                idx = 1;
                break;
            case 170001004:
                StorageManager.getInstance().getStorage().put("go_history",  1001);
                idx = 2;
                break;
            case 170001005:
                StorageManager.getInstance().getStorage().put("go_history",  1002);
                idx = 3;
                break;
        }

        // Writing back the tab index consumes the request. A stored 170001004 selects tab 2 and
        // leaves 2 behind; on the next call 2 matches no case, so 0 is stored and no tab is
        // selected.
        StorageManager.getInstance().getStorage(getContext()).put("recordopen", idx);
        // Tab 0 is already the starting page, so only a higher index needs an explicit select.
        // select() fires onTabSelected, which writes the same go_history value again.
        if (idx > 0) {
            TabLayout.Tab tabAt = tabLayout.getTabAt(idx);
            if (tabAt != null) {
                tabAt.select();
            }
        }
    }

    //加载数据
    private void loadData() {
        // Called from onCreateView before viewCreated is set, using the presenter from initData.
        setupTabs();
        presenter.loadBio();
    }

    //初始化
    @Override
    protected void initData() {
        presenter = getService(RecordRepository.class);
    }

    @Override
    public void handleMessage(Message msg) {
        // Messages that arrive before onCreateView finishes are dropped, since setupTabs needs the
        // tab layout and pager.
        if (!viewCreated) {
            return;
        }

        switch (msg.what) {
            case 170001010:
                // A null obj is skipped but still falls through to setupTabs below.
                BioReq req = (BioReq) msg.obj;
                if (req != null) {
                    RecordStorage.saveRecord(getContext(), req);
                }
                break;
        }
        // Runs for every message, not only 170001010, so any handled message can apply a pending
        // recordopen page.
        setupTabs();
    }

    @Override
    public void handleStateMessage(Message msg) {
        if (!viewCreated) {
        }
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Asks the parent not to intercept touch events, so swipes reach this fragment's pager.
        container.requestDisallowInterceptTouchEvent(true);
        rootView = inflater.inflate(R.layout.fragment_bio, container, false);
        AppLog.debug("BioFragment", "onCreateView");
        initArguments();
        initViews();
        loadData();
        // Set last, after loadData, so handleMessage acts only once the views and tabs exist.
        viewCreated = true;
        return rootView;
    }
}
