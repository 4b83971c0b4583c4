/*
 * Describes one prescription schedule entry: ids, state, interval, dates kept as strings, and an
 * open flag. parseToObj turns a JSON array into a list of these; the rest are plain accessors.
 */
package com.obnoro.kangxi.business.model.prescription;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.util.List;

public class PrescriptionScheduleInfo {
    private String title="";
    private int uprescriptionid,uprescriptionscheduleid,state,intervalTime;
    /**
     * Gson runs the implicit no-arg constructor, so createtime and uprescriptionschedulestr stay
     * "" when the JSON omits them. practiceDate stays null instead.
     */
    private String practiceDate,createtime="",uprescriptionschedulestr="";
    /**
     * Read with isOpen() and written with setOpen(). Gson matches the JSON key isOpen to this
     * field name, not to the accessors.
     */
    private boolean isOpen=false;




    /**
     * The anonymous TypeToken keeps the List element type at runtime, so Gson builds
     * PrescriptionScheduleInfo objects instead of generic maps. The result is a List typed as
     * Object, and the caller must cast it.
     */
    public static Object parseToObj(String json) {
        return new Gson().fromJson(json,new TypeToken<List<PrescriptionScheduleInfo>>(){}.getType());
    }

    public String getCreatetime() {
        return createtime;
    }

    public int getIntervalTime() {
        return intervalTime;
    }

    public String getPracticeDate() {
        return practiceDate;
    }

    public int getState() {
        return state;
    }

    public String getTitle() {
        return title;
    }

    public int getUprescriptionid() {
        return uprescriptionid;
    }

    public int getUprescriptionscheduleid() {
        return uprescriptionscheduleid;
    }

    public String getUprescriptionschedulestr() {
        return uprescriptionschedulestr;
    }

    public boolean isOpen() {
        return isOpen;
    }

    public void setCreatetime(String createtime) {
        this.createtime = createtime;
    }

    public void setIntervalTime(int intervalTime) {
        this.intervalTime = intervalTime;
    }

    public void setOpen(boolean open) {
        isOpen = open;
    }

    public void setPracticeDate(String practiceDate) {
        this.practiceDate = practiceDate;
    }

    public void setState(int state) {
        this.state = state;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setUprescriptionid(int uprescriptionid) {
        this.uprescriptionid = uprescriptionid;
    }

    public void setUprescriptionscheduleid(int uprescriptionscheduleid) {
        this.uprescriptionscheduleid = uprescriptionscheduleid;
    }

    public void setUprescriptionschedulestr(String uprescriptionschedulestr) {
        this.uprescriptionschedulestr = uprescriptionschedulestr;
    }
}
