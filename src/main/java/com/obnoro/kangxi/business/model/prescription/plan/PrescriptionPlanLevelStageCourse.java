/*
 * Holds one course within a plan stage: ids linking it to its arrangement and to the user's plan,
 * a title, practice time, completed and planned counts, and a state. The no-argument constructor
 * leaves the ints at 0 and title null. The eight-argument one sets every field at once, as when
 * building courses from an arrangement.
 */
package com.obnoro.kangxi.business.model.prescription.plan;

import java.io.Serializable;

public class PrescriptionPlanLevelStageCourse implements Serializable {
    /**
     "id": 3,
     "prescriptionplanarrageid": 1,
     "title": "TTTTT",
     "practiceTime": 0,
     "realitytimes": 0,
     "times": 0,
     "uprescriptionplanid": 1,
     "state": 0
     */

    private int id;
    /**
     * Spelled prescriptionplanarrageid, matching the sample JSON key above. Gson's default
     * field-name matching binds only that spelling, not the prescriptionplanarrangeid key used by
     * PrescriptionPlanArrange.
     */
    private int prescriptionplanarrageid;
    private String title;
    private int practiceTime;
    private int realitytimes;
    private int times;
    private int uprescriptionplanid;
    private int state;

    public PrescriptionPlanLevelStageCourse() {
    }

    /**
     * Argument order follows the field declarations. Because seven of the parameters are ints side
     * by side, swapped arguments still compile, e.g. passing times where realitytimes belongs, so
     * match positions carefully.
     */
    public PrescriptionPlanLevelStageCourse(int id, int prescriptionplanarrageid, String title, int practiceTime, int realitytimes, int times, int uprescriptionplanid, int state) {
        this.id = id;
        this.prescriptionplanarrageid = prescriptionplanarrageid;
        this.title = title;
        this.practiceTime = practiceTime;
        this.realitytimes = realitytimes;
        this.times = times;
        this.uprescriptionplanid = uprescriptionplanid;
        this.state = state;
    }

    public int getId() {
        return id;
    }

    public int getPracticeTime() {
        return practiceTime;
    }

    public int getPrescriptionplanarrageid() {
        return prescriptionplanarrageid;
    }

    public int getRealitytimes() {
        return realitytimes;
    }

    public int getState() {
        return state;
    }

    public int getTimes() {
        return times;
    }

    public String getTitle() {
        return title;
    }

    public int getUprescriptionplanid() {
        return uprescriptionplanid;
    }

    public void setId(int id) {
        this.id = id;
    }

    public void setPracticeTime(int practiceTime) {
        this.practiceTime = practiceTime;
    }

    public void setPrescriptionplanarrageid(int prescriptionplanarrageid) {
        this.prescriptionplanarrageid = prescriptionplanarrageid;
    }

    public void setRealitytimes(int realitytimes) {
        this.realitytimes = realitytimes;
    }

    public void setState(int state) {
        this.state = state;
    }

    public void setTimes(int times) {
        this.times = times;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setUprescriptionplanid(int uprescriptionplanid) {
        this.uprescriptionplanid = uprescriptionplanid;
    }
}
