/*
 * Base for bottom pickers: builds a full-width white popup whose root column starts with a cancel
 * and confirm bar; subclasses add their picker below it and implement onConfirm. Cancel only
 * closes the popup, while confirm calls onConfirm and then closes it.
 */
package com.obnoro.kangxi.business.ui.basic.view.popup;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.obnoro.kangxi.R;

/**
 * 从底部弹出的选择器弹窗: 顶部"取消"、"确定"按钮栏, 选择器加在 root 中按钮栏的下面
 */
abstract class PickerPopupWindow extends PopupWindow {

    /**
     * Protected so subclass constructors can add views after super() returns; they land below the
     * bar.
     */
    protected final LinearLayout root;

    /**
     * Package-private, as is the class, so only classes in this package can extend it.
     */
    PickerPopupWindow(Context context) {
        super(context);
        setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
        setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        setBackgroundDrawable(new ColorDrawable(Color.WHITE));
        setFocusable(true);
        setOutsideTouchable(true);

        // 12 dp in pixels, for example 36 px at density 3.0.
        int padding = (int) (12 * context.getResources().getDisplayMetrics().density);
        LinearLayout bar = new LinearLayout(context);
        bar.setOrientation(LinearLayout.HORIZONTAL);
        TextView cancel = new TextView(context);
        cancel.setText(R.string.cancel);
        cancel.setPadding(padding, padding, padding, padding);
        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
        TextView confirm = new TextView(context);
        confirm.setText(R.string.button_name_ok);
        confirm.setTextColor(context.getResources().getColor(R.color.blue));
        confirm.setPadding(padding, padding, padding, padding);
        confirm.setGravity(Gravity.END);
        confirm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // onConfirm runs while the popup is still showing; if it throws, dismiss is
                // skipped.
                onConfirm();
                dismiss();
            }
        });
        // Width 0 with weight 1 each splits the bar into equal halves; confirm's END gravity puts
        // its text at the end edge.
        bar.addView(cancel, new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1));
        bar.addView(confirm, new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1));

        root = new LinearLayout(context);
        root.setOrientation(LinearLayout.VERTICAL);
        root.addView(bar);
        setContentView(root);
    }

    /**
     * 点击"确定", 随后弹窗关闭
     */
    protected abstract void onConfirm();
}
