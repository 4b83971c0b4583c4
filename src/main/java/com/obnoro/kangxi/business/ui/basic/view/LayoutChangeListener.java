/*
 * Runs on the first global layout of a dialog's layout: it hands both buttons to
 * CommonUtils.requestFocusIfNeeded, gives focus to the positive button and then unregisters
 * itself.
 */
package com.obnoro.kangxi.business.ui.basic.view;

import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.Button;

import com.obnoro.kangxi.R;
import com.obnoro.kangxi.business.utils.CommonUtils;

/**
 * 大屏幕上对话框布局完成后把焦点放到按钮上, 只执行一次
 */
public class LayoutChangeListener implements ViewTreeObserver.OnGlobalLayoutListener {

    private final View layout;

    public LayoutChangeListener(CustomDialogNormal.Builder builder, View layout) {
        this.layout = layout;
    }

    @Override
    public void onGlobalLayout() {
        CommonUtils.requestFocusIfNeeded((Button) layout.findViewById(R.id.positiveButton));
        CommonUtils.requestFocusIfNeeded((Button) layout.findViewById(R.id.negativeButton));
        // Asked last, so the positive button ends up focused.
        layout.findViewById(R.id.positiveButton).requestFocus();
        // Removing itself keeps later layout passes from moving focus again.
        layout.getViewTreeObserver().removeGlobalOnLayoutListener(this);
    }
}
