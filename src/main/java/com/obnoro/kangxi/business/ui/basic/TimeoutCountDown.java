/*
 * A one-second-step CountDownTimer that mirrors its remaining time in a static field shared by all
 * instances, so a newly opened screen can read it and start a new timer for the rest.
 */
package com.obnoro.kangxi.business.ui.basic;

import android.os.CountDownTimer;

/**
 * 发送验证码后的倒计时, 每秒一次. 剩余时间全局保存, 重新打开界面时可以接着倒计时
 */
public class TimeoutCountDown extends CountDownTimer {

    /**
     * 默认倒计时时长: 60秒
     */
    public static final long DEFAULT_TOTAL_MILLIS = 60 * 1000;

    /**
     * 正在进行的倒计时的剩余毫秒数, 0 表示没有倒计时
     */
    private static long currentRemaining;

    public TimeoutCountDown(long millisInFuture) {
        super(millisInFuture, 1000);
    }

    public static long getCurrentRemaining() {
        return currentRemaining;
    }

    @Override
    public void onTick(long millisUntilFinished) {
        currentRemaining = millisUntilFinished;
    }

    @Override
    public void onFinish() {
        currentRemaining = 0;
    }

    /**
     * 停止倒计时并清除剩余时间
     */
    public void cancelCurrent() {
        cancel();
        // cancel() does not call onFinish, so the reset is done by hand here.
        currentRemaining = 0;
    }
}
