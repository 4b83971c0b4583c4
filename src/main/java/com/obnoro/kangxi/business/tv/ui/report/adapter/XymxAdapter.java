/*
 * Shows XymxInfo readings in a RecyclerView, reusing the adapter_xue_ya_ming_xi_item row layout.
 * setData replaces the whole list and redraws; onBindViewHolder fills the row at each position
 * with test time, shousuoya, suzhangya and mobo, in the same four text slots that the row layout
 * offers. The two arrow icons get their images and are then hidden on each bind, so rows reused by
 * RecyclerView start in the same state.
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
import com.obnoro.kangxi.business.model.healthBank.tongji.XymxInfo;

import java.util.ArrayList;
import java.util.List;

public class XymxAdapter extends RecyclerView.Adapter {

    private List<XymxInfo> items;

    private Context context;

    private final int spanCount = 2;

    public XymxAdapter(Context context) {
        this.context = context;
        items = new ArrayList<XymxInfo>();
    }

    /**
     * 设置数据源
     */
    public void setData(List<XymxInfo> xueYaMXList) {
        Log.e("xxxx",""+(xueYaMXList == null ? 0 : xueYaMXList.size()));
        // A null list turns into an empty list, so getItemCount returns 0; otherwise the caller's
        // list is kept by reference.
        items = (xueYaMXList == null ? new ArrayList<XymxInfo>() : xueYaMXList);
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
        // A null entry is skipped, so the reused row keeps whatever it showed for its earlier
        // position.
        XymxInfo xymxInfo = items.get(position);

        if (xymxInfo != null) {
            final XymxViewHolder viewHolder = (XymxViewHolder) holder;
            // The "" + prefix turns numbers into text and shows a null value as "null" instead of
            // throwing.
            viewHolder.timeText.setText("" + xymxInfo.getTestTime());
            viewHolder.shousuoText.setText("" + xymxInfo.getShousuoya());
            viewHolder.suzhangText.setText("" + xymxInfo.getSuzhangya());
            viewHolder.moboText.setText("" + xymxInfo.getMobo());

            // Both icons are hidden right after their images are set, so neither arrow is visible
            // in any row.
            viewHolder.upIcon.setImageResource(R.drawable.icon_up);
            viewHolder.downIcon.setImageResource(R.drawable.icon_down);
            viewHolder.upIcon.setVisibility(View.GONE);
            viewHolder.downIcon.setVisibility(View.GONE);
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(context).inflate(R.layout.adapter_xue_ya_ming_xi_item, parent, false);
        return new XymxViewHolder(itemView);
    }

    public class XymxViewHolder extends RecyclerView.ViewHolder {
        ImageView upIcon;
        ImageView downIcon;
        TextView timeText;
        TextView shousuoText;
        TextView suzhangText;
        TextView moboText;

        /**
         * img1 and img2 are the icons; txt1 to txt4 take time, shousuoya, suzhangya and mobo in
         * that order.
         */
        public XymxViewHolder(View view) {
            super(view);
            upIcon = (ImageView) view.findViewById(R.id.img1);
            downIcon = (ImageView) view.findViewById(R.id.img2);
            timeText = (TextView) view.findViewById(R.id.txt1);
            shousuoText = (TextView) view.findViewById(R.id.txt2);
            suzhangText = (TextView) view.findViewById(R.id.txt3);
            moboText = (TextView) view.findViewById(R.id.txt4);
        }
    }
}
