/*
 * Carries one report image with its id and user id. Unlike AddMyPhysicalExaminationReportReqBody,
 * it does not implement BodyProvider and has no toBody of its own.
 */
package com.obnoro.kangxi.business.model.healthBank.report;

/**
 * 上报报告图片
 */
public class UploadReportImageReqBody {
    private int id;
    private String reportImage;
    private int userid;

    public int getId() {
        return id;
    }

    public String getReportImage() {
        return reportImage;
    }

    public int getUserid() {
        return userid;
    }

    public void setId(int id) {
        this.id = id;
    }

    public void setReportImage(String reportImage) {
        this.reportImage = reportImage;
    }

    public void setUserid(int userid) {
        this.userid = userid;
    }
}
