/*
 * RecyclerView adapter that shows one row per XyzhStandard with three texts: shiLi, ssy and szy.
 * It uses the adapter_zong_he_item layout, filling txt1 to txt3. setItems replaces the list,
 * treating null as empty, and redraws everything. The holder caches the texts and the layout_div
 * container once per row. Rows at odd positions get the bg_color background on that container.
 */
package com.obnoro.kangxi.business.ui.healthBank.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.obnoro.kangxi.R;
import com.obnoro.kangxi.business.model.healthBank.tongji.XyzhStandard;

import java.util.ArrayList;
import java.util.List;

public class XyzhAdapter extends RecyclerView.Adapter {

    private Context context;

    /**
     * Non-null after construction and after every setItems call.
     */
    private List<XyzhStandard> items;

    private final int spanCount = 2;

    public XyzhAdapter(Context context) {

        this.context = context;
        items = new ArrayList<>();

    }

    /**
     * Stores the given list itself, not a copy. Null becomes an empty list, giving a count of 0.
     */
    public void setItems(List<XyzhStandard> items) {

        Log.e("xxxx", ((items == null) ? 0 : items.size())+"");

        this.items = (items == null) ? new ArrayList<XyzhStandard>() : items;
        notifyDataSetChanged();

    }
    @Override
    public int getItemCount() {
        return (items == null) ? 0 : items.size();
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // A null element skips the block, so the holder keeps its earlier contents.
        XyzhStandard item = items.get(position);
        if (item != null) {

            // The cast holds because onCreateViewHolder only creates XyzhViewHolder.
            XyzhViewHolder xyzhViewHolder = (XyzhViewHolder) holder;

            xyzhViewHolder.shiliText.setText(item.getShiLi() + "");
            xyzhViewHolder.ssyText.setText(item.getSsy() + "");
            xyzhViewHolder.szyText.setText(item.getSzy() + "");

            // Positions 1, 3, 5 and so on get bg_color, while even positions are left as they are.
            if((position % 2) != 0){
                xyzhViewHolder.divider.setBackgroundColor(context.getResources().getColor(R.color.bg_color));
            }



        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        final View view = LayoutInflater.from(context).inflate(R.layout.adapter_zong_he_item, parent, false);
        return new XyzhViewHolder(view);
    }


    public class XyzhViewHolder extends RecyclerView.ViewHolder {

        TextView shiliText;
        TextView ssyText;
        TextView szyText;

        LinearLayout divider;

        public XyzhViewHolder(View itemView) {
            super(itemView);
            shiliText = (TextView) itemView.findViewById(R.id.txt1);
            ssyText = (TextView) itemView.findViewById(R.id.txt2);
            szyText = (TextView) itemView.findViewById(R.id.txt3);

            // The layout_div view must be a LinearLayout, or this cast throws.
            divider = (LinearLayout) itemView.findViewById(R.id.layout_div);

        }
    }


}
