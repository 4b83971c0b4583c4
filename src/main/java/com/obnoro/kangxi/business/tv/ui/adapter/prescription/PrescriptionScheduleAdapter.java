/*
 * Feeds a RecyclerView with prescription schedule rows, each showing the schedule text and a
 * finished or unfinished flag. Every row's root layout gets the single DebouncedClickListener
 * passed to the constructor, and the bound PrescriptionScheduleInfo is set as that layout's tag.
 * The listener therefore learns which row was clicked by reading the tag, not from a position.
 */
package com.obnoro.kangxi.business.tv.ui.adapter.prescription;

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

/**
 * 处方course adapter
 */
public class PrescriptionScheduleAdapter extends RecyclerView.Adapter
{

    private List<PrescriptionScheduleInfo> items = null;

    private final int typeFlag = 2;

    private Context context;

    private DebouncedClickListener listener;

    /**
     * The listener is shared by all rows and is attached as each view holder is created.
     */
    public PrescriptionScheduleAdapter(Context context, DebouncedClickListener listener)
    {
        this.context = context;
        items = new ArrayList<PrescriptionScheduleInfo>();
        this.listener = listener;
    }

    /**
     * Appends into the held list; a null or empty argument changes nothing and skips the redraw.
     */
    public void addItems(List<PrescriptionScheduleInfo> items) {
        if (items != null && items.size() > 0) {
            this.items.addAll(items);
            notifyDataSetChanged();
        }
    }

    /**
     * Keeps the caller's list itself instead of copying it, so later addItems calls append into
     * that same list; null gives a fresh empty list.
     */
    public void setItems(List<PrescriptionScheduleInfo> items) {
        this.items = items != null ? items : new ArrayList<PrescriptionScheduleInfo>();
        notifyDataSetChanged();
    }

    @Override
    public int getItemCount()
    {
        return items == null ? 0 : items.size();
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int position)
    {
        PrescriptionScheduleInfo item = items.get(position);
        if (item == null)
        {
            return;
        }
        ScheduleViewHolder holder = (ScheduleViewHolder) viewHolder;
        holder.courseNameText.setText(item.getUprescriptionschedulestr());
        // State 2 counts as finished; any other value shows the red flag and the unfinished text.
        if (item.getState() == 2) {
            holder.flagIcon.setImageResource(R.mipmap.prescription_icon_green_flag);
            holder.doneText.setText(R.string.prescription_finish);
        } else {
            holder.flagIcon.setImageResource(R.mipmap.prescription_icon_red_flag);
            holder.doneText.setText(R.string.prescription_unfinish);
        }
        // The item itself, not its position, is the tag the shared listener gets through the
        // clicked view.
        holder.rootLayout.setTag(item);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType)
    {
        View view = LayoutInflater.from(context).inflate(R.layout.adapter_prescription_type_item, viewGroup, false);
        ScheduleViewHolder holder = new ScheduleViewHolder(view);
        return holder;
    }

    public class ScheduleViewHolder extends RecyclerView.ViewHolder
    {

        ImageView flagIcon;

        TextView courseNameText;

        TextView doneText;

        RelativeLayout rootLayout;

        public ScheduleViewHolder(View view)
        {
            super(view);
            flagIcon = (ImageView) view.findViewById(R.id.iv_flag);
            courseNameText = (TextView) view.findViewById(R.id.tv_course_name);
            doneText = (TextView) view.findViewById(R.id.tv_is_done);
            rootLayout = (RelativeLayout) view.findViewById(R.id.prescription_type_list_rl);

            rootLayout.setOnClickListener(listener);
        }
    }
}
