/*
 * Maps a home-page prescription JSON response onto an int flag, a title, a schedule string and a
 * list of PrescriptionInfo entries. parseToObj is the entry point, and the getters and setters
 * only read or replace fields.
 */
package com.obnoro.kangxi.business.model.prescription;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import java.util.List;

public class HomePagePrescriptionInfo {
    private int isPrescription;
    private List<PrescriptionInfo> prescriptionScheduleModuleInfos;
    private String title;
    private String uprescriptionschedulestr;

    /**
     * Returns Object, so callers must cast to HomePagePrescriptionInfo. The date format only
     * affects Date-typed fields, and none of this class's own fields is a Date. Malformed JSON
     * makes Gson throw JsonSyntaxException.
     */
    public static Object parseToObj(String response) {
        Gson gson = new GsonBuilder().setDateFormat("yyyy-MM-dd HH:mm:ss").create();
        return gson.fromJson(response, HomePagePrescriptionInfo.class);
    }

    public int getIsPrescription() {
        return isPrescription;
    }

    public List<PrescriptionInfo> getPrescriptionScheduleModuleInfos() {
        return prescriptionScheduleModuleInfos;
    }

    public String getTitle() {
        return title;
    }

    public String getUprescriptionschedulestr() {
        return uprescriptionschedulestr;
    }

    public void setIsPrescription(int isPrescription) {
        this.isPrescription = isPrescription;
    }

    public void setPrescriptionScheduleModuleInfos(List<PrescriptionInfo> prescriptionScheduleModuleInfos) {
        this.prescriptionScheduleModuleInfos = prescriptionScheduleModuleInfos;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setUprescriptionschedulestr(String uprescriptionschedulestr) {
        this.uprescriptionschedulestr = uprescriptionschedulestr;
    }
}
