package com.obnoro.kangxi.business.tv.ui.base.view.common;

import android.content.Context;
import android.support.v7.widget.GridLayoutManager;
import android.view.View;

/**
 * Grid for the TV lists: moving left or right at the edge of a row keeps the focus on the current
 * item instead of letting it jump to the next or previous row.
 */
public class FocusFixedGridLayoutManager extends GridLayoutManager {

    public FocusFixedGridLayoutManager(Context context, int spanCount) {
        super(context, spanCount);
    }

    @Override
    public View onInterceptFocusSearch(View focused, int direction) {
        // Focus that is not inside a list item is left to the default search.
        View itemView = findContainingItemView(focused);
        if (itemView == null) {
            return super.onInterceptFocusSearch(focused, direction);
        }
        int position = getPosition(itemView);
        int spanCount = getSpanCount();
        if (direction == View.FOCUS_RIGHT) {
            // 行尾或最后一项时保持焦点
            if (position % spanCount == spanCount - 1 || position == getItemCount() - 1) {
                // Returning the focused view keeps the focus where it is.
                return focused;
            }
        } else if (direction == View.FOCUS_LEFT) {
            // With spanCount 3, positions 0, 3 and 6 start a row.
            if (position % spanCount == 0) {
                return focused;
            }
        }
        return super.onInterceptFocusSearch(focused, direction);
    }
}
