/*
 * Pairs an int message type with an AppMessageInfo. Both are set and read through plain accessors,
 * so the meaning of each type value lives with the code that posts and handles the event.
 */
package com.obnoro.kangxi.business.model.event;

import com.obnoro.kangxi.business.model.setting.AppMessageInfo;

/**
 * 消息events
 *
 */
public class MessageEvent {

    /**
     * 消息类型
     */
    private int  type;

    /**
     * 消息
     */
    private AppMessageInfo messageInfo;

    public AppMessageInfo getMessageInfo() {
        return messageInfo;
    }

    public int getType() {
        return type;
    }

    public void setMessageInfo(AppMessageInfo messageInfo) {
        this.messageInfo = messageInfo;
    }

    public void setType(int type) {
        this.type = type;
    }
}
