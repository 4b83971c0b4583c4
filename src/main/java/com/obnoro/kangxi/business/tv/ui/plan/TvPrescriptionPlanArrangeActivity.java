/*
 * Shows a stored plan's arrangements as one tab and one page per level, with each page listing
 * that level's stages and their courses. initData reads the plan id and title from StorageManager
 * and finds the views. initViews asks the presenter for the arrangements, so it needs initData to
 * have run first. Results come back through handleStateMessage, which acts only while the stored
 * "prescription_current_handle" is 2. buildTabs groups the arrangements by level and
 * buildFragments groups them by stage, then the pager and tabs are rebuilt. A reload triggered by
 * 130001016 sets needRefresh, so new data goes into the existing fragments instead of new ones.
 * onDestroy notifies the practice-log controller and clears the storage keys the screen used.
 */
package com.obnoro.kangxi.business.tv.ui.plan;

import android.os.Message;
import android.support.annotation.Nullable;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.obnoro.kangxi.R;
import com.obnoro.kangxi.business.audio.CourseContract;
import com.obnoro.kangxi.business.audio.PracticeLogContract;
import com.obnoro.kangxi.business.model.prescription.PrescriptionScheduleInfo;
import com.obnoro.kangxi.business.model.prescription.PrescriptionSchemeTabInfo;
import com.obnoro.kangxi.business.model.prescription.plan.PlanStageCourseInfo;
import com.obnoro.kangxi.business.model.prescription.plan.PrescriptionPlanArrange;
import com.obnoro.kangxi.business.model.prescription.plan.PrescriptionPlanLevel;
import com.obnoro.kangxi.business.model.prescription.plan.PrescriptionPlanLevelStage;
import com.obnoro.kangxi.business.model.prescription.plan.PrescriptionPlanLevelStageCourse;
import com.obnoro.kangxi.business.tv.ui.base.TvBasicFragmentActivity;
import com.obnoro.kangxi.business.tv.ui.plan.fragment.TvPrescriptionPlanArrangeFragment;
import com.obnoro.kangxi.business.ui.adapter.prescription.PrescriptionSchemeAdapter2;
import com.obnoro.kangxi.business.ui.basic.BasicFragment;
import com.obnoro.kangxi.business.ui.basic.DebouncedClickListener;
import com.obnoro.kangxi.business.ui.basic.view.CustomViewPage;
import com.obnoro.kangxi.framework.component.storage.StorageManager;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;

public class TvPrescriptionPlanArrangeActivity extends TvBasicFragmentActivity {

    protected String simpleName=TvPrescriptionPlanArrangeActivity.class.getSimpleName();

    private CourseContract presenter;
    private PracticeLogContract dataController;
    private DecimalFormat decimalFormat = new DecimalFormat("0.0");

    private LinearLayout backLayout;
    private TextView titleView;
    private DebouncedClickListener tabClickListener;
    /**
     * planId comes from storage in initData. arrangeId stays 0 until the first arrangement with
     * state 1 is seen, and is then kept for later loads.
     */
    private int planId, arrangeId;//方案详情id
    private PrescriptionSchemeAdapter2 schemeTabAdapter;


    /**
     * Levels in first-seen order; index i is tab i, fragment i and page i.
     */
    private List<PrescriptionPlanLevel> levels = new ArrayList<>();
    List<TvPrescriptionPlanArrangeFragment> fragments;
    int selectedPosition = 0;
    /**
     * A copy of selectedPosition taken in onStart, so buildTabs can return to the page shown
     * before the screen was stopped.
     */
    int startPosition = 0;

    boolean tabsReady = false;

    CustomViewPage viewPager;

    private TabLayout tabLayout;

    PlanLevelPagerAdapter pagerAdapter;

    int lastPosition = 0;

    private boolean showNextButton = false;

    private String titleText = "";

