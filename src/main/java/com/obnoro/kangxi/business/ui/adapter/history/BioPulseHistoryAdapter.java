/*
 * Shows one history row per record. toItems passes the records through unchanged, each row is
 * dated by the record's creation time, and bindItem prints the formatted value with the unit.
 * BioWeightHistoryAdapter reuses it with another unit.
 */
package com.obnoro.kangxi.business.ui.adapter.history;

import android.content.Context;
import android.view.View;

import com.obnoro.kangxi.R;
import com.obnoro.kangxi.business.model.record.history.BioHistory;

import java.util.List;

/**
 * 脉搏历史记录, 一条记录一行
 */
public class BioPulseHistoryAdapter extends MonthHistoryAdapter<BioHistory, BioHistory> {

    private String unit;

    public BioPulseHistoryAdapter(Context context, View.OnClickListener listener) {
        // The default unit comes from the heart_rate_unit string resource, so it follows the
        // device language.
        this(context, listener, context.getString(R.string.heart_rate_unit));
    }

    BioPulseHistoryAdapter(Context context, View.OnClickListener listener, String unit) {
        super(context, R.layout.item_bio_history, listener);
        this.unit = unit;
    }

    public List<BioHistory> getHistories() {
        return getHistory();
    }

    public void setHistories(List<BioHistory> histories) {
        setHistory(histories);
    }

    public void appendHistories(List<BioHistory> histories) {
        addHistory(histories);
    }

    @Override
    protected List<BioHistory> toItems(List<BioHistory> records) {
        return records;
    }

    @Override
    protected String getDate(BioHistory item) {
        return item.getCreatetime();
    }

    @Override
    protected void bindItem(HistoryViewHolder holder, BioHistory item, int position) {
        // formatValue drops a trailing ".0", so 72.0 becomes "72", followed by a space and the
        // unit.
        holder.valueText.setText(formatValue(item.getNumericalValue()) + " " + unit);
        holder.itemView.setOnClickListener(listener);
    }
}
