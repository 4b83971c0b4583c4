/*
 * Shows a prescription plan's stages as a grouped vertical list: each stage is a group header with
 * its stage text, and its courses are child rows with title, planned count and actual count,
 * colored by course state. Data arrives through the constructor or setStageCourses, which replace
 * the stageCourseInfos field that the inner adapter reads on every bind; the adapter itself is
 * built when the view is created, so data may be supplied before or after that. Clicking a course
 * row saves the arrangement id, course title and stage text in app storage, then opens the scheme
 * activity with the course id and state as extras.
 */
package com.obnoro.kangxi.business.tv.ui.plan.fragment;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.donkingliang.groupedadapter.adapter.GroupedRecyclerViewAdapter;
import com.obnoro.kangxi.R;
import com.obnoro.kangxi.business.model.prescription.plan.PlanStageCourseInfo;
import com.obnoro.kangxi.business.model.prescription.plan.PrescriptionPlanLevelStageCourse;
import com.obnoro.kangxi.business.tv.ui.plan.TvPrescriptionPlanSchemeActivity;
import com.obnoro.kangxi.business.ui.basic.BasicFragment;
import com.obnoro.kangxi.framework.component.storage.StorageManager;
import com.obnoro.kangxi.framework.util.StringUtils;

import java.util.List;

@SuppressLint("ValidFragment")
public class TvPrescriptionPlanArrangeFragment extends BasicFragment {
    private RecyclerView courseRecycler;
    private StageCourseAdapter courseAdapter;
    /**
     * Shared with StageCourseAdapter, which reads it live on every count and bind, so replacing
     * this reference changes what the next refresh shows; null means no groups.
     */
    List<PlanStageCourseInfo> stageCourseInfos;

    public TvPrescriptionPlanArrangeFragment() {
    }

    /**
     * Takes the stage list directly; when Android recreates the fragment it uses the no-argument
     * constructor, so the list stays null until setStageCourses is called.
     */
    public TvPrescriptionPlanArrangeFragment(List<PlanStageCourseInfo> stageCourseInfos) {
        if(this.stageCourseInfos != null){
            this.stageCourseInfos.clear();
        }
        this.stageCourseInfos = stageCourseInfos;
    }


    @Override
    protected void initData() {

    }

    @Override
    protected void handleStateMessage(Message msg) {

    }

    /**
     * 加载阶段课程
     *
     * @param stageCourses 各阶段的课程
     */
    public void setStageCourses(List<PlanStageCourseInfo> stageCourses) {
        // A null or empty list is ignored, so whatever was shown before stays on screen.
        if (stageCourses == null) {
            return;
        }
        if (stageCourses.size() == 0) {
            return;
        }
        this.stageCourseInfos = stageCourses;

        // Before onCreateView there is no adapter yet; the list is only stored and is read once
        // setupRecyclerView builds the adapter.
        if (courseAdapter != null && this.stageCourseInfos != null) {
            courseAdapter.notifyDataChanged();
        }


    }

    private void setupRecyclerView() {
        android.util.Log.e("DDDDDDD","-----------------------------------------");
        // An adapter that already holds items is reused, keeping its data across view recreation;
        // a missing or empty one is replaced.
        if (courseAdapter == null || courseAdapter.getItemCount() == 0) {
            courseAdapter = new StageCourseAdapter(getActivity());
        }
        courseRecycler.setAdapter(courseAdapter);
        courseRecycler.setLayoutManager(new LinearLayoutManager(getActivity()));
        courseRecycler.setHasFixedSize(true);
    }

