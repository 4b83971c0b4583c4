/*
 * Shared base for the monthly history lists: subclasses turn raw records of type S into displayed
 * rows of type T and bind each row's value. setHistory replaces the stored records and addHistory
 * appends to them, and both go through refresh, which rebuilds every row from the whole record
 * list and notifies. All rows share one layout; the view type only decides whether the month label
 * shows.
 */
package com.obnoro.kangxi.business.ui.adapter.history;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.obnoro.kangxi.R;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;

/**
 * 历史记录列表的公共部分: 按月分组, 每月第一行(view type 2)显示月份标题, 悬浮月份栏据此被顶起.
 * 日期都是 "yyyy年M月dd日" 格式. S 是服务端返回的记录, T 是列表的行(由 toItems 从记录得到).
 */
abstract class MonthHistoryAdapter<S, T> extends RecyclerView.Adapter<MonthHistoryAdapter.HistoryViewHolder> {
    //同月中的普通行
    private final int normalViewType = 1;
    //新月份的第一行
    private final int monthViewType = 2;

    protected Context context;
    protected View.OnClickListener listener;
    protected List<T> items = new ArrayList<>();
    /**
     * Raw records are kept so that toItems always sees the full accumulated list, not just the
     * newest page.
     */
    private List<S> records = new ArrayList<>();
    private int layoutId;

    MonthHistoryAdapter(Context context, int layoutId, View.OnClickListener listener) {
        this.context = context;
        this.layoutId = layoutId;
        this.listener = listener;
    }

    /**
     * Returns the adapter's own row list, which refresh clears and refills in place rather than
     * replacing.
     */
    public List<T> getHistory() {
        return items;
    }

    /**
     * 重新填充列表, null清空列表
     */
    public void setHistory(List<S> list) {
        records.clear();
        if (list != null) {
            records.addAll(list);
        }
        refresh();
    }

    /**
     * 添加更多
     */
    public void addHistory(List<S> list) {
        // A null or empty page is ignored without notifying.
        if (list != null && list.size() > 0) {
            records.addAll(list);
            refresh();
        }
    }

    private void refresh() {
        items.clear();
        items.addAll(toItems(records));
        notifyDataSetChanged();
    }

    /**
     * 记录转为列表的行, 如同一时间的记录合并为一行
     */
    protected abstract List<T> toItems(List<S> records);

    /**
     * 行的日期, 如 2020年3月05日
     */
    protected abstract String getDate(T item);

    /**
     * 数值去掉多余的小数位, 如 72.0 显示为 72, 5.65 显示为 5.65
     */
    protected static String formatValue(double value) {
        // Rounds to at most two decimals, so 5.656 gives "5.66". The decimal separator comes from
        // the default locale.
        return new DecimalFormat("#.##").format(value);
    }

    protected abstract void bindItem(HistoryViewHolder holder, T item, int position);

    private String monthOf(int position) {
        String date = getDate(items.get(position));
        if (date == null) {
            return "";
        }
        // For "2020年3月05日" this keeps "2020年3月", so rows are compared by year and month. A date
        // without 月 is compared whole, and a null date counts as an empty month.
        int end = date.indexOf("月");
        return end < 0 ? date : date.substring(0, end + 1);
    }

    @Override
    public int getItemViewType(int position) {
        // Positions outside the list are treated as ordinary rows instead of indexing out of
        // range.
        if (position < 0 || position >= items.size()) {
            return normalViewType;
        }
        if (position == 0 || !monthOf(position).equals(monthOf(position - 1))) {
            return monthViewType;
        }
        return normalViewType;
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    @Override
    public HistoryViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(context).inflate(layoutId, parent, false);
        return new HistoryViewHolder(view);
    }

    @Override
    public void onBindViewHolder(HistoryViewHolder holder, int position) {
        T item = items.get(position);
        if (getItemViewType(position) == monthViewType) {
            String month = monthOf(position);
            // Drops the year, so "2020年3月" shows as "3月". With no 年, indexOf gives -1 and the
            // whole string is shown.
            holder.monthText.setText(month.substring(month.indexOf("年") + 1));
            holder.monthText.setVisibility(View.VISIBLE);
        } else {
            // Hidden explicitly because a recycled holder may have shown a month label.
            holder.monthText.setVisibility(View.GONE);
        }
        holder.dateText.setText(getDate(item));
        bindItem(holder, item, position);
    }

    static class HistoryViewHolder extends RecyclerView.ViewHolder {
        TextView monthText;
        TextView dateText;
        TextView valueText;

        HistoryViewHolder(View itemView) {
            super(itemView);
            monthText = (TextView) itemView.findViewById(R.id.history_month_tv);
            dateText = (TextView) itemView.findViewById(R.id.history_date_tv);
            valueText = (TextView) itemView.findViewById(R.id.history_value_tv);
        }
    }
}
