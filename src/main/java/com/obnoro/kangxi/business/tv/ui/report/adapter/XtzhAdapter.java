/*
 * Lists XtzhStandard entries in a RecyclerView, one adapter_zong_he_item row each, showing the
 * type and the kfXt and chXt values in three text columns. setData replaces the list and triggers
 * a full redraw; getItemCount and onBindViewHolder both read from that list.
 */
package com.obnoro.kangxi.business.tv.ui.report.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.obnoro.kangxi.R;
import com.obnoro.kangxi.business.model.healthBank.tongji.XtzhStandard;

import java.util.ArrayList;
import java.util.List;

public class XtzhAdapter extends RecyclerView.Adapter {

    private List<XtzhStandard> items;

    private Context context;

    private final int spanCount = 2;

    public XtzhAdapter(Context context) {
        this.context = context;
        items = new ArrayList<XtzhStandard>();
    }

    /**
     * 设置数据源
     */
    public void setData(List<XtzhStandard> xueYaMXList) {
        Log.e("xxxx",""+(xueYaMXList == null ? 0 : xueYaMXList.size()));
        // Null becomes an empty list, so getItemCount returns 0 and no rows are bound; a non-null
        // list is kept by reference rather than copied.
        items = (xueYaMXList == null ? new ArrayList<XtzhStandard>() : xueYaMXList);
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
        // A null entry is skipped, leaving a recycled row with the texts of its previous item; a
        // null getter result shows as "null" because of the "" concatenation.
        XtzhStandard xtzhStandard = items.get(position);

        if (xtzhStandard != null) {
            final XtzhViewHolder viewHolder = (XtzhViewHolder) holder;

            viewHolder.typeText.setText("" + xtzhStandard.getType());
            viewHolder.kfText.setText("" + xtzhStandard.getKfXt());
            viewHolder.chText.setText("" + xtzhStandard.getChXt());

        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(context).inflate(R.layout.adapter_zong_he_item, parent, false);
        return new XtzhViewHolder(itemView);
    }

    public class XtzhViewHolder extends RecyclerView.ViewHolder {
        TextView typeText;
        TextView kfText;
        TextView chText;

        /**
         * txt1 to txt3 receive type, kfXt and chXt in that order in onBindViewHolder.
         */
        public XtzhViewHolder(View view) {
            super(view);
            typeText = (TextView) view.findViewById(R.id.txt1);
            kfText = (TextView) view.findViewById(R.id.txt2);
            chText = (TextView) view.findViewById(R.id.txt3);
        }
    }
}
