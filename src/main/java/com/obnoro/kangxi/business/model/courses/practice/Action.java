package com.obnoro.kangxi.business.model.courses.practice;

import java.io.Serializable;

/**
 * One action of a practice plan, as the plan detail lists it.
 */
public class Action implements Serializable {

    private static final long serialVersionUID = 1L;

    private int id;
    private int ucourseid;
    private int scheduleid;
    private String title;
    private String coverImage;
    private String intro;
    private int times;// 次数
    private int restTime;// 休息时间
    private int duration;
    private int borgAsk;// 1 询问Borg
    private int actionMain;// 1 主运动

    public int getId() {
        return id;
    }

    public int getUcourseid() {
        return ucourseid;
    }

    public int getScheduleid() {
        return scheduleid;
    }

    public String getTitle() {
        return title;
    }

    public String getCoverImage() {
        return coverImage;
    }

    public String getIntro() {
        return intro;
    }

    public int getTimes() {
        return times;
    }

    public int getRestTime() {
        return restTime;
    }

    public int getDuration() {
        return duration;
    }

    public int getBorgAsk() {
        return borgAsk;
    }

    public int getActionMain() {
        return actionMain;
    }

    public void setId(int id) {
        this.id = id;
    }

    public void setUcourseid(int ucourseid) {
        this.ucourseid = ucourseid;
    }

    public void setScheduleid(int scheduleid) {
        this.scheduleid = scheduleid;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setCoverImage(String coverImage) {
        this.coverImage = coverImage;
    }

    public void setIntro(String intro) {
        this.intro = intro;
    }

    public void setTimes(int times) {
        this.times = times;
    }

    public void setRestTime(int restTime) {
        this.restTime = restTime;
    }

    public void setDuration(int duration) {
        this.duration = duration;
    }

    public void setBorgAsk(int borgAsk) {
        this.borgAsk = borgAsk;
    }

    public void setActionMain(int actionMain) {
        this.actionMain = actionMain;
    }
}
