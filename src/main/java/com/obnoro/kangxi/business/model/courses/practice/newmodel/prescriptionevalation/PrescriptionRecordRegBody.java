/*
 * Holds one exercise-prescription session record and moves it three ways: as request JSON through
 * toBody, as stored JSON through toSaveString, and between Android components as a Parcel. Three
 * UserPracticeRecordRegBody fields carry the prescription actions, warm-up and relaxation parts.
 * The other fields hold ids, an RPE score, and timing and heart-rate figures. The static parse
 * methods turn JSON back into one record or a list.
 */
package com.obnoro.kangxi.business.model.courses.practice.newmodel.prescriptionevalation;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.reflect.TypeToken;
import com.obnoro.kangxi.business.model.courses.practice.newmodel.UserPracticeRecordRegBody;
import com.obnoro.kangxi.business.net.BodyProvider;

import java.io.Serializable;
import java.lang.reflect.Type;
import java.util.List;

// 运动处方
public class PrescriptionRecordRegBody implements Parcelable, BodyProvider, Serializable {

    private static final long serialVersionUID = 1953198718343340404L;
    /**
     * Lets Android rebuild instances from a Parcel through the protected Parcel constructor, and
     * size arrays when a parcel holds several.
     */
    public static final Parcelable.Creator<PrescriptionRecordRegBody> CREATOR = new Parcelable.Creator<PrescriptionRecordRegBody>() {
        @Override
        public PrescriptionRecordRegBody createFromParcel(Parcel source) {
            return new PrescriptionRecordRegBody(source);
        }

        @Override
        public PrescriptionRecordRegBody[] newArray(int size) {
            return new PrescriptionRecordRegBody[size];
        }
    };
    private int ucourseid; // 用户课程流程id
    private int scheduleid;// 日程id
    private UserPracticeRecordRegBody exercisePrescription;// 处方动作
    private UserPracticeRecordRegBody scheduleInfoWarmupinfos; // 准备活动
    private UserPracticeRecordRegBody scheduleInfoRelaxinfos; // 放松活动

    private int borgAnswerstr;// RPE 结果
    private int isAllActionMain;// 是否每一个动作都进行了主要训练 1 or 0

    /**
     * Boxed so each can be null; with Gson's default settings a null here is left out of the JSON
     * from toBody and toSaveString.
     */
    private Integer preparationActivitiesTime; // 准备活动时间
    private Integer preparationActivitiesHeartRate; // 准备活动结束时心率
    private Integer relaxationActivitiesTime; // 放松活动时间
    private Integer relaxationActivitiesHeartRate; // 放松活动结束时心率
    private Integer practiceTime;// 实际运动时间
    /**
     * These two public fields reach JSON through Gson, but writeToParcel does not write them, so
     * an instance rebuilt from a Parcel has them null.
     */
    public String beginDate;
    public String uprescriptionscheduleName;

    /**
     * Gson uses this no-argument constructor when parsing, so fields missing from the JSON keep
     * their defaults: 0 for ints, null for Integers and objects.
     */
    public PrescriptionRecordRegBody() {
        super();
    }

    /**
     * Reads fields in exactly the order writeToParcel writes them: two ints, three parcelables,
     * two ints, then five values. Changing one side without the other shifts every later read.
     */
    protected PrescriptionRecordRegBody(Parcel in) {
        this.ucourseid = in.readInt();
        this.scheduleid = in.readInt();
        // A null written with writeParcelable comes back as null here; the given class loader lets
        // the nested type be found.
        this.exercisePrescription = in.readParcelable(UserPracticeRecordRegBody.class.getClassLoader());
        this.scheduleInfoWarmupinfos = in.readParcelable(UserPracticeRecordRegBody.class.getClassLoader());
        this.scheduleInfoRelaxinfos = in.readParcelable(UserPracticeRecordRegBody.class.getClassLoader());
        this.borgAnswerstr = in.readInt();
        this.isAllActionMain = in.readInt();
        // Each of these five Integer fields is read back as written, so a null stays null.
        this.preparationActivitiesTime = (Integer) in.readValue(Integer.class.getClassLoader());
        this.preparationActivitiesHeartRate = (Integer) in.readValue(Integer.class.getClassLoader());
        this.relaxationActivitiesTime = (Integer) in.readValue(Integer.class.getClassLoader());
        this.relaxationActivitiesHeartRate = (Integer) in.readValue(Integer.class.getClassLoader());
        this.practiceTime = (Integer) in.readValue(Integer.class.getClassLoader());
    }


    /**
     * Parses one JSON object with default Gson settings and returns it typed as Object, so callers
     * cast it to PrescriptionRecordRegBody; a null input yields null.
     */
    public static Object parseToObj(String data) {
        Gson gson = new Gson();
        return gson.fromJson(data, PrescriptionRecordRegBody.class);
    }

