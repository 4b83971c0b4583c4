/*
 * Describes one scheme item of a prescription schedule, such as an action's title, cover image,
 * video path and module order. parseToObj parses a JSON array of these items. Alongside the
 * private Gson-mapped fields there are four public fields, position, actionType, actionCount and
 * time, that callers can read and set directly. getActionHeadDesc builds a display label from two
 * of them. The class is Serializable, with no Parcelable support.
 */
package com.obnoro.kangxi.business.model.prescription;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.io.Serializable;
import java.util.List;

public class PrescriptionSchemeInfo implements Serializable {

    private String title="";
    private String coverImage="";
    private String intro="";
    private String schemestr="";
    private String practiceLevelstr="";
    private String uprescriptionschedulestr="";
    private String demoVideoPath="";

    /**
     * Each of these ints stays 0 when the JSON lacks its key, because the implicit constructor
     * leaves Java defaults.
     */
    private int actionid,moduleorder,movementType,groups,schemeid,uprescriptionscheduleid;

    /**
     * Starts at -1. Gson also fills this field and the three below from matching JSON keys,
     * because it maps every non-transient field regardless of access.
     */
    public int position = -1;
    public String actionType = "";
    public int actionCount;
    public int time;

    /**
     * Same pattern as PrescriptionScheduleInfo.parseToObj: the TypeToken keeps the element type,
     * and the caller casts the returned Object to a List.
     */
    public static Object parseToObj(String json) {
        return new Gson().fromJson(json,new TypeToken<List<PrescriptionSchemeInfo>>(){}.getType());
    }

    /**
     * Joins actionType, a middle dot, actionCount and the suffix 个. For example, actionType "A"
     * with actionCount 3 gives "A·3个", and an untouched object gives "·0个".
     */
    public String getActionHeadDesc() {
        return actionType + "·" + actionCount + "个";
    }

    public int getActionid() {
        return actionid;
    }

    public String getCoverImage() {
        return coverImage;
    }

    public String getDemoVideoPath() {
        return demoVideoPath;
    }

    public int getGroups() {
        return groups;
    }

    public String getIntro() {
        return intro;
    }

    public int getModuleorder() {
        return moduleorder;
    }

    public int getMovementType() {
        return movementType;
    }

    public String getPracticeLevelstr() {
        return practiceLevelstr;
    }

    public int getSchemeid() {
        return schemeid;
    }

    public String getSchemestr() {
        return schemestr;
    }

    public String getTitle() {
        return title;
    }

    public int getUprescriptionscheduleid() {
        return uprescriptionscheduleid;
    }

    public String getUprescriptionschedulestr() {
        return uprescriptionschedulestr;
    }

    public void setActionid(int actionid) {
        this.actionid = actionid;
    }

    public void setCoverImage(String coverImage) {
        this.coverImage = coverImage;
    }

    public void setDemoVideoPath(String demoVideoPath) {
        this.demoVideoPath = demoVideoPath;
    }

    public void setGroups(int groups) {
        this.groups = groups;
    }

    public void setIntro(String intro) {
        this.intro = intro;
    }

    public void setModuleorder(int moduleorder) {
        this.moduleorder = moduleorder;
    }

    public void setMovementType(int movementType) {
        this.movementType = movementType;
    }

    public void setPracticeLevelstr(String practiceLevelstr) {
        this.practiceLevelstr = practiceLevelstr;
    }

    public void setSchemeid(int schemeid) {
        this.schemeid = schemeid;
    }

    public void setSchemestr(String schemestr) {
        this.schemestr = schemestr;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setUprescriptionscheduleid(int uprescriptionscheduleid) {
        this.uprescriptionscheduleid = uprescriptionscheduleid;
    }

    public void setUprescriptionschedulestr(String uprescriptionschedulestr) {
        this.uprescriptionschedulestr = uprescriptionschedulestr;
    }
}
