/*
 * Parsed form of an examination report response: a list of PrescriptionInfos and a list of
 * UserHealthHistoryStructureList items, built from JSON by parseToObj.
 */
package com.obnoro.kangxi.business.model.healthBank.report;

import com.google.gson.Gson;

import java.util.List;

/**
 * 检查报告
 */
public class ExaminationReportInfo {
	private List<PrescriptionInfos> prescriptionInfos;

	private List<UserHealthHistoryStructureList> userHealthHistoryStructureList;

    /**
     * 解析返回的Json数据
     * @param str 返回的json数据
     * @return ExaminationReportInfo 对象
     */
    public static Object parseToObj(String str) {
        // Gson fills fields by matching JSON keys to field names and uses each list's element type
        // for nested objects. It returns null for null input and throws on malformed JSON, and the
        // caller must cast the Object result.
        return new Gson().fromJson(str, ExaminationReportInfo.class);
    }

    public List<PrescriptionInfos> getPrescriptionInfos() {
		return prescriptionInfos;
	}

	public List<UserHealthHistoryStructureList> getUserHealthHistoryStructureList() {
		return userHealthHistoryStructureList;
	}

	public void setPrescriptionInfos(List<PrescriptionInfos> prescriptionInfos) {
		this.prescriptionInfos = prescriptionInfos;
	}

	public void setUserHealthHistoryStructureList(List<UserHealthHistoryStructureList> userHealthHistoryStructureList) {
		this.userHealthHistoryStructureList = userHealthHistoryStructureList;
	}
}
