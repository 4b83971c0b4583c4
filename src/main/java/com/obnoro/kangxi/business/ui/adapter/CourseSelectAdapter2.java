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

/**
 * Single-choice list whose checked row is the index kept in preferences under
 * "course_practice_select_index", not a field of this adapter.
 */
public class CourseSelectAdapter2 extends RecyclerView.Adapter {

    private Context context;
    private SelectClickListener clickListener;
    private String[] items;
    private OnItemSelectListener listener;

    // Provide a suitable constructor (depends on the kind of dataset)
    public CourseSelectAdapter2(Context context, String[] items, OnItemSelectListener listener) {
        this.context = context;
        this.items = items;
        // One listener instance is shared by every row; the row is told apart by the position
        // stored in the view tag.
        clickListener = new SelectClickListener();
        this.listener = listener;
    }

    // Create new views (invoked by the layout manager)
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        // create a new view
        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.adapter_course_select_item, parent, false);
        return new SelectViewHolder(v);
    }

    /**
     * Replace the contents of a view (invoked by the layout manager)
     */
    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        SelectViewHolder viewHolder = (SelectViewHolder) holder;
        // - get element from your dataset at this position
        // - replace the contents of the view with that element
        viewHolder.layout.setTag(position);
        // The tag set just above is what onClick reads back, so it must be set on the same view
        // that gets the listener.
        viewHolder.layout.setOnClickListener(clickListener);
        viewHolder.text.setText(items[position]);
        // 显示已选项
        int selected = StorageManager.getInstance()
                .getStorage(context.getApplicationContext())
                .getInt("course_practice_select_index");
        // A negative stored index is treated as row 0, so the first row shows as checked when
        // nothing valid is stored.
        selected = (selected < 0) ? 0 : selected;
        // The icon is set in both branches because holders are recycled and would otherwise keep a
        // stale check mark.
        if (selected == position) {
            viewHolder.checkIcon.setVisibility(View.VISIBLE);
        } else {
            viewHolder.checkIcon.setVisibility(View.INVISIBLE);
        }
    }

    @Override
    public int getItemCount() {
        // A null array gives an empty list instead of failing.
        return (this.items == null) ? 0 : this.items.length;
    }

    class SelectClickListener implements View.OnClickListener {

        @Override
        public void onClick(View v) {
            int position = (int) v.getTag();
            if (items != null) {
                // Saving happens before notifyDataSetChanged so the rebind reads the new index
                // from preferences.
                CourseSelectionStore.savePracticeSelection(context.getApplicationContext(), position, items[position]);
                // A full refresh is needed because both the old and the new checked rows change.
                notifyDataSetChanged();
                if (listener != null) {
                    listener.onItemSelected(position, items[position]);
                }
            }

        }
    }

    /**
     * Provide a reference to the views for each data item Complex data items may
     * need more than one view per item, and you provide access to all the views
     * for a data item in a view holder
     */
    public class SelectViewHolder extends RecyclerView.ViewHolder {

        public LinearLayout layout;

        public TextView text;

        public ImageView checkIcon;

        public SelectViewHolder(View itemView) {
            super(itemView);
            layout = (LinearLayout) itemView.findViewById(R.id.layout_div);
            text = (TextView) itemView.findViewById(R.id.tv_select_item_text);
            checkIcon = (ImageView) itemView.findViewById(R.id.iv_selected);
        }


    }


    public interface OnItemSelectListener {

        void onItemSelected(int position, String text);
    }


}
