/*
 * A course shown under my courses on the home page. type and placedTop are strings compared as
 * "1", and score and the counts are longs.
 */
package com.obnoro.kangxi.business.model.homePage;

/**
 * 我的课程 (首页). type "1" is a joined course; placedTop "1" is pinned.
 */
public class MyPracticeInfo {

    private int id;
    private String title;
    private String coverImage;
    private String type;
    private String placedTop;
    private String practiceDate;
    private int participants;
    private long score;
    private long totalnum;
    private long weeknum;

    public int getId() {
        return id;
    }

    public String getTitle() {
        return title;
    }

    public String getCoverImage() {
        return coverImage;
    }

    public String getType() {
        return type;
    }

    public String getPlacedTop() {
        return placedTop;
    }

    public String getPracticeDate() {
        return practiceDate;
    }

    public int getParticipants() {
        return participants;
    }

    public long getScore() {
        return score;
    }

    public long getTotalnum() {
        return totalnum;
    }

    public long getWeeknum() {
        return weeknum;
    }

    /**
     * placedTop is the only settable field, so pinning or unpinning changes just this value
     * locally.
     */
    public void setPlacedTop(String placedTop) {
        this.placedTop = placedTop;
    }
}
