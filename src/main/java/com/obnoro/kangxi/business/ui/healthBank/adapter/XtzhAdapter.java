/*
 * RecyclerView adapter that shows one row per XtzhStandard with three texts: type, kf and ch
 * values. setItems swaps the backing list, turning null into an empty list, and triggers a full
 * redraw. onCreateViewHolder inflates adapter_zong_he_item, the holder caches its three texts and
 * the layout_div container, and onBindViewHolder fills them. Rows at odd positions also get the
 * bg_color background on that container.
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
import com.obnoro.kangxi.business.model.healthBank.tongji.XtzhStandard;

import java.util.ArrayList;
import java.util.List;

public class XtzhAdapter extends RecyclerView.Adapter {

    private Context context;

    /**
     * Non-null after construction and after every setItems call.
     */
    private List<XtzhStandard> items;

    private final int spanCount = 2;

    public XtzhAdapter(Context context) {

        this.context = context;
        items = new ArrayList<>();

    }

    /**
     * Stores the given list itself, not a copy. Null becomes an empty list, giving a count of 0.
     */
    public void setItems(List<XtzhStandard> items) {

        Log.e("xxxx", (items == null ? 0 : items.size())+"");

        this.items = (items == null) ? new ArrayList<XtzhStandard>() : items;
        notifyDataSetChanged();

    }
    @Override
    public int getItemCount() {
        return (items == null) ? 0 : items.size();
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // A null element skips the block, so a recycled holder keeps its earlier texts.
        XtzhStandard item = items.get(position);
        if (item != null) {

            // The cast holds because onCreateViewHolder only creates XtzhViewHolder.
            XtzhViewHolder xtzhViewHolder = (XtzhViewHolder) holder;

            xtzhViewHolder.typeText.setText(item.getType() + "");
            xtzhViewHolder.kfText.setText(item.getKfXt() + "");
            xtzhViewHolder.chText.setText(item.getChXt() + "");

            // Positions 1, 3, 5 and so on get bg_color. Even positions leave the background
            // untouched here.
            if((position % 2) != 0){
                xtzhViewHolder.divider.setBackgroundColor(context.getResources().getColor(R.color.bg_color));
            }


        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        final View view = LayoutInflater.from(context).inflate(R.layout.adapter_zong_he_item, parent, false);
        return new XtzhViewHolder(view);
    }


    public class XtzhViewHolder extends RecyclerView.ViewHolder {

        TextView typeText;
        TextView kfText;
        TextView chText;
        LinearLayout divider;

        public XtzhViewHolder(View itemView) {
            super(itemView);
            typeText = (TextView) itemView.findViewById(R.id.txt1);
            kfText = (TextView) itemView.findViewById(R.id.txt2);
            chText = (TextView) itemView.findViewById(R.id.txt3);

            // The layout_div view must be a LinearLayout in adapter_zong_he_item, or this cast
            // throws.
            divider = (LinearLayout) itemView.findViewById(R.id.layout_div);

        }
    }


}
