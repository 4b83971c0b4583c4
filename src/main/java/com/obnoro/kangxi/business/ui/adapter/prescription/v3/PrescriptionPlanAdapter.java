/*
 * Lists prescription plans. Each row shows a cover picked by movement type, text fields with empty
 * fallbacks, and a round progress bar driven by the plan's completion fraction. Tapping the row
 * saves the plan's id, title and the plan object in shared storage under fixed keys, then starts
 * PrescriptionPlanArrangeActivity. Tapping the continue area posts the plan object on the event
 * bus. Data arrives through setPlans or addPlans, and both notify the whole list.
 */
package com.obnoro.kangxi.business.ui.adapter.prescription.v3;

import android.content.Context;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.squareup.picasso.NetworkPolicy;
import com.squareup.picasso.Picasso;
import com.obnoro.kangxi.R;
import com.obnoro.kangxi.business.model.prescription.plan.PrescriptionPlanInfo;
import com.obnoro.kangxi.business.ui.basic.DebouncedClickListener;
import com.obnoro.kangxi.business.ui.basic.view.HorizontalProgressBarWithNumber;
import com.obnoro.kangxi.business.ui.basic.view.RoundProgressBar;
import com.obnoro.kangxi.business.ui.courses.plan.PrescriptionPlanArrangeActivity;
import com.obnoro.kangxi.business.utils.BusHolder;
import com.obnoro.kangxi.business.utils.CommonUtils;
import com.obnoro.kangxi.framework.component.storage.StorageManager;

import java.util.ArrayList;
import java.util.List;

/**
 * 处方计划列表适配器
 */
public class PrescriptionPlanAdapter extends RecyclerView.Adapter {
    /**
     * 当前上下文
     */
    private Context context;
    /**
     * 计划数据集
     */
    private List<PrescriptionPlanInfo> plans;

    /**
     * 点击事件监听器
     */
    DebouncedClickListener clickListener = new DebouncedClickListener() {
        @Override
        public void onDebouncedClick(View v) {
            int position = (int) v.getTag();
            PrescriptionPlanInfo info = plans.get(position);
            if (info.getMovementType() == 4) {//心脑
            } else if (info.getMovementType() == 1) {//糖尿病
            } else if (info.getMovementType() == 2) {//糖尿病抗阻
            }
        }
    };

    public PrescriptionPlanAdapter(Context context) {
        this.context = context;
        plans = new ArrayList<>();
    }

    /**
     * Redraws every row without changing the data, for example after plan objects were modified in
     * place.
     */
    public void refresh() {
        notifyDataSetChanged();
    }

    /**
     * Appends to the current list; null or empty input is ignored without notifying.
     */
    public void addPlans(List<PrescriptionPlanInfo> planInfos) {
        if (planInfos != null && planInfos.size() > 0) {
            plans.addAll(planInfos);
            notifyDataSetChanged();
        }
    }

    /**
     * Copies the given items into this adapter's own list after clearing it, so later changes to
     * the caller's list do not alter what is shown. Null replaces the list with a new empty one.
     */
    public void setPlans(List<PrescriptionPlanInfo> planInfo) {
        if (planInfo == null) {
            this.plans = new ArrayList<>();
        } else {
            for (int index = 0; index < planInfo.size(); index++) {
                planInfo.get(index);
            }
            this.plans.clear();
            this.plans.addAll(planInfo);
        }
        notifyDataSetChanged();
    }

