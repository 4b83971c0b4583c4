/*
 * Holds an int payment result and a del flag. del stays false and type stays 0 until they are set.
 */
package com.obnoro.kangxi.business.model.event;

/**
 * 支付通知
 */

public class PayEvent {
    /**
     * 支付结果
     */
    private int type;

    /**
     * 是否删除
     */
    private boolean del;

    public boolean getDel() {
        return del;
    }

    public int getType() {
        return type;
    }

    public void setDel(boolean del) {
        this.del = del;
    }

    public void setType(int type) {
        this.type = type;
    }
}
