/*
 * Shows a prescription plan as an expandable list in which each stage is a header row and its
 * courses are child rows. The fragment and its inner StageAdapter share one planStages list, and
 * each stage object holds its own expand flag. A header tap flips that flag and refreshes the
 * list. The child counts follow that flag, so a collapsed stage shows only its header. Tapping a
 * course row stores the course and stage details in shared storage and opens the scheme screen
 * with the course id and state.
 */
package com.obnoro.kangxi.business.ui.courses.plan;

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
import com.obnoro.kangxi.business.ui.basic.BasicFragment;
import com.obnoro.kangxi.framework.component.storage.StorageManager;
import com.obnoro.kangxi.framework.util.StringUtils;

import java.util.List;

/**
 * 处方安排的 展示
 */
@SuppressLint("ValidFragment")
public class PrescriptionPlanArrangeFragment extends BasicFragment {

    private StageAdapter stageAdapter;
    private RecyclerView recyclerView;
    /**
     * The constructor and setPlanStages set this list, and StageAdapter reads it live. A replaced
     * list takes effect on the adapter's next refresh.
     */
    List<PlanStageCourseInfo> planStages;

    public PrescriptionPlanArrangeFragment(List<PlanStageCourseInfo> planStages) {
        this.planStages = planStages;
    }

    private void initRecyclerView(){
        // An adapter is made again when none exists yet or when it has no rows. Otherwise the
        // existing adapter, with its listener and data, is bound again to the new RecyclerView.
        if(stageAdapter == null || stageAdapter.getItemCount() == 0){
            stageAdapter = new StageAdapter(getActivity());
        }
        recyclerView.setAdapter(stageAdapter);


        // Tapping a stage header toggles its expanded state
        stageAdapter.setOnHeaderClickListener(new GroupedRecyclerViewAdapter.OnHeaderClickListener() {
            @Override
            public void onHeaderClick(GroupedRecyclerViewAdapter adapter, com.donkingliang.groupedadapter.holder.BaseViewHolder holder, int position) {
                // The listener is only installed on a StageAdapter, so this cast matches the
                // adapter that raised the click.
                StageAdapter stageAdapter = (StageAdapter)adapter;
                if (stageAdapter.isGroupExpanded(position)) {
                    stageAdapter.collapseGroupAt(position);
                }else{
                    stageAdapter.expandGroupAt(position);
                }
            }

        });
        recyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
        recyclerView.setHasFixedSize(true);
        // Opens the first stage by default, when at least one stage is present.
        if (planStages != null && !planStages.isEmpty()) {
            stageAdapter.expandGroupAt(0);
        }
    }

    @Override
    protected void initData() {



    }

    @Override
    protected void handleStateMessage(Message msg) {

    }

    public void setPlanStages(List<PlanStageCourseInfo> planStages) {

        // Null and empty lists are ignored, so the stages already shown stay in place rather than
        // being cleared.
        if (planStages != null) {
            if(planStages.size() == 0){
                return;
            }
            this.planStages = planStages;
            if (stageAdapter != null && this.planStages != null ) {
                // The refresh is skipped before onCreateView has built the adapter.
                // initRecyclerView later reads the updated field anyway.
                stageAdapter.notifyDataChanged();
            }
        }
    }

    @Override
    public void handleMessage(Message msg) {

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_prescription_plan_arrange, container, false);

        // recyclerView must be assigned before initRecyclerView runs, because that method sets the
        // adapter and layout manager on it without a null check.
        recyclerView = (RecyclerView) view.findViewById(R.id.rv_prescription_scheme);

