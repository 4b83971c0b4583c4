/*
 * Request-side form of one medicine entry in a plan to be saved. It carries the record id and
 * name, the times per day and the nested dosing times. Instances are created only as convert
 * output here and are serialized inside the request body JSON.
 */
package com.obnoro.kangxi.business.model.record.medicinal.req;

import java.io.Serializable;
import java.util.List;

/**
 * 每天的服药信息
 */
public class SaveMedicinalSchemeDireList implements Serializable {

    private static final long serialVersionUID = 3441203487898158447L;
    private int medicinalDirectoryId;// 所属药品档案id
    private String medicinalDirectoryName = "";// 所属药品档案名称
    private int timesOfDay;// 每天服用次数
    /**
     * convert sets this only after adding at least one detail. If the source detail list is
     * non-null but empty, this stays null, and Gson leaves it out of the JSON, although the entry
     * itself is still sent.
     */
    private List<SaveMedicinalSchemeDetailList> medicinalSchemeDetailList;// 服药方案中包含的药物档案中的药物详情列表

    public int getMedicinalDirectoryId() {
        return medicinalDirectoryId;
    }

    public String getMedicinalDirectoryName() {
        return medicinalDirectoryName;
    }

    public List<SaveMedicinalSchemeDetailList> getMedicinalSchemeDetailList() {
        return medicinalSchemeDetailList;
    }

    public int getTimesOfDay() {
        return timesOfDay;
    }

    public void setMedicinalDirectoryId(int medicinalDirectoryId) {
        this.medicinalDirectoryId = medicinalDirectoryId;
    }

    public void setMedicinalDirectoryName(String medicinalDirectoryName) {
        this.medicinalDirectoryName = medicinalDirectoryName;
    }

    public void setMedicinalSchemeDetailList(List<SaveMedicinalSchemeDetailList> medicinalSchemeDetailList) {
        this.medicinalSchemeDetailList = medicinalSchemeDetailList;
    }

    public void setTimesOfDay(int timesOfDay) {
        this.timesOfDay = timesOfDay;
    }
}
