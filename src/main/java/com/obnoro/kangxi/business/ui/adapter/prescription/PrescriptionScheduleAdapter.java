/*
 * Lists the schedule entries of a prescription, each with its name and a finished or unfinished
 * flag and label. Clicks on a row go to the DebouncedClickListener passed to the constructor. Each
 * row's layout is tagged with its PrescriptionScheduleInfo, so the listener reads the entry itself
 * instead of an index. setSchedules replaces the list, treating null as empty, and appendSchedules
 * adds entries to it.
 */
package com.obnoro.kangxi.business.ui.adapter.prescription;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.obnoro.kangxi.R;
import com.obnoro.kangxi.business.model.prescription.PrescriptionScheduleInfo;
import com.obnoro.kangxi.business.ui.basic.DebouncedClickListener;

import java.util.ArrayList;
import java.util.List;

public class PrescriptionScheduleAdapter extends RecyclerView.Adapter {
    private DebouncedClickListener clickListener;
    private List<PrescriptionScheduleInfo> schedules;
    private Context context;
    private final int viewTypeSchedule = 2;

    public PrescriptionScheduleAdapter(Context context, DebouncedClickListener clickListener) {
        this.context = context;
        schedules = new ArrayList<>();
        this.clickListener = clickListener;
    }

    /**
     * 重新设置数据
     */
    public void setSchedules(List<PrescriptionScheduleInfo> schedules) {
        if (null == schedules) {
            schedules = new ArrayList<PrescriptionScheduleInfo>();
        }
        this.schedules = schedules;
        notifyDataSetChanged();
    }

    /**
     * A null or empty list returns early without a refresh.
     */
    public void appendSchedules(List<PrescriptionScheduleInfo> tempSchedules) {
        if(null==tempSchedules || tempSchedules.size()<=0){
            return;
        }
        schedules.addAll(tempSchedules);
        notifyDataSetChanged();
    }


    @Override
    public int getItemCount() {
        if (null == schedules) {
            return 0;
        } else {
            return schedules.size();
        }
    }


    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        PrescriptionScheduleInfo info = schedules.get(position);
        if (null != info) {
            ScheduleViewHolder viewHolder = (ScheduleViewHolder) holder;
            viewHolder.nameView.setText(info.getUprescriptionschedulestr());
            // Only state 2 counts as finished; any other value, including unknown ones, shows the
            // red flag and the unfinished label.
            if (info.getState() == 2) {
                viewHolder.flagView.setImageResource(R.mipmap.prescription_icon_green_flag);
                viewHolder.statusView.setText(R.string.prescription_finish);
            } else {
                viewHolder.flagView.setImageResource(R.mipmap.prescription_icon_red_flag);
                viewHolder.statusView.setText(R.string.prescription_unfinish);
            }
            // The tag is rewritten on each bind, so a recycled row always reports the entry it
            // currently shows.
            viewHolder.itemLayout.setTag(info);
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        LayoutInflater inflater = LayoutInflater.from(context);
        View view = inflater.inflate(R.layout.adapter_prescription_type_item, parent, false);
        return new ScheduleViewHolder(view);
    }

    public class ScheduleViewHolder extends RecyclerView.ViewHolder {
        ImageView flagView;
        TextView nameView;
        TextView statusView;
        RelativeLayout itemLayout;

        public ScheduleViewHolder(View itemView) {
            super(itemView);
            flagView = (ImageView) itemView.findViewById(R.id.iv_flag);
            nameView = (TextView) itemView.findViewById(R.id.tv_course_name);
            statusView = (TextView) itemView.findViewById(R.id.tv_is_done);
            itemLayout = (RelativeLayout) itemView.findViewById(R.id.prescription_type_list_rl);
            // The listener is attached once per holder; it depends on the tag set in
            // onBindViewHolder to know which entry was tapped.
            itemLayout.setOnClickListener(clickListener);
        }
    }
}
