/*
 * Shows blood-pressure history, where BioHistoryMergeConvert groups several BioHistory records
 * into one BioMergeHistory row. Records arrive through setHistories or appendHistories, the base
 * MonthHistoryAdapter stores them and calls toItems to rebuild the merged rows, and bindItem joins
 * each row's values with slashes before the unit. BioGIHistoryAdapter reuses all of this with a
 * different unit.
 */
package com.obnoro.kangxi.business.ui.adapter.history;

import android.content.Context;
import android.view.View;

import com.obnoro.kangxi.R;
import com.obnoro.kangxi.business.model.record.history.BioHistory;
import com.obnoro.kangxi.business.model.record.history.merge.BioHistoryMergeConvert;
import com.obnoro.kangxi.business.model.record.history.merge.BioMergeHistory;

import java.util.List;

/**
 * 血压历史记录: 同一时间的高压和低压合并为一行, 如 "120/80 mmHg"
 */
public class BioBloodPressureHistoryAdapter extends MonthHistoryAdapter<BioHistory, BioMergeHistory> {

    private BioHistoryMergeConvert mergeConvert = new BioHistoryMergeConvert();
    private String unit;

    public BioBloodPressureHistoryAdapter(Context context, View.OnClickListener listener) {
        this(context, listener, "mmHg");
    }

    /**
     * Package-private so subclasses such as the blood-glucose adapter can pass their own unit
     * while sharing the row layout.
     */
    BioBloodPressureHistoryAdapter(Context context, View.OnClickListener listener, String unit) {
        super(context, R.layout.item_bio_history, listener);
        this.unit = unit;
    }

    public List<BioMergeHistory> getMergedHistories() {
        return getHistory();
    }

    public void setHistories(List<BioHistory> list) {
        setHistory(list);
    }

    public void appendHistories(List<BioHistory> list) {
        addHistory(list);
    }

    @Override
    protected List<BioMergeHistory> toItems(List<BioHistory> records) {
        return mergeConvert.buildMergeRecord(records);
    }

    @Override
    protected String getDate(BioMergeHistory item) {
        return item.getDate();
    }

    @Override
    protected void bindItem(HistoryViewHolder holder, BioMergeHistory item, int position) {
        StringBuilder value = new StringBuilder();
        // Values are joined in the order of the merged list, so 120.0 then 80.0 gives "120/80
        // mmHg". A single value gets no slash, and an empty list leaves only the space and the
        // unit.
        for (BioHistory history : item.getList()) {
            if (value.length() > 0) {
                value.append("/");
            }
            value.append(formatValue(history.getNumericalValue()));
        }
        holder.valueText.setText(value + " " + unit);
        holder.itemView.setOnClickListener(listener);
    }
}
