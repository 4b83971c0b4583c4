/*
 * Carries a single int flag. Its value is not checked here, so sender and receiver must share its
 * meaning.
 */
package com.obnoro.kangxi.business.model.event;

/**
 * 健康讲堂--关闭页面
 */

public class LectureCloseEvent {

    /**
     * 是否关闭页面
     */
    private int closeFlag;

    public int getCloseFlag() {
        return closeFlag;
    }

    public void setCloseFlag(int closeFlag) {
        this.closeFlag = closeFlag;
    }
}