    @Override
    public void handleMessage(Message msg) {

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.fragment_tv_prescription_plan_arrange, container, false);
        courseRecycler = (RecyclerView) view.findViewById(R.id.rv_prescription_scheme);
        setupRecyclerView();
        return view;
    }


    /**
     * Groups map one-to-one to stages: every group has a header, no group has a footer, and
     * children are that stage's courses.
     */
    public class StageCourseAdapter extends GroupedRecyclerViewAdapter {

        public StageCourseAdapter(Context context) {
            super(context);
        }

        @Override
        public int getGroupCount() {
            // A null list yields zero groups, so the list renders empty instead of failing.
            if (stageCourseInfos == null) {
                return 0;
            } else {
                return stageCourseInfos.size();
            }
        }

        @Override
        public int getChildrenCount(int groupPosition) {
            // A stage whose course list is null counts zero children, leaving only its header
            // visible.
            List<PrescriptionPlanLevelStageCourse> courseArrayList = stageCourseInfos.get(groupPosition).getPlanCourses();
            if (courseArrayList == null) {
                return 0;
            } else {
                return courseArrayList.size();
            }
        }

        @Override
        public boolean hasHeader(int groupPosition) {
            return true;
        }

        @Override
        public boolean hasFooter(int groupPosition) {
            return false;
        }

        @Override
        public int getHeaderLayout(int groupPosition) {
            return R.layout.tv_expand_item_group2;
        }

        @Override
        public int getFooterLayout(int groupPosition) {
            return 0;
        }

        @Override
        public int getChildLayout(int groupPosition) {
            return R.layout.tv_item_prescription_plan_stage;
        }

        @Override
        public void onBindHeaderViewHolder(com.donkingliang.groupedadapter.holder.BaseViewHolder holder, int groupPosition) {
            holder.setText(R.id.id_group_text, stageCourseInfos.get(groupPosition).getPlanStage().getStagestr());
        }

        @Override
        public void onBindFooterViewHolder(com.donkingliang.groupedadapter.holder.BaseViewHolder holder, int groupPosition) {

        }

        @Override
        public void onBindChildViewHolder(com.donkingliang.groupedadapter.holder.BaseViewHolder holder, final int groupPosition, int childPosition) {
            // Positions come from the grouped adapter and index into the same list used for the
            // counts, so they stay in range while that list is unchanged.
            final PrescriptionPlanLevelStageCourse course = stageCourseInfos.get(groupPosition).getPlanCourses().get(childPosition);
            LinearLayout clickLayout = (LinearLayout) holder.get(R.id.click_layout);
            TextView tvTitle = (TextView) holder.get(R.id.title);
            TextView tvTimes = (TextView) holder.get(R.id.times);
            TextView tvRealitytimes = (TextView) holder.get(R.id.realitytimes);
            tvTitle.setText(StringUtils.isEmpty(course.getTitle()) ? "" : course.getTitle());
            // Both counts get the unit suffix, e.g. times 3 shows "3次".
            tvTimes.setText(course.getTimes() + "次");
            tvRealitytimes.setText(course.getRealitytimes() + "次");
            // 按课程状态设置文字颜色
            if(course.getState() == 1){
                // State 1 uses the main color.
                tvTitle.setTextColor(getResources().getColor(R.color.maincolor));
                tvTimes.setTextColor(getResources().getColor(R.color.maincolor));
                tvRealitytimes.setTextColor(getResources().getColor(R.color.maincolor));
            }else if(course.getState() == 2){
                // State 2 uses the level_can color.
                tvTitle.setTextColor(getResources().getColor(R.color.level_can));
                tvTimes.setTextColor(getResources().getColor(R.color.level_can));
                tvRealitytimes.setTextColor(getResources().getColor(R.color.level_can));
            }else{
                // Any other state falls back to gray; every branch sets all three views, so a
                // recycled row never keeps the previous course's color.
                tvTitle.setTextColor(getResources().getColor(R.color.content_txt_color_888));
                tvTimes.setTextColor(getResources().getColor(R.color.content_txt_color_888));
                tvRealitytimes.setTextColor(getResources().getColor(R.color.content_txt_color_888));
            }
            clickLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // These storage entries are written before the activity starts so the scheme
                    // screen can read the arrangement id, title and stage text.
                    StorageManager.getInstance().getStorage().put("store_plan_uprecriptionarrangeid",
                            course.getPrescriptionplanarrageid());
                    StorageManager.getInstance().getStorage().put("intent_uprescriptionschedulestr",
                            course.getTitle());
                    StorageManager.getInstance().getStorage().put("PlanStageStr",
                            stageCourseInfos.get(groupPosition).getPlanStage().getStagestr());
                    // mContext is the context the adapter was constructed with, the hosting
                    // activity.
                    Intent intent = new Intent(mContext, TvPrescriptionPlanSchemeActivity.class);
                    intent.putExtra("id", course.getId());
                    intent.putExtra("state", course.getState());
                    mContext.startActivity(intent);
                }
            });
        }
    }
}
