/*
 * Describes the scheme attached to one plan arrangement: a flag for whether a prescription exists,
 * the arrangement id, a schedule label, a display title and a list of PrescriptionSchemeInfo
 * modules. Only the implicit constructor exists, so every field starts at 0 or null until set.
 * Callers therefore need to check the list and strings for null.
 */
package com.obnoro.kangxi.business.model.prescription.plan;

import com.obnoro.kangxi.business.model.prescription.PrescriptionSchemeInfo;

import java.io.Serializable;
import java.util.List;

public class PrescriptionPlanSchemeInfo implements Serializable {
    /**
     * Per the inline note, 0 means none and 1 means present; nothing here rejects other values.
     */
    private int isPrescription;//	0:无 1：有
    private int uprescriptionplanarrangeid;//计划安排id
    private String uprescriptionschedulestr;//计划模块
    /**
     * The setter stores and the getter returns this same List reference, so changes made through
     * either are seen by both.
     */
    private List<PrescriptionSchemeInfo> prescriptionScheduleModuleInfos;//方案信息

    private String title;//方案显示名字

    public int getIsPrescription() {
        return isPrescription;
    }

    public List<PrescriptionSchemeInfo> getPrescriptionScheduleModuleInfos() {
        return prescriptionScheduleModuleInfos;
    }

    public String getTitle() {
        return title;
    }

    public int getUprescriptionplanarrangeid() {
        return uprescriptionplanarrangeid;
    }

    public String getUprescriptionschedulestr() {
        return uprescriptionschedulestr;
    }

    public void setIsPrescription(int isPrescription) {
        this.isPrescription = isPrescription;
    }

    public void setPrescriptionScheduleModuleInfos(List<PrescriptionSchemeInfo> prescriptionScheduleModuleInfos) {
        this.prescriptionScheduleModuleInfos = prescriptionScheduleModuleInfos;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setUprescriptionplanarrangeid(int uprescriptionplanarrangeid) {
        this.uprescriptionplanarrangeid = uprescriptionplanarrangeid;
    }

    public void setUprescriptionschedulestr(String uprescriptionschedulestr) {
        this.uprescriptionschedulestr = uprescriptionschedulestr;
    }
}