    @Override
    protected void handleStateMessage(Message message) {
        super.handleStateMessage(message);
        // The progress dialog is dismissed for every message, even ones dropped by the check
        // below.
        dismissProgressDialog();
        // Messages are handled only while the stored handle is 2, which this screen's onResume
        // sets.
        if(StorageManager.getInstance().getStorage().getInt("prescription_current_handle") != 2) {
            return;
        }
        switch (message.what) {
            case 130001016:
                // The reload goes through 130001048 again, and needRefresh makes buildFragments
                // update the existing pages in place.
                needRefresh = true;
                presenter.loadPlanArrangements(planId);
                break;
            case 130001048:
                if (message.obj != null) {
                    List<PrescriptionPlanArrange> result = (List<PrescriptionPlanArrange>) message.obj;
                    if (result == null || result.size() <= 0) {
                        return;
                    }

                    // Keyed by level number, so repeated levels collapse into one tab. A later
                    // arrangement replaces the value but keeps the first position. Example: levels
                    // 1, 2, 1 give tabs [1, 2], and tab 1's object comes from the third
                    // arrangement.
                    LinkedHashMap<Integer, PrescriptionPlanLevel> mCurrentLevels = new LinkedHashMap<>();
                    for (int i = 0; i < result.size(); i++) {
                        PrescriptionPlanArrange arrange = result.get(i);
                        PrescriptionPlanLevel planLevel = new PrescriptionPlanLevel(arrange.getId(), arrange.getLevel(), arrange.getLevelstr(), arrange.getPlanarrangeorder());
                        mCurrentLevels.put(arrange.getLevel(), planLevel);

                        // Only the first arrangement with state 1 is taken, and only while no
                        // arrangeId is set; its plan-arrange id is stored for other screens.
                        if (arrangeId == 0 && arrange.getState() == 1) {
                            arrangeId = arrange.getId();
                            StorageManager.getInstance().getStorage().put("store_plan_uprecriptionarrangeid", arrange.getPrescriptionplanarrangeid());

                        }
                    }
                    buildTabs(mCurrentLevels, result);

                }
                break;
            case 50001054:
            // These three codes only show a network-error toast.
            case 50001055:
            case 130001049:
                showToast(R.string.network_error_tip, Toast.LENGTH_SHORT, null);
                break;
        }


    }

    @Override
    protected void initPresenter() {
        presenter = getService(CourseContract.class);
        dataController = getService(PracticeLogContract.class);
    }
    @Override
    protected int getLayoutResId() {
        return R.layout.activity_tv_prescription_plan_arrange;
    }

    @Override
    protected void initViews() {
        // Acts only on views with id title_item_layout whose tag is a PrescriptionSchemeTabInfo. A
        // tap on the tab already selected does nothing; any other tap switches the pager.
        tabClickListener = new DebouncedClickListener() {
            @Override
            public void onDebouncedClick(View view) {
                switch (view.getId()) {
                    case R.id.title_item_layout:
                        PrescriptionSchemeTabInfo item = (PrescriptionSchemeTabInfo) view.getTag();
                        if (item == null) {
                            return;
                        }
                        if (schemeTabAdapter.getSelectedPosition() == item.getPostion()) {
                            return;
                        }
                        schemeTabAdapter.setSelectedPosition(item.getPostion());
                        schemeTabAdapter.notifyDataSetChanged();
                        selectedPosition = item.getPostion();
                        selectTab(selectedPosition);
                        break;
                    default:
                        break;
                }
            }
        };

        backLayout.setOnClickListener(tabClickListener);

        // The first load for planId; its result comes back as message 130001048.
        presenter.loadPlanArrangements(planId);
    }

