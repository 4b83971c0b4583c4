/*
 * Holds one practice record with its Borg ratings and sends it as a JSON request body. The setters
 * fill the fields, toBody serializes them by field name through Gson, and parseToObj rebuilds an
 * instance from such JSON.
 */
package com.obnoro.kangxi.business.model.courses.practice.req;

import com.google.gson.Gson;
import com.obnoro.kangxi.business.net.BodyProvider;

/**
 * Borg计实体
 */
public class BorgReqBody implements BodyProvider {
    private int id; //动作或课程ID
    private long practiceTime; //练习时长
    private int times; //练习的次数
    private int borgAsk; //客户主观的Borg值
    private int borgValue; //Borg计的值
    private int ucourseid; //当前活动ID
    /**
     * As an Integer this stays null until setNextid is called, and Gson leaves null fields out of
     * its output, so the key is absent from the body rather than sent as null.
     */
    private Integer nextid; //下一节课ID，最后一节为null
    private int isTest; //是否为测试 0：不是，1：是
    private int intensity; //运动强度

    /**
     * The result is typed as Object, so callers must cast it to BorgReqBody; malformed JSON makes
     * Gson throw.
     */
    public static Object parseToObj(String json) {
        return new Gson().fromJson(json, BorgReqBody.class);
    }

    public int getBorgAsk() {
        return borgAsk;
    }

    public int getBorgValue() {
        return borgValue;
    }

    public int getId() {
        return id;
    }

    public int getIntensity() {
        return intensity;
    }

    public int getIsTest() {
        return isTest;
    }

    public Integer getNextid() {
        return nextid;
    }

    public long getPracticeTime() {
        return practiceTime;
    }

    public int getTimes() {
        return times;
    }

    public int getUcourseid() {
        return ucourseid;
    }

    public void setBorgAsk(int borgAsk) {
        this.borgAsk = borgAsk;
    }

    public void setBorgValue(int borgValue) {
        this.borgValue = borgValue;
    }

    public void setId(int id) {
        this.id = id;
    }

    public void setIntensity(int intensity) {
        this.intensity = intensity;
    }

    public void setIsTest(int isTest) {
        this.isTest = isTest;
    }

    /**
     * The int argument is boxed, so once nextid is set it cannot be put back to null through this
     * setter.
     */
    public void setNextid(int nextid) {
        this.nextid = nextid;
    }

    public void setPracticeTime(long practiceTime) {
        this.practiceTime = practiceTime;
    }

    public void setTimes(int times) {
        this.times = times;
    }

    public void setUcourseid(int ucourseid) {
        this.ucourseid = ucourseid;
    }

    @Override
    public String toBody() {
        return new Gson().toJson(this);
    }
}
