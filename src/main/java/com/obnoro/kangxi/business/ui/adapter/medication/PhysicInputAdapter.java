/*
 * Shows a selectable list of medicines. setItems copies the given MedicinalDirectoryInfo entries
 * into the adapter's own list, and each row shows the name coloured by the entry's isSelected
 * flag. Taps on a row's root layout go to one shared listener, which finds the entry through the
 * position in the tag.
 */
package com.obnoro.kangxi.business.ui.adapter.medication;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.obnoro.kangxi.R;
import com.obnoro.kangxi.business.model.record.medicinal.MedicinalDirectoryInfo;

import java.util.ArrayList;
import java.util.List;

/**
 * 药品选择列表: 一个药品一行, 选中的药品名称以主色显示; 行的tag为其位置
 */
public class PhysicInputAdapter extends RecyclerView.Adapter<PhysicInputAdapter.PhysicViewHolder> {

    private Context context;
    private View.OnClickListener listener;
    private List<MedicinalDirectoryInfo> items = new ArrayList<>();

    public PhysicInputAdapter(Context context, View.OnClickListener listener) {
        this.context = context;
        this.listener = listener;
    }

    public void setItems(List<MedicinalDirectoryInfo> list) {
        // Null clears the list and still notifies.
        items.clear();
        if (list != null) {
            items.addAll(list);
        }
        notifyDataSetChanged();
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    @Override
    public PhysicViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(context).inflate(R.layout.item_physic_input, parent, false);
        return new PhysicViewHolder(view);
    }

    @Override
    public void onBindViewHolder(PhysicViewHolder holder, int position) {
        MedicinalDirectoryInfo info = items.get(position);
        holder.nameText.setText(info.getName());
        // Both colours are set explicitly so a recycled row never keeps the highlight of a
        // selected entry. A change to isSelected shows only after a notify.
        holder.nameText.setTextColor(context.getResources().getColor(info.isSelected ? R.color.maincolor : R.color.v3_font_color));
        holder.rootLayout.setTag(position);
    }

    class PhysicViewHolder extends RecyclerView.ViewHolder {
        RelativeLayout rootLayout;
        TextView nameText;

        PhysicViewHolder(View itemView) {
            super(itemView);
            rootLayout = (RelativeLayout) itemView.findViewById(R.id.physic_input_root_rl);
            nameText = (TextView) itemView.findViewById(R.id.physic_name_tv);
            // Attached once per holder; the row's position is read from the tag set on each bind.
            rootLayout.setOnClickListener(listener);
        }
    }
}
