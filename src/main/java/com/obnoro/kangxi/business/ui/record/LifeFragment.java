/*
 * Shows the lifestyle questionnaires as tabs in a ViewPager, with one QuestionFragment per
 * QuestionsInfo. Tab icons are picked by file name from a local table. onCreateView only prepares
 * the views and the icon table; each onStart then asks the RecordRepository for the questionnaire
 * list. The 170001006 message delivers that list to handleMessage, which builds the tabs through
 * setupTabs when the list is not empty. The questions list is shared with the tab listener, which
 * stores the chosen QuestionsInfo under "intent_live_history" and restyles the tabs.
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

import com.squareup.picasso.NetworkPolicy;
import com.squareup.picasso.Picasso;
import com.obnoro.kangxi.R;
import com.obnoro.kangxi.business.data.record.RecordRepository;
import com.obnoro.kangxi.business.model.record.QuestionsInfo;
import com.obnoro.kangxi.business.ui.adapter.medication.SchemePagerAdapter;
import com.obnoro.kangxi.business.ui.basic.BasicFragment;
import com.obnoro.kangxi.business.ui.record.life.QuestionFragment;
import com.obnoro.kangxi.framework.component.storage.StorageManager;
import com.obnoro.kangxi.framework.util.AppLog;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * Description: 我的健康 -》 生活习惯.
 */

public class LifeFragment extends BasicFragment implements View.OnClickListener {

    private TabLayout tabLayout;
    private ViewPager viewPager;
    private SchemePagerAdapter adapter;
    private List<CharSequence> titles;
    private List<Fragment> fragments;
    /**
     * Set on each 170001006 delivery; setupTabs and the tab listener read it by tab position.
     */
    private List<QuestionsInfo> questions;
    /**
     * Maps the icon file names carried by each QuestionsInfo to bundled mipmap ids; get returns
     * null for a name that is not listed.
     */
    private HashMap<String, Integer> iconResources = new HashMap<>();

    private View rootView;
    /**
     * Set at the end of onCreateView; handleMessage does nothing before then.
     */
    private boolean viewCreated;
    private RecordRepository presenter;

    /**
     * create
     */
    public static LifeFragment newInstance() {
        Bundle args = new Bundle();
        LifeFragment fragment = new LifeFragment();
        fragment.setArguments(args);
        return fragment;
    }

    public LifeFragment() {
    }

    private void initArguments() {
    }

    //初始化UI
    private void initViews() {
        tabLayout = (TabLayout) rootView.findViewById(R.id.tabLayout);
        viewPager = (ViewPager) rootView.findViewById(R.id.viewPager);
    }

    /**
     * Filled in onCreateView, before any questionnaire can arrive, because setupTabs and the
     * listener look icons up here.
     */
    private void initIconResources() {
        iconResources.put("icon_yc_selected.png", R.mipmap.icon_yc_selected);
        iconResources.put("icon_yc_default.png", R.mipmap.icon_yc_default);
        iconResources.put("icon_yj_selected.png", R.mipmap.icon_yj_selected);
        iconResources.put("icon_yj_default.png", R.mipmap.icon_yj_default);
        iconResources.put("icon_sm_selected.png", R.mipmap.icon_sm_selected);
        iconResources.put("icon_sm_default.png", R.mipmap.icon_sm_default);
        iconResources.put("icon_xy_selected.png", R.mipmap.icon_xy_selected);
        iconResources.put("icon_xy_default.png", R.mipmap.icon_xy_default);
    }

