package com.obnoro.kangxi.business.ui.adapter.history;

import android.content.Context;
import android.view.View;

import com.obnoro.kangxi.R;
import com.obnoro.kangxi.business.model.record.history.BioHistory;

import java.util.List;

/**
 * 脉搏历史记录, 一条记录一行
 */
public class BioPulseHistoryAdapter extends MonthHistoryAdapter<BioHistory> {

    private View.OnClickListener listener;

    public BioPulseHistoryAdapter(Context context, View.OnClickListener listener) {
        super(context, R.layout.item_bio_history);
        this.listener = listener;
    }

    public List<BioHistory> getHistories() {
        return items;
    }

    public void setHistories(List<BioHistory> histories) {
        items.clear();
        if (histories != null) {
            items.addAll(histories);
        }
        notifyDataSetChanged();
    }

    public void appendHistories(List<BioHistory> histories) {
        if (histories != null && histories.size() > 0) {
            items.addAll(histories);
            notifyDataSetChanged();
        }
    }

    @Override
    protected String getDate(BioHistory item) {
        return item.getCreatetime();
    }

    @Override
    protected void bindItem(HistoryViewHolder holder, BioHistory item, int position) {
        holder.valueText.setText(formatValue(item.getNumericalValue()) + " " + context.getString(R.string.heart_rate_unit));
        holder.itemView.setOnClickListener(listener);
    }
}
