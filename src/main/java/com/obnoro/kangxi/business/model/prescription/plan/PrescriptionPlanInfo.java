/*
 * Holds a summary of one exercise plan: title, level and stage labels, creation time text, total
 * practice time and count, progress, cover image and a completion value. parseToObj turns a JSON
 * array into a List of these through Gson. CREATOR rebuilds an instance from a Parcel filled by
 * writeToParcel, whose field order must match the Parcel constructor.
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

public class PrescriptionPlanInfo implements Parcelable {


    /**
     * Android calls this to recreate instances from a Parcel; newArray only allocates an empty
     * array.
     */
    public static final Creator<PrescriptionPlanInfo> CREATOR = new Creator<PrescriptionPlanInfo>() {
        @Override
        public PrescriptionPlanInfo createFromParcel(Parcel source) {
            return new PrescriptionPlanInfo(source);
        }

        @Override
        public PrescriptionPlanInfo[] newArray(int size) {
            return new PrescriptionPlanInfo[size];
        }
    };

    /**
     * id : 1  运动计划id
     * title : 我的运动计划1  标题
     * levelstr : 第一级     级str
     * stagestr : 第一阶段   阶段str
     * createtimestr : 创建时间
     * practiceTime : (训练)总时长
     * times : (训练)总次数
     */
    private int movementType;

    private int id;
    private String title = "";

    /**
     * Leaves the ints at 0 and the strings at the empty strings set on their declarations, which
     * is the state Gson starts from before filling fields from JSON.
     */
    public PrescriptionPlanInfo() {
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    private String levelstr = "";
    private String stagestr = "";
    private String createtimestr = "";
    private int practiceTime;
    private int times;
    private int progress;
    private int coverimage;
    private float completes;

    public float getCompletes() {
        return completes;
    }

    public void setCompletes(float completes) {
        this.completes = completes;
    }

    public int getCoverimage() {
        return coverimage;
    }

    public void setCoverimage(int coverimage) {
        this.coverimage = coverimage;
    }

    public int getProgress() {
        return progress;
    }

    public void setProgress(int progress) {
        this.progress = progress;
    }

    /**
     * Must read in the same order writeToParcel writes: id, movementType, title, levelstr,
     * stagestr, createtimestr, practiceTime, times, progress, coverimage.
     */
    protected PrescriptionPlanInfo(Parcel in) {
        id = in.readInt();
        movementType = in.readInt();
        title = in.readString();
        levelstr = in.readString();
        stagestr = in.readString();
        createtimestr = in.readString();
        practiceTime = in.readInt();
        times = in.readInt();
        progress = in.readInt();
        coverimage = in.readInt();
    }

    /**
     * Returns the List typed as Object, so callers cast it. It returns null after printing the
     * stack trace on malformed JSON, and Gson returns null for null or empty input too.
     */
    public static Object parseToObj(String response) {
        try {
            Gson gson = new GsonBuilder()
                    .setDateFormat("yyyy-MM-dd HH:mm:ss")
                    .create();
            // The anonymous TypeToken subclass keeps the List element type, so each JSON element
            // becomes a PrescriptionPlanInfo.
            Type type = new TypeToken<List<PrescriptionPlanInfo>>() {
            }.getType();
            return gson.fromJson(response, type);
        } catch (JsonSyntaxException e) {
            e.printStackTrace();
            return null;
        }
    }


    @Override
    public int describeContents() {
        return 0;
    }

    public int getId() {
        return id;
    }

    public String getLevelstr() {
        return levelstr;
    }

    public int getMovementType() {
        return movementType;
    }

    public int getPracticeTime() {
        return practiceTime;
    }

    public String getStagestr() {
        return stagestr;
    }

    public int getTimes() {
        return times;
    }

    public String getCreatetimestr() {
        return createtimestr;
    }

    public void setCreatetimestr(String createtimestr) {
        this.createtimestr = createtimestr;
    }

    public void setId(int id) {
        this.id = id;
    }

    public void setLevelstr(String levelstr) {
        this.levelstr = levelstr;
    }

    public void setMovementType(int movementType) {
        this.movementType = movementType;
    }

    public void setPracticeTime(int practiceTime) {
        this.practiceTime = practiceTime;
    }

    public void setStagestr(String stagestr) {
        this.stagestr = stagestr;
    }

    public void setTimes(int times) {
        this.times = times;
    }

    /**
     * Any field added here must be read at the same position in the Parcel constructor, or every
     * later value shifts into the wrong field.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(this.id);
        dest.writeInt(this.movementType);
        dest.writeString(this.title);
        dest.writeString(this.levelstr);
        dest.writeString(this.stagestr);
        dest.writeString(this.createtimestr);
        dest.writeInt(this.practiceTime);
        dest.writeInt(this.times);
        dest.writeInt(this.progress);
        dest.writeInt(this.coverimage);
    }
}
