/*
 * Holds one practice action's order, id, title, type, isTest value, course and schedule ids, sound
 * start and end modes and two lists of intensity videos, as a plain bean with getters and setters
 * and no logic of its own.
 */
package com.obnoro.kangxi.business.model.courses.practice;

import java.util.List;

public class PracticeActionData {
    private int actionorder;
    private int id;
    /**
     * Both video lists start null and stay null until set, so callers must check for null before
     * iterating them.
     */
    private List<IntensityVideo> intensityVideo;
    private List<IntensityVideoTest> intensityVideoTest;
    /**
     * Held as an int rather than a boolean; the setter takes any value without a range check.
     */
    private int isTest;
    private String title;
    private int type;
    private int ucourseid;
    private int scheduleid;
    /**
     * The two sound mode fields are plain ints, and their setters store any value unchecked.
     */
    private int soundStartMode;
    private int soundEndMode;

    public int getActionorder() {
        return actionorder;
    }

    public int getId() {
        return id;
    }

    public List<IntensityVideo> getIntensityVideo() {
        return intensityVideo;
    }

    public List<IntensityVideoTest> getIntensityVideoTest() {
        return intensityVideoTest;
    }

    public int getIsTest() {
        return isTest;
    }

    public int getScheduleid() {
        return scheduleid;
    }

    public int getSoundEndMode() {
        return soundEndMode;
    }

    public int getSoundStartMode() {
        return soundStartMode;
    }

    public String getTitle() {
        return title;
    }

    public int getType() {
        return type;
    }

    public int getUcourseid() {
        return ucourseid;
    }

    public void setActionorder(int actionorder) {
        this.actionorder = actionorder;
    }

    public void setId(int id) {
        this.id = id;
    }

    public void setIntensityVideo(List<IntensityVideo> intensityVideo) {
        this.intensityVideo = intensityVideo;
    }

    public void setIntensityVideoTest(List<IntensityVideoTest> intensityVideoTest) {
        this.intensityVideoTest = intensityVideoTest;
    }

    public void setIsTest(int isTest) {
        this.isTest = isTest;
    }

    public void setScheduleid(int scheduleid) {
        this.scheduleid = scheduleid;
    }

    public void setSoundEndMode(int soundEndMode) {
        this.soundEndMode = soundEndMode;
    }

    public void setSoundStartMode(int soundStartMode) {
        this.soundStartMode = soundStartMode;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setType(int type) {
        this.type = type;
    }

    public void setUcourseid(int ucourseid) {
        this.ucourseid = ucourseid;
    }
}
