/*
 * Binds plan prescriptions to TV cards in a RecyclerView and opens the plan arrangement screen
 * when a card is clicked. The rows live in plans, which addPlans extends and setPlans replaces,
 * and each of them calls notifyDataSetChanged. onBindViewHolder fills a PlanViewHolder with the
 * cover image, text fields and progress, and sets the click listener. A click writes the plan's
 * id, title and object to shared storage under fixed keys before it starts
 * TvPrescriptionPlanArrangeActivity with an intent that carries no extras.
 */
package com.obnoro.kangxi.business.tv.ui.plan.adapter;

import android.content.Context;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.squareup.picasso.NetworkPolicy;
import com.squareup.picasso.Picasso;
import com.obnoro.kangxi.R;
import com.obnoro.kangxi.business.model.prescription.plan.PrescriptionPlanInfo;
import com.obnoro.kangxi.business.tv.ui.plan.TvPrescriptionPlanArrangeActivity;
import com.obnoro.kangxi.business.ui.basic.DebouncedClickListener;
import com.obnoro.kangxi.business.ui.basic.view.HorizontalProgressBarWithNumber;
import com.obnoro.kangxi.business.ui.basic.view.RoundProgressBar;
import com.obnoro.kangxi.business.utils.CommonUtils;
import com.obnoro.kangxi.framework.component.storage.StorageManager;

import java.util.ArrayList;
import java.util.List;

public class TvPrescriptionPlanAdapter extends RecyclerView.Adapter{
    /**
     * The clicked view's tag must hold an Integer position into plans, because the cast unboxes
     * it.
     */
    DebouncedClickListener itemClickListener = new DebouncedClickListener() {
        @Override
        public void onDebouncedClick(View v) {
            int position = (int) v.getTag();
            PrescriptionPlanInfo item = plans.get(position);

            if (item.getMovementType() == 4) {
                return;
            } else if (item.getMovementType() == 1) {
                return;
            } else if (item.getMovementType() == 3) {

            }
        }
    };

    /**
     * Set to a new list in the constructor and by setPlans(null), so it is not null after
     * construction.
     */
    private List<PrescriptionPlanInfo> plans;
    private Context context;

    public TvPrescriptionPlanAdapter(Context context) {
        this.context = context;
        plans = new ArrayList<PrescriptionPlanInfo>();
    }

    /**
     * Redraws all items when plan objects have changed in place; the list itself stays the same.
     */
    public void refresh() {
        notifyDataSetChanged();
    }

    public void addPlans(List<PrescriptionPlanInfo> newPlans) {
        // Null or empty input leaves the list unchanged and triggers no redraw.
        if (newPlans != null && newPlans.size() > 0) {
            plans.addAll(newPlans);
            notifyDataSetChanged();
        }
    }

    /**
     * Null starts a new empty list; otherwise the entries are copied into the existing list, so
     * later changes to newPlans do not show up here.
     */
    public void setPlans(List<PrescriptionPlanInfo> newPlans) {
        if (newPlans == null) {
            plans = new ArrayList<PrescriptionPlanInfo>();
        } else {
            for (int i=0; i<newPlans.size(); i++) {
                PrescriptionPlanInfo item = newPlans.get(i);
            }
            plans.clear();
            plans.addAll(newPlans);
        }
        notifyDataSetChanged();
    }

