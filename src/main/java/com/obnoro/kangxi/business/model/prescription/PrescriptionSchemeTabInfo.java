/*
 * Groups a list of PrescriptionSchemeInfo items under a tab name and position, together with
 * scheme and schedule ids. It has no parsing or behaviour beyond its getters and setters.
 */
package com.obnoro.kangxi.business.model.prescription;

import java.util.List;

public class PrescriptionSchemeTabInfo {
    private int postion;
    /**
     * Null until setPrescriptionSchemeInfos is called. The getter hands back this same list, so
     * edits through it change this object.
     */
    private List<PrescriptionSchemeInfo> prescriptionSchemeInfos;
    private String name = "";
    /**
     * These share names with fields on PrescriptionSchemeInfo, but nothing here keeps them in step
     * with the items in the list.
     */
    private int schemeid,uprescriptionscheduleid;

    public String getName() {
        return name;
    }

    public int getPostion() {
        return postion;
    }

    public List<PrescriptionSchemeInfo> getPrescriptionSchemeInfos() {
        return prescriptionSchemeInfos;
    }

    public int getSchemeid() {
        return schemeid;
    }

    public int getUprescriptionscheduleid() {
        return uprescriptionscheduleid;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setPostion(int postion) {
        this.postion = postion;
    }

    public void setPrescriptionSchemeInfos(List<PrescriptionSchemeInfo> prescriptionSchemeInfos) {
        this.prescriptionSchemeInfos = prescriptionSchemeInfos;
    }

    public void setSchemeid(int schemeid) {
        this.schemeid = schemeid;
    }

    public void setUprescriptionscheduleid(int uprescriptionscheduleid) {
        this.uprescriptionscheduleid = uprescriptionscheduleid;
    }
}
