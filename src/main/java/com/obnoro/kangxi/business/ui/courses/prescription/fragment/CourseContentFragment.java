/*
 * Builds the overview list for a practice plan. It merges each action's title and cover image from
 * the plan detail with per-action figures from BorgPracticeService.userActions and the entries of
 * the data provider's course contents. All head-flagged entries are folded into one leading
 * summary row and all foot-flagged entries into one trailing row. setPlanDetail and
 * setDataProvider (or setPracticeController) must be called before onActivityCreated for the list,
 * cover, title and schedule text to be filled. refresh() rebuilds the same list later and notifies
 * the adapter.
 */
package com.obnoro.kangxi.business.ui.courses.prescription.fragment;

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
import com.obnoro.kangxi.business.ui.adapter.CourseContentAdapter;
import com.obnoro.kangxi.business.ui.adapter.MyPracticeCourseAndHealthcareAdapter;
import com.obnoro.kangxi.business.ui.basic.BasicFragment;
import com.obnoro.kangxi.business.ui.courses.base.action.ScheduleModulesControl;
import com.obnoro.kangxi.business.ui.courses.base.control.PracticeController;
import com.obnoro.kangxi.business.utils.PracticeDateUtils;
import com.obnoro.kangxi.framework.component.storage.StorageManager;
import com.obnoro.kangxi.framework.util.StringUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class CourseContentFragment extends BasicFragment {

    private RecyclerView recyclerView;
    private List<CourseContentInfo> contentInfos;
    private CourseContentAdapter courseAdapter;
    private NewPracticePlanDetail planDetail;
    private TextView titleView;
    private ImageView coverImage;
    private TextView scheduleView;
    private int startPage = 1;
    private HashMap<Integer, String> actionImages;
    private HashMap<Integer, String> actionTitles;
    private ScheduleModulesControl dataProvider;
    private String movementType = "2";

    @Override
    protected void initPresenter() {

    }

    @Override
    protected void handleStateMessage(Message message) {

        super.handleStateMessage(message);
    }

    public void setPlanDetail(NewPracticePlanDetail planDetail) {

        this.planDetail = planDetail;

    }

    /**
     * Once a non-null provider is held, later calls are ignored, so the first provider set stays
     * for the fragment's life; a null argument leaves the field open for a later call.
     */
    public void setDataProvider(ScheduleModulesControl dataProvider) {

        if (this.dataProvider != null) {
            return;
        }
        this.dataProvider = dataProvider;
    }

    /**
     * Goes through setDataProvider, so the same first-one-wins rule applies to a controller.
     */
    public void setPracticeController(PracticeController controller) {
        setDataProvider(controller);
    }

    public void refresh() {
        refreshContentList();
    }

    @Override
    public void handleMessage(Message message) {

    }


    @Override
    public void onActivityCreated(Bundle savedInstanceState) {

        super.onActivityCreated(savedInstanceState);


        // Runs after onCreateView, so the views that setupContent fills are already bound.
        setupContent();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.fragment_course_content, container, false);
        recyclerView = (RecyclerView) view.findViewById(R.id.recycler_view);
        titleView = (TextView) view.findViewById(R.id.action_title_tv);
        coverImage = (ImageView) view.findViewById(R.id.cover_image);
        scheduleView = (TextView) view.findViewById(R.id.uprescriptionSchedulestr_tv);

        return view;
    }


    /**
     * The adapter is installed before refreshContentList runs, so the notifyDataSetChanged at the
     * end of that method reaches it. If the rebuilt list is null or empty, this returns before the
     * cover, title and schedule text are set.
     */
    private void setupContent() {

        this.courseAdapter = new CourseContentAdapter(getActivity(), movementType, new ActionClickListener());
        recyclerView.setAdapter(courseAdapter);

        recyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
        recyclerView.setHasFixedSize(true);

        Set set = BorgPracticeService.userActions.entrySet();
        for (Iterator it = set.iterator(); it.hasNext(); ) {
            Map.Entry<Integer, NewUserAction> entry = (Map.Entry<Integer, NewUserAction>) it.next();
            if (entry != null && entry.getValue() != null) {
                NewUserAction act = entry.getValue();
                // 查找已删除的动作
                if (BorgPracticeService.deletedUserActions != null && BorgPracticeService.deletedUserActions.size() > 0) {
                    NewUserAction delUserAction = BorgPracticeService.deletedUserActions.get(act.getActionid());
                }
            }

        }
        refreshContentList();
        if (contentInfos == null) {
            return;
        }
        if (contentInfos.size() == 0) {
            return;
        }

        // The adapter receives the same list object that refreshContentList clears and refills,
        // and refresh() relies on that.
        this.courseAdapter.setItems(contentInfos);
        this.loadPage(startPage, true);

        //获取封面
        if (planDetail != null&&!StringUtils.isEmpty(planDetail.getCoverImage())) {
            // A non-empty cover URL from the plan is preferred. Otherwise a positive resource id
            // is loaded. Both show video_default_image if Picasso fails to load.
            RequestCreator create = Picasso.with(getContext().getApplicationContext()).load(planDetail.getCoverImage());
            create.error(R.mipmap.video_default_image).into(this.coverImage);
        }else if (planDetail != null&&planDetail.getCourseContentCoverImage() > 0) {
            RequestCreator create = Picasso.with(getContext().getApplicationContext()).load(planDetail.getCourseContentCoverImage());
            create.error(R.mipmap.video_default_image).into(this.coverImage);
        }

        if (planDetail != null&& !StringUtils.isEmpty(planDetail.getTitle())) {
            this.titleView.setText(planDetail.getTitle());

        }
        // The schedule text comes from shared storage under a fixed key and is shown only when
        // non-empty, so the layout's own text stays otherwise.
        String regularStr = StorageManager.getInstance().getStorage().getString("intent_uprescriptionschedulestr");
        if (!StringUtils.isEmpty(regularStr)) {
            this.scheduleView.setText(regularStr);
        }

    }

    private void loadPage(int start, boolean refresh) {

    }

    class ActionClickListener implements MyPracticeCourseAndHealthcareAdapter.OnCourseClickListener {

        @Override
        public void onCourseSelected(int position, int id, String prescriptiontype) {

        }
    }

    /**
     * Returns without touching the list when there is no context or plan detail. Titles and images
     * are keyed by action id.
     */
    public void refreshContentList() {
        if (getContext() == null) {
            return;
        }
        if (planDetail == null) {
            return;
        }
        // The lookup maps are created once and kept across calls.
        if (actionImages == null) {
            actionImages = new HashMap<>();
        }
        if (actionTitles == null) {
            actionTitles = new HashMap<>();
        }
        // Clearing before the rebuild keeps repeated refreshes from stacking duplicate rows.
        if (contentInfos == null) {
            contentInfos = new ArrayList<>();
        }
        contentInfos.clear();
        // The maps are filled from the plan's actions only while either one is empty, so later
        // calls reuse the first fill.
        if (actionImages.size() == 0 || actionTitles.size() == 0) {
            for (NewAction newAction : planDetail.getActions()) {
                actionImages.put(newAction.getActionid(), newAction.getCoverImage());
                actionTitles.put(newAction.getActionid(), newAction.getTitle());
            }
        }
        // Without a provider the list stays empty after the clear above.
        if (dataProvider == null) {
            return;
        }
        Set<Map.Entry<Integer, CourseContentInfo>> set = dataProvider.getCourseContents().entrySet();
        int headGroup = 0;
        int footGroup = 0;
        CourseContentInfo headInfo = null;
        CourseContentInfo footInfo = null;
        for (Iterator it = set.iterator(); it.hasNext(); ) {
            Map.Entry<Integer, CourseContentInfo> entry = (Map.Entry<Integer, CourseContentInfo>) it.next();
            int actionId = entry.getKey();
            CourseContentInfo contentInfo = entry.getValue();
            // Hidden entries and actions with no user record are left out of the list.
            if (!contentInfo.isShowInOverview) {
                continue;
            }
            if (BorgPracticeService.userActions == null) {
                continue;
            }
            NewUserAction action = BorgPracticeService.userActions.get(actionId);
            if (action == null) {
                continue;
            }

            // Shown as "times/groups", with zero groups shown as 1. For example, times 3 and
            // groups 0 give "3/1".
            contentInfo.setGroup(action.getTimes() + "/" + (action.getGroups() == 0 ? 1 : action.getGroups()));

            // Practice time is in seconds and a null value counts as 0. For example, 125 seconds
            // gives min 2 and sec 5.
            int time = action.getPracticeTime() == null ? 0 : action.getPracticeTime();
            int min = time / 60;
            int sec = time % 60;
            contentInfo.setMin(min);
            contentInfo.setSec(sec);

            Double carolie = action.getLosefat();
            contentInfo.setCarolie(carolie == null ? 0.0d : carolie.doubleValue());
            // Special state shows the action's steps and no count. Otherwise, when the current
            // module does not support plank, the entry's count is scaled by the action's times,
            // for example 10 × 3 = 30. In every other case both values are zeroed.
            if (dataProvider.isSpecialState()) {
                contentInfo.setSteps(action.getSteps());
                contentInfo.setNumber(0);
            } else if (!PracticeDateUtils.isPlankSupport(dataProvider.getCurrentModule())) {
                contentInfo.setSteps(0);
                contentInfo.setNumber(contentInfo.getNumber() * action.getTimes());
            } else {
                contentInfo.setSteps(0);
                contentInfo.setNumber(0);
            }
            // A title replaces the entry's name only when one is found for this action id. The
            // image lookup below is stored even when it returns null.
            if (actionTitles != null && actionTitles.size() > 0) {
                String title = actionTitles.get(actionId);
                if (title != null) {
                    contentInfo.setActionName(title);
                }
            }
            if (actionImages != null && actionImages.size() > 0) {
                contentInfo.setActionImage(actionImages.get(actionId));
            }
            if (contentInfo.isShowInOverview) {
                // The first head entry seeds a summary row with its image, time, calories and
                // groups. Later head entries add their time, calories and groups. Minutes and
                // seconds are recomputed from the running total, for example 50 s + 80 s = 130 s,
                // which gives 2:10. headGroup sums the times.
                if (contentInfo.isHead) {
                    if (headInfo == null) {
                        headInfo = new CourseContentInfo();
                        headInfo.setActionName(getString(R.string.evaluation_head));
                        headInfo.setActionImage(contentInfo.getActionImage());
                        headInfo.setTime(time);
                        headInfo.setMin(contentInfo.getMin());
                        headInfo.setSec(contentInfo.getSec());
                        headInfo.setCarolie(contentInfo.getCarolie());
                        headInfo.setGroups(action.getGroups());
                    } else {
                        if (contentInfo != null) {
                            headInfo.setTime(headInfo.getTime() + time);
                            headInfo.setMin(headInfo.getTime() / 60);
                            headInfo.setSec(headInfo.getTime() % 60);
                            headInfo.setCarolie(headInfo.getCarolie() + contentInfo.getCarolie());
                            headInfo.setGroups(headInfo.getGroups() + action.getGroups());
                        }
                    }
                    headGroup += action.getTimes();
                } else if (contentInfo.isFoot) {
                    if (footInfo == null) {
                        footInfo = new CourseContentInfo();
                        footInfo.setActionName(getString(R.string.evaluation_foot));
                        footInfo.setActionImage(contentInfo.getActionImage());
                        footInfo.setTime(time);
                        footInfo.setMin(contentInfo.getMin());
                        footInfo.setSec(contentInfo.getSec());
                        footInfo.setCarolie(contentInfo.getCarolie());
                        footInfo.setGroups(action.getGroups());
                    } else {
                        if (contentInfo != null) {
                            footInfo.setTime(footInfo.getTime() + time);
                            footInfo.setMin(footInfo.getTime() / 60);
                            footInfo.setSec(footInfo.getTime() % 60);
                            footInfo.setCarolie(footInfo.getCarolie() + contentInfo.getCarolie());
                            footInfo.setGroups(footInfo.getGroups() + action.getGroups());
                        }
                    }
                    footGroup += action.getTimes();
                } else {
                    // Entries that are neither head nor foot keep the provider map's iteration
                    // order.
                    contentInfos.add(contentInfo);
                }
            }

        }

        // The head summary goes first with the label "summed times/summed groups". For example,
        // times 2 and 3 with groups 1 and 2 give "5/3". The foot summary is added last.
        if (headInfo != null) {
            headInfo.setGroup(headGroup + "/" + headInfo.getGroups());
            contentInfos.add(0, headInfo);
        }
        if (footInfo != null) {
            footInfo.setGroup(footGroup + "/" + footInfo.getGroups());
            contentInfos.add(footInfo);
        }
        // The adapter is still null when this runs before setupContent, for example from an early
        // refresh().
        if (courseAdapter != null) {
            courseAdapter.notifyDataSetChanged();
        }
    }


}
