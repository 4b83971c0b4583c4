package com.obnoro.kangxi.business.utils;

import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SimpleItemAnimator;

/**
 * Common set-up of list views.
 */
public class RecyclerViewHelper {

    /**
     * Rows changed in place (a page reloaded, an item refreshed) are redrawn without the
     * cross-fade, so the list does not flicker.
     */
    public static void configure(RecyclerView recyclerView) {
        RecyclerView.ItemAnimator animator = recyclerView.getItemAnimator();
        // The animator may be null or a custom one; only a SimpleItemAnimator has this switch, and
        // others are left unchanged.
        if (animator instanceof SimpleItemAnimator) {
            ((SimpleItemAnimator) animator).setSupportsChangeAnimations(false);
        }
    }
}