    /**
     * Expects a JSON array and returns a List<PrescriptionRecordRegBody> typed as Object. The
     * TypeToken keeps the element type, so Gson builds records rather than maps, and the date
     * pattern applies to any Date fields met while parsing.
     */
    public static Object parseToObjs(String data) {
        GsonBuilder gsonBuilder = new GsonBuilder();
        Gson gson = gsonBuilder.setDateFormat("yyyy-MM-dd HH:mm:ss").create();
        Type collectionType = new TypeToken<List<PrescriptionRecordRegBody>>() {
        }.getType();
        return gson.fromJson(data, collectionType);
    }

    /**
     * Returns 0 because no file descriptors are written to the parcel.
     */
    @Override
    public int describeContents() {
        return 0;
    }

    public int getBorgAnswerstr() {
        return borgAnswerstr;
    }

    public UserPracticeRecordRegBody getExercisePrescription() {
        return exercisePrescription;
    }

    public int getIsAllActionMain() {
        return isAllActionMain;
    }

    public Integer getPracticeTime() {
        return practiceTime;
    }

    public Integer getPreparationActivitiesHeartRate() {
        return preparationActivitiesHeartRate;
    }

    public Integer getPreparationActivitiesTime() {
        return preparationActivitiesTime;
    }

    public Integer getRelaxationActivitiesHeartRate() {
        return relaxationActivitiesHeartRate;
    }

    public Integer getRelaxationActivitiesTime() {
        return relaxationActivitiesTime;
    }

    public UserPracticeRecordRegBody getScheduleInfoRelaxinfos() {
        return scheduleInfoRelaxinfos;
    }

    public UserPracticeRecordRegBody getScheduleInfoWarmupinfos() {
        return scheduleInfoWarmupinfos;
    }

    public int getScheduleid() {
        return scheduleid;
    }

    public int getUcourseid() {
        return ucourseid;
    }

    public void setBorgAnswerstr(int borgAnswerstr) {
        this.borgAnswerstr = borgAnswerstr;
    }

    public void setExercisePrescription(
            UserPracticeRecordRegBody exercisePrescription) {
        this.exercisePrescription = exercisePrescription;
    }

    public void setIsAllActionMain(int isAllActionMain) {
        this.isAllActionMain = isAllActionMain;
    }

    public void setPracticeTime(Integer practiceTime) {
        this.practiceTime = practiceTime;
    }

    public void setPreparationActivitiesHeartRate(Integer preparationActivitiesHeartRate) {
        this.preparationActivitiesHeartRate = preparationActivitiesHeartRate;
    }

    public void setPreparationActivitiesTime(Integer preparationActivitiesTime) {
        this.preparationActivitiesTime = preparationActivitiesTime;
    }


    public void setRelaxationActivitiesHeartRate(
            Integer relaxationActivitiesHeartRate) {
        this.relaxationActivitiesHeartRate = relaxationActivitiesHeartRate;
    }

    public void setRelaxationActivitiesTime(Integer relaxationActivitiesTime) {
        this.relaxationActivitiesTime = relaxationActivitiesTime;
    }

    public void setScheduleInfoRelaxinfos(
            UserPracticeRecordRegBody scheduleInfoRelaxinfos) {
        this.scheduleInfoRelaxinfos = scheduleInfoRelaxinfos;
    }

    public void setScheduleInfoWarmupinfos(
            UserPracticeRecordRegBody scheduleInfoWarmupinfos) {
        this.scheduleInfoWarmupinfos = scheduleInfoWarmupinfos;
    }

    public void setScheduleid(int scheduleid) {
        this.scheduleid = scheduleid;
    }

    public void setUcourseid(int ucourseid) {
        this.ucourseid = ucourseid;
    }

    /**
     * Builds the request body as JSON with Date fields formatted as yyyy-MM-dd HH:mm:ss; Gson
     * skips static fields such as CREATOR and serialVersionUID.
     */
    @Override
    public String toBody() {
        GsonBuilder gsonBuilder = new GsonBuilder();
        Gson gson = gsonBuilder.setDateFormat("yyyy-MM-dd HH:mm:ss").create();
        return gson.toJson(this);
    }

    /**
     * Gives the same JSON as toBody except that Date fields use Gson's default format instead of
     * the fixed pattern, so the two strings can differ when nested dates are present.
     */
    public String toSaveString() {
        Gson gson = new Gson();
        return gson.toJson(this);
    }

    /**
     * The write order here defines the parcel layout and must match the Parcel constructor; flags
     * are passed down to the nested parcelables.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(this.ucourseid);
        dest.writeInt(this.scheduleid);
        dest.writeParcelable(this.exercisePrescription, flags);
        dest.writeParcelable(this.scheduleInfoWarmupinfos, flags);
        dest.writeParcelable(this.scheduleInfoRelaxinfos, flags);
        dest.writeInt(this.borgAnswerstr);
        dest.writeInt(this.isAllActionMain);
        // Each Integer is written as a value, so a null in any of these five fields is kept.
        dest.writeValue(this.preparationActivitiesTime);
        dest.writeValue(this.preparationActivitiesHeartRate);
        dest.writeValue(this.relaxationActivitiesTime);
        dest.writeValue(this.relaxationActivitiesHeartRate);
        dest.writeValue(this.practiceTime);
    }
}
