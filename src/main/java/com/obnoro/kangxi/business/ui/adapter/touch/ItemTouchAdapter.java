package com.obnoro.kangxi.business.ui.adapter.touch;

/**
 * A list adapter whose rows can be dragged to another place or swiped away; ItemTouchCallback
 * reports both gestures here.
 */
public interface ItemTouchAdapter {

    /**
     * Return true if the row was moved. ItemTouchCallback hands this back to ItemTouchHelper as
     * the result of onMove.
     */
    boolean onItemMove(int fromPosition, int toPosition);

    void onItemDismiss(int position);
}
