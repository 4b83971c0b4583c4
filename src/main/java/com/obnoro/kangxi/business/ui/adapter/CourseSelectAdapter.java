/*
 * Shows a fixed array of strings as a single-choice list. Which row is ticked comes from an index
 * held in StorageManager storage, not from the adapter. Each bind reads that index and shows the
 * selected icon only on the matching row. A click hands the row's position and text to
 * CourseSelectionStore, asks every row to rebind, and then tells the optional
 * OnItemSelectedListener.
 */
package com.obnoro.kangxi.business.ui.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.obnoro.kangxi.R;
import com.obnoro.kangxi.business.choice.CourseSelectionStore;
import com.obnoro.kangxi.framework.component.storage.StorageManager;

public class CourseSelectAdapter extends RecyclerView.Adapter {

    private Context context;

    /**
     * 列表点击事件处理
     */
    private ItemClickListener itemClickListener;

    /**
     * 选中项的事件监听
     */
    public interface OnItemSelectedListener{
        /**
         * Receives the clicked row's index and its string, after the choice has been saved and the
         * rows refreshed.
         */
        public void onItemSelected(int position,String value);
    }

    private OnItemSelectedListener selectListener;

    /**
     * Null is allowed and gives an empty list; the array is kept by reference, not copied.
     */
    private String items[];

    //构造方法
    public CourseSelectAdapter(Context context, String[] items, OnItemSelectedListener onItemSelectedListener) {
        this.context = context;
        this.items = items;
        // One listener serves every row and tells rows apart by the position stored in each row's
        // tag.
        itemClickListener = new ItemClickListener();
        this.selectListener = onItemSelectedListener;
    }


    @Override
    public int getItemCount() {
        if (items == null) {
            return 0;
        } else {
            return items.length;
        }
    }


    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {

        SelectViewHolder viewHolder = (SelectViewHolder) holder;
        // The tag is rewritten on every bind, so a reused row reports its current position when
        // clicked.
        viewHolder.layout.setTag(position);
        viewHolder.layout.setOnClickListener(itemClickListener);
        viewHolder.itemText.setText(items[position]);
        // The index is read again for each row rather than cached, so a rebind always reflects
        // what storage holds at that moment.
        int selectedPosition = StorageManager.getInstance().getStorage(context.getApplicationContext()).getInt("course_healthcare_select_index");
        // A stored value below zero, such as -1, is clamped to 0, so the first row shows as
        // selected.
        selectedPosition = selectedPosition<0?0:selectedPosition;
        // Both branches are needed because holders are reused; INVISIBLE keeps the icon's space in
        // the layout.
        if (selectedPosition == position){
            viewHolder.selectedIcon.setVisibility(View.VISIBLE);
        }else {
            viewHolder.selectedIcon.setVisibility(View.INVISIBLE);
        }

    }



    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.adapter_course_select_item, parent, false);
        return new SelectViewHolder(view);
    }

    public class SelectViewHolder extends RecyclerView.ViewHolder {

        public LinearLayout layout;
        public TextView itemText;
        public ImageView selectedIcon;

        public SelectViewHolder(View itemView) {
            super(itemView);
            layout = (LinearLayout) itemView.findViewById(R.id.layout_div);
            itemText = (TextView) itemView.findViewById(R.id.tv_select_item_text);
            selectedIcon = (ImageView) itemView.findViewById(R.id.iv_selected);
        }
    }

    class ItemClickListener implements View.OnClickListener {

        @Override
        public void onClick(View v) {
            // Reads back the Integer that onBindViewHolder stored in the tag.
            int position = (Integer) v.getTag();
            if (items != null) {
                // Saving comes before notifyDataSetChanged, and the listener runs last, after
                // every row has been asked to rebind.
                CourseSelectionStore.saveHealthcareSelection(context.getApplicationContext(),position,items[position]);
                notifyDataSetChanged();
                if (selectListener != null){
                    selectListener.onItemSelected(position,items[position]);
                }
            }
        }
    }

}
