/*
 * RecyclerView adapter that shows one row per XymxInfo with four texts: test time, shousuoya,
 * suzhangya and mobo. It reuses the adapter_xue_ya_ming_xi_item row layout and fills txt1 to txt4
 * in that order. Each value is turned into a string by appending "", so a null value appears as
 * "null". setItems replaces the list, treating null as empty, and triggers a full redraw. The
 * holder looks up its views once. The up and down icons are given images and then hidden on every
 * bind.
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
import com.obnoro.kangxi.business.model.healthBank.tongji.XymxInfo;

import java.util.ArrayList;
import java.util.List;

public class XymxAdapter extends RecyclerView.Adapter {

    /**
     * Used only to get the LayoutInflater in onCreateViewHolder.
     */
    private Context context;

    /**
     * Non-null after construction and after every setItems call.
     */
    private List<XymxInfo> items;

    private final int spanCount = 2;

    public XymxAdapter(Context context) {

        this.context = context;
        items = new ArrayList<>();

    }

    /**
     * Keeps the caller's list reference, so changes made to it later appear only after another
     * notifyDataSetChanged. A null list gives a count of 0.
     */
    public void setItems(List<XymxInfo> items) {

        Log.e("xxxx", (items == null ? 0 : items.size())+"");

        this.items = (items == null) ? new ArrayList<XymxInfo>() : items;
        notifyDataSetChanged();

    }
    @Override
    public int getItemCount() {
        return (items == null) ? 0 : items.size();
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // A null element skips the block, and the recycled holder keeps the texts from its
        // previous row.
        XymxInfo item = items.get(position);
        if (item != null) {

            // The cast holds because onCreateViewHolder only ever creates XymxViewHolder.
            XymxViewHolder xymxViewHolder = (XymxViewHolder) holder;

            xymxViewHolder.timeText.setText(item.getTestTime() + "");// 时间
            xymxViewHolder.shousuoyaText.setText(item.getShousuoya() + "");
            xymxViewHolder.suzhangText.setText(item.getSuzhangya() + "");
            xymxViewHolder.moboText.setText(item.getMobo() + "");

            xymxViewHolder.upIcon.setImageResource(R.drawable.icon_up);
            xymxViewHolder.downIcon.setImageResource(R.drawable.icon_down);

            // Both arrows end up hidden on every row, whatever the values are.
            xymxViewHolder.upIcon.setVisibility(View.GONE);
            xymxViewHolder.downIcon.setVisibility(View.GONE);

        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        final View view = LayoutInflater.from(context).inflate(R.layout.adapter_xue_ya_ming_xi_item, parent, false);
        return new XymxViewHolder(view);
    }


    /**
     * Caches the six views of one inflated row. The ids img1, img2 and txt1 to txt4 must exist in
     * the layout, or binding hits a null field.
     */
    public class XymxViewHolder extends RecyclerView.ViewHolder {

        ImageView upIcon;
        ImageView downIcon;

        TextView timeText;// 时间
        TextView shousuoyaText;
        TextView suzhangText;
        TextView moboText;

        public XymxViewHolder(View itemView) {
            super(itemView);
            upIcon = (ImageView) itemView.findViewById(R.id.img1);
            downIcon = (ImageView) itemView.findViewById(R.id.img2);

            timeText = (TextView) itemView.findViewById(R.id.txt1);
            shousuoyaText = (TextView) itemView.findViewById(R.id.txt2);
            suzhangText = (TextView) itemView.findViewById(R.id.txt3);
            moboText = (TextView) itemView.findViewById(R.id.txt4);
        }
    }


}
