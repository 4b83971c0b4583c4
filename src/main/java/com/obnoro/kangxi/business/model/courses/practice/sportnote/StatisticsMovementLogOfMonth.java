/*
 * Holds the practice count for one date in a month's statistics, read as a JSON array by
 * parseToObj and returned as an Object that callers cast to a List.
 */
package com.obnoro.kangxi.business.model.courses.practice.sportnote;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.io.Serializable;
import java.lang.reflect.Type;
import java.util.List;

/**
 * 运动笔记-某一月的运动统计
 *
 */
public class StatisticsMovementLogOfMonth implements Serializable {

    /**
     * Fixed so that Java serialization stays compatible when the class changes.
     */
    private static final long serialVersionUID = -5769650399838072818L;

    private String practiceDate;

    private int practicetimes;

    /**
     * Public and initialized to 0; Gson also fills it if the JSON has a repeat key.
     */
    public int repeat=0;

    public static Object parseToObj(String json) {
        Gson reflectFieldNamingPolicy = new Gson();
        Type type = new TypeToken<List<StatisticsMovementLogOfMonth>>() {
        }.getType();
        return reflectFieldNamingPolicy.fromJson(json, type);
    }

    public String getPracticeDate() {
        return practiceDate;
    }

    public int getPracticetimes() {
        return practicetimes;
    }

    public void setPracticeDate(String practiceDate) {
        this.practiceDate = practiceDate;
    }

    public void setPracticetimes(int practicetimes) {
        this.practicetimes = practicetimes;
    }

}
