/*
 * A read-only lecture entry for the home page, with its id, title, cover, creation time, length
 * and view count.
 */
package com.obnoro.kangxi.business.model.homePage;

/**
 * 首页讲堂.
 */
public class HomeForumInfo {

    private int id;
    private String title;
    private String cover;
    private String createtime;
    /**
     * totaltime is in seconds here, while LectureInfo keeps its totaltime in minutes.
     */
    private int totaltime;// 秒
    private int viewcount;

    public int getId() {
        return id;
    }

    public String getTitle() {
        return title;
    }

    public String getCover() {
        return cover;
    }

    public String getCreatetime() {
        return createtime;
    }

    public int getTotaltime() {
        return totaltime;
    }

    public int getViewcount() {
        return viewcount;
    }
}
