/*
 * Builds a TV overview of a course's actions, with per-action repetitions, time, calories and step
 * counts. The host supplies the plan through setPracticePlan or setPlanDetail and the provider
 * through setDataProvider, both before onActivityCreated. At that point bindData creates the
 * adapter, and buildContentList merges the provider's course contents with the per-action records
 * in BorgPracticeService.userActions. All head actions are folded into one summary row at the top,
 * and all foot actions into one at the bottom. Cover image, title and schedule text are filled in
 * only when the list ends up with at least one row.
 */
package com.obnoro.kangxi.business.tv.ui.courses.prescription.fragment;

import android.os.Bundle;
import android.os.Message;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.squareup.picasso.Picasso;
import com.squareup.picasso.RequestCreator;
import com.obnoro.kangxi.R;
import com.obnoro.kangxi.business.borgpractice.BorgPracticeService;
import com.obnoro.kangxi.business.model.courses.practice.CourseContentInfo;
import com.obnoro.kangxi.business.model.courses.practice.NewAction;
import com.obnoro.kangxi.business.model.courses.practice.NewPracticePlanDetail;
import com.obnoro.kangxi.business.model.courses.practice.NewUserAction;
import com.obnoro.kangxi.business.tv.ui.base.TvBasicFragment;
import com.obnoro.kangxi.business.ui.adapter.CourseContentAdapter;
import com.obnoro.kangxi.business.ui.adapter.MyPracticeCourseAndHealthcareAdapter;
import com.obnoro.kangxi.business.ui.courses.base.action.ScheduleModulesControl;
import com.obnoro.kangxi.business.utils.PracticeDateUtils;
import com.obnoro.kangxi.framework.component.storage.StorageManager;
import com.obnoro.kangxi.framework.util.StringUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class TvCourseContentFragment extends TvBasicFragment {

    private RecyclerView contentRv;
    /**
     * Passed to onTabSelected when the list is bound.
     */
    private int currentPage=1;

    /**
     * Handed unchanged to the CourseContentAdapter constructor.
     */
    private String schemeTypeCode = "2";

    private CourseContentAdapter contentAdapter;

    /**
     * Keyed by action id and filled from the plan's actions; a repeated id keeps the last action's
     * value.
     */
    private HashMap<Integer, String> actionImages;//动作图片列表

    private HashMap<Integer, String> actionNames;//动作名称列表

    /**
     * The adapter receives this list object itself. buildContentList clears it and refills it in
     * place, so the same reference stays valid.
     */
    private List<CourseContentInfo> contentInfos;

    private TextView titleTv,scheduleTv;
    private ImageView coverImageView;

    private NewPracticePlanDetail practicePlan;

    private ScheduleModulesControl dataProvider;

    public void setPracticePlan(NewPracticePlanDetail practicePlan) {
        this.practicePlan = practicePlan;
    }

    /**
     * Same effect as setPracticePlan.
     */
    public void setPlanDetail(NewPracticePlanDetail planDetail) {
        setPracticePlan(planDetail);
    }

    /**
     * Only the first non-null provider is kept, and later calls are ignored. Passing null leaves
     * the field unset, so a later call can still set it.
     */
    public void setDataProvider(ScheduleModulesControl dataProvider) {
        if (this.dataProvider!=null){
            return;
        }
        this.dataProvider = dataProvider;
    }

    /**
     * 创建动作列表
     */
    public void buildContentList() {

        // Without a context or a plan the method returns before clearing, so contentInfos keeps
        // its previous rows.
        if (getContext() == null) {
            return;
        }
        if (practicePlan == null) {
            return;
        }

        if (actionImages == null) {
            actionImages = new HashMap<>();
        }

        if (actionNames == null) {
            actionNames = new HashMap<>();
        }

        if (contentInfos == null) {
            contentInfos = new ArrayList<>();
        }
        // Clearing first keeps repeated calls from adding duplicate rows.
        contentInfos.clear();

        // The caches are filled only while one of them is empty. Once both hold entries, a new
        // plan's names and images do not replace them.
        if (actionImages.size()==0 ||actionNames.size()==0){
            for (NewAction action :
                    practicePlan.getActions()){
                actionImages.put(action.getActionid(), action.getCoverImage());
                actionNames.put(action.getActionid(), action.getTitle());
            }
        }

        // With no provider the list stays empty after the clear above.
        if (dataProvider == null) {
            return;
        }

        CourseContentInfo headInfo = null;
        CourseContentInfo footInfo = null;
        int headCount=0,footCount=0;
        // Rows are added in the order that the provider's map yields its entries.
        for (Map.Entry<Integer, CourseContentInfo> entry : dataProvider.getCourseContents().
                entrySet()) {
            int id=entry.getKey();
            CourseContentInfo info=entry.getValue();

            if (info.isShowInOverview==false){
                continue;
            }

            // If userActions is null, no entry passes this block and the list stays empty.
            if (BorgPracticeService.userActions!=null){
                NewUserAction action = BorgPracticeService.userActions.get(id);
                if (action==null){
                    continue;
                }
                // The group text is repetitions over groups, with zero groups shown as 1. For
                // example, 3 repetitions and 0 groups gives "3/1".
                info.setGroup(action.getTimes() + "/" + (action.getGroups() == 0 ? 1 : action.getGroups()));

                // Seconds split into minutes and seconds, so 135 gives 2 min 15 s. A null practice
                // time counts as 0.
                int time = action.getPracticeTime() == null ? 0 : action.getPracticeTime();
                int min = time / 60;
                int sec = time % 60;
                info.setMin(min);
                info.setSec(sec);
                Double losefat = action.getLosefat();
                info.setCarolie(losefat == null ? 0 : losefat);

                // In the special state the user's step count is shown. Otherwise steps are zeroed,
                // and the number is either scaled by repetitions or zeroed, depending on whether
                // the current module is plank-supported.
                if (dataProvider.isSpecialState()){

                    info.setSteps(action.getSteps());
                    info.setNumber(0);
                }else{
                    if (PracticeDateUtils.isPlankSupport(dataProvider.getCurrentModule())==false){

                        info.setSteps(0);
                        // The product is written back onto the same info object from the provider.
                        // For example, a stored number of 10 with 3 repetitions becomes 30.
                        info.setNumber(info.getNumber()*action.getTimes());
                    }else{
                        info.setSteps(0);
                        info.setNumber(0);
                    }
                }

                // The cached name replaces the provider's name only when the cache has one for
                // this id.
                if (actionNames != null && actionNames.size() > 0) {
                    String name = actionNames.get(id);
                    if (name != null) {
                        info.setActionName(name);
                    }
                }
                if (actionImages!=null && actionImages.size()>0){
                    info.setActionImage(actionImages.get(id));
                }

                if (info.isShowInOverview==true){
                    // The first head entry seeds a summary row with its image, time, calories and
                    // groups. Each later head entry adds its own values to that row.
                    if (info.isHead==true){
                        if (headInfo == null) {
                            headInfo = new CourseContentInfo();
                            headInfo.setActionName(getString(R.string.evaluation_head));
                            headInfo.setActionImage(info.getActionImage());
                            headInfo.setTime(time);
                            headInfo.setMin(info.getMin());
                            headInfo.setSec(info.getSec());
                            headInfo.setCarolie(info.getCarolie());
                            headInfo.setGroups(action.getGroups());
                        } else {
                            if (info != null) {
                                // Time accumulates in seconds and minutes and seconds are
                                // recomputed from the total. Entries of 90 s and 45 s give 135 s,
                                // shown as 2 min 15 s. Calories and groups are summed the same
                                // way.
                                headInfo.setTime(headInfo.getTime() + time);
                                int allSec = headInfo.getTime();
                                headInfo.setMin(allSec / 60);
                                headInfo.setSec(allSec % 60);
                                double allCalorie = headInfo.getCarolie();
                                headInfo.setCarolie(allCalorie + info.getCarolie());
                                int allGroup = headInfo.getGroups();
                                headInfo.setGroups(allGroup + action.getGroups());
                            }
                        }
                        // headCount sums repetitions across head entries and becomes the left side
                        // of the summary's group text.
                        headCount+=action.getTimes();
                    }else {
                        // Foot entries are merged into one summary row in the same way as head
                        // entries.
                        if (info.isFoot==true){
                            if (footInfo == null) {
                                footInfo = new CourseContentInfo();
                                footInfo.setActionName(getString(R.string.evaluation_foot));
                                footInfo.setActionImage(info.getActionImage());
                                footInfo.setTime(time);
                                footInfo.setMin(info.getMin());
                                footInfo.setSec(info.getSec());
                                footInfo.setCarolie(info.getCarolie());
                                footInfo.setGroups(action.getGroups());
                            } else {
                                if (info != null) {
                                    footInfo.setTime(footInfo.getTime() + time);
                                    int allSec = footInfo.getTime();
                                    footInfo.setMin(allSec / 60);
                                    footInfo.setSec(allSec % 60);
                                    double allCalorie = footInfo.getCarolie();
                                    footInfo.setCarolie(allCalorie + info.getCarolie());
                                    int allGroup = footInfo.getGroups();
                                    footInfo.setGroups(allGroup + action.getGroups());
                                }
                            }
                            footCount+=action.getTimes();
                        }else {
                            // Entries that are neither head nor foot each become their own row.
                            contentInfos.add(info);
                        }
                    }
                }
            }
        }
        if (headInfo != null) {
            // For example, head entries with 2 and 3 repetitions and 1 and 2 groups give "5/3".
            // The head summary goes to index 0 and the foot summary goes last.
            headInfo.setGroup(headCount + "/" + headInfo.getGroups());
            contentInfos.add(0, headInfo);
        }
        if (footInfo != null) {
            footInfo.setGroup(footCount + "/" + footInfo.getGroups());
            contentInfos.add(footInfo);
        }
        // The adapter exists only after bindData, so calls made earlier just fill the list.
        if (contentAdapter!=null){
            contentAdapter.notifyDataSetChanged();
        }
    }
    /**
     * Called from onActivityCreated, after onCreateView has bound contentRv and the other views.
     */
    private void bindData(){

        contentAdapter = new CourseContentAdapter(getActivity(), schemeTypeCode,new ActionClickListener());
        contentRv.setAdapter(contentAdapter);
        contentRv.setLayoutManager(new LinearLayoutManager(getActivity()));
        contentRv.setHasFixedSize(true);

        if (BorgPracticeService.userActions!=null){
            for (Map.Entry<Integer, NewUserAction> entry : BorgPracticeService.userActions.entrySet()){
                if (entry!=null && entry.getValue()!=null){
                    if (BorgPracticeService.deletedUserActions !=null && BorgPracticeService.deletedUserActions.size()>0){
                        BorgPracticeService.deletedUserActions.get(entry.getValue().getActionid());
                    }
                }
            }
        }
        // The adapter already points at contentRv here; setItems below hands it the built list.
        buildContentList();

        if (contentInfos!=null){
            // An empty list returns before cover, title and schedule are set, so those views keep
            // their layout defaults.
            if (contentInfos.size()==0){

                return;
            }
            contentAdapter.setItems(contentInfos);
            onTabSelected(currentPage, true);
            // A non-empty cover URL is loaded first; otherwise a positive resource id is used.
            // Both paths show a default image when loading fails.
            if (practicePlan != null && !StringUtils.isEmpty(practicePlan.getCoverImage())) {
                RequestCreator creator;
                creator = Picasso.with(getContext()
                        .getApplicationContext()).load(practicePlan.getCoverImage());
                creator.error(R.mipmap.video_default_image)
                        .into(coverImageView);
            } else if (practicePlan != null && practicePlan.getCourseContentCoverImage() > 0) {
                RequestCreator creator;

                creator = Picasso.with(getContext()
                        .getApplicationContext()).load(practicePlan.getCourseContentCoverImage());
                creator.error(R.mipmap.video_default_image)
                        .into(coverImageView);
            }
            if (practicePlan != null && !StringUtils.isEmpty(practicePlan.getTitle())) {
                titleTv.setText(practicePlan.getTitle());
            }
            // Schedule text is read from shared storage under a fixed key and shown only when it
            // is non-empty.
            String scheduleInfo = StorageManager.getInstance().getStorage().getString("intent_uprescriptionschedulestr");
            if (!StringUtils.isEmpty(scheduleInfo)) {
                scheduleTv.setText(scheduleInfo);
            }
        }
    }
    @Override
    protected void initData() {

    }
    @Override
    protected void handleStateMessage(Message msg) {
        // Every state message closes the current dialog, whatever the message holds.
        dismissDialog();
    }
    private void onTabSelected(int position, boolean force) {
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_course_content, container, false);
        contentRv=rootView.findViewById(R.id.recycler_view);
        titleTv=rootView.findViewById(R.id.action_title_tv);
        coverImageView=rootView.findViewById(R.id.cover_image);
        scheduleTv=rootView.findViewById(R.id.uprescriptionSchedulestr_tv);
        return rootView;
    }


    class ActionClickListener implements MyPracticeCourseAndHealthcareAdapter.OnCourseClickListener{


        @Override
        public void onCourseSelected(int currentPage, int position, String classes) {

        }
    }
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        // The superclass call runs first, and then bindData fills the list.
        super.onActivityCreated(savedInstanceState);
        bindData();
    }
}
