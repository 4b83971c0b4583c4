/*
 * Turns ItemTouchHelper gestures into ItemTouchAdapter calls: every row may be dragged vertically
 * and swiped horizontally, each drag step becomes onItemMove between two adapter positions, and a
 * finished swipe becomes onItemDismiss for the swiped row.
 */
package com.obnoro.kangxi.business.ui.adapter.touch;

import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.helper.ItemTouchHelper;

/**
 * Hands the drag (up and down) and swipe (left and right) gestures of ItemTouchHelper to an
 * ItemTouchAdapter.
 */
public class ItemTouchCallback extends ItemTouchHelper.Callback {

    private final ItemTouchAdapter adapter;

    public ItemTouchCallback(ItemTouchAdapter adapter) {
        this.adapter = adapter;
    }

    @Override
    public int getMovementFlags(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder) {
        // Drag flags come first and swipe flags second; START and END follow the layout direction
        // rather than fixed left and right.
        return makeMovementFlags(ItemTouchHelper.UP | ItemTouchHelper.DOWN,
                ItemTouchHelper.START | ItemTouchHelper.END);
    }

    @Override
    public boolean onMove(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder, RecyclerView.ViewHolder target) {
        // The adapter's answer tells ItemTouchHelper whether the row really moved.
        return adapter.onItemMove(viewHolder.getAdapterPosition(), target.getAdapterPosition());
    }

    @Override
    public void onSwiped(RecyclerView.ViewHolder viewHolder, int direction) {
        adapter.onItemDismiss(viewHolder.getAdapterPosition());
    }
}
