/*
 * An exercise or care course list item. Everything is read-only except signup, the only field with
 * a setter.
 */
package com.obnoro.kangxi.business.model.courses;

/**
 * 运动/保健课程列表项. rangeInfos and apparatusInfos are the captions joined for display.
 */
public class PracticeInfo {

    private int id;
    private String title;
    private String coverImage;
    private String rangeInfos;// 部位
    private String apparatusInfos;// 器械
    private int participants;// 参加人数
    private int signup;// 1 已报名

    public int getId() {
        return id;
    }

    public String getTitle() {
        return title;
    }

    public String getCoverImage() {
        return coverImage;
    }

    public String getRangeInfos() {
        return rangeInfos;
    }

    public String getApparatusInfos() {
        return apparatusInfos;
    }

    public int getParticipants() {
        return participants;
    }

    public int getSignup() {
        return signup;
    }

    /**
     * Because this is the only setter, the sign-up state is the one value that can change after
     * the item is built.
     */
    public void setSignup(int signup) {
        this.signup = signup;
    }
}
