/*
 * Scales itself to 105% over 150 ms when it gains focus and back to 100% when it loses it.
 */
package com.obnoro.kangxi.business.tv.ui.base.view.common;

import android.content.Context;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.widget.LinearLayout;

/**
 * Focusable block for the TV screens: it grows a little while it holds the focus.
 */
public class TVLinearLayout extends LinearLayout {

    private static final float focusScale = 1.05f;

    public TVLinearLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Set in code so that D-pad focus can land on the block and the select key can click it,
        // without extra layout attributes.
        setFocusable(true);
        setClickable(true);
    }

    @Override
    protected void onFocusChanged(boolean gainFocus, int direction, Rect previouslyFocusedRect) {
        super.onFocusChanged(gainFocus, direction, previouslyFocusedRect);
        float scale = gainFocus ? focusScale : 1.0f;
        animate().scaleX(scale).scaleY(scale).setDuration(150).start();
    }
}
