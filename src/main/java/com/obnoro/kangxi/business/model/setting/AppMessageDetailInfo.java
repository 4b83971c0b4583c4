package com.obnoro.kangxi.business.model.setting;

/**
 * 消息详情.
 */
public class AppMessageDetailInfo {

    private String title;
    private String content;

    public String getTitle() {
        return title;
    }

    public String getContent() {
        return content;
    }
}
