/*
 * Read-only unread count that stays 0 until filled in.
 */
package com.obnoro.kangxi.business.model.friend;

/**
 * 未读数.
 */
public class UnreadInfo {

    private int unread;

    public int getUnread() {
        return unread;
    }
}
