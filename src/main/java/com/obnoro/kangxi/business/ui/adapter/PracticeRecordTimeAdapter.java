/*
 * Lists the single practice sessions of one day inside a MyPracticeRecordAdapter row, showing
 * start time, duration and evaluation text. The list is given at construction and never replaced.
 * A practiceType of "2" hides the evaluation view.
 */
package com.obnoro.kangxi.business.ui.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.obnoro.kangxi.R;
import com.obnoro.kangxi.business.model.healthBank.RecordInfo;
import com.obnoro.kangxi.business.utils.TimeFormatUtils;
import com.obnoro.kangxi.framework.util.StringUtils;

import java.util.List;

public class PracticeRecordTimeAdapter extends RecyclerView.Adapter {
    private Context context;
    private List<RecordInfo> records;
    private String practiceType = "";//课程类型,1:养生瑜伽 2：中医养生

    public PracticeRecordTimeAdapter(Context context, List<RecordInfo> records, String practiceType) {
        this.context = context;
        // Keeps the given list itself; null gives zero rows instead of an error.
        this.records = records;
        this.practiceType = practiceType;
    }

    @Override
    public int getItemCount() {
        return null == records ? 0 : records.size();
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // A null session binds nothing.
        RecordInfo recordInfo = records.get(position);
        if (null != recordInfo) {
            RecordTimeViewHolder recordTimeViewHolder = (RecordTimeViewHolder) holder;

            //-------------------------  赋值  -------------------------
            recordTimeViewHolder.startTimeView.setText(
                    StringUtils.isEmpty(records.get(position).getStartTime())
                            ? ""
                            : records.get(position).getStartTime());

            // The duration text comes entirely from TimeFormatUtils.formatDurationChinese; this
            // adapter picks no units.
            recordTimeViewHolder.durationView.setText(TimeFormatUtils.formatDurationChinese(records.get(position).getDuration()));

            // Visibility is set in both branches because holders are recycled; an empty evaluation
            // shows as blank.
            if (StringUtils.isEqual("2", practiceType)) {//1:养生瑜伽 2：中医养生
                recordTimeViewHolder.evaluateView.setVisibility(View.GONE);
            } else {
                recordTimeViewHolder.evaluateView.setVisibility(View.VISIBLE);
                recordTimeViewHolder.evaluateView.setText(StringUtils.isEmpty(records.get(position).getEvaluate())
                        ? ""
                        : records.get(position).getEvaluate());
            }

        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Every session row uses the same layout; viewType is not used.
        View view = LayoutInflater.from(context).inflate(R.layout.adapter_my_practice_record_time_item, parent, false);
        return new RecordTimeViewHolder(view);
    }

    public class RecordTimeViewHolder extends RecyclerView.ViewHolder {
        public TextView startTimeView;
        public TextView durationView;
        public TextView evaluateView;

        public RecordTimeViewHolder(View itemView) {
            super(itemView);
            startTimeView = (TextView) itemView.findViewById(R.id.tv_text1);
            durationView = (TextView) itemView.findViewById(R.id.tv_text2);
            evaluateView = (TextView) itemView.findViewById(R.id.tv_text3);
        }
    }
}
