/*
 * One report entry inside ExaminationReportInfo, grouping a practice date with its report images
 * and check items. Its shape mirrors AddMyPhysicalExaminationReportReqBody, but check items are
 * read as UserHealthHistoryInfos, which carries createtimestr rather than createtime. When Gson
 * parses it, a list whose key is absent from the JSON stays null rather than empty.
 */
package com.obnoro.kangxi.business.model.healthBank.report;

import java.util.List;

/**
 * 报告参验的PrescriptionInfos
 */
public class PrescriptionInfos {

	private List<HealthHistoryImageInfos> healthHistoryImageInfos;

    private String practiceDate;
    private List<UserHealthHistoryInfos> userHealthHistoryInfos;

    public List<HealthHistoryImageInfos> getHealthHistoryImageInfos() {
        return healthHistoryImageInfos;
    }



    public String getPracticeDate() {
        return practiceDate;
    }

    public List<UserHealthHistoryInfos> getUserHealthHistoryInfos() {
        return userHealthHistoryInfos;
    }



    public void setHealthHistoryImageInfos(List<HealthHistoryImageInfos> healthHistoryImageInfos) {
        this.healthHistoryImageInfos = healthHistoryImageInfos;
    }


    public void setPracticeDate(String practiceDate) {
        this.practiceDate = practiceDate;
    }

    public void setUserHealthHistoryInfos(List<UserHealthHistoryInfos> userHealthHistoryInfos) {
        this.userHealthHistoryInfos = userHealthHistoryInfos;
    }
}
