/*
 * Holds one medicine entry of a plan: the record it refers to, how often it is taken per day, and
 * its list of MedicinalSchemeDetail dosing times. convert copies timesOfDay, medicinalDirectoryId,
 * medicinalDirectoryName and the detail list into a SaveMedicinalSchemeDireList. It does not carry
 * over id, medicinalSchemeId or timesOfDayTitle.
 */
package com.obnoro.kangxi.business.model.record.medicinal;

import java.io.Serializable;
import java.util.List;

/**
 * 服药方案内包含的药物详情列表
 */
public class MedicinalSchemeDireList implements Serializable {

    private static final long serialVersionUID = 701954842755559975L;
    private int id;// 主键id
    private int medicinalSchemeId;// 服药方案id
    private int medicinalDirectoryId;// 所属药品档案id
    private String medicinalDirectoryName = "";// 所属药品档案名称
    /**
     * timesOfDay is the numeric count. timesOfDayTitle holds display text for it, which can
     * describe a non-daily rate.
     */
    private int timesOfDay;// 每天服用次数
    private String timesOfDayTitle = "";// 每天服用次数描述，如一天一次，一天二次，每周二次
    /**
     * If this is null, convert skips the whole entry, so the entry is left out of the saved plan
     * entirely.
     */
    private List<MedicinalSchemeDetail> medicinalSchemeDetailList;// 服药方案中包含的药物档案中的药物详情列表

    public int getId() {
        return id;
    }

    public int getMedicinalDirectoryId() {
        return medicinalDirectoryId;
    }

    public String getMedicinalDirectoryName() {
        return medicinalDirectoryName;
    }

    public List<MedicinalSchemeDetail> getMedicinalSchemeDetailList() {
        return medicinalSchemeDetailList;
    }

    public int getMedicinalSchemeId() {
        return medicinalSchemeId;
    }

    public int getTimesOfDay() {
        return timesOfDay;
    }

    public String getTimesOfDayTitle() {
        return timesOfDayTitle;
    }

    public void setId(int id) {
        this.id = id;
    }

    public void setMedicinalDirectoryId(int medicinalDirectoryId) {
        this.medicinalDirectoryId = medicinalDirectoryId;
    }

    public void setMedicinalDirectoryName(String medicinalDirectoryName) {
        this.medicinalDirectoryName = medicinalDirectoryName;
    }

    public void setMedicinalSchemeDetailList(List<MedicinalSchemeDetail> medicinalSchemeDetailList) {
        this.medicinalSchemeDetailList = medicinalSchemeDetailList;
    }

    public void setMedicinalSchemeId(int medicinalSchemeId) {
        this.medicinalSchemeId = medicinalSchemeId;
    }

    public void setTimesOfDay(int timesOfDay) {
        this.timesOfDay = timesOfDay;
    }

    public void setTimesOfDayTitle(String timesOfDayTitle) {
        this.timesOfDayTitle = timesOfDayTitle;
    }
}
