/*
 * Reports scrolling to the bottom through a single callback. On every scroll change it checks
 * whether the scroll offset plus the visible height reaches the total scroll range.
 */
package com.obnoro.kangxi.business.ui.basic.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ScrollView;

/**
 *
 *         可监听是否滑动到最底部的ScrollView
 */
public class CustomScrollView extends ScrollView {

    /**
     * Optional; when it is null, scroll changes are ignored.
     */
    private OnScrollBottomListener scrollBottomListener;


    public CustomScrollView(Context context) {
        super(context);
    }

    public CustomScrollView(Context context, AttributeSet attrs,
                            int defStyle) {
        super(context, attrs, defStyle);
    }

    public CustomScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onScrollChanged(int l, int t, int oldl, int oldt) {
        // 当前所在的scrollHeight高度加上当前scrollview的高度大于或等于整体的子view的高度则认为到了最底部
        if (t + this.getHeight() >= computeVerticalScrollRange() && scrollBottomListener != null)
            //滑动到最底部
            scrollBottomListener.onScrollBottom();
    }


    public void setScrollBottomListener(OnScrollBottomListener scrollBottomListener) {
        this.scrollBottomListener = scrollBottomListener;
    }

    public interface OnScrollBottomListener {
        void onScrollBottom();
    }

}
