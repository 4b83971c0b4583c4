/*
 * Edits the medicines of a medication scheme, keeping the list passed to setSchemes by reference
 * so additions and removals made on it show after a notify. Each row binds the medicine name, the
 * frequency title and a swipe delete menu, and fills its time list with one dose view per dose
 * from createDetailView. One shared listener handles every clickable view and finds the medicine,
 * row view, position or dose through tags set here.
 */
package com.obnoro.kangxi.business.ui.adapter.medication;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.obnoro.kangxi.R;
import com.obnoro.kangxi.business.model.record.medicinal.MedicinalSchemeDetail;
import com.obnoro.kangxi.business.model.record.medicinal.MedicinalSchemeDireList;

import java.util.ArrayList;
import java.util.List;

/**
 * 编辑用药方案: 每种药品一行(药品名称, 服用频次, 每次的服用时间和剂量), 侧滑菜单删除该药品.
 * 点击事件交给监听器, 监听器从view的tag中取得行的数据:
 * 名称view的medicinal_scheme_id为该行的药品, 频次view的medicinal_scheme_id为行布局、medicinal_position为行位置,
 * 时间列表的tag为该行的药品, 时间和剂量view的tag为该次服药.
 */
public class MedicationManagerAdapter extends RecyclerView.Adapter<MedicationManagerAdapter.DirectoryViewHolder> {

    private Context context;
    private View.OnClickListener listener;
    private List<MedicinalSchemeDireList> schemes = new ArrayList<>();

    public MedicationManagerAdapter(Context context, View.OnClickListener listener) {
        this.context = context;
        this.listener = listener;
    }

    /**
     * 保存方案中的药品列表本身, 方案里增删的药品在notify后显示
     */
    public void setSchemes(List<MedicinalSchemeDireList> schemes) {
        this.schemes = schemes == null ? new ArrayList<MedicinalSchemeDireList>() : schemes;
        notifyDataSetChanged();
    }

    /**
     * 创建一次服药的视图; 根布局即medicinal_time_root_ll, 可直接加入行的时间列表
     */
    public View createDetailView(MedicinalSchemeDetail detail) {
        // Inflated with no parent, so the view stays detached until a caller or onBindViewHolder
        // adds it to a time list.
        View view = LayoutInflater.from(context).inflate(R.layout.item_medicinal_time, null);
        // Setting the id explicitly makes the returned root carry medicinal_time_root_ll, whatever
        // id the layout file gives it.
        view.setId(R.id.medicinal_time_root_ll);
        TextView timeView = (TextView) view.findViewById(R.id.medicinal_time_tv);
        EditText amountView = (EditText) view.findViewById(R.id.medicinal_unit_et);
        TextView unitView = (TextView) view.findViewById(R.id.medicinal_unit_tv);
        // The time and the meal relation are separated by a full-width space.
        timeView.setText(detail.getDoItTime() + "　" + detail.getDoItTimeRelateMealTitle());
        // An amount of zero or less leaves the field empty instead of showing the number.
        amountView.setText(detail.getAmount() > 0 ? String.valueOf(detail.getAmount()) : "");
        unitView.setText(detail.getUnitName());
        // Both views carry the dose object itself, so a click hands the listener that exact dose.
        timeView.setTag(detail);
        amountView.setTag(detail);
        timeView.setOnClickListener(listener);
        amountView.setOnClickListener(listener);
        return view;
    }

    @Override
    public int getItemCount() {
        return schemes.size();
    }

    @Override
    public DirectoryViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(context).inflate(R.layout.item_medication_directory, parent, false);
        return new DirectoryViewHolder(view);
    }

    @Override
    public void onBindViewHolder(DirectoryViewHolder holder, int position) {
        MedicinalSchemeDireList item = schemes.get(position);
        holder.nameText.setText(item.getMedicinalDirectoryName());
        holder.nameText.setTag(R.id.medicinal_scheme_id, item);
        holder.rateText.setText(item.getTimesOfDayTitle());
        // The frequency view carries the whole row view and the row's position under separate
        // keys, while the name view carries the medicine.
        holder.rateText.setTag(R.id.medicinal_scheme_id, holder.itemView);
        holder.rateText.setTag(R.id.medicinal_position, position);
        holder.deleteLayout.setTag(position);

        holder.timeLayout.setTag(item);
        // Emptied before refilling because a recycled holder keeps the dose views of the row it
        // showed before.
        holder.timeLayout.removeAllViews();
        if (item.getMedicinalSchemeDetailList() != null) {
            for (MedicinalSchemeDetail detail : item.getMedicinalSchemeDetailList()) {
                holder.timeLayout.addView(createDetailView(detail));
            }
        }
    }

    class DirectoryViewHolder extends RecyclerView.ViewHolder {
        TextView nameText;
        TextView rateText;
        LinearLayout timeLayout;
        LinearLayout deleteLayout;

        DirectoryViewHolder(View itemView) {
            super(itemView);
            nameText = (TextView) itemView.findViewById(R.id.medicinal_scheme_name_tv);
            rateText = (TextView) itemView.findViewById(R.id.medicinal_scheme_time_tv);
            timeLayout = (LinearLayout) itemView.findViewById(R.id.medicinal_time_ll);
            deleteLayout = (LinearLayout) itemView.findViewById(R.id.swipe_menu_ll);
            // Listeners are attached once per holder; the data that varies by row comes from tags
            // set in onBindViewHolder.
            nameText.setOnClickListener(listener);
            rateText.setOnClickListener(listener);
            deleteLayout.setOnClickListener(listener);
        }
    }
}