    @Override
    public int getItemCount() {
        if (plans == null) {
            return 0;
        } else {
            return plans.size();
        }
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // A null entry leaves the recycled holder showing whatever it was last bound to.
        final PrescriptionPlanInfo info = plans.get(position);
        if (info != null) {
            PlanViewHolder vh = (PlanViewHolder) holder;
            // A result of 0 falls back to the default cover, which also serves as the placeholder
            // while loading.
            int backid = CommonUtils.getPrescriptionBackground(info.getMovementType(), "m");
            Picasso
                    .with(context)
                    .load(backid != 0 ? backid : R.mipmap.ic_default1)
                    .networkPolicy(NetworkPolicy.NO_CACHE).placeholder(R.mipmap.ic_default1)
                    .into(vh.coverImage);
            // A null or empty title is shown as a fixed default name, and empty level, stage and
            // time strings are shown as blank text.
            vh.nameText.setText(TextUtils.isEmpty(info.getTitle())?"计划处方":info.getTitle());//计划处方名字
            vh.levelValueText.setText(""+(TextUtils.isEmpty(info.getLevelstr())?"":info.getLevelstr()));
            vh.stageText.setText(""+(TextUtils.isEmpty(info.getStagestr())?"":info.getStagestr()));
            vh.startTimeText.setText(""+(TextUtils.isEmpty(info.getCreatetimestr())?"":info.getCreatetimestr()));
            // The practice count is followed by a fixed unit suffix.
            vh.practiceTimeText.setText(info.getTimes()+"次");

            // Every card gets the same fixed label here, whatever its progress.
            vh.levelText.setText("开始练习");

            vh.roundProgressBar.setProgress(info.getProgress());

            // A new listener is set on every bind and captures this row's info, so a recycled view
            // opens the plan it now shows.
            vh.clickLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The next screen gets the plan through storage rather than the intent, so
                    // these three puts must run before startActivity.
                    StorageManager.getInstance().getStorage().put("store_plan_uprecriptionid", info.getId());
                    StorageManager.getInstance().getStorage().put("intent_uprescriptionschedule_name", info.getTitle());
                    StorageManager.getInstance().getStorage().put("store_plan_uprecription", info);
                    Intent intent = new Intent(context, TvPrescriptionPlanArrangeActivity.class);
                    context.startActivity(intent);
                }
            });
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(context).inflate(R.layout.adapter_tv_prescription_list_item_v3_for_plan, parent, false);
        PlanViewHolder viewhodler = new PlanViewHolder(itemView);
        return viewhodler;
    }

    /**
     * Looks up the card's views once per inflated item, so binding does not repeat findViewById.
     */
    public class PlanViewHolder extends RecyclerView.ViewHolder {
        LinearLayout clickLayout;
        ImageView coverImage;
        RoundProgressBar roundProgressBar;
        TextView levelText;
        RelativeLayout continueLayout;

        RelativeLayout prescriptionViewLayout;
        TextView nameText;
        TextView levelValueText;
        TextView stageText;
        TextView startTimeText;
        TextView practiceTimeText;

        HorizontalProgressBarWithNumber downloadProgressBar;
        RelativeLayout practiceActionLayout;

        public PlanViewHolder(View itemView) {
            super(itemView);
            clickLayout = (LinearLayout) itemView.findViewById(R.id.click_layout);
            coverImage = (ImageView) itemView.findViewById(R.id.iv_prescription_coverimage);
            roundProgressBar =(RoundProgressBar) itemView.findViewById(R.id.round_progress_bar);
            levelText = (TextView) itemView.findViewById(R.id.level_tv);
            continueLayout = (RelativeLayout) itemView.findViewById(R.id.continue_layout);
            prescriptionViewLayout = (RelativeLayout) itemView.findViewById(R.id.prescription_view_rl);
            nameText = (TextView) itemView.findViewById(R.id.tv_prescription_name);
            levelValueText = (TextView) itemView.findViewById(R.id.tv_prescription_level);
            stageText = (TextView) itemView.findViewById(R.id.tv_prescription_stage);
            startTimeText = (TextView) itemView.findViewById(R.id.tv_prescription_start_time_value);
            practiceTimeText = (TextView) itemView.findViewById(R.id.tv_prescription_practice_time);
            downloadProgressBar = (HorizontalProgressBarWithNumber) itemView.findViewById(R.id.practice_download_progressbar);
            practiceActionLayout = (RelativeLayout) itemView.findViewById(R.id.practice_action_layout);
            // Runs once for each inflated card, not on each bind, and leaves the decision to focus
            // the cover image to CommonUtils.
            CommonUtils.requestFocusIfNeeded(coverImage);
        }

    }
}
