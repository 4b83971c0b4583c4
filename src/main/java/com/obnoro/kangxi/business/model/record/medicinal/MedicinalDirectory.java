/*
 * Holds one medication record category as read from JSON: its id, its category name and the
 * medicine entries it contains. Instances are built by Gson through parseToObj.
 */
package com.obnoro.kangxi.business.model.record.medicinal;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.io.Serializable;
import java.lang.reflect.Type;
import java.util.List;

/**
 * 药物档案信息
 */
public class MedicinalDirectory implements Serializable {
    private static final long serialVersionUID = 8627721392691317502L;
    private int id;// 服药档案id
    /**
     * The empty default survives Gson parsing when the JSON lacks this field, because the implicit
     * no-argument constructor runs the field initialisers.
     */
    private String name = "";// 药品分类名称
    private List<MedicinalDirectoryInfo> medicinalDirectoryList;// 服药档案列表包含的药品信息列表

    /**
     * Parses a JSON array into a List of MedicinalDirectory, but the declared return type is
     * Object, so callers must cast it. The anonymous TypeToken subclass keeps the generic element
     * type, which Gson would otherwise lose to erasure.
     */
    public static Object parseToObj(String json) {
        Type type = new TypeToken<List<MedicinalDirectory>>() {
        }.getType();
        Gson g = new Gson();
        return g.fromJson(json, type);
    }

    public int getId() {
        return id;
    }

    public List<MedicinalDirectoryInfo> getMedicinalDirectoryList() {
        return medicinalDirectoryList;
    }

    public String getName() {
        return name;
    }

    public void setId(int id) {
        this.id = id;
    }

    public void setMedicinalDirectoryList(List<MedicinalDirectoryInfo> medicinalDirectoryList) {
        this.medicinalDirectoryList = medicinalDirectoryList;
    }

    public void setName(String name) {
        this.name = name;
    }

}