    private void buildTabs(LinkedHashMap<Integer, PrescriptionPlanLevel> levels, List<PrescriptionPlanArrange> planArrangeList) {
        // With no levels, the current tabs and pages are left as they are.
        if (levels.isEmpty()) {
            return;
        }

        tabLayout.setTabMode(TabLayout.MODE_FIXED);
        // Keeps selectedPosition in step with taps on the tabs. Each call to buildTabs adds
        // another such listener.
        tabLayout.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                selectedPosition = tab.getPosition();
            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {
            }

            @Override
            public void onTabReselected(TabLayout.Tab tab) {
            }
        });


        // The field is replaced in place with the map's order, which buildFragments and selectTab
        // index into.
        if(this.levels != null ) {
            this.levels.clear();
        }
        for (PrescriptionPlanLevel pLevel : levels.values()) {
            this.levels.add(pLevel);
        }

        // Must run after this.levels is filled, because it builds one page per level.
        buildFragments(planArrangeList);
        if(selectedPosition < 0) {
            selectedPosition = 0;
        }

        // A new pager adapter is made on every build, including the in-place refresh path, and it
        // shows the same fragments list.
        pagerAdapter = new PlanLevelPagerAdapter(getSupportFragmentManager());
        viewPager.setAdapter(pagerAdapter);

        // setupWithViewPager recreates the tabs from the page titles, so the custom views have to
        // be set afterwards.
        tabLayout.setupWithViewPager(viewPager);
        for (int i=0;i<tabLayout.getTabCount();i++) {
            TabLayout.Tab tab = tabLayout.getTabAt(i);
            if (tab != null) {
                tab.setCustomView(pagerAdapter.createTabView(i));
            }
        }
        int position;
        // Example: onStart saved 2 and selectedPosition is now 0, so page 2 is restored. When both
        // are equal, that shared value is used.
        if(startPosition != selectedPosition) {
            position = startPosition;
        } else {
            position = selectedPosition;
        }

        selectTab(position);
    }

    private void selectTab(int position) {
        // position must be less than levels.size(), or the storage lookup throws. selectedPosition
        // is then read back from the pager instead of being copied from position.
        viewPager.setCurrentItem(position, true);
        // Stores the chosen level under "PlanLevel" for other code to read; onDestroy clears it.
        StorageManager.getInstance().getStorage().put("PlanLevel", levels.get(position));
        selectedPosition = viewPager.getCurrentItem();
    }

    /**
     * Hands out the prebuilt fragments by index, so page count and order follow the fragments
     * list.
     */
    class PlanLevelPagerAdapter extends FragmentPagerAdapter {

        public PlanLevelPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public Fragment getItem(int position) {
            TvPrescriptionPlanArrangeFragment f = fragments.get(position);
            return f;
        }

        @Override
        public int getCount() {
            return fragments.size();
        }

        /**
         * Inflates one tab view that shows the level's label.
         */
        public View createTabView(int position) {
            PrescriptionPlanLevel level = levels.get(position);
            View view = LayoutInflater.from(getApplicationContext()).inflate(R.layout.tab_item_tv, null);
            TextView textView = (TextView) view.findViewById(R.id.tab_text);
            textView.setText(level.getLevelstr());//设置文字
            final ImageView imageView = (ImageView) view.findViewById(R.id.iv_tab);//获得图标
            return view;
        }

        @Nullable
        @Override
        public CharSequence getPageTitle(int position) {
            return levels.get(position).getLevelstr();
        }

    }


    /**
     * For each level, collects its stages in first-seen order, then the arrangements of each stage
     * as course entries. Example: (L1,S1), (L1,S2), (L1,S1), (L2,S1) gives level 1 stage 1 with
     * two courses and stage 2 with one, and level 2 stage 1 with one.
     */
    private void buildFragments(List<PrescriptionPlanArrange> allList) {
        List<List<PlanStageCourseInfo>> listAllInfos = new ArrayList<>();
        for (int i = 0; i < levels.size(); i++) {
            LinkedHashMap<Integer, PrescriptionPlanLevelStage> levelStages = new LinkedHashMap<>();
            for (PrescriptionPlanArrange arrage : allList) {
                if (levels.get(i).getLevel() == arrage.getLevel()) {
                    PrescriptionPlanLevelStage stage = new PrescriptionPlanLevelStage(arrage.getStage(), arrage.getStagestr());
                    levelStages.put(arrage.getStage(), stage);
                }
            }

            List<PlanStageCourseInfo> listInfo = new ArrayList<>();
            for (PrescriptionPlanLevelStage levelStage : levelStages.values()) {
                PlanStageCourseInfo planStageCourseInfo = new PlanStageCourseInfo();
                planStageCourseInfo.setPlanStage(levelStage);
                List<PrescriptionPlanLevelStageCourse> listCourse = new ArrayList<>();
                for (PrescriptionPlanArrange arrage : allList) {
                    if (levels.get(i).getLevel() == arrage.getLevel()) {
                        if (levelStage.getStage() == arrage.getStage()) {
                            PrescriptionPlanLevelStageCourse levelStageCourse = new PrescriptionPlanLevelStageCourse();
                            levelStageCourse.setPracticeTime(arrage.getPracticeTime());
                            levelStageCourse.setPrescriptionplanarrageid(arrage.getPrescriptionplanarrangeid());
                            levelStageCourse.setRealitytimes(arrage.getRealitytimes());
                            levelStageCourse.setState(arrage.getState());
                            levelStageCourse.setTimes(arrage.getTimes());
                            levelStageCourse.setTitle(arrage.getTitle());
                            levelStageCourse.setId(arrage.getId());
                            levelStageCourse.setUprescriptionplanid(arrage.getUprescriptionplanid());
                            listCourse.add(levelStageCourse);
                        }
                    }
                }
                planStageCourseInfo.setPlanCourses(listCourse);
                listInfo.add(planStageCourseInfo);
            }
            listAllInfos.add(listInfo);
        }

        if (listAllInfos == null || listAllInfos.size() == 0) {
            return;
        }

        // The refresh path needs at least as many level entries as existing fragments, because
        // entry i goes to fragment i. Extra levels get no new page.
        if (needRefresh) {
            for (int i = 0; i < fragments.size(); i++) {
                Log.e("QQQQQ","=====================================================111");
                fragments.get(i).setStageCourses(listAllInfos.get(i));
            }
            needRefresh = false;
            return;
        }

        // Otherwise every page is rebuilt with its level's stage data given straight to the
        // constructor.
        int count = listAllInfos.size();
        if(fragments != null) {
            fragments.clear();
        }
        fragments = new ArrayList<>();
        for (int i = 0; i < count; i++) {
            Log.e("QQQQQ","=====================================================222");
            TvPrescriptionPlanArrangeFragment fragment = new TvPrescriptionPlanArrangeFragment(listAllInfos.get(i));
            fragment.setListener(resultCallback);
            fragments.add(fragment);
        }

    }

    private BasicFragment.ResultListener resultCallback = new BasicFragment.ResultListener() {
        @Override
        public void onResult(int requestCode, Object params) {

        }
    };

    /**
     * Set by message 130001016 and cleared by buildFragments once the existing pages have been
     * updated.
     */
    private boolean needRefresh = false;

    @Override
    protected void initData() {
        planId = StorageManager.getInstance().getStorage().getInt("store_plan_uprecriptionid");
        titleText = StorageManager.getInstance().getStorage().getString("intent_uprescriptionschedule_name");
        // Falls back to a fixed title when storage has no schedule name.
        if(TextUtils.isEmpty(titleText)) {
            titleText = "计划处方";
        }
        showNextButton = getIntent().getBooleanExtra("intent_prescription_next_button", false);
        titleView = (TextView) findViewById(R.id.title_top_txt);
        backLayout = (LinearLayout) findViewById(R.id.back_layout);
        tabLayout = (TabLayout) findViewById(R.id.tablayout);
        PrescriptionScheduleInfo schedule = (PrescriptionScheduleInfo) StorageManager.getInstance().getStorage().get("intent_prescription_open");
        viewPager = (CustomViewPage) findViewById(R.id.prescription_scheme_viewpager);
        viewPager.setScanScroll(true);
    }

    @Override
    protected void loadData() {

    }

    @Override
    protected void initListeners() {
        titleView.setText(titleText);
    }


    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Tells the practice-log controller about the change, then clears the keys this screen
        // read or wrote, so the next opening starts without stale ids.
        dataController.notifyPrescriptionChanged();

        StorageManager.getInstance().getStorage().put("store_plan_uprecriptionid", null);
        StorageManager.getInstance().getStorage().put("store_plan_uprecription", null);
        StorageManager.getInstance().getStorage().put("store_plan_uprecriptionarrangeid", null);
        StorageManager.getInstance().getStorage().put("store_scheme_info", null);
        StorageManager.getInstance().getStorage().put("intent_uprescriptionschedulestr", null);
        StorageManager.getInstance().getStorage().put("intent_uprescriptionschedule_name", null);
        StorageManager.getInstance().getStorage().put("intent_prescription_open", null);
        StorageManager.getInstance().getStorage().put("PlanLevel", null);


    }

    @Override
    protected void onResume() {
        super.onResume();
        // handleStateMessage acts only while this value is 2, so results are handled once this
        // screen resumes and until the key is changed elsewhere.
        StorageManager.getInstance().getStorage().put("prescription_current_handle", 2);
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Records the page shown when the screen starts, for buildTabs to restore.
        startPosition = selectedPosition;
    }




}
