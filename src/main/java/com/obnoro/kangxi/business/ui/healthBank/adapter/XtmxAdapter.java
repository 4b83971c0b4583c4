/*
 * RecyclerView adapter that shows one row per XtmxInfo with four texts: time, title, value and
 * field. Each getter result is turned into a string by appending "", so a null value shows as the
 * text "null" and does not throw. setItems swaps in a new list and asks the view to redraw.
 * onCreateViewHolder inflates adapter_xue_ya_ming_xi_item, and the holder looks up its views once.
 * onBindViewHolder then fills those views for each position. The up and down icons get their
 * images but are hidden on every bind.
 */
package com.obnoro.kangxi.business.ui.healthBank.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.obnoro.kangxi.R;
import com.obnoro.kangxi.business.model.healthBank.tongji.XtmxInfo;

import java.util.ArrayList;
import java.util.List;

public class XtmxAdapter extends RecyclerView.Adapter {

    /**
     * Used only to get the LayoutInflater in onCreateViewHolder.
     */
    private Context context;

    /**
     * Non-null after construction and after every setItems call.
     */
    private List<XtmxInfo> items;

    private final int spanCount = 2;

    public XtmxAdapter(Context context) {

        this.context = context;
        items = new ArrayList<>();

    }

    /**
     * Keeps the caller's list reference rather than a copy, so later edits to that list show only
     * after another notifyDataSetChanged. A null list becomes an empty one, giving a count of 0.
     */
    public void setItems(List<XtmxInfo> items) {

        Log.e("xxxx", (items == null ? 0 : items.size())+"");

        this.items = (items == null) ? new ArrayList<XtmxInfo>() : items;
        notifyDataSetChanged();

    }
    @Override
    public int getItemCount() {
        return (items == null) ? 0 : items.size();
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // RecyclerView passes a position from 0 to getItemCount()-1. A null element skips the
        // block, so the holder keeps whatever it showed before.
        XtmxInfo item = items.get(position);
        if (item != null) {

            // The cast holds because onCreateViewHolder only ever creates XtmxViewHolder.
            XtmxViewHolder xtmxViewHolder = (XtmxViewHolder) holder;

            xtmxViewHolder.timeText.setText(item.getTestTime() + "");// 时间
            xtmxViewHolder.titleText.setText(item.getTitle() + "");// 类别文字
            xtmxViewHolder.valueText.setText(item.getValue() + "");// 类别值
            xtmxViewHolder.fieldText.setText(item.getField() + ""); // 字段

            xtmxViewHolder.upIcon.setImageResource(R.drawable.icon_up);
            xtmxViewHolder.downIcon.setImageResource(R.drawable.icon_down);

            // Both icons are hidden right after being set, so no row shows a trend arrow.
            xtmxViewHolder.upIcon.setVisibility(View.GONE);
            xtmxViewHolder.downIcon.setVisibility(View.GONE);

        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        final View view = LayoutInflater.from(context).inflate(R.layout.adapter_xue_ya_ming_xi_item, parent, false);
        return new XtmxViewHolder(view);
    }


    /**
     * Looks up views once per inflated row. The layout must contain img1, img2 and txt1 to txt4,
     * or binding hits a null field.
     */
    public class XtmxViewHolder extends RecyclerView.ViewHolder {

        ImageView upIcon;
        ImageView downIcon;

        TextView timeText;// 时间
        TextView titleText;// 类别文字
        TextView valueText;// 类别值
        TextView fieldText;// 字段

        public XtmxViewHolder(View itemView) {
            super(itemView);
            upIcon = (ImageView) itemView.findViewById(R.id.img1);
            downIcon = (ImageView) itemView.findViewById(R.id.img2);

            timeText = (TextView) itemView.findViewById(R.id.txt1);
            titleText = (TextView) itemView.findViewById(R.id.txt2);
            valueText = (TextView) itemView.findViewById(R.id.txt3);
            fieldText = (TextView) itemView.findViewById(R.id.txt4);
        }
    }


}
