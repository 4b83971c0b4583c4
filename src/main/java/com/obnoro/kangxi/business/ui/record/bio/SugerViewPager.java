/*
 * Intercepts a drag for paging only when its distance from the touch-down point is larger sideways
 * than vertically, so vertical drags are left to the child views.
 */
package com.obnoro.kangxi.business.ui.record.bio;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;

public class SugerViewPager extends ViewPager {

    /**
     * Touch-down point of the current gesture, plus running sums of the move distances that are
     * cleared on each down.
     */
    private float downX, downY, totalDx, totalDy;

    public SugerViewPager(Context context) {
        super(context);
    }

    public SugerViewPager(Context context, AttributeSet attrs) {

        super(context, attrs);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        int action = event.getAction();
        switch (action) {
            case MotionEvent.ACTION_DOWN:
                totalDy = 0;
                totalDx = 0;
                downX = event.getX();
                downY = event.getY();
                // The down event still goes to the base pager below, which needs it to follow a
                // later swipe.
                break;

            case MotionEvent.ACTION_MOVE:
                float currentDx = event.getX();
                float currentDy = event.getY();
                totalDx += Math.abs(currentDx - downX);
                totalDy += Math.abs(currentDy - downY);
                // Only mostly horizontal drags may be taken by the pager
                if (Math.abs(downX - currentDx) > Math.abs(downY - currentDy)) {
                    return super.onInterceptTouchEvent(event);
                }
                // From a down at (100,100), a move to (105,140) is mostly vertical and stays with
                // the child; a move to (130,110) goes to the base pager. Equal distances also stay
                // with the child.
                return false;
        }
        // Up, cancel and other actions are decided by the base pager.
        return super.onInterceptTouchEvent(event);
    }
}
