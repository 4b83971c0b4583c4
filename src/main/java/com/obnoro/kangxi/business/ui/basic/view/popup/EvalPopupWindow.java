/*
 * A white, content-sized popup showing one text chosen by prescription type; tapping the text or
 * outside it closes it. popupShowing is tracked by hand: showPopup sets it and onDismissed clears
 * it.
 */
package com.obnoro.kangxi.business.ui.basic.view.popup;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;
import android.widget.TextView;

/**
 * 首页"最近一次练习评价"的说明弹窗. 处方类型 1(有氧)说明高强度评价, 其他类型说明心率恢复
 */
public class EvalPopupWindow extends PopupWindow {

    /**
     * Not updated by dismiss() itself, so it stays true until onDismissed is called.
     */
    private boolean popupShowing;

    public EvalPopupWindow(Context context, int prescriptionType) {
        super(context);
        setWidth(ViewGroup.LayoutParams.WRAP_CONTENT);
        setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        setBackgroundDrawable(new ColorDrawable(Color.WHITE));
        setFocusable(true);
        setOutsideTouchable(true);

        int padding = (int) (16 * context.getResources().getDisplayMetrics().density);
        TextView content = new TextView(context);
        content.setPadding(padding, padding, padding, padding);
        // Only type 1 gets the first text; every other value gets the second.
        content.setText(prescriptionType == 1 ? "高强度评价" : "心率恢复");
        content.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
        setContentView(content);
    }

    public boolean isPopupShowing() {
        return popupShowing;
    }

    public void showPopup(View parent, int gravity, int x, int y) {
        // Set before showing, so callers see true at once.
        popupShowing = true;
        showAtLocation(parent, gravity, x, y);
    }

    /**
     * 弹窗关闭后由外面的 OnDismissListener 调用
     */
    public void onDismissed() {
        popupShowing = false;
    }
}
