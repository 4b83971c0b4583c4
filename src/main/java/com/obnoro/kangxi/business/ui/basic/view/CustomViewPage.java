/*
 * A ViewPager whose swiping can be turned on or off. While scanScroll is false, touch handling is
 * refused, but setCurrentItem still changes pages from code.
 */
package com.obnoro.kangxi.business.ui.basic.view;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;

/**
 * 自定义ViewPage
 *
 */
public class CustomViewPage extends ViewPager {
    //是否可以滑动
    private boolean scanScroll = false;


    public CustomViewPage(Context context) {
        super(context);
    }

    public CustomViewPage(Context context, AttributeSet atts) {
        super(context, atts);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        // Returning false means the pager never intercepts, so child views still receive the
        // touches.
        if (!scanScroll) {
            return false;
        } else {
            return super.onInterceptTouchEvent(ev);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        if (!scanScroll) {
            // Not consuming the event stops a swipe from dragging pages while scrolling is
            // disabled.
            return false;
        } else {
            return super.onTouchEvent(ev);
        }
    }

    @Override
    public void scrollTo(int x, int y) {
        super.scrollTo(x, y);
    }

    @Override
    public void setCurrentItem(int item) {
        super.setCurrentItem(item);
    }

    @Override
    public void setCurrentItem(int item, boolean smoothScroll) {
        super.setCurrentItem(item, smoothScroll);
    }

    /**
     * Starts false, so a new pager ignores swipes until this is called with true.
     */
    public void setScanScroll(boolean isCanScroll) {
        this.scanScroll = isCanScroll;
    }
}
