/*
 * Shows one history row per medication record, passed through toItems unchanged and dated by its
 * creation time. A tap on the row's root layout goes to the shared listener, which can read that
 * record's medicine list from the layout's tag.
 */
package com.obnoro.kangxi.business.ui.adapter.history;

import android.content.Context;
import android.view.View;
import android.widget.LinearLayout;

import com.obnoro.kangxi.R;
import com.obnoro.kangxi.business.model.record.history.MedicinalHistory;
import com.obnoro.kangxi.framework.util.StringUtils;

import java.util.List;

/**
 * 用药历史记录: 一次用药记录一行, 点击行打开记录详情(行的tag为该记录的药品列表)
 */
public class MedicinalHistoryAdapter extends MonthHistoryAdapter<MedicinalHistory, MedicinalHistory> {

    public MedicinalHistoryAdapter(Context context, View.OnClickListener listener) {
        super(context, R.layout.item_medicinal_history, listener);
    }

    @Override
    protected List<MedicinalHistory> toItems(List<MedicinalHistory> records) {
        return records;
    }

    @Override
    protected String getDate(MedicinalHistory item) {
        return item.getCreatetime();
    }

    @Override
    protected void bindItem(HistoryViewHolder holder, MedicinalHistory item, int position) {
        String title = StringUtils.isEmpty(item.getTitle()) ? "" : item.getTitle();
        // With title "A" the text is "A", or "A  B" with memo "B", two spaces apart. An empty
        // title leaves just the two spaces and the memo.
        holder.valueText.setText(StringUtils.isEmpty(item.getMemo()) ? title : title + "  " + item.getMemo());
        LinearLayout rootLayout = (LinearLayout) holder.itemView.findViewById(R.id.medicinal_history_root_ll);
        rootLayout.setTag(item.getMedicinalSchemeDireList());
        rootLayout.setOnClickListener(listener);
    }
}
