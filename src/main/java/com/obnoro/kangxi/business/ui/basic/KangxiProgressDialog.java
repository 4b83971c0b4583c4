/*
 * Builds its layout in code: a centered vertical column with a spinner above a white text line, on
 * a transparent, title-less window that outside touches do not close; the text line is hidden
 * whenever there is no message.
 */
package com.obnoro.kangxi.business.ui.basic;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

/**
 * 加载中对话框: 转圈和一行提示文字(没有提示文字时只显示转圈)
 */
public class KangxiProgressDialog extends Dialog {

    private TextView msgText;

    public KangxiProgressDialog(Context context, Integer msgResId) {
        super(context);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        setCanceledOnTouchOutside(false);

        // 16 dp in pixels; at density 2.0 this is 32 px around the column and 16 px above the
        // text.
        int padding = (int) (16 * context.getResources().getDisplayMetrics().density);
        LinearLayout layout = new LinearLayout(context);
        layout.setOrientation(LinearLayout.VERTICAL);
        layout.setGravity(Gravity.CENTER);
        layout.setPadding(padding, padding, padding, padding);
        layout.addView(new ProgressBar(context));
        msgText = new TextView(context);
        msgText.setTextColor(Color.WHITE);
        msgText.setPadding(0, padding / 2, 0, 0);
        layout.addView(msgText);
        setContentView(layout);

        // Integer so that null can mean spinner only; int callers are autoboxed.
        if (msgResId != null) {
            setMsg(msgResId);
        } else {
            msgText.setVisibility(TextView.GONE);
        }
    }

    public void setMsg(int msgResId) {
        // 不是字符串资源的编号时只显示转圈
        CharSequence msg = getContext().getResources().getText(msgResId, null);
        msgText.setText(msg);
        msgText.setVisibility(msg != null ? TextView.VISIBLE : TextView.GONE);
    }

    public void setMsg(String msg) {
        msgText.setText(msg);
        // Always shown, even for an empty string.
        msgText.setVisibility(TextView.VISIBLE);
    }
}
