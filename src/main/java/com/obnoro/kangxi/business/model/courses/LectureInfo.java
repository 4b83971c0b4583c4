/*
 * A health-lecture item. The server fields describe the lecture, its media and its counters, while
 * tolu holds the current user's like, collect and share flags. Only the four watch-history fields
 * have setters; everything else is read-only once the object is built.
 */
package com.obnoro.kangxi.business.model.courses;

import java.io.Serializable;

/**
 * 健康讲堂课程. currenttime, duration, viewtime and movementType are filled in locally when
 * the lecture is kept in the watch history.
 */
public class LectureInfo implements Serializable {

    private static final long serialVersionUID = 1L;

    private int id;
    private String title;
    private String author;
    private String authorIntro;
    private String content;
    private String cover;
    private String mediapath;
    /**
     * 3 marks audio; no other value is named here.
     */
    private int mediatype;// 3 音频
    private String createtime;
    /**
     * totaltime is in minutes, while duration below is the locally kept total length.
     */
    private int totaltime;// 分钟
    private int directoryid;
    private int viewcount;
    private int likescount;
    private int sharecount;
    private LectureUser tolu;
    private int currenttime;// 播放位置
    private int duration;// 总时长
    /**
     * viewtime is kept as a plain string; no format is fixed here.
     */
    private String viewtime;// 观看日期
    /**
     * movementType has no fixed values in this class; it is stored and returned as given.
     */
    private String movementType;

    public int getId() {
        return id;
    }

    public String getTitle() {
        return title;
    }

    public String getAuthor() {
        return author;
    }

    public String getAuthorIntro() {
        return authorIntro;
    }

    public String getContent() {
        return content;
    }

    public String getCover() {
        return cover;
    }

    public String getMediapath() {
        return mediapath;
    }

    public int getMediatype() {
        return mediatype;
    }

    public String getCreatetime() {
        return createtime;
    }

    public int getTotaltime() {
        return totaltime;
    }

    public int getDirectoryid() {
        return directoryid;
    }

    public int getViewcount() {
        return viewcount;
    }

    public int getLikescount() {
        return likescount;
    }

    public int getSharecount() {
        return sharecount;
    }

    public LectureUser getTolu() {
        return tolu;
    }

    public int getCurrenttime() {
        return currenttime;
    }

    public int getDuration() {
        return duration;
    }

    public String getViewtime() {
        return viewtime;
    }

    public String getMovementType() {
        return movementType;
    }

    public void setCurrenttime(int currenttime) {
        this.currenttime = currenttime;
    }

    public void setDuration(int duration) {
        this.duration = duration;
    }

    public void setViewtime(String viewtime) {
        this.viewtime = viewtime;
    }

    public void setMovementType(String movementType) {
        this.movementType = movementType;
    }
}
