/*
 * Lists practice history grouped by day. Each PracticeRecordInfo row shows a date, a weekday and
 * fixed icons. It also holds a nested RecyclerView whose PracticeRecordTimeAdapter lists that
 * day's sessions. setRecords replaces the rows, appendRecords adds a page, and getLastItemId
 * reports the last row's id. practiceType is fixed at construction: for "2" it hides the type
 * block here, and it is passed to every nested adapter, which then hides its evaluation text too.
 */
package com.obnoro.kangxi.business.ui.adapter;

import android.content.Context;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.squareup.picasso.Picasso;
import com.obnoro.kangxi.R;
import com.obnoro.kangxi.business.model.healthBank.PracticeRecordInfo;
import com.obnoro.kangxi.business.model.healthBank.RecordInfo;
import com.obnoro.kangxi.business.utils.DateUtils;
import com.obnoro.kangxi.framework.util.AppLog;
import com.obnoro.kangxi.framework.util.StringUtils;

import java.util.ArrayList;
import java.util.List;

public class MyPracticeRecordAdapter extends RecyclerView.Adapter {
    private Context context;
    private List<PracticeRecordInfo> records;
    /**
     * Created in the constructor but set on no view here; its onClick does nothing.
     */
    private RecordClickListener clickListener;
    private String practiceType = "";//课程类型,1:养生瑜伽 2：中医养生

    public MyPracticeRecordAdapter(Context context, String type) {
        this.context = context;
        this.clickListener = new RecordClickListener();
        records = new ArrayList<>();
        this.practiceType = type;
    }

    /**
     * Returns "" when there are no rows, otherwise the last row's id as text.
     */
    public String getLastItemId() {
        if (records != null && records.size() > 0) {
            return records.get(records.size() - 1).getId() + "";
        }
        return "";
    }

    /**
     * A null or empty page is ignored and causes no redraw.
     */
    public void appendRecords(List<PracticeRecordInfo> records) {
        if (records != null && records.size() > 0) {
            this.records.addAll(records);
            notifyDataSetChanged();
        }
    }

    /**
     * Keeps the caller's list itself, so appendRecords later adds to that same list; null becomes
     * an empty list.
     */
    public void setRecords(List<PracticeRecordInfo> records) {
        this.records = records == null ? new ArrayList<PracticeRecordInfo>() : records;
        notifyDataSetChanged();
    }

    @Override
    public int getItemCount() {
        return null == records ? 0 : records.size();
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // A null entry binds nothing and leaves the recycled holder's old content.
        PracticeRecordInfo recordInfo = records.get(position);
        if (null != recordInfo) {
            RecordViewHolder recordViewHolder = (RecordViewHolder) holder;
            //-------------------------  赋值  -------------------------
            Picasso.with(context)
                    .load(R.mipmap.ic_circular_yellow)
                    .into(recordViewHolder.circularIcon);

            // The icons are fixed drawables, loaded again on each bind.
            Picasso.with(context)
                    .load(R.mipmap.ic_start)
                    .into(recordViewHolder.startIcon);

            Picasso.with(context)
                    .load(R.mipmap.ic_time)
                    .into(recordViewHolder.timeIcon);

            Picasso.with(context)
                    .load(R.mipmap.ic_type)
                    .into(recordViewHolder.typeIcon);

            // Visibility is set in both branches, because a recycled holder may carry the other
            // state.
            if (StringUtils.isEqual("2", practiceType)) {//1:养生瑜伽 2：中医养生
                recordViewHolder.typeLayout.setVisibility(View.GONE);
            } else {
                recordViewHolder.typeLayout.setVisibility(View.VISIBLE);
            }

            // Both strings stay empty when the date is missing or formatting throws; the error is
            // logged and binding goes on.
            String date = "";
            String weekday = "";
            try {
                String practiceDate = records.get(position).getPracticeDate();
                if (!StringUtils.isEmpty(practiceDate)) {
                    date = DateUtils.formatDateString(practiceDate, "MM-dd");
                    weekday = DateUtils.formatDateString(practiceDate, "EEEE");
                }
            } catch (Exception e) {
                AppLog.error("MyPracticeRecordAdapter", e);
            }
            recordViewHolder.dateView.setText(date);
            recordViewHolder.weekdayView.setText(weekday);

            List<RecordInfo> recordInfos = records.get(position).getPracticeRecords();
            // Each bind builds a new LinearLayoutManager and PracticeRecordTimeAdapter, so a
            // recycled row shows only this day's sessions; a null or empty session list hides the
            // nested list.
            if (null != recordInfos && recordInfos.size() > 0) {
                recordViewHolder.recordList.setVisibility(View.VISIBLE);
                LinearLayoutManager layoutManager = new LinearLayoutManager(context);
                recordViewHolder.recordList.setLayoutManager(layoutManager);
                recordViewHolder.recordList.setAdapter(new PracticeRecordTimeAdapter(context, recordInfos, practiceType));
            } else {
                recordViewHolder.recordList.setVisibility(View.GONE);
            }
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(context).inflate(R.layout.adapter_my_practice_record_item, parent, false);
        return new RecordViewHolder(view);
    }

    class RecordClickListener implements View.OnClickListener {
        @Override
        public void onClick(View v) {
        }
    }

    /**
     * Holds one day row's views, including the nested session list.
     */
    public class RecordViewHolder extends RecyclerView.ViewHolder {

        public RecyclerView recordList;
        public TextView dateView;
        public TextView weekdayView;
        public ImageView circularIcon;
        public ImageView startIcon;
        public ImageView timeIcon;
        public ImageView typeIcon;

        public LinearLayout typeLayout;

        public RecordViewHolder(View itemView) {
            super(itemView);
            recordList = (RecyclerView) itemView.findViewById(R.id.recycler_view);
            dateView = (TextView) itemView.findViewById(R.id.tv_text1);
            weekdayView = (TextView) itemView.findViewById(R.id.tv_text2);
            circularIcon = (ImageView) itemView.findViewById(R.id.iv_circular);
            startIcon = (ImageView) itemView.findViewById(R.id.iv_start);
            timeIcon = (ImageView) itemView.findViewById(R.id.iv_time);
            typeIcon = (ImageView) itemView.findViewById(R.id.iv_type);

            typeLayout = (LinearLayout) itemView.findViewById(R.id.layout_div_type);
        }
    }
}
