/*
 * One recorded numeric measurement of a user, named by a field string and stamped with a creation
 * time, read in bulk from a JSON array by parseToObj. The time getter reformats the text for
 * display and stores the result back into the field.
 */
package com.obnoro.kangxi.business.model.record.history;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.reflect.TypeToken;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

public class BioHistory {
    /**
     * 主键
     */
    private int id;
    /**
     * 所属用户
     */
    private int userid;
    /**
     * 数值
     */
    private double numericalValue;
    /**
     * 字段
     */
    private String field = "";
    /**
     * 创建时间
     */
    private String createtime = "";

    /**
     * Returns a List of BioHistory typed as Object, so callers must cast; the builder's date
     * format applies only to Date fields, which this class does not have.
     */
    public static Object parseToObj(String msg) {
        Gson gson = new GsonBuilder().setDateFormat("yyyy-MM-dd HH:mm:ss").create();
        return gson.fromJson(msg,new TypeToken<List<BioHistory>>() {}.getType());
    }

    /**
     * Text in year-month-day hour:minute:second form becomes year, unpadded month and padded day
     * with the 年/月/日 marks, overwriting createtime; a later call cannot parse that form and
     * returns it unchanged from the catch.
     */
    public String getCreatetime() {

        try {
            SimpleDateFormat srcFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
            Date srcDate = srcFormat.parse(createtime);
            SimpleDateFormat desFormat = new SimpleDateFormat("yyyy年M月dd日");
            createtime = desFormat.format(srcDate);
        } catch (ParseException e) {
            return createtime;
        }
        return createtime;
    }

    public java.lang.String getField() {
        return field;
    }

    public int getId() {
        return id;
    }

    public double getNumericalValue() {
        return numericalValue;
    }

    public int getUserid() {
        return userid;
    }

    public void setCreatetime(String createtime) {
        this.createtime = createtime;
    }

    public void setField(java.lang.String field) {
        this.field = field;
    }

    public void setId(int id) {
        this.id = id;
    }

    public void setNumericalValue(double numericalValue) {
        this.numericalValue = numericalValue;
    }

    public void setUserid(int userid) {
        this.userid = userid;
    }

}
