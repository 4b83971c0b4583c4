/*
 * Request body for adding an examination report: a practice date plus lists of report images and
 * check items, turned into JSON by toBody. The JSON keys follow the Java field names, so renaming
 * a field changes what is sent.
 */
package com.obnoro.kangxi.business.model.healthBank.report;

import com.google.gson.GsonBuilder;
import com.obnoro.kangxi.business.net.BodyProvider;

import java.util.List;

/**
 * 添加报告参验请求
 */
public class AddMyPhysicalExaminationReportReqBody implements BodyProvider {

    private List<HealthHistoryImageInfos> healthHistoryImageInfos;

    private String practiceDate;
    private List<UserHealthHistoryInfosReqBody> userHealthHistoryInfos;

    public List<HealthHistoryImageInfos> getHealthHistoryImageInfos() {
        return healthHistoryImageInfos;
    }

    public String getPracticeDate() {
        return practiceDate;
    }

    public List<UserHealthHistoryInfosReqBody> getUserHealthHistoryInfos() {
        return userHealthHistoryInfos;
    }

    public void setHealthHistoryImageInfos(List<HealthHistoryImageInfos> healthHistoryImageInfos) {
        this.healthHistoryImageInfos = healthHistoryImageInfos;
    }

    public void setPracticeDate(String practiceDate) {
        this.practiceDate = practiceDate;
    }

    public void setUserHealthHistoryInfos(List<UserHealthHistoryInfosReqBody> userHealthHistoryInfos) {
        this.userHealthHistoryInfos = userHealthHistoryInfos;
    }

    @Override
    public String toBody() {
        // A new Gson is built on every call. By Gson's default, null fields are left out, so a
        // body with only practiceDate set to x serializes to {"practiceDate":"x"}.
        return new GsonBuilder()
                .setDateFormat("yyyy-MM-dd HH:mm:ss")// 时间转化为特定格式
                .create().toJson(this);
    }
}
