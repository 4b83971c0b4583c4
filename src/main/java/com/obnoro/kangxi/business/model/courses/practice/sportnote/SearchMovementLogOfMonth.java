/*
 * Models one practice entry in a month's movement log, read from a JSON array by parseToObj.
 * getDate turns the syntime text into a Date on first use and keeps the result.
 */
package com.obnoro.kangxi.business.model.courses.practice.sportnote;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.reflect.TypeToken;
import com.obnoro.kangxi.business.utils.DateUtils;
import com.obnoro.kangxi.framework.util.StringUtils;

import java.lang.reflect.Type;
import java.util.Date;
import java.util.List;

/**
 * 运动笔记-某一月的运动日志
 */
public class SearchMovementLogOfMonth {

    //练习Id
    private int id;
    //课程名称（非课程练习会出现动作名称）
    private String title;
    //练习完成时间
    private String syntime;
    //缓存的日期
    private Date date;

    /**
     * Returns a List of entries typed as Object, so callers cast it. The date format applies only
     * to Date-typed fields, here just date, and only if the JSON carries that key.
     */
    public static Object parseToObj(String json) {
        Gson reflectFieldNamingPolicy = new GsonBuilder()
                .setDateFormat("yyyy-MM-dd HH:mm:ss").create();
        Type type = new TypeToken<List<SearchMovementLogOfMonth>>() {
        }.getType();
        return reflectFieldNamingPolicy.fromJson(json, type);
    }

    public Date getDate() {
        // Parsing happens once: after a successful parse the cached date is returned. An empty or
        // unparsable syntime leaves date null, so the next call tries again.
        if (date == null) {
            if (!StringUtils.isEmpty(syntime)) {
                try {
                    date = DateUtils.parseDate(syntime, "yyyy-MM-dd HH:mm:ss");
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
            }
        }
        return date;
    }

    public int getId() {
        return id;
    }

    public String getSyntime() {
        return syntime;
    }

    public String getTitle() {
        return title;
    }

    public void setId(int id) {
        this.id = id;
    }

    public void setSyntime(String syntime) {
        this.syntime = syntime;
    }

    public void setTitle(String title) {
        this.title = title;
    }

}
