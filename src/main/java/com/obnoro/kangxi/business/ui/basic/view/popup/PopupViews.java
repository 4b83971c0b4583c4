package com.obnoro.kangxi.business.ui.basic.view.popup;

import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.obnoro.kangxi.R;

/**
 * 选择器弹窗顶部的"取消"、"确定"按钮栏
 */
class PopupViews {

    static View createButtonBar(Context context, View.OnClickListener cancelListener,
                                View.OnClickListener confirmListener) {
        int padding = (int) (12 * context.getResources().getDisplayMetrics().density);
        LinearLayout bar = new LinearLayout(context);
        bar.setOrientation(LinearLayout.HORIZONTAL);
        TextView cancel = new TextView(context);
        cancel.setText(R.string.cancel);
        cancel.setPadding(padding, padding, padding, padding);
        cancel.setOnClickListener(cancelListener);
        TextView confirm = new TextView(context);
        confirm.setText(R.string.button_name_ok);
        confirm.setTextColor(context.getResources().getColor(R.color.blue));
        confirm.setPadding(padding, padding, padding, padding);
        confirm.setGravity(Gravity.END);
        confirm.setOnClickListener(confirmListener);
        bar.addView(cancel, new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1));
        bar.addView(confirm, new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1));
        return bar;
    }
}
