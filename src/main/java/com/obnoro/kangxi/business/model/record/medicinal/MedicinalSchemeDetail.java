/*
 * Holds one dosing time within a medicine entry of a plan: when to take it, how it relates to
 * meals, and the dose amount and unit. It is linked to its entry and record by integer ids, not by
 * object references. SaveMyDialMedicinalRecordReqBody.convert copies unitId, unitName, amount,
 * doItTime and doItTimeRelateMeal into a SaveMedicinalSchemeDetailList.
 */
package com.obnoro.kangxi.business.model.record.medicinal;

import java.io.Serializable;

/**
 * 服药方案内包含的药物详情列表
 */
public class MedicinalSchemeDetail implements Serializable {

    private static final long serialVersionUID = 5517707107001467538L;
    /**
     * id, medicinalSchemeDireId, medicinalDirectoryId and doItTimeRelateMealTitle are not carried
     * into the save request by convert.
     */
    private int id;// 主键id
    private int medicinalSchemeDireId;// 所属目录id
    private int medicinalDirectoryId;// 所属药品档案id
    private String doItTime = "";// 服用时间HH:MM
    /**
     * This is an int flag, and its title text is kept separately in doItTimeRelateMealTitle.
     */
    private int doItTimeRelateMeal;// 该时间点是否与三餐时间点相关
    private String doItTimeRelateMealTitle = "";// 与三餐时间点关系描述
    private int unitId;// 剂量单位id
    /**
     * The dose is a double, so fractional amounts are allowed, and the unit is described by unitId
     * and unitName together.
     */
    private double amount;// 单次服用剂量
    private String unitName = "";// 服用剂量单位

    public double getAmount() {
        return amount;
    }

    public String getDoItTime() {
        return doItTime;
    }

    public int getDoItTimeRelateMeal() {
        return doItTimeRelateMeal;
    }

    public String getDoItTimeRelateMealTitle() {
        return doItTimeRelateMealTitle;
    }

    public int getId() {
        return id;
    }

    public int getMedicinalDirectoryId() {
        return medicinalDirectoryId;
    }

    public int getMedicinalSchemeDireId() {
        return medicinalSchemeDireId;
    }

    public int getUnitId() {
        return unitId;
    }

    public String getUnitName() {
        return unitName;
    }

    public void setAmount(double amount) {
        this.amount = amount;
    }

    public void setDoItTime(String doItTime) {
        this.doItTime = doItTime;
    }

    public void setDoItTimeRelateMeal(int doItTimeRelateMeal) {
        this.doItTimeRelateMeal = doItTimeRelateMeal;
    }

    public void setDoItTimeRelateMealTitle(String doItTimeRelateMealTitle) {
        this.doItTimeRelateMealTitle = doItTimeRelateMealTitle;
    }

    public void setId(int id) {
        this.id = id;
    }

    public void setMedicinalDirectoryId(int medicinalDirectoryId) {
        this.medicinalDirectoryId = medicinalDirectoryId;
    }

    public void setMedicinalSchemeDireId(int medicinalSchemeDireId) {
        this.medicinalSchemeDireId = medicinalSchemeDireId;
    }

    public void setUnitId(int unitId) {
        this.unitId = unitId;
    }

    public void setUnitName(String unitName) {
        this.unitName = unitName;
    }
}