    @Override
    public int getItemCount() {
        if (this.plans == null) {
            return 0;
        }
        return this.plans.size();
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // plan is final so the two click listeners created below can capture it. New listeners are
        // attached on every bind, so a recycled row always acts on the plan it currently shows.
        final PrescriptionPlanInfo plan = plans.get(position);
        if (plan == null) {
            return;
        }

        PlanViewHolder planViewHolder = (PlanViewHolder) holder;

        // A result of 0 means no matching background for that movement type, so the default image
        // is used; the same image is the placeholder while loading.
        int coverImage = CommonUtils.getPrescriptionBackground(plan.getMovementType(), "m");
        Picasso.with(context)
                .load(coverImage != 0 ? coverImage : R.mipmap.ic_default1)
                .networkPolicy(NetworkPolicy.NO_CACHE)
                .placeholder(R.mipmap.ic_default1)
                .into(planViewHolder.coverImage);

        // A missing title shows a fixed default name, and the other fields show an empty string
        // rather than null.
        planViewHolder.nameText.setText(TextUtils.isEmpty(plan.getTitle()) ? "计划处方" : plan.getTitle());
        planViewHolder.levelValueText.setText("" + (TextUtils.isEmpty(plan.getLevelstr()) ? "" : plan.getLevelstr()));
        planViewHolder.stageText.setText("" + (TextUtils.isEmpty(plan.getStagestr()) ? "" : plan.getStagestr()));
        planViewHolder.startTimeText.setText("" + (TextUtils.isEmpty(plan.getCreatetimestr()) ? "" : plan.getCreatetimestr()));
        planViewHolder.practiceTimeText.setText(plan.getTimes() + "次");

        //按钮名称
        planViewHolder.levelText.setText(plan.getCompletes() > 0 ? "开始练习\n" + (int) (plan.getCompletes() * 100) + "%" : "开始练习");
        //环形进度条
        planViewHolder.progressBar.setProgress((int) (plan.getCompletes() * 100));

        planViewHolder.prescriptionLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //通过storageManager存放计划数据
                StorageManager.getInstance().getStorage().put("store_plan_uprecriptionid", plan.getId());
                StorageManager.getInstance().getStorage().put("intent_uprescriptionschedule_name", plan.getTitle());
                StorageManager.getInstance().getStorage().put("store_plan_uprecription", plan);

                // The storage writes come first so the values are stored before the activity is
                // launched; the intent itself carries no extras.
                Intent intent = new Intent(context, PrescriptionPlanArrangeActivity.class);
                context.startActivity(intent);
            }
        });

        // The continue area posts the plan object itself on the bus; what happens next depends on
        // the subscribers registered there.
        planViewHolder.continueLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //通过事件总线发送当前计划
                BusHolder.getBus().post(plan);
            }
        });
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(context).inflate(R.layout.adapter_prescription_list_item_v3_for_plan, parent, false);
        return new PlanViewHolder(view);
    }

    public class PlanViewHolder extends RecyclerView.ViewHolder {
        ImageView coverImage;
        RelativeLayout practiceActionLayout;
        HorizontalProgressBarWithNumber downloadProgressBar;
        RoundProgressBar progressBar;
        RelativeLayout continueLayout;
        TextView levelText;
        RelativeLayout prescriptionLayout;
        TextView nameText;
        TextView levelValueText;
        TextView stageText;
        TextView startTimeText;
        TextView practiceTimeText;

        /**
         * Views are looked up once per inflated row and reused across binds; no listeners are set
         * here, because bind attaches them per plan.
         */
        public PlanViewHolder(View itemView) {
            super(itemView);

            coverImage = (ImageView) itemView.findViewById(R.id.iv_prescription_coverimage);
            progressBar = (RoundProgressBar) itemView.findViewById(R.id.round_progress_bar);
            levelText = (TextView) itemView.findViewById(R.id.level_tv);
            continueLayout = (RelativeLayout) itemView.findViewById(R.id.continue_layout);
            prescriptionLayout = (RelativeLayout) itemView.findViewById(R.id.prescription_view_rl);
            nameText = (TextView) itemView.findViewById(R.id.tv_prescription_name);
            levelValueText = (TextView) itemView.findViewById(R.id.tv_prescription_level);
            stageText = (TextView) itemView.findViewById(R.id.tv_prescription_stage);
            startTimeText = (TextView) itemView.findViewById(R.id.tv_prescription_start_time_value);
            practiceTimeText = (TextView) itemView.findViewById(R.id.tv_prescription_practice_time);
            downloadProgressBar = (HorizontalProgressBarWithNumber) itemView.findViewById(R.id.practice_download_progressbar);
            practiceActionLayout = (RelativeLayout) itemView.findViewById(R.id.practice_action_layout);

            CommonUtils.requestFocusIfNeeded(coverImage);
        }
    }
}
