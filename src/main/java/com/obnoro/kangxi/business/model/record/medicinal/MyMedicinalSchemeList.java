package com.obnoro.kangxi.business.model.record.medicinal;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.util.List;

/**
 * 我的服药方案 list item; state 1 is switched on.
 */
public class MyMedicinalSchemeList {

    private int id;
    private int state;
    /**
     * Stays empty rather than null when the JSON lacks the key, because the default constructor
     * runs this initializer.
     */
    private String schemeName = "";// 服药方案名称

    public int getId() {
        return id;
    }

    public int getState() {
        return state;
    }

    public String getSchemeName() {
        return schemeName;
    }

    /**
     * Returns a List<MyMedicinalSchemeList>; the caller casts it.
     */
    public static Object parseToObj(String json) {
        // Declared as Object, so a wrong cast only fails at the caller; the runtime value is a
        // List of this class.
        return new Gson().fromJson(json, new TypeToken<List<MyMedicinalSchemeList>>() {
        }.getType());
    }
}
