/*
 * Holds one uploaded report image: its id, the owning user id, the image reference and the upload
 * time as a string. It is the element type of the image lists in both
 * AddMyPhysicalExaminationReportReqBody and PrescriptionInfos, so the same field names are written
 * in requests and read from responses.
 */
package com.obnoro.kangxi.business.model.healthBank.report;

/**
 * 报告参验的healthHistoryImageInfo
 */
public class HealthHistoryImageInfos {

    private String createtime;    //报告上传时间
    private int id;
    private String reportImage;
    private int userid;    //用户id
    

    public String getCreatetime() {
        return createtime;
    }

    public int getId() {
        return id;
    }

    public String getReportImage() {
        return reportImage;
    }

    public int getUserid() {
        return userid;
    }

    public void setCreatetime(String createtime) {
        this.createtime = createtime;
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
