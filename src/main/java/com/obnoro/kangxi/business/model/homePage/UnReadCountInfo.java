/*
 * Read-only unread message count, 0 until filled in.
 */
package com.obnoro.kangxi.business.model.homePage;

/**
 * 未读消息数.
 */
public class UnReadCountInfo {

    private int unreadCount;

    public int getUnreadCount() {
        return unreadCount;
    }
}
