/*
 * One read-only action of a practice plan, with its ids ucourseid and scheduleid, its display text
 * and image, and counts for repetitions, rest and duration. No unit is given for the times.
 */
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
    /**
     * Both flags are ints whose documented yes value is 1.
     */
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
}
