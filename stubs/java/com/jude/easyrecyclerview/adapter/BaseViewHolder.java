// Stand-in for jude's BaseViewHolder: a row view inflated from a layout that is handed its item.
package com.jude.easyrecyclerview.adapter;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

public class BaseViewHolder<M> extends RecyclerView.ViewHolder {

    public BaseViewHolder(View itemView) {
        super(itemView);
    }

    public BaseViewHolder(ViewGroup parent, int res) {
        super(LayoutInflater.from(parent.getContext()).inflate(res, parent, false));
    }

    public void setData(M data) {
    }

    protected <T extends View> T $(int id) {
        return (T) itemView.findViewById(id);
    }

    /** Index of this row's item in the adapter's list. */
    protected int getDataPosition() {
        // No header count is subtracted, unlike the library.
        return getAdapterPosition();
    }
}
