/*
 * Read-only holder of the about page data. It has only getters, so its four strings are set by
 * reflection, such as Gson parsing keys equal to the field names.
 */
package com.obnoro.kangxi.business.model.setting;

/**
 * 关于: text, its link, contact mail and phone.
 */
public class AppAboutInfo {

    private String content;
    private String contentUrl;
    private String email;
    private String tel;

    public String getContent() {
        return content;
    }

    public String getContentUrl() {
        return contentUrl;
    }

    public String getEmail() {
        return email;
    }

    public String getTel() {
        return tel;
    }
}