    /**
     * 搭建TabLayout
     * intent_live_history 记录当前选中的问卷
     */
    private void setupTabs() {
        // Built once per view; questions that arrive later do not rebuild the tabs once the adapter
        // exists.
        if (adapter == null) {
            titles = new ArrayList<>();
            fragments = new ArrayList<>();
            // Titles and pages are taken in list order, so tab i, page i and questions.get(i) all
            // refer to the same questionnaire.
            for (QuestionsInfo q : questions) {
                titles.add(q.getTitle());
                fragments.add(QuestionFragment.newInstance(q));
            }

            adapter = new SchemePagerAdapter(getChildFragmentManager(), fragments, titles);
            viewPager.setAdapter(adapter);
            tabLayout.setupWithViewPager(viewPager);
            for (int i = 0; i < adapter.getCount(); i++) {
                TabLayout.Tab tabAt = tabLayout.getTabAt(i);
                tabAt.setCustomView(R.layout.item_tab_layout);
                ImageView icon = (ImageView) tabAt.getCustomView().findViewById(R.id.img_iv);
                TextView title = (TextView) tabAt.getCustomView().findViewById(R.id.title_tv);

                if (i == 0) {
                    // Tab 0 is the pager's first page, so it gets the selected icon and colour.
                    // Its questionnaire is stored as the current one before any tab is touched.
                    Picasso.with(getContext()).load(iconResources.get(questions.get(i).getIconSelected())).networkPolicy(NetworkPolicy.NO_CACHE).into(icon);
                    title.setTextColor(Color.parseColor("#FFA63E"));
                    StorageManager.getInstance().getStorage().put("intent_live_history", questions.get(i));
                } else {
                    Picasso.with(getContext()).load(iconResources.get(questions.get(i).getIconDefault())).networkPolicy(NetworkPolicy.NO_CACHE).into(icon);
                    title.setTextColor(Color.parseColor("#888888"));
                }

                // The title is read from questions again rather than from titles; both hold the
                // same value for index i.
                title.setText(questions.get(i).getTitle());
            }

            tabLayout.setOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
                @Override
                public void onTabSelected(TabLayout.Tab tab) {
                    if (tab.getPosition() < questions.size()) {
                        QuestionsInfo q = questions.get(tab.getPosition());
                        // The key is cleared to null first and then set to the questionnaire at
                        // the selected position.
                        StorageManager.getInstance().getStorage().put("intent_live_history", null);
                        StorageManager.getInstance().getStorage().put("intent_live_history", q);
                    }
                    ImageView icon = (ImageView) tab.getCustomView().findViewById(R.id.img_iv);
                    TextView title = (TextView) tab.getCustomView().findViewById(R.id.title_tv);

                    Picasso.with(getContext()).load(iconResources.get(questions.get(tab.getPosition()).getIconSelected())).networkPolicy(NetworkPolicy.NO_CACHE).into(icon);
                    title.setTextColor(Color.parseColor("#FFA63E"));
                }

                @Override
                public void onTabUnselected(TabLayout.Tab tab) {
                    ImageView icon = (ImageView) tab.getCustomView().findViewById(R.id.img_iv);
                    TextView title = (TextView) tab.getCustomView().findViewById(R.id.title_tv);

                    // The tab being left goes back to its default icon and grey text, so only the
                    // selected tab keeps the orange style.
                    Picasso.with(getContext()).load(iconResources.get(questions.get(tab.getPosition()).getIconDefault())).networkPolicy(NetworkPolicy.NO_CACHE).into(icon);
                    title.setTextColor(Color.parseColor("#888888"));
                }

                @Override
                public void onTabReselected(TabLayout.Tab tab) {

                }
            });
        }
    }

    //初始化
    @Override
    protected void initData() {
        presenter = getService(RecordRepository.class);
    }

    @Override
    public void handleMessage(Message msg) {
        // Messages that arrive before the view exists are ignored, since setupTabs needs the tab
        // layout and pager.
        if (!viewCreated) {
            return;
        }

        // Any handled message ends the loading indicator, whatever its what code.
        hideLoading();
        switch (msg.what) {
            case 170001006:
                // Unchecked cast: the 170001006 message carries a List of QuestionsInfo. A null or
                // empty list leaves the tabs unbuilt.
                questions = (List<QuestionsInfo>) msg.obj;
                if (questions != null && questions.size() > 0) {
                    setupTabs();
                }
                break;
        }
    }

    @Override
    public void handleStateMessage(Message msg) {
        if (!viewCreated) {
        }
    }

    @Override
    public void onClick(View view) {

    }

    @Override
    public void onStart() {
        super.onStart();

        // The questionnaire reloads on each onStart, but setupTabs only builds the tabs the first time for each view.
        presenter.loadLiveQuestionnaire();
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_life, container, false);
        AppLog.debug("BioFragment", "onCreateView");
        initArguments();
        initViews();
        initIconResources();
        // Clearing the adapter lets setupTabs build tabs for this new view, even if an adapter is
        // still held from an earlier view of the same fragment.
        adapter = null;
        // From here on handleMessage acts; the questions reach it after onStart calls
        // loadLiveQuestionnaire.
        viewCreated = true;
        return rootView;
    }
}
