// Stand-in for jude's RecyclerArrayAdapter: holds a list of items, shows each in its holder, reports taps and a load-more row.
package com.jude.easyrecyclerview.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayList;
import java.util.List;

public abstract class RecyclerArrayAdapter<T> extends RecyclerView.Adapter<BaseViewHolder> {

    public interface OnItemClickListener {
        void onItemClick(int position);
    }

    public interface OnMoreListener {
        /** The load-more row came into view. */
        void onMoreShow();

        void onMoreClick();
    }

    private static final int TYPE_MORE = -1;

    protected List<T> mObjects;
    private OnItemClickListener itemClickListener;
    private View moreView;
    private OnMoreListener moreListener;

    public RecyclerArrayAdapter(Context context) {
        this(context, new ArrayList<T>());
    }

    public RecyclerArrayAdapter(Context context, List<T> objects) {
        this.mObjects = objects;
    }

    public abstract BaseViewHolder OnCreateViewHolder(ViewGroup parent, int viewType);

    /** Items change only through the list handed in, and the callers notify themselves. */
    public void setNotifyOnChange(boolean notifyOnChange) {
    }

    public void setOnItemClickListener(OnItemClickListener listener) {
        this.itemClickListener = listener;
    }

    /** Shows the view as the last row; the listener hears when it comes into view or is tapped. */
    public void setMore(View view, OnMoreListener listener) {
        this.moreView = view;
        this.moreListener = listener;
        notifyDataSetChanged();
    }

    /** Adds a further page to the items; the caller notifies. */
    public void addAll(java.util.Collection<? extends T> collection) {
        // The library's addAll also notifies the adapter of the inserted range, unless
        // setNotifyOnChange(false) was called, and it accepts a null collection. Here nothing is
        // notified, setNotifyOnChange is ignored, and a null collection throws.
        mObjects.addAll(collection);
    }

    public int getCount() {
        return mObjects.size();
    }

    public T getItem(int position) {
        return mObjects.get(position);
    }

    @Override
    public int getItemCount() {
        return getCount() + (moreView == null ? 0 : 1);
    }

    @Override
    public int getItemViewType(int position) {
        return position == getCount() ? TYPE_MORE : 0;
    }

    @Override
    public BaseViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        if (viewType == TYPE_MORE) {
            if (moreView.getParent() != null) {
                ((ViewGroup) moreView.getParent()).removeView(moreView);
            }
            moreView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    moreListener.onMoreClick();
                }
            });
            return new BaseViewHolder(moreView);
        }
        final BaseViewHolder holder = OnCreateViewHolder(parent, viewType);
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (itemClickListener != null && holder.getAdapterPosition() >= 0) {
                    itemClickListener.onItemClick(holder.getAdapterPosition());
                }
            }
        });
        return holder;
    }

    @Override
    public void onBindViewHolder(BaseViewHolder holder, int position) {
        if (getItemViewType(position) == TYPE_MORE) {
            moreListener.onMoreShow();
            return;
        }
        holder.setData(getItem(position));
    }
}
