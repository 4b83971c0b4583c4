/*
 * Read-only message detail with id, title and content. It has no setters, so its values come by
 * reflection.
 */
package com.obnoro.kangxi.business.model.setting;

/**
 * 消息详情.
 */
public class AppMessageDetailInfo {

    private int id;
    private String title;
    private String content;

    public int getId() {
        return id;
    }

    public String getTitle() {
        return title;
    }

    public String getContent() {
        return content;
    }
}
