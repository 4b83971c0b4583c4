/*
 * Lists the medicines of one medication record for the detail screen. setDirectories copies the
 * given MedicinalSchemeDireList entries into the adapter's own list, and each bound row shows the
 * medicine name, its daily frequency title and one text line per dose. Rows have no click
 * handling.
 */
package com.obnoro.kangxi.business.ui.adapter.history;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.obnoro.kangxi.R;
import com.obnoro.kangxi.business.model.record.medicinal.MedicinalSchemeDetail;
import com.obnoro.kangxi.business.model.record.medicinal.MedicinalSchemeDireList;

import java.util.ArrayList;
import java.util.List;

/**
 * 用药记录详情: 每种药品一行, 显示药名, 服用频次和每次的服用时间与剂量
 */
public class MedicinalDetailHistoryAdapter extends RecyclerView.Adapter<MedicinalDetailHistoryAdapter.DirectoryViewHolder> {

    private Context context;
    /**
     * The adapter's own copy; later changes to the list passed to setDirectories are not seen
     * until it is called again.
     */
    private List<MedicinalSchemeDireList> directories = new ArrayList<>();

    public MedicinalDetailHistoryAdapter(Context context) {
        this.context = context;
    }

    public void setDirectories(List<MedicinalSchemeDireList> list) {
        // Passing null empties the list and still notifies, so the view clears.
        directories.clear();
        if (list != null) {
            directories.addAll(list);
        }
        notifyDataSetChanged();
    }

    @Override
    public int getItemCount() {
        return directories.size();
    }

    @Override
    public DirectoryViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(context).inflate(R.layout.item_medicinal_detail_history, parent, false);
        return new DirectoryViewHolder(view);
    }

    @Override
    public void onBindViewHolder(DirectoryViewHolder holder, int position) {
        MedicinalSchemeDireList directory = directories.get(position);
        holder.nameText.setText(directory.getMedicinalDirectoryName());
        holder.rateText.setText(directory.getTimesOfDayTitle());
        // Cleared before the null check, so a recycled row showing a medicine without doses does
        // not keep the previous medicine's dose lines.
        holder.detailLayout.removeAllViews();
        if (directory.getMedicinalSchemeDetailList() == null) {
            return;
        }
        // 每次服药一行, 如 "08:00 饭前 1.0片"
        for (MedicinalSchemeDetail detail : directory.getMedicinalSchemeDetailList()) {
            TextView detailText = new TextView(context);
            // Amount and unit name are joined with no space, while time, meal relation and amount
            // are separated by single spaces.
            detailText.setText(detail.getDoItTime() + " " + detail.getDoItTimeRelateMealTitle() + " " + detail.getAmount() + detail.getUnitName());
            holder.detailLayout.addView(detailText);
        }
    }

    static class DirectoryViewHolder extends RecyclerView.ViewHolder {
        TextView nameText;
        TextView rateText;
        LinearLayout detailLayout;

        DirectoryViewHolder(View itemView) {
            super(itemView);
            nameText = (TextView) itemView.findViewById(R.id.medicinal_scheme_name_tv);
            rateText = (TextView) itemView.findViewById(R.id.medicinal_scheme_time_tv);
            detailLayout = (LinearLayout) itemView.findViewById(R.id.history_content_ll);
        }
    }
}
