/*
 * Shows a dialog whose single TextView acts as its button: a tap runs the listener given at
 * construction, if any, then dismisses the dialog. The constructors differ only in theme, cancel
 * handling and whether a listener is set.
 */
package com.obnoro.kangxi.business.ui.basic.dialog;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.obnoro.kangxi.R;

public class NewFriendDelDialog extends Dialog {

    protected NewFriendDelDialog(Context context, boolean cancelable,
                                 DialogInterface.OnCancelListener cancelListener) {
        super(context, cancelable, cancelListener);
    }

    public NewFriendDelDialog(Context context, int themeResId, View.OnClickListener l) {
        super(context, themeResId);
        mOnClickListener = l;
    }

    public NewFriendDelDialog(Context context, int themeResId) {
        super(context, themeResId);
    }

    public NewFriendDelDialog(Context context, View.OnClickListener l) {
        super(context);
        mOnClickListener = l;
    }

    public NewFriendDelDialog(Context context) {
        super(context);
    }

    /**
     * Set only by the constructors that take a listener; it stays null otherwise.
     */
    private View.OnClickListener mOnClickListener;
    private TextView popTv;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.new_friend_del_dialog);

        // Looked up after setContentView, since the view exists only once the layout is inflated.
        popTv = (TextView) findViewById(R.id.pop_tv);

        popTv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // 未设置点击回调时仅关闭对话框
                if (mOnClickListener != null) {
                    mOnClickListener.onClick(v);
                }
                // Dismissal follows the callback in every case, so the listener runs while the
                // dialog is still showing.
                dismiss();
            }
        });
    }
}
