/*
 * Shows a list of XtmxInfo records in a RecyclerView, one adapter_xue_ya_ming_xi_item row per
 * record. A caller hands a list to setData, which swaps it in whole and asks for a full redraw.
 * getItemCount then reports the list's size, and onBindViewHolder copies the test time, title,
 * value and field of the entry at each position into the row's four text views. The row's two
 * arrow icons are given their images and then hidden on every bind.
 */
package com.obnoro.kangxi.business.tv.ui.report.adapter;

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

    private List<XtmxInfo> items;

    private Context context;

    private final int spanCount = 2;

    public XtmxAdapter(Context context) {
        this.context = context;
        items = new ArrayList<XtmxInfo>();
    }

    /**
     * 设置数据源
     */
    public void setData(List<XtmxInfo> xueYaMXList) {
        Log.e("xxxx",""+(xueYaMXList == null ? 0 : xueYaMXList.size()));
        // A null list becomes an empty one, so items is never null after this call and
        // getItemCount reports 0; a non-null list is kept by reference, so later changes to it
        // only show after another notify.
        items = (xueYaMXList == null ? new ArrayList<XtmxInfo>() : xueYaMXList);
        notifyDataSetChanged();
    }

    @Override
    public int getItemCount() {
        if (items == null) {
            return 0;
        }
        return items.size();
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // position lies in 0..getItemCount()-1; a null entry is skipped, so a recycled row keeps
        // the texts of the item it showed before.
        XtmxInfo xtmxInfo = items.get(position);

        if (xtmxInfo != null) {
            final XtmxViewHolder viewHolder = (XtmxViewHolder) holder;
            // Concatenating with "" turns a null getter result into the text "null" instead of
            // throwing.
            viewHolder.timeText.setText("" + xtmxInfo.getTestTime());
            viewHolder.titleText.setText("" + xtmxInfo.getTitle());
            viewHolder.valueText.setText("" + xtmxInfo.getValue());
            viewHolder.fieldText.setText("" + xtmxInfo.getField());
            viewHolder.upIcon.setImageResource(R.drawable.icon_up);
            viewHolder.downIcon.setImageResource(R.drawable.icon_down);
            // Hiding both icons on each bind also resets rows reused from earlier positions.
            viewHolder.upIcon.setVisibility(View.GONE);
            viewHolder.downIcon.setVisibility(View.GONE);
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(context).inflate(R.layout.adapter_xue_ya_ming_xi_item, parent, false);
        return new XtmxViewHolder(itemView);
    }

    public class XtmxViewHolder extends RecyclerView.ViewHolder {
        ImageView upIcon;
        ImageView downIcon;
        TextView timeText;
        TextView titleText;
        TextView valueText;
        TextView fieldText;

        /**
         * Looks the views up once per inflated row; img1 and img2 hold the icons, and txt1 to txt4
         * hold time, title, value and field in that order.
         */
        public XtmxViewHolder(View view) {
            super(view);
            upIcon = (ImageView) view.findViewById(R.id.img1);
            downIcon = (ImageView) view.findViewById(R.id.img2);
            timeText = (TextView) view.findViewById(R.id.txt1);
            titleText = (TextView) view.findViewById(R.id.txt2);
            valueText = (TextView) view.findViewById(R.id.txt3);
            fieldText = (TextView) view.findViewById(R.id.txt4);
        }
    }
}
