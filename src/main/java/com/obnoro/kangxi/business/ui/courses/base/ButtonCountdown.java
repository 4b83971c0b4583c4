/*
 * Stops a running countdown by removing its pending handler message and putting the plain confirm
 * label back on the button; when no countdown is running it does nothing.
 */
package com.obnoro.kangxi.business.ui.courses.base;

import android.os.Handler;
import android.widget.Button;

import com.obnoro.kangxi.R;

public class ButtonCountdown {

    private boolean isCounting;
    private Button countdownButton;
    private Handler handler;

    public void cancelCountdown(){
        if (isCounting) {
            if (handler.hasMessages(50001053)) {
                handler.removeMessages(50001053);
            }
            isCounting = false;
            countdownButton.setText(R.string.sure);
        }
    }

}
