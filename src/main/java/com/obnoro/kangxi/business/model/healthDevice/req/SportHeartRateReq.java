/*
 * Builds the request body for submitting an exercise heart-rate test: the session totals, the test
 * content and user identifiers, and a list of timed heart-rate readings. Callers fill it through
 * the setters and then call toBody, which has Gson serialize every field, including the nested
 * list, into one JSON object. The nested bean class holds one reading, a heart rate paired with
 * its record date string.
 */
package com.obnoro.kangxi.business.model.healthDevice.req;

import com.google.gson.Gson;
import com.obnoro.kangxi.business.net.BodyProvider;

import java.util.List;

/**
 * @类描述：运动心率参数提交类
 */

public class SportHeartRateReq implements BodyProvider {

    private int borgAnswer;
    private int distance;
    private int heartRate;
    /**
     * The string fields and the list start as null. Gson leaves null fields out of the JSON by
     * default, so any of them that is not set is simply absent from the body.
     */
    private String intro;
    private int movementTime;
    private int strideLength;
    private String testDate;
    private int testcontentid;
    private String testcontentstr;
    private int userid;
    /**
     * Each element becomes one JSON object with actualHeartRate and recordDate keys, in list
     * order. The setter keeps the caller's list by reference, so changes made to it after setting
     * still appear in the body.
     */
    private List<UserPrescriptionAerobicTestHeartRateInfosBean> userPrescriptionAerobicTestHeartRateInfos;

    public int getBorgAnswer() {
        return borgAnswer;
    }

    public int getDistance() {
        return distance;
    }

    public int getHeartRate() {
        return heartRate;
    }

    public String getIntro() {
        return intro;
    }

    public int getMovementTime() {
        return movementTime;
    }

    public int getStrideLength() {
        return strideLength;
    }

    public String getTestDate() {
        return testDate;
    }

    public int getTestcontentid() {
        return testcontentid;
    }

    public String getTestcontentstr() {
        return testcontentstr;
    }

    public List<UserPrescriptionAerobicTestHeartRateInfosBean> getUserPrescriptionAerobicTestHeartRateInfos() {
        return userPrescriptionAerobicTestHeartRateInfos;
    }

    public int getUserid() {
        return userid;
    }

    public void setBorgAnswer(int borgAnswer) {
        this.borgAnswer = borgAnswer;
    }

    public void setDistance(int distance) {
        this.distance = distance;
    }

    public void setHeartRate(int heartRate) {
        this.heartRate = heartRate;
    }

    public void setIntro(String intro) {
        this.intro = intro;
    }

    public void setMovementTime(int movementTime) {
        this.movementTime = movementTime;
    }

    public void setStrideLength(int strideLength) {
        this.strideLength = strideLength;
    }

    public void setTestDate(String testDate) {
        this.testDate = testDate;
    }

    public void setTestcontentid(int testcontentid) {
        this.testcontentid = testcontentid;
    }

    public void setTestcontentstr(String testcontentstr) {
        this.testcontentstr = testcontentstr;
    }

    public void setUserPrescriptionAerobicTestHeartRateInfos(List<UserPrescriptionAerobicTestHeartRateInfosBean> userPrescriptionAerobicTestHeartRateInfos) {
        this.userPrescriptionAerobicTestHeartRateInfos = userPrescriptionAerobicTestHeartRateInfos;
    }

    public void setUserid(int userid) {
        this.userid = userid;
    }

    /**
     * A new Gson is made on each call, and the JSON keys follow the field names, so renaming a
     * field changes the body the server receives.
     */
    @Override
    public String toBody() {
        return new Gson().toJson(this);
    }

    public static class UserPrescriptionAerobicTestHeartRateInfosBean {

        private int actualHeartRate;
        private String recordDate;

        public int getActualHeartRate() {
            return actualHeartRate;
        }

        public String getRecordDate() {
            return recordDate;
        }

        public void setActualHeartRate(int actualHeartRate) {
            this.actualHeartRate = actualHeartRate;
        }

        public void setRecordDate(String recordDate) {
            this.recordDate = recordDate;
        }
    }
}
