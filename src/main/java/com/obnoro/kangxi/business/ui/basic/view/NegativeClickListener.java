/*
 * Forwards a click on CustomDialogNormal's cancel button to the Builder's negativeListener as
 * BUTTON_NEGATIVE.
 */
package com.obnoro.kangxi.business.ui.basic.view;

import android.content.DialogInterface;
import android.view.View;

/**
 * CustomDialogNormal 的取消按钮: 点击时交给 Builder 里设置的监听器
 */
public class NegativeClickListener implements View.OnClickListener {

    private final CustomDialogNormal.Builder builder;

    private final CustomDialogNormal dialog;

    public NegativeClickListener(CustomDialogNormal.Builder builder, CustomDialogNormal dialog) {
        this.builder = builder;
        this.dialog = dialog;
    }

    @Override
    public void onClick(View v) {
        // Read at click time and must be set by then, or this throws NullPointerException; the
        // dialog isn't dismissed here.
        builder.negativeListener.onClick(dialog, DialogInterface.BUTTON_NEGATIVE);
    }
}
