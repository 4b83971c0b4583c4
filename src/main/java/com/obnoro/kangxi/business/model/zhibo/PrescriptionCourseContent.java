/*
 * Plain serializable holder for one course entry, with five int and six String fields read and
 * written through matching getters and setters and no logic of its own. Nothing checks or converts
 * values, so callers get back exactly what was set.
 */
package com.obnoro.kangxi.business.model.zhibo;

import java.io.Serializable;

/**
 * Java serialization covers every field, and all of them are int or String, so no nested type can
 * stop it.
 */
public class PrescriptionCourseContent implements Serializable{

    /**
     * Int fields that were never set read as 0, and a caller cannot tell that apart from an
     * explicit 0.
     */
    private int actionid;
    /**
     * String fields that were never set read as null, not as an empty string.
     */
    private String coverImage;
    private String demoVideoPath;
    private int groups;
    private String intro;
    private int moduleorder;
    private int movementType;
    private String practiceLevelstr;
    private String syntime;
    private String title;
    private int uprescriptionscheduleid;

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

    public String getSyntime() {
        return syntime;
    }

    public String getTitle() {
        return title;
    }

    public int getUprescriptionscheduleid() {
        return uprescriptionscheduleid;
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

    public void setSyntime(String syntime) {
        this.syntime = syntime;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setUprescriptionscheduleid(int uprescriptionscheduleid) {
        this.uprescriptionscheduleid = uprescriptionscheduleid;
    }
}
