/*
 * Shows toasts with a custom layout. Each call inflates toast_view, puts the text into its message
 * view, and shows a new Toast with the given duration and optional placement.
 */
package com.obnoro.kangxi.business.ui.basic.view;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.obnoro.kangxi.R;

public class MyToast {

    private Context context;

    public MyToast(Context context) {
        super();
        this.context = context;
    }


    /**
     * Same path as showMessage, but the text comes from a string resource id.
     */
    public void showResource(int resId, int duration, ToastPosition position) {
        Toast toast = new Toast(context);
        LayoutInflater inflate = (LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View v = inflate.inflate(R.layout.toast_view, null);
        TextView tv = (TextView) v.findViewById(R.id.message);
        tv.setText(resId);
        toast.setView(v);
        toast.setDuration(duration);
        // A null position keeps the Toast's default placement.
        if (position != null) {
            toast.setGravity(position.gravity,
                    position.xOffset, position.yOffset);
            toast.setMargin(position.horizontalMargin,
                    position.verticalMargin);
        }
        toast.show();
    }

    /**
     * 展示toast，需要自带启动Toast.LENGTH_SHORT/Toast.LENGTH_LONG
     *
     * @param message 提示消息
     */
    public void showMessage(String message, int duration, ToastPosition position) {
        Toast toast = new Toast(context);
        LayoutInflater inflate = (LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View v = inflate.inflate(R.layout.toast_view, null);
        TextView tv = (TextView) v.findViewById(R.id.message);
        tv.setText(message);
        toast.setView(v);
        toast.setDuration(duration);
        if (position != null) {
            toast.setGravity(position.gravity,
                    position.xOffset, position.yOffset);
            toast.setMargin(position.horizontalMargin,
                    position.verticalMargin);
        }
        toast.show();
    }


    /**
     * This is an inner (non-static) class, so it is created from a MyToast instance as myToast.new
     * ToastPosition(). gravity and the pixel offsets go to setGravity. The margins go to
     * setMargin, which reads them as fractions of the container size.
     */
    public class ToastPosition {
        public int gravity;
        public float horizontalMargin;
        public float verticalMargin;
        public int xOffset;
        public int yOffset;
    }

}
