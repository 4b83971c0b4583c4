package com.obnoro.kangxi.business.ui.adapter.history;

import android.content.Context;
import android.view.View;

import com.obnoro.kangxi.R;
import com.obnoro.kangxi.business.model.record.history.BioHistory;
import com.obnoro.kangxi.business.model.record.history.merge.BioHistoryMergeConvert;
import com.obnoro.kangxi.business.model.record.history.merge.BioMergeHistory;

import java.util.ArrayList;
import java.util.List;

/**
 * 血压历史记录: 同一时间的高压和低压合并为一行, 如 "120/80 mmHg"
 */
public class BioBloodPressureHistoryAdapter extends MonthHistoryAdapter<BioMergeHistory> {

    private View.OnClickListener listener;
    private List<BioHistory> histories = new ArrayList<>();
    private BioHistoryMergeConvert mergeConvert = new BioHistoryMergeConvert();
    private String unit = "mmHg";

    public BioBloodPressureHistoryAdapter(Context context, View.OnClickListener listener) {
        super(context, R.layout.item_bio_history);
        this.listener = listener;
    }

    public List<BioMergeHistory> getMergedHistories() {
        return items;
    }

    public void setHistories(List<BioHistory> list) {
        histories.clear();
        if (list != null) {
            histories.addAll(list);
        }
        merge();
    }

    public void appendHistories(List<BioHistory> list) {
        if (list != null && list.size() > 0) {
            histories.addAll(list);
            merge();
        }
    }

    private void merge() {
        items.clear();
        items.addAll(mergeConvert.buildMergeRecord(histories));
        notifyDataSetChanged();
    }

    @Override
    protected String getDate(BioMergeHistory item) {
        return item.getDate();
    }

    @Override
    protected void bindItem(HistoryViewHolder holder, BioMergeHistory item, int position) {
        StringBuilder value = new StringBuilder();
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
