/*
 * Holds one scheduled arrangement in a prescription plan: its title, completion state, practice
 * time, completed and planned counts, and the level and stage it sits at. Instances come either
 * from parseToObj, which turns a JSON array into a List of them through Gson, or from CREATOR,
 * which rebuilds one from a Parcel filled by writeToParcel. The Parcel constructor and
 * writeToParcel must handle the fields in the same order, or values land in the wrong fields after
 * being passed between Android components.
 */
package com.obnoro.kangxi.business.model.prescription.plan;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonSyntaxException;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.List;

public class PrescriptionPlanArrange implements Parcelable {

    /**
     * Android calls this to rebuild instances from a Parcel; newArray only allocates an empty
     * array of the requested size.
     */
    public static final Creator<PrescriptionPlanArrange> CREATOR = new Creator<PrescriptionPlanArrange>() {
        @Override
        public PrescriptionPlanArrange createFromParcel(Parcel source) {
            return new PrescriptionPlanArrange(source);
        }

        @Override
        public PrescriptionPlanArrange[] newArray(int size) {
            return new PrescriptionPlanArrange[size];
        }
    };

    /**
     * id : 3  计划安排主键id
     * title : 我的运动计划1  当前
     * state : 1               完成度
     * uprescriptionplanid : 1      处方id
     * prescriptionplanarrangeid : 1   处方计划安排id
     * practiceTime : 1970        练习时长（秒）
     * realitytimes : 1               完成次数
     * times : 3                       计划次数
     * planarrangeorder : 1           处方课程安排顺序
     * level : 1                      级
     * levelstr : 第一级           级str
     * stage : 1                      阶段
     * stagestr : 第一阶段          阶段str
     */
    private String title = "";
    private int state;
    private int id;
    private int uprescriptionplanid;
    private int prescriptionplanarrangeid;
    /**
     * Seconds of practice, so the sample 1970 is 32 minutes 50 seconds.
     */
    private int practiceTime;
    /**
     * Completed count, read against times as the planned count, e.g. realitytimes 1 and times 3
     * means one of three done.
     */
    private int realitytimes;
    private int times;
    private int planarrangeorder;
    private int level;
    private String levelstr = "";
    private int stage;
    private String stagestr = "";

    /**
     * Reads in exactly the order writeToParcel writes: id, title, state, the two ids,
     * practiceTime, realitytimes, times, level, stage, planarrangeorder, then levelstr and
     * stagestr. Level and stage come before planarrangeorder here, unlike the field declarations.
     */
    protected PrescriptionPlanArrange(Parcel in) {
        id = in.readInt();
        // readString returns null when null was written, so title can be null after unparcelling
        // even though it defaults to an empty string.
        title = in.readString();
        state = in.readInt();
        uprescriptionplanid = in.readInt();
        prescriptionplanarrangeid = in.readInt();
        practiceTime = in.readInt();
        realitytimes = in.readInt();
        times = in.readInt();
        level = in.readInt();
        stage = in.readInt();
        planarrangeorder = in.readInt();
        levelstr = in.readString();
        stagestr = in.readString();
    }

    /**
     * Returns the parsed List typed as Object, so callers must cast it. On malformed JSON it
     * prints the stack trace and returns null, and Gson also yields null for null or empty input,
     * so callers must null-check.
     */
    public static Object parseToObj(String response) {
        try {
            Gson gson = new GsonBuilder()
                    .setDateFormat("yyyy-MM-dd HH:mm:ss")
                    .create();
            // The anonymous TypeToken subclass keeps the generic element type, so Gson builds
            // PrescriptionPlanArrange objects rather than generic maps.
            Type type = new TypeToken<List<PrescriptionPlanArrange>>() {
            }.getType();
            return gson.fromJson(response, type);
        } catch (JsonSyntaxException e) {
            e.printStackTrace();
            return null;
        }
    }


    /**
     * No file descriptors are written, so no special content flags are reported.
     */
    @Override
    public int describeContents() {
        return 0;
    }

    public int getId() {
        return id;
    }

    public int getLevel() {
        return level;
    }

    public String getLevelstr() {
        return levelstr;
    }

    public int getPlanarrangeorder() {
        return planarrangeorder;
    }

    public int getPracticeTime() {
        return practiceTime;
    }

    public int getPrescriptionplanarrangeid() {
        return prescriptionplanarrangeid;
    }

    public int getRealitytimes() {
        return realitytimes;
    }

    public int getStage() {
        return stage;
    }

    public String getStagestr() {
        return stagestr;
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

    public void setLevel(int level) {
        this.level = level;
    }

    public void setLevelstr(String levelstr) {
        this.levelstr = levelstr;
    }

    public void setPlanarrangeorder(int planarrangeorder) {
        this.planarrangeorder = planarrangeorder;
    }

    public void setPracticeTime(int practiceTime) {
        this.practiceTime = practiceTime;
    }

    public void setPrescriptionplanarrangeid(int prescriptionplanarrangeid) {
        this.prescriptionplanarrangeid = prescriptionplanarrangeid;
    }

    public void setRealitytimes(int realitytimes) {
        this.realitytimes = realitytimes;
    }

    public void setStage(int stage) {
        this.stage = stage;
    }

    public void setStagestr(String stagestr) {
        this.stagestr = stagestr;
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

    /**
     * The order here must mirror the Parcel constructor; a new field has to be added at the same
     * position in both.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(this.id);
        dest.writeString(this.title);
        dest.writeInt(this.state);
        dest.writeInt(this.uprescriptionplanid);
        dest.writeInt(this.prescriptionplanarrangeid);
        dest.writeInt(this.practiceTime);
        dest.writeInt(this.realitytimes);
        dest.writeInt(this.times);
        dest.writeInt(this.level);
        dest.writeInt(this.stage);
        dest.writeInt(this.planarrangeorder);
        dest.writeString(this.levelstr);
        dest.writeString(this.stagestr);
    }
}
