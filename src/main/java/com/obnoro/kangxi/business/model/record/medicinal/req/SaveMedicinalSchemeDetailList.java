/*
 * Request-side form of one dosing time. It holds only the time, the meal-relation flag, the dose
 * amount and the unit, and these are filled by SaveMyDialMedicinalRecordReqBody.convert from a
 * MedicinalSchemeDetail. It reaches the server as part of the Gson JSON built in toBody.
 */
package com.obnoro.kangxi.business.model.record.medicinal.req;

import java.io.Serializable;

/**
 * 服药方案内包含的药物详情列表
 */
public class SaveMedicinalSchemeDetailList implements Serializable {

    private static final long serialVersionUID = 8060506273677201855L;
    /**
     * Gson leaves null fields out by default. The empty-string defaults therefore make doItTime
     * and unitName appear as "" when never set.
     */
    private String doItTime = "";// 服用时间HH:MM
    private int doItTimeRelateMeal;// 该时间点是否与三餐时间点相关
    private int unitId;// 剂量单位id
    private String unitName = "";// 剂量单位名称
    /**
     * Zero is the default when convert is not used, and it is serialized as 0.
     */
    private double amount;// 剂量

    public double getAmount() {
        return amount;
    }

    public String getDoItTime() {
        return doItTime;
    }

    public int getDoItTimeRelateMeal() {
        return doItTimeRelateMeal;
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

    public void setUnitId(int unitId) {
        this.unitId = unitId;
    }

    public void setUnitName(String unitName) {
        this.unitName = unitName;
    }
}
