/*
 * Holds one daily-dose description option, made of a string id and a caption. A JSON array of
 * these is parsed through parseToObj.
 */
package com.obnoro.kangxi.business.model.record.medicinal;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.io.Serializable;
import java.lang.reflect.Type;
import java.util.List;

/**
 * 药物档案，每天服用描述
 */
public class MedicinalRateDesc implements Serializable {

    private static final long serialVersionUID = 5647285045624122851L;
    private String id = "";// 主键id
    private String caption = "";// 药物档案，每天服用描述

    /**
     * Returns a List of MedicinalRateDesc typed as Object, so the caller must cast it. The
     * TypeToken keeps the list's element type for Gson.
     */
    public static Object parseToObj(String json) {
        Type type = new TypeToken<List<MedicinalRateDesc>>() {
        }.getType();
        Gson g = new Gson();
        return g.fromJson(json, type);
    }

    public String getCaption() {
        return caption;
    }

    public String getId() {
        return id;
    }

    public void setCaption(String caption) {
        this.caption = caption;
    }

    public void setId(String id) {
        this.id = id;
    }
}
