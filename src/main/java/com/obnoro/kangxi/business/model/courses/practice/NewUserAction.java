/*
 * Carries one user's record for a practiced action (ids, grade, steps, losefat, score and other
 * counters) as a bean that Android can pass in a Parcel and Java can serialize. The Parcel form
 * holds only eight fields, usignid, ucourseid, scheduleid, actionid, grade, losefat, steps and
 * score, written and read in one fixed order. Java serialization carries every field, since none
 * is transient.
 */
package com.obnoro.kangxi.business.model.courses.practice;

import android.os.Parcel;
import android.os.Parcelable;

import java.io.Serializable;

public class NewUserAction implements Parcelable, Serializable {
    private String actionName;
    private int usignid;
    private int ucourseid;
    private int scheduleid;
    private int actionid;
    private int grade;
    private int steps;
    /**
     * These boxed fields may be null when never set; a caller that unboxes a getter's result, as
     * in int s = getScore(), then throws NullPointerException.
     */
    private Integer practiceLevel;
    private Integer practiceTime;
    private Double losefat;
    private Integer score;
    private Integer science;
    private String practiceDate;
    private int groups;
    private int times;

    /**
     * 序列化
     **/
    private static final long serialVersionUID = -9149270836022114099L;

    /**
     * Parcelable　接口实现
     */
    public static final Parcelable.Creator<NewUserAction> CREATOR = new Creator<NewUserAction>() {

        @Override
        public NewUserAction createFromParcel(Parcel source) {
            return new NewUserAction(source);
        }

        @Override
        public NewUserAction[] newArray(int size) {
            return new NewUserAction[size];
        }
    };

    public NewUserAction() {

    }

    /**
     * Public, so it can also be called directly on a Parcel positioned at this data. actionName,
     * practiceLevel, practiceTime, science, practiceDate, groups and times are not in the Parcel
     * and stay null or zero. A losefat or score that was null before writing comes back as 0.0 or
     * 0, not null.
     */
    public NewUserAction(Parcel source) {
        this.usignid = source.readInt();
        this.ucourseid = source.readInt();
        this.scheduleid = source.readInt();
        this.actionid = source.readInt();
        this.grade = source.readInt();
        // readDouble must stay sixth to match writeDouble; moving it shifts every later read onto
        // the wrong bytes.
        this.losefat = source.readDouble();
        this.steps = source.readInt();
        this.score = source.readInt();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Writes the same eight values in the order the Parcel constructor reads them. losefat and
     * score are boxed and are unboxed here; a null one is written as zero.
     */
    @Override
    public void writeToParcel(Parcel parcel, int flag) {
        parcel.writeInt(usignid);
        parcel.writeInt(ucourseid);
        parcel.writeInt(scheduleid);
        parcel.writeInt(actionid);
        parcel.writeInt(grade);
        parcel.writeDouble(losefat != null ? losefat : 0d);
        parcel.writeInt(steps);
        parcel.writeInt(score != null ? score : 0);
    }

    public String getActionName() {
        return actionName;
    }

    public int getActionid() {
        return actionid;
    }

    public int getGrade() {
        return grade;
    }

    public int getGroups() {
        return groups;
    }

    public Double getLosefat() {
        return losefat;
    }

    public String getPracticeDate() {
        return practiceDate;
    }

    public Integer getPracticeLevel() {
        return practiceLevel;
    }

    public Integer getPracticeTime() {
        return practiceTime;
    }

    public int getScheduleid() {
        return scheduleid;
    }

    public Integer getScience() {
        return science;
    }

    public Integer getScore() {
        return score;
    }

    public int getSteps() {
        return steps;
    }

    public int getTimes() {
        return times;
    }

    public int getUcourseid() {
        return ucourseid;
    }

    public int getUsignid() {
        return usignid;
    }

    public void setActionName(String actionName) {
        this.actionName = actionName;
    }

    public void setActionid(int actionid) {
        this.actionid = actionid;
    }

    public void setGrade(int grade) {
        this.grade = grade;
    }

    public void setGroups(int groups) {
        this.groups = groups;
    }

    public void setLosefat(Double losefat) {
        this.losefat = losefat;
    }

    public void setPracticeDate(String practiceDate) {
        this.practiceDate = practiceDate;
    }

    public void setPracticeLevel(Integer practiceLevel) {
        this.practiceLevel = practiceLevel;
    }

    public void setPracticeTime(Integer practiceTime) {
        this.practiceTime = practiceTime;
    }

    public void setScheduleid(int scheduleid) {
        this.scheduleid = scheduleid;
    }

    public void setScience(Integer science) {
        this.science = science;
    }

    public void setScore(Integer score) {
        this.score = score;
    }

    public void setSteps(int steps) {
        this.steps = steps;
    }

    public void setTimes(int times) {
        this.times = times;
    }

    public void setUcourseid(int ucourseid) {
        this.ucourseid = ucourseid;
    }

    public void setUsignid(int usignid) {
        this.usignid = usignid;
    }


}
