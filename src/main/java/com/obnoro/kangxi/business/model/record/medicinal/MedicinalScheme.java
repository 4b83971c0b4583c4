/*
 * Holds a medication plan parsed from a single JSON object: its name, a memo and its list of
 * medicine entries. SaveMyDialMedicinalRecordReqBody.convert reads this class to build a save
 * request.
 */
package com.obnoro.kangxi.business.model.record.medicinal;

import com.google.gson.Gson;

import java.io.Serializable;
import java.util.List;

/**
 * 服药方案
 */
public class MedicinalScheme implements Serializable {

    private static final long serialVersionUID = -7535080950949457029L;
    private String schemeName = "";// 服药方案名称，如“每日常规用药”等
    private String schemeMemo = "";// 服药备注说明
    /**
     * This stays null if the JSON has no such field. convert iterates it directly, so it must be
     * present before convert is called.
     */
    private List<MedicinalSchemeDireList> medicinalSchemeDireList;// 服药方案内包含的药物详情列表

    /**
     * Parses one object, not an array. The result is typed as Object and must be cast to
     * MedicinalScheme.
     */
    public static Object parseToObj(String json) {
        Gson g = new Gson();
        return g.fromJson(json, MedicinalScheme.class);
    }

    public List<MedicinalSchemeDireList> getMedicinalSchemeDireList() {
        return medicinalSchemeDireList;
    }

    public String getSchemeMemo() {
        return schemeMemo;
    }

    public String getSchemeName() {
        return schemeName;
    }

    public void setMedicinalSchemeDireList(List<MedicinalSchemeDireList> medicinalSchemeDireList) {
        this.medicinalSchemeDireList = medicinalSchemeDireList;
    }

    public void setSchemeMemo(String schemeMemo) {
        this.schemeMemo = schemeMemo;
    }

    public void setSchemeName(String schemeName) {
        this.schemeName = schemeName;
    }
}
