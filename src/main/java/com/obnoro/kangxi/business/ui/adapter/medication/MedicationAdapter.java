/*
 * Lists the user's medication schemes from a list that setSchemes stores by reference, so changes
 * made to that same list appear after a notify. Each row shows the scheme name and one of two
 * layouts chosen by the scheme's state. The active layout, the inactive layout and the swipe
 * delete menu share one click listener, which tells rows apart by the position in each view's tag.
 */
package com.obnoro.kangxi.business.ui.adapter.medication;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.obnoro.kangxi.R;
import com.obnoro.kangxi.business.model.record.medicinal.MyMedicinalSchemeList;

import java.util.ArrayList;
import java.util.List;

/**
 * 我的用药方案列表: 已启用(state 1)的方案和未启用的方案各用一种样式, 侧滑菜单删除方案.
 * 行和删除菜单的tag都是行的位置.
 */
public class MedicationAdapter extends RecyclerView.Adapter<MedicationAdapter.SchemeViewHolder> {

    private Context context;
    private View.OnClickListener listener;
    private List<MyMedicinalSchemeList> schemes = new ArrayList<>();

    public MedicationAdapter(Context context, View.OnClickListener listener) {
        this.context = context;
        this.listener = listener;
    }

    /**
     * 保存列表本身, 调用方对同一列表的增删在notify后显示
     */
    public void setSchemes(List<MyMedicinalSchemeList> schemes) {
        // Null becomes a fresh empty list, so getItemCount and binding never see null.
        this.schemes = schemes == null ? new ArrayList<MyMedicinalSchemeList>() : schemes;
        notifyDataSetChanged();
    }

    @Override
    public int getItemCount() {
        return schemes.size();
    }

    @Override
    public SchemeViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(context).inflate(R.layout.item_medication_scheme, parent, false);
        return new SchemeViewHolder(view);
    }

    @Override
    public void onBindViewHolder(SchemeViewHolder holder, int position) {
        MyMedicinalSchemeList scheme = schemes.get(position);
        // Only state 1 counts as active; every other value, including 0, shows the inactive
        // layout.
        boolean active = scheme.getState() == 1;
        holder.nameText.setText(scheme.getSchemeName());
        holder.activeLayout.setVisibility(active ? View.VISIBLE : View.GONE);
        holder.inactiveLayout.setVisibility(active ? View.GONE : View.VISIBLE);
        // Tags are rewritten on every bind because recycled holders move between positions. Each
        // tag holds the position as of the last bind.
        holder.activeLayout.setTag(position);
        holder.inactiveLayout.setTag(position);
        holder.deleteLayout.setTag(position);
    }

    class SchemeViewHolder extends RecyclerView.ViewHolder {
        TextView nameText;
        LinearLayout activeLayout;
        LinearLayout inactiveLayout;
        LinearLayout deleteLayout;

        SchemeViewHolder(View itemView) {
            super(itemView);
            nameText = (TextView) itemView.findViewById(R.id.medicinal_scheme_name_tv);
            activeLayout = (LinearLayout) itemView.findViewById(R.id.active_medicinal_scheme_ll);
            inactiveLayout = (LinearLayout) itemView.findViewById(R.id.inactive_medicinal_scheme_ll);
            deleteLayout = (LinearLayout) itemView.findViewById(R.id.swipe_menu_ll);
            // The listener is attached once per holder because it is the same for every row;
            // per-row data comes from the tags. The class is non-static so it can read the
            // adapter's listener.
            activeLayout.setOnClickListener(listener);
            inactiveLayout.setOnClickListener(listener);
            deleteLayout.setOnClickListener(listener);
        }
    }
}
