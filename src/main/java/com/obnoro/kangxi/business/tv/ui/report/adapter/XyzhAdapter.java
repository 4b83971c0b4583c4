/*
 * Lists XyzhStandard entries in a RecyclerView using the adapter_zong_he_item2 row, with shiLi,
 * ssy and szy in three text columns. setData swaps in a new list and redraws; getItemCount and
 * onBindViewHolder read from the same list.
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
import com.obnoro.kangxi.business.model.healthBank.tongji.XyzhStandard;

import java.util.ArrayList;
import java.util.List;

public class XyzhAdapter extends RecyclerView.Adapter {

    private List<XyzhStandard> items;

    private Context context;

    private final int spanCount = 2;

    public XyzhAdapter(Context context) {
        this.context = context;
        items = new ArrayList<XyzhStandard>();
    }

    /**
     * 设置数据源
     */
    public void setData(List<XyzhStandard> xueYaMXList) {
        Log.e("xxxx",""+(xueYaMXList == null ? 0 : xueYaMXList.size()));
        // Null turns into an empty list, so getItemCount reports 0; a non-null list is held by
        // reference, not copied.
        items = (xueYaMXList == null ? new ArrayList<XyzhStandard>() : xueYaMXList);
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
        // A null entry is skipped, so a reused row keeps its old texts; null getter results appear
        // as "null" due to the "" concatenation.
        XyzhStandard xyzhStandard = items.get(position);

        if (xyzhStandard != null) {
            final XyzhViewHolder viewHolder = (XyzhViewHolder) holder;

            viewHolder.shiLiText.setText("" + xyzhStandard.getShiLi());
            viewHolder.ssyText.setText("" + xyzhStandard.getSsy());
            viewHolder.szyText.setText("" + xyzhStandard.getSzy());
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(context).inflate(R.layout.adapter_zong_he_item2, parent, false);
        return new XyzhViewHolder(itemView);
    }

    public class XyzhViewHolder extends RecyclerView.ViewHolder {
        TextView shiLiText;
        TextView ssyText;
        TextView szyText;

        /**
         * txt1 to txt3 receive shiLi, ssy and szy in that order in onBindViewHolder.
         */
        public XyzhViewHolder(View view) {
            super(view);
            shiLiText = (TextView) view.findViewById(R.id.txt1);
            ssyText = (TextView) view.findViewById(R.id.txt2);
            szyText = (TextView) view.findViewById(R.id.txt3);
        }
    }
}