        initRecyclerView();
        return view;
    }


    public class StageAdapter extends GroupedRecyclerViewAdapter {

        public StageAdapter(Context context) {
            super(context);
        }

        @Override
        public int getGroupCount() {
            // A null list yields zero groups. Because of that, the per-group methods are never
            // asked for a position and never index into a null list.
            if (planStages == null) {
                return 0;
            } else {
                return planStages.size();
            }
        }

        @Override
        public int getChildrenCount(int groupPosition) {
            // A collapsed group reports zero children, so only its header is laid out. For
            // example, a stage with 3 courses gives 0 child rows when collapsed and 3 when
            // expanded.
            if (!isGroupExpanded(groupPosition)){
                return 0;
            }
            List<PrescriptionPlanLevelStageCourse> planCourses = planStages.get(groupPosition).getPlanCourses();
            if (planCourses == null) {
                return 0;
            } else {
                return planCourses.size();
            }
        }

        @Override
        public boolean hasHeader(int groupPosition) {
            // Every stage gets a header and none gets a footer. This is why getFooterLayout's 0
            // and the empty footer binder are never used.
            return true;
        }

        @Override
        public boolean hasFooter(int groupPosition) {
            return false;
        }

        @Override
        public int getHeaderLayout(int header) {
            return R.layout.expand_item_group2;
        }

        @Override
        public int getFooterLayout(int footer) {
            return 0;
        }

        @Override
        public int getChildLayout(int childSP) {
            return R.layout.item_prescription_plan_stage;
        }

        @Override
        public void onBindHeaderViewHolder(com.donkingliang.groupedadapter.holder.BaseViewHolder holder, int groupPosition) {
            // The header text is the stage's string. A stage with a null getPlanStage() would fail
            // here.
            holder.setText(R.id.id_group_text, planStages.get(groupPosition).getPlanStage().getStagestr());
        }

        @Override
        public void onBindFooterViewHolder(com.donkingliang.groupedadapter.holder.BaseViewHolder holder, int groupPosition) {
        }

        @Override
        public void onBindChildViewHolder(final com.donkingliang.groupedadapter.holder.BaseViewHolder holder, final int groupPosition, final int childPosition) {
            // Child index is only valid because getChildrenCount() returned this stage's course count.
            final PrescriptionPlanLevelStageCourse course = planStages.get(groupPosition).getPlanCourses().get(childPosition);
            LinearLayout topLayout = (LinearLayout)holder.get(R.id.top_layout);
            TextView tvTitle = holder.get(R.id.title);
            TextView tvTimes = holder.get(R.id.times);
            TextView tvRealitytimes = holder.get(R.id.realitytimes);
            // A null or empty title is shown as an empty string. Each count gets the unit
            // character appended, so times of 5 shows as "5次".
            tvTitle.setText(StringUtils.isEmpty(course.getTitle()) ? "":course.getTitle());
            tvTimes.setText(course.getTimes() + "次");
            tvRealitytimes.setText(course.getRealitytimes() + "次");
            // The row colour depends on the course state. State 1 uses maincolor, state 2 uses
            // level_can, and every other value, including 0, falls back to the grey 888 text
            // colour.
            if(course.getState() == 1){
                tvTitle.setTextColor(getResources().getColor(R.color.maincolor));
                tvTimes.setTextColor(getResources().getColor(R.color.maincolor));
                tvRealitytimes.setTextColor(getResources().getColor(R.color.maincolor));
            }else if(course.getState() == 2){
                tvTitle.setTextColor(getResources().getColor(R.color.level_can));
                tvTimes.setTextColor(getResources().getColor(R.color.level_can));
                tvRealitytimes.setTextColor(getResources().getColor(R.color.level_can));
            }else{
                tvTitle.setTextColor(getResources().getColor(R.color.content_txt_color_888));
                tvTimes.setTextColor(getResources().getColor(R.color.content_txt_color_888));
                tvRealitytimes.setTextColor(getResources().getColor(R.color.content_txt_color_888));
            }

            topLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The arrangement id, course title and stage string go into shared storage
                    // under fixed keys. The intent itself only carries the course id and state.
                    StorageManager.getInstance().getStorage().put("store_plan_uprecriptionarrangeid",course.getPrescriptionplanarrageid());
                    StorageManager.getInstance().getStorage().put("intent_uprescriptionschedulestr",course.getTitle());
                    StorageManager.getInstance().getStorage().put("PlanStageStr",planStages.get(groupPosition).getPlanStage().getStagestr());
                    Intent intent = new Intent(mContext, PrescriptionPlanSchemeActivity.class);
                    intent.putExtra("id",course.getId());
                    intent.putExtra("state",course.getState());
                    mContext.startActivity(intent);
                }
            });
        }

        public boolean isGroupExpanded(int groupPosition) {
            // The expand state is kept on the stage item itself, not in the adapter. It therefore
            // stays when the adapter is recreated and moves with the list passed to setPlanStages.
            return planStages.get(groupPosition).isExpand();
        }



        /**
         * Both helpers skip animation and refresh the whole list through notifyDataChanged().
         */
        public void expandGroupAt(int groupPosition) {
                expandGroupWithAnim(groupPosition, false);
        }

        public void collapseGroupAt(int groupPosition) {
                collapseGroupWithAnim(groupPosition, false);
        }

        /**
         * The flag is set before the refresh so getChildrenCount() already sees the new state when counts are
         * recomputed.
         */
        public void expandGroupWithAnim(int groupPosition, boolean animate) {
            planStages.get(groupPosition).setExpand(true);
            if (animate) {
                // The animated path notifies only this group's child insertions. It relies on
                // getChildrenCount already returning the full course count once the flag is true.
                notifyChildrenInserted(groupPosition);
            } else {
                notifyDataChanged();
            }
        }

        public void collapseGroupWithAnim(int groupPosition, boolean animate) {
            planStages.get(groupPosition).setExpand(false);
            if (animate) {
                // When animating, this group's child rows are reported as removed. The flag is
                // already false at that point, so getChildrenCount now returns 0 for the group.
                notifyChildrenRemoved(groupPosition);
            } else {
                notifyDataChanged();
            }
        }

    }


}
