/*
 * Lists per-action practice results: name, practice duration, repeat count and fat-loss figure.
 * setEvaluations swaps in a new list and rebinds everything. The duration is formatted by
 * TimeFormatUtils and the fat figure by a shared DecimalFormat, and each is followed by its unit
 * string.
 */
package com.obnoro.kangxi.business.ui.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.obnoro.kangxi.R;
import com.obnoro.kangxi.business.model.courses.practice.Evaluation;
import com.obnoro.kangxi.business.utils.TimeFormatUtils;

import java.text.DecimalFormat;
import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.List;

/**
 * 练习动作的评价
 */
public class PracticeEvaluationAapter extends RecyclerView.Adapter {

    /**
     * The pattern 0.### keeps at least one integer digit and at most three decimals, dropping
     * trailing zeros: 2.0 shows as 2, 12.5 as 12.5, and 3.14159 as 3.142.
     */
    NumberFormat numberFormat = new DecimalFormat("0.###");
    private Context context;


    /**
     * Starts as an empty list, so the count is 0 until setEvaluations is called.
     */
    private List<Evaluation> evaluations;

    //构造方法
    public PracticeEvaluationAapter(Context context) {
        this.context = context;
        this.evaluations = new ArrayList<>();
    }

    /**
     * Null becomes an empty list; a non-null list is kept by reference, not copied.
     */
    public void setEvaluations(List<Evaluation> evaluations) {
        if (evaluations == null) {
            evaluations = new ArrayList<>();
        }
        this.evaluations = evaluations;
        this.notifyDataSetChanged();
    }

    @Override
    public int getItemCount() {
        if (evaluations == null) {
            return 0;
        } else {
            return evaluations.size();
        }
    }


    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        Evaluation evaluation = evaluations.get(position);
        if (evaluation != null) {
            EvaluationViewHolder viewHolder = (EvaluationViewHolder) holder;
            viewHolder.nameText.setText(evaluation.getActionName());
            // The duration text comes entirely from TimeFormatUtils.formatDurationChinese.
            viewHolder.timeText.setText(TimeFormatUtils.formatDurationChinese(evaluation.getPracticeTime()));
            // String concatenation turns the count into text before the unit is appended.
            viewHolder.groupText.setText(evaluation.getTimes() + context.getString(R.string.action_times_unit));
            // The fat figure goes through numberFormat, so it shows at most three decimals before
            // the losefat_unit string.
            viewHolder.consumeText.setText(numberFormat.format(evaluation.getLosefat()) + context.getString(R.string.losefat_unit));
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(context)
                .inflate(R.layout.item_paractice_evaluation, parent, false);
        return new EvaluationViewHolder(view);
    }


    /**
     * 练习详情的评价
     */
    public class EvaluationViewHolder extends RecyclerView.ViewHolder {

        private TextView nameText;
        private TextView timeText;
        private TextView groupText;
        private TextView consumeText;

        public EvaluationViewHolder(View itemView) {
            super(itemView);
            nameText = (TextView) itemView.findViewById(R.id.practice_evaluation_name_tv);
            timeText = (TextView) itemView.findViewById(R.id.practice_evaluation_time_tv);
            groupText = (TextView) itemView.findViewById(R.id.practice_evaluation_group_tv);
            consumeText = (TextView) itemView.findViewById(R.id.practice_evaluation_consume_tv);
        }
    }


}
