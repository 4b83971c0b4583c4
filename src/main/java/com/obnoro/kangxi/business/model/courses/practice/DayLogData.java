/*
 * Carries one day's practice log: course and schedule ids, a Borg value, the three prescription
 * bodies for exercise, warmup and relax, readings taken before and after training, and the chart
 * strings and detail lists derived from those bodies. The same state travels three ways: as an
 * Android Parcel, through Java serialization, and as Gson JSON for saving and for a request body.
 * convert copies the ids and the three bodies from a PrescriptionRecordRegBody. buildHeartRate
 * then walks those bodies, using the aerobic max and rest rates already set here, to refill the
 * detail lists and chart strings. getCoursesDetails joins the lists in warmup, practice, relax
 * order, and the Parcel constructor must read fields in exactly the order writeToParcel writes
 * them.
 */
package com.obnoro.kangxi.business.model.courses.practice;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.reflect.TypeToken;
import com.obnoro.kangxi.business.model.courses.practice.newmodel.UserActionBorg;
import com.obnoro.kangxi.business.model.courses.practice.newmodel.UserPracticeRecordRegBody;
import com.obnoro.kangxi.business.model.courses.practice.newmodel.prescriptionevalation.PrescriptionRecordRegBody;
import com.obnoro.kangxi.business.model.courses.practice.newmodel.prescriptionevalation.UserPrescriptionActionBorgHeartRates;
import com.obnoro.kangxi.business.model.courses.practice.newmodel.prescriptionevalation.UserPrescriptionActionBorgRest;
import com.obnoro.kangxi.business.model.healthBank.sportnote.CoursesDetailsBody;
import com.obnoro.kangxi.business.net.BodyProvider;
import com.obnoro.kangxi.business.utils.DateUtils;
import com.obnoro.kangxi.business.utils.FormatUtils;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * BodyProvider is met by toBody, which produces the same Gson JSON as toSaveString, so the saved
 * form and the request body stay identical.
 */
public class DayLogData implements Parcelable, BodyProvider, Serializable {
    /**
     * Pins the Java serialization stream version; changing it makes instances serialized under the
     * old value fail to deserialize.
     */
    private static final long serialVersionUID = -444294903131368629L;

    /**
     * 课程id
     */
    private int ucourseid;

    /**
     * 日程id
     */
    private int scheduleid;

    /**
     * BORG的值
     */
    private int borgAnswerstr;

    /**
     * 是否全部完成
     */
    private int isAllActionMain;

    /**
     * 处方锻炼内容（运动）
     */
    private UserPracticeRecordRegBody exercisePrescription;

    /**
     * 处方热身内容（热身）
     */
    private UserPracticeRecordRegBody scheduleInfoWarmupinfos;

    /**
     * 处方放松内容（放松）
     */
    private UserPracticeRecordRegBody scheduleInfoRelaxinfos;

    /**
     * 用户ID
     */
    private int userid;

    // 睡眠状况
    private String sleepSituation = "";

    /**
     * These strings start empty rather than null on a new instance; Gson builds through the public
     * no-argument constructor, so a field absent from the JSON also keeps the empty value.
     */
    private String drugSituation = ""; // 用药情况
    private String drugIntro = ""; // 用药说明
    private String drinkWineSituation = ""; // 饮酒情况
    private String mealQuantity = ""; // 进食量

    // 饭后时间
    private double afterMealTime;

    // 训练前血压高值
    private int beforeExerciseHighBloodPressure;

    // 训练前血压低值
    private int beforeExerciseLowBloodPressure;

    // 训练前心率
    private int beforeExerciseHeartRate;

    // 训练前血糖
    private double beforeExerciseGi;

    // 训练前氧值
    private Double beforeExerciseSpo;

    // 训练后血压高值
    private int afterExerciseHighBloodPressure;

    // 训练后血压低值
    private int afterExerciseLowBloodPressure;

    // 训练后心率
    private int afterExerciseHeartRate;

    // 训练后血糖
    private double afterExerciseGi;

    // 训练后氧值
    private Double afterExerciseSpo;

    // 训练时氧值
    private Double exerciseSpo;

    // 训练日期
    private String practiceDate = "";

    // 处方日程名称
    private String uprescriptionSchedulestr;

    /**
     * 放松活动心率
     */
    private Integer relaxationActivitiesHeartRate;

    /**
     * 放松活动时长
     */
    private Integer relaxationActivitiesTime;

    /**
     * 准备活动时长
     */
    private Integer preparationActivitiesTime;

    /**
     * 准备活动心率
     */
    private Integer preparationActivitiesHeartRate;

    /**
     * 有氧安静心率
     */
    private int aerobicRestHeartRate;

    /**
     * 有氧最大心率
     */
    private int aerobicMaxHeartRate;

    /**
     * Android finds this static field by name to rebuild instances, and it only delegates to the
     * Parcel constructor below.
     */
    public static final Creator<DayLogData> CREATOR = new Creator<DayLogData>() {

        @Override
        public DayLogData createFromParcel(Parcel source) {
            // Reads the whole object in the fixed field order shared with writeToParcel.
            return new DayLogData(source);
        }

        @Override
        public DayLogData[] newArray(int size) {
            // Returns an array whose slots are all null; the framework fills them.
            return new DayLogData[size];
        }
    };

    /**
     * Each read here must match the write at the same position in writeToParcel, because a Parcel
     * stores no field names; inserting or reordering a field on one side only shifts every later
     * value, so a rate could be read as a pressure.
     */
    protected DayLogData(Parcel in) {
        this.ucourseid = in.readInt();
        this.scheduleid = in.readInt();
        this.borgAnswerstr = in.readInt();
        this.isAllActionMain = in.readInt();
        // readParcelable returns null when writeParcelable was given null, so a missing
        // prescription body stays null after the trip.
        this.exercisePrescription = in.readParcelable(
               UserPracticeRecordRegBody.class.getClassLoader());
        this.scheduleInfoWarmupinfos = in.readParcelable(
                UserPracticeRecordRegBody.class.getClassLoader());
        this.scheduleInfoRelaxinfos = in.readParcelable(
                UserPracticeRecordRegBody.class.getClassLoader());
        this.userid = in.readInt();
        this.sleepSituation = in.readString();
        this.drugSituation = in.readString();
        this.drugIntro = in.readString();
        this.drinkWineSituation = in.readString();
        this.mealQuantity = in.readString();
        this.afterMealTime = in.readDouble();
        this.beforeExerciseHighBloodPressure = in.readInt();
        this.beforeExerciseLowBloodPressure = in.readInt();
        this.beforeExerciseHeartRate = in.readInt();
        this.beforeExerciseGi = in.readDouble();
        this.afterExerciseHighBloodPressure = in.readInt();
        this.afterExerciseLowBloodPressure = in.readInt();
        this.afterExerciseHeartRate = in.readInt();
        this.afterExerciseGi = in.readDouble();
        this.practiceDate = in.readString();
        // The three oxygen values come after practiceDate in the stream although they are declared
        // earlier; the stream order, not declaration order, is what has to match.
        this.beforeExerciseSpo = (Double) in.readValue(Double.class.getClassLoader());
        this.exerciseSpo = (Double) in.readValue(Double.class.getClassLoader());
        this.afterExerciseSpo = (Double) in.readValue(Double.class.getClassLoader());
        this.uprescriptionSchedulestr = in.readString();
        this.relaxationActivitiesHeartRate = (Integer) in.readValue(Integer.class.getClassLoader());
        this.relaxationActivitiesTime = (Integer) in.readValue(Integer.class.getClassLoader());
        this.preparationActivitiesTime = (Integer) in.readValue(Integer.class.getClassLoader());
        this.preparationActivitiesHeartRate = (Integer) in.readValue(Integer.class.getClassLoader());
        // The chart strings may come back null when buildHeartRate never produced rows for that
        // section.
        this.exerciseHeartRate = in.readString();
        this.warmupHeartRate = in.readString();
        this.relaxHeartRate = in.readString();
        this.restHeartRate = in.readString();
        // The list fields have no initializer, so they are null at this point, and readList
        // appends into an existing list rather than creating one; the empty list must exist first.
        if (warmupCoursesDetails == null) {
            warmupCoursesDetails = new ArrayList<CoursesDetailsBody>();
        }
        in.readList(warmupCoursesDetails, CoursesDetailsBody.class.getClassLoader());
        if (practiceCoursesDetails == null) {
            practiceCoursesDetails = new ArrayList<CoursesDetailsBody>();
        }
        in.readList(practiceCoursesDetails, CoursesDetailsBody.class.getClassLoader());
        if (relaxCoursesDetails == null) {
            relaxCoursesDetails = new ArrayList<CoursesDetailsBody>();
        }
        in.readList(relaxCoursesDetails, CoursesDetailsBody.class.getClassLoader());
        // The aerobic rates are the last values written, so they are read last.
        this.aerobicRestHeartRate = in .readInt();
        this.aerobicMaxHeartRate = in .readInt();
    }

    /**
     * Leaves ints and doubles at zero, the boxed values, detail lists and chart strings null, and
     * the initialized strings empty; Gson uses this constructor when parsing.
     */
    public DayLogData() {
    }

    /**
     * Serializes every non-transient field, including the public chart strings and the detail
     * lists; the date format only affects Date values Gson meets, and this class declares none
     * itself.
     */
    public String toSaveString() {
        Gson gson = new GsonBuilder().setDateFormat("yyyy-MM-dd HH:mm:ss").create();
        return gson.toJson(this);
    }

    /**
     * Returns Object, so callers must cast to DayLogData; Gson returns null for null or empty
     * input.
     */
    public static Object parseToObj(String json) {
        Gson gson = new GsonBuilder().setDateFormat("yyyy-MM-dd HH:mm:ss").create();
        return gson.fromJson(json, DayLogData.class);
    }

    public static Object parseToObjs(String json) {
        Gson gson = new GsonBuilder().setDateFormat("yyyy-MM-dd HH:mm:ss").create();
        // The anonymous TypeToken subclass keeps the element type that erasure would lose, so the
        // elements come back as DayLogData rather than generic maps.
        return gson.fromJson(json, new TypeToken<List<DayLogData>>() {}.getType());
    }

    /**
     * 获取课程id
     */
    public int getUcourseid() {
        return ucourseid;
    }

    /**
     * 设置课程id
     */
    public void setUcourseid(int ucourseid) {
        this.ucourseid = ucourseid;
    }

    /**
     * 获取日程id
     */
    public int getScheduleid() {
        return scheduleid;
    }

    /**
     * 设置日程id
     */
    public void setScheduleid(int scheduleid) {
        this.scheduleid = scheduleid;
    }

    /**
     * 获取BORG的值
     */
    public int getBorgAnswerstr() {
        return borgAnswerstr;
    }

    /**
     * 设置BORG的值
     */
    public void setBorgAnswerstr(int borgAnswerstr) {
        this.borgAnswerstr = borgAnswerstr;
    }

    /**
     * 获取是否全部完成项
     */
    public int getIsAllActionMain() {
        return isAllActionMain;
    }

    /**
     * 设置是否全部完成项
     */
    public void setIsAllActionMain(int isAllActionMain) {
        this.isAllActionMain = isAllActionMain;
    }

    /**
     * 获取处方锻炼内容
     */
    public UserPracticeRecordRegBody getExercisePrescription() {
        return exercisePrescription;
    }

    /**
     * 设置处方锻炼内容
     */
    public void setExercisePrescription(
           UserPracticeRecordRegBody exercisePrescription) {
        this.exercisePrescription = exercisePrescription;
    }

    /**
     * 获取处方热身内容
     */
    public UserPracticeRecordRegBody getScheduleInfoWarmupinfos() {
        return scheduleInfoWarmupinfos;
    }

    /**
     * 设置处方热身内容
     */
    public void setScheduleInfoWarmupinfos(
           UserPracticeRecordRegBody scheduleInfoWarmups) {
        this.scheduleInfoWarmupinfos = scheduleInfoWarmups;
    }

    /**
     * 获取处方放松内容
     */
    public UserPracticeRecordRegBody getScheduleInfoRelaxinfos() {
        return scheduleInfoRelaxinfos;
    }

    /**
     * 设置处方放松内容
     */
    public void setScheduleInfoRelaxinfos(
           UserPracticeRecordRegBody scheduleInfoRelaxinfos) {
        this.scheduleInfoRelaxinfos = scheduleInfoRelaxinfos;
    }

    /**
     * 获取用户ID
     */
    public int getUserid() {
        return userid;
    }

    /**
     * 设置用户ID
     */
    public void setUserid(int userid) {
        this.userid = userid;
    }

    /**
     * 获取睡眠状况
     */
    public String getSleepSituation() {
        return sleepSituation;
    }

    /**
     * 设置睡眠状况
     */
    public void setSleepSituation(String sleepSituation) {
        this.sleepSituation = sleepSituation;
    }

    public String getDrugSituation() {
        return drugSituation;
    }

    public void setDrugSituation(String drugSituation) {
        this.drugSituation = drugSituation;
    }

    public String getDrugIntro() {
        return drugIntro;
    }

    public void setDrugIntro(String drugIntro) {
        this.drugIntro = drugIntro;
    }

    public String getDrinkWineSituation() {
        return drinkWineSituation;
    }

    public void setDrinkWineSituation(String drinkWineSituation) {
        this.drinkWineSituation = drinkWineSituation;
    }

    public String getMealQuantity() {
        return mealQuantity;
    }

    public void setMealQuantity(String mealQuantity) {
        this.mealQuantity = mealQuantity;
    }

    /**
     * Defaults to zero, which cannot be told apart from a recorded zero.
     */
    public double getAfterMealTime() {
        return afterMealTime;
    }

    public void setAfterMealTime(double afterMealTime) {
        this.afterMealTime = afterMealTime;
    }

    public int getBeforeExerciseHighBloodPressure() {
        return beforeExerciseHighBloodPressure;
    }

    public void setBeforeExerciseHighBloodPressure(
            int beforeExerciseHighBloodPressure) {
        this.beforeExerciseHighBloodPressure = beforeExerciseHighBloodPressure;
    }

    public int getBeforeExerciseLowBloodPressure() {
        return beforeExerciseLowBloodPressure;
    }

    public void setBeforeExerciseLowBloodPressure(
            int beforeExerciseLowBloodPressure) {
        this.beforeExerciseLowBloodPressure = beforeExerciseLowBloodPressure;
    }

    public int getBeforeExerciseHeartRate() {
        return beforeExerciseHeartRate;
    }

    public void setBeforeExerciseHeartRate(int beforeExerciseHeartRate) {
        this.beforeExerciseHeartRate = beforeExerciseHeartRate;
    }

    public double getBeforeExerciseGi() {
        return beforeExerciseGi;
    }

    public void setBeforeExerciseGi(double beforeExerciseGi) {
        this.beforeExerciseGi = beforeExerciseGi;
    }

    /**
     * May return null when no reading was recorded, unlike the primitive blood pressure and rate
     * getters, which default to zero.
     */
    public Double getBeforeExerciseSpo() {
        return beforeExerciseSpo;
    }

    public void setBeforeExerciseSpo(Double beforeExerciseSpo) {
        this.beforeExerciseSpo = beforeExerciseSpo;
    }

    public int getAfterExerciseHighBloodPressure() {
        return afterExerciseHighBloodPressure;
    }

    public void setAfterExerciseHighBloodPressure(
            int afterExerciseHighBloodPressure) {
        this.afterExerciseHighBloodPressure = afterExerciseHighBloodPressure;
    }

    public int getAfterExerciseLowBloodPressure() {
        return afterExerciseLowBloodPressure;
    }

    public void setAfterExerciseLowBloodPressure(
            int afterExerciseLowBloodPressure) {
        this.afterExerciseLowBloodPressure = afterExerciseLowBloodPressure;
    }

    public int getAfterExerciseHeartRate() {
        return afterExerciseHeartRate;
    }

    public void setAfterExerciseHeartRate(int afterExerciseHeartRate) {
        this.afterExerciseHeartRate = afterExerciseHeartRate;
    }

    public double getAfterExerciseGi() {
        return afterExerciseGi;
    }

    public void setAfterExerciseGi(double afterExerciseGi) {
        this.afterExerciseGi = afterExerciseGi;
    }

    public Double getAfterExerciseSpo() {
        return afterExerciseSpo;
    }

    public void setAfterExerciseSpo(Double afterExerciseSpo) {
        this.afterExerciseSpo = afterExerciseSpo;
    }

    public Double getExerciseSpo() {
        return exerciseSpo;
    }

    public void setExerciseSpo(Double exerciseSpo) {
        this.exerciseSpo = exerciseSpo;
    }

    public String getPracticeDate() {
        return practiceDate;
    }

    public void setPracticeDate(String practiceDate) {
        this.practiceDate = practiceDate;
    }

    @Override
    public int describeContents() {
        // Zero because no file descriptors are written into the parcel.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The write order here is the contract the Parcel constructor reads back; a field added to
        // the class needs a write here and a read there at the same position.
        dest.writeInt(this.ucourseid);
        dest.writeInt(this.scheduleid);
        dest.writeInt(this.borgAnswerstr);
        dest.writeInt(this.isAllActionMain);
        // The flags are passed through so nested bodies get the same write context.
        dest.writeParcelable(this.exercisePrescription, flags);
        dest.writeParcelable(this.scheduleInfoWarmupinfos, flags);
        dest.writeParcelable(this.scheduleInfoRelaxinfos, flags);
        dest.writeInt(this.userid);
        dest.writeString(this.sleepSituation);
        dest.writeString(this.drugSituation);
        dest.writeString(this.drugIntro);
        dest.writeString(this.drinkWineSituation);
        dest.writeString(this.mealQuantity);
        dest.writeDouble(this.afterMealTime);
        dest.writeInt(this.beforeExerciseHighBloodPressure);
        dest.writeInt(this.beforeExerciseLowBloodPressure);
        dest.writeInt(this.beforeExerciseHeartRate);
        dest.writeDouble(this.beforeExerciseGi);
        dest.writeInt(this.afterExerciseHighBloodPressure);
        dest.writeInt(this.afterExerciseLowBloodPressure);
        dest.writeInt(this.afterExerciseHeartRate);
        dest.writeDouble(this.afterExerciseGi);
        dest.writeString(this.practiceDate);
        // writeValue prefixes a type tag, which is what lets null be written and read back as
        // null.
        dest.writeValue(this.beforeExerciseSpo);
        dest.writeValue(this.exerciseSpo);
        dest.writeValue(this.afterExerciseSpo);
        dest.writeString(this.uprescriptionSchedulestr);
        dest.writeValue(this.relaxationActivitiesHeartRate);
        dest.writeValue(this.relaxationActivitiesTime);
        dest.writeValue(this.preparationActivitiesTime);
        dest.writeValue(this.preparationActivitiesHeartRate);
        dest.writeString(this.exerciseHeartRate);
        dest.writeString(this.warmupHeartRate);
        dest.writeString(this.relaxHeartRate);
        dest.writeString(this.restHeartRate);
        // Writing has a side effect: null detail lists on this object are replaced by empty ones,
        // so the reader always finds a list to read into.
        if (warmupCoursesDetails == null) {
            warmupCoursesDetails = new ArrayList<CoursesDetailsBody>();
        }
        dest.writeList(warmupCoursesDetails);
        if (practiceCoursesDetails == null) {
            practiceCoursesDetails = new ArrayList<CoursesDetailsBody>();
        }
        dest.writeList(practiceCoursesDetails);
        if (relaxCoursesDetails == null) {
            relaxCoursesDetails = new ArrayList<CoursesDetailsBody>();
        }
        dest.writeList(relaxCoursesDetails);
        dest.writeInt(this.aerobicRestHeartRate);
        dest.writeInt(this.aerobicMaxHeartRate);
    }

    @Override
    public String toBody() {
        Gson gson = new GsonBuilder().setDateFormat("yyyy-MM-dd HH:mm:ss").create();
        return gson.toJson(this);
    }

    /**
     * 准备活动心率
     */
    public Integer getPreparationActivitiesHeartRate() {
        return preparationActivitiesHeartRate;
    }

    /**
     * 准备活动心率
     */
    public void setPreparationActivitiesHeartRate(Integer preparationActivitiesHeartRate) {
        this.preparationActivitiesHeartRate = preparationActivitiesHeartRate;
    }

    /**
     * 准备活动时长
     */
    public Integer getPreparationActivitiesTime() {
        return preparationActivitiesTime;
    }

    /**
     * 准备活动时长
     */
    public void setPreparationActivitiesTime(Integer preparationActivitiesTime) {
        this.preparationActivitiesTime = preparationActivitiesTime;
    }

    /**
     * 放松活动心率
     */
    public Integer getRelaxationActivitiesHeartRate() {
        return relaxationActivitiesHeartRate;
    }

    /**
     * 放松活动心率
     */
    public void setRelaxationActivitiesHeartRate(Integer relaxationActivitiesHeartRate) {
        this.relaxationActivitiesHeartRate = relaxationActivitiesHeartRate;
    }

    /**
     * 放松活动时长
     */
    public Integer getRelaxationActivitiesTime() {
        return relaxationActivitiesTime;
    }

    /**
     * 放松活动时长
     */
    public void setRelaxationActivitiesTime(Integer relaxationActivitiesTime) {
        this.relaxationActivitiesTime = relaxationActivitiesTime;
    }

    public String getUprescriptionSchedulestr() {
        return uprescriptionSchedulestr;
    }

    public void setUprescriptionSchedulestr(String uprescriptionSchedulestr) {
        this.uprescriptionSchedulestr = uprescriptionSchedulestr;
    }

    /**
     * 运动心率信息
     */
    public String exerciseHeartRate;

    /**
     * 热身心率信息
     */
    public String warmupHeartRate;

    /**
     * 放松心率信息
     */
    public String relaxHeartRate;

    /**
     * 休息时段信息
     */
    public String restHeartRate;

    /**
     * 热身详情
     */
    private List<CoursesDetailsBody> warmupCoursesDetails;

    /**
     * 课程详情
     */
    private List<CoursesDetailsBody> practiceCoursesDetails;

    /**
     * 放松详情
     */
    private List<CoursesDetailsBody> relaxCoursesDetails;

    /**
     * Rebuilds the chart strings and detail lists from the three prescription bodies, in the order
     * exercise, warmup, relax, rest. If one step throws, the remaining steps are skipped. The
     * exception is only printed and is not rethrown, so callers cannot tell a partial build from
     * a full one.
     */
    public void buildHeartRate() {
        try {
            buildExerciseHeartRate();
            buildWarmupHeartRate();
            buildRelaxHeartRate();
            buildRestHeartRate();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 构建训练图表数据
     */
    private void buildExerciseHeartRate() {
        // Every early return leaves practiceCoursesDetails and exerciseHeartRate exactly as they
        // were, so earlier results survive when the body or its action list is missing or empty.
        if (exercisePrescription == null) {
            return;
        }

        if (exercisePrescription.getUserActionBorgs() == null) {
            return;
        }

        if (exercisePrescription.getUserActionBorgs().size() == 0) {
            return;
        }

        List<UserActionBorg> list = exercisePrescription.getUserActionBorgs();
        if (list == null) {
            return;
        }

        if (list.size() == 0) {
            return;
        }

        // The existing list is cleared and reused rather than replaced, so anyone holding a
        // reference to it sees the rebuilt rows.
        if (practiceCoursesDetails == null) {
            practiceCoursesDetails = new ArrayList<CoursesDetailsBody>();
        } else {
            practiceCoursesDetails.clear();
        }

        Gson gson = new Gson();
        List<List<String>> lines = new ArrayList<>();
        // Only the first action that passes the filter gets drawDivide, so the section opens with
        // a single divider.
        boolean isFirst = true;
        for (UserActionBorg userActionBorg : list) {
            // Actions with course id 0 produce neither a detail row nor chart rows; only this
            // exercise section filters this way, while warmup and relax keep every action.
            if (userActionBorg.getUcourseid() == 0) {
                continue;
            }

            // 运动信息
            CoursesDetailsBody courses = new CoursesDetailsBody();
            if (isFirst) {
                courses.drawDivide = true;
                isFirst = false;
            }

            // A null times value becomes zero groups instead of a failed unboxing.
            int groups = 0;
            if (userActionBorg.getTimes() != null) {
                groups = userActionBorg.getTimes();
            }
            courses.setGroups(groups);
            courses.setActionstr(
                    FormatUtils.removeLabels(userActionBorg.getActionstr()));
            courses.setPracticeLevelstr(userActionBorg.getPracticeLevelstr());
            courses.setHeartRate(userActionBorg.getHeartRate());
            practiceCoursesDetails.add(courses);

            // The detail row was already added, so an action without heart-rate records still
            // shows in the details but adds nothing to the chart.
            if (userActionBorg.getUserPrescriptionActionBorgHeartRates() == null) {
                continue;
            }

            if (userActionBorg.getUserPrescriptionActionBorgHeartRates().size() == 0) {
                continue;
            }

            List<UserPrescriptionActionBorgHeartRates> list1 =
                    userActionBorg.getUserPrescriptionActionBorgHeartRates();
            // Each record becomes one row of four texts: the formatted record date wrapped in
            // quotes, the actual rate, then the aerobic max and rest rates.
            for (UserPrescriptionActionBorgHeartRates rates : list1) {
                List<String> textList = new ArrayList<>();
                textList.add("\"" + DateUtils.formatDateByType(rates.getRecordDate(),
                        7) + "\"");
                textList.add(rates.getActualHeartRate() + "");
                // The max and rest rates are read at build time and repeat in every row, so
                // setAerobicMaxHeartRate and setAerobicRestHeartRate must run before
                // buildHeartRate for the chart to carry them.
                textList.add(getAerobicMaxHeartRate() + "");
                textList.add(getAerobicRestHeartRate() + "");
                lines.add(textList);
            }
        }

        // With no rows the previous exerciseHeartRate, possibly null, is kept rather than cleared.
        if (lines.size() > 0) {
            // List.toString joins with ", " inside brackets, and the manual quotes around the date
            // make the result read as a JSON array; for example a date text D, actual 118, max 150
            // and rest 70 give [["D", 118, 150, 70]].
            exerciseHeartRate = lines.toString();
        }
    }

    /**
     * 构建热身图表数据
     */
    private void buildWarmupHeartRate() {
        if (scheduleInfoWarmupinfos == null) {
            return;
        }

        if (scheduleInfoWarmupinfos.getUserActionBorgs() == null) {
            return;
        }

        if (scheduleInfoWarmupinfos.getUserActionBorgs().size() == 0) {
            return;
        }

        List<UserActionBorg> list = scheduleInfoWarmupinfos.getUserActionBorgs();
        if (list == null) {
            return;
        }

        if (list.size() == 0) {
            return;
        }

        // Same clear-and-reuse rule as the practice list; the early returns above leave warmup
        // data untouched.
        if (warmupCoursesDetails == null) {
            warmupCoursesDetails = new ArrayList<CoursesDetailsBody>();
        } else {
            warmupCoursesDetails.clear();
        }

        Gson gson = new Gson();
        List<List<String>> lines = new ArrayList<>();
        boolean isFirst = true;
        // No course-id filter here: every warmup action adds a detail row, and the first one
        // carries the divider.
        for (UserActionBorg userActionBorg : list) {
            // 热身详情
            CoursesDetailsBody warmup = new CoursesDetailsBody();
            if (isFirst) {
                warmup.drawDivide = true;
                isFirst = false;
            }

            warmup.setHeartRate(userActionBorg.getHeartRate());
            int groups = 0;
            if (userActionBorg.getTimes() != null) {
                groups = userActionBorg.getTimes();
            }
            warmup.setGroups(groups);
            warmup.setActionstr(
                    FormatUtils.removeLabels(userActionBorg.getActionstr()));
            warmup.setPracticeLevelstr(userActionBorg.getPracticeLevelstr());
            warmupCoursesDetails.add(warmup);

            if (userActionBorg.getUserPrescriptionActionBorgHeartRates() == null) {
                continue;
            }

            if (userActionBorg.getUserPrescriptionActionBorgHeartRates().size() == 0) {
                continue;
            }

            List<UserPrescriptionActionBorgHeartRates> list1 =
                    userActionBorg.getUserPrescriptionActionBorgHeartRates();
            for (UserPrescriptionActionBorgHeartRates rates : list1) {
                List<String> textList = new ArrayList<>();
                // Dates are formatted with type 8 here, whereas exercise rows use type 7.
                textList.add("\"" + DateUtils.formatDateByType(rates.getRecordDate(),
                        8) + "\"");
                textList.add(rates.getActualHeartRate() + "");
                textList.add(getAerobicMaxHeartRate() + "");
                textList.add(getAerobicRestHeartRate() + "");
                lines.add(textList);
            }
        }

        // Keeps an earlier warmupHeartRate when this build produced no rows.
        if (lines.size() > 0) {
            warmupHeartRate = lines.toString();
        }
    }

    /**
     * 构建放松图表数据
     */
    private void buildRelaxHeartRate() {
        if (scheduleInfoRelaxinfos == null) {
            return;
        }

        if (scheduleInfoRelaxinfos.getUserActionBorgs() == null) {
            return;
        }

        if (scheduleInfoRelaxinfos.getUserActionBorgs().size() == 0) {
            return;
        }

        List<UserActionBorg> list = scheduleInfoRelaxinfos.getUserActionBorgs();
        if (list == null) {
            return;
        }

        if (list.size() == 0) {
            return;
        }

        // The relax list is cleared and reused only once the body has a non-empty action list.
        if (relaxCoursesDetails == null) {
            relaxCoursesDetails = new ArrayList<CoursesDetailsBody>();
        } else {
            relaxCoursesDetails.clear();
        }

        Gson gson = new Gson();
        List<List<String>> lines = new ArrayList<>();
        boolean isFirst = true;
        // Every relax action adds a detail row in list order, with the first one marked for the
        // divider.
        for (UserActionBorg userActionBorg : list) {
            // 放松详情
            CoursesDetailsBody relax = new CoursesDetailsBody();
            if (isFirst) {
                relax.drawDivide = true;
                isFirst = false;
            }

            int groups = 0;
            if (userActionBorg.getTimes() != null) {
                groups = userActionBorg.getTimes();
            }
            relax.setGroups(groups);
            relax.setHeartRate(userActionBorg.getHeartRate());
            relax.setActionstr(
                    FormatUtils.removeLabels(userActionBorg.getActionstr()));
            relax.setPracticeLevelstr(userActionBorg.getPracticeLevelstr());
            relaxCoursesDetails.add(relax);

            if (userActionBorg.getUserPrescriptionActionBorgHeartRates() == null) {
                continue;
            }

            if (userActionBorg.getUserPrescriptionActionBorgHeartRates().size() == 0) {
                continue;
            }

            List<UserPrescriptionActionBorgHeartRates> list1 =
                    userActionBorg.getUserPrescriptionActionBorgHeartRates();
            // Rows use the same four columns and date type 8 as the warmup chart.
            for (UserPrescriptionActionBorgHeartRates rates : list1) {
                List<String> textList = new ArrayList<>();
                textList.add("\"" + DateUtils.formatDateByType(rates.getRecordDate(),
                        8) + "\"");
                textList.add(rates.getActualHeartRate() + "");
                textList.add(getAerobicMaxHeartRate() + "");
                textList.add(getAerobicRestHeartRate() + "");
                lines.add(textList);
            }
        }

        // Without rows, relaxHeartRate keeps its previous value.
        if (lines.size() > 0) {
            relaxHeartRate = lines.toString();
        }
    }

    /**
     * 构建休息图表数据
     */
    private void buildRestHeartRate() {
        // Reads the exercise body a second time, but only its rest records; it never touches any
        // detail list.
        if (exercisePrescription == null) {
            return;
        }

        if (exercisePrescription.getUserActionBorgs() == null) {
            return;
        }

        if (exercisePrescription.getUserActionBorgs().size() == 0) {
            return;
        }

        List<UserActionBorg> list = exercisePrescription.getUserActionBorgs();
        if (list == null) {
            return;
        }

        if (list.size() == 0) {
            return;
        }

        Gson gson = new Gson();
        List<List<String>> lines = new ArrayList<>();
        // Unlike the exercise chart, actions with course id 0 are not skipped here.
        for (UserActionBorg actionBorg : list) {
            if (actionBorg.getUserPrescriptionActionBorgRests() == null) {
                continue;
            }

            if (actionBorg.getUserPrescriptionActionBorgRests().size() == 0) {
                continue;
            }

            List<UserPrescriptionActionBorgRest> rests = actionBorg.getUserPrescriptionActionBorgRests();
            for (UserPrescriptionActionBorgRest rest : rests) {
                List<String> textList = new ArrayList<>();
                // Start and end are quoted as given, without DateUtils formatting; a null date
                // becomes the text null inside the quotes through string concatenation.
                textList.add("\"" + rest.getRecordStartDate() + "\"");
                textList.add("\"" + rest.getRecordEndDate() + "\"");
                lines.add(textList);
            }
        }

        // Each row pairs a start with an end, for example [["S", "E"]], and nothing is written
        // when no action has rest records.
        if (lines.size() > 0) {
            restHeartRate = lines.toString();
        }
    }

    /**
     * 获取课程详情信息
     */
    public List<CoursesDetailsBody> getCoursesDetails() {
        // Builds a fresh list on each call in warmup, practice, relax order; the elements are the
        // same objects held in the three fields, so changing one changes the stored detail.
        List<CoursesDetailsBody> coursesDetails = new ArrayList<>();
        // Null or empty sections are simply left out, so the result is empty rather than null when
        // nothing has been built.
        if (warmupCoursesDetails != null && warmupCoursesDetails.size() > 0) {
            coursesDetails.addAll(warmupCoursesDetails);
        }

        if (practiceCoursesDetails != null && practiceCoursesDetails.size() > 0) {
            coursesDetails.addAll(practiceCoursesDetails);
        }

        if (relaxCoursesDetails != null && relaxCoursesDetails.size() > 0) {
            coursesDetails.addAll(relaxCoursesDetails);
        }
        return coursesDetails;
    }

    public void convert(PrescriptionRecordRegBody body) {
        // Copies only ids, the Borg value, completion flag, activity times and rates, schedule
        // name and the three bodies; userid, the before and after readings, the aerobic rates and
        // the derived fields keep their current values.
        ucourseid = body.getUcourseid();
        scheduleid = body.getScheduleid();
        borgAnswerstr = body.getBorgAnswerstr();
        isAllActionMain = body.getIsAllActionMain();
        relaxationActivitiesHeartRate = body.getRelaxationActivitiesHeartRate();
        relaxationActivitiesTime = body.getRelaxationActivitiesTime();
        preparationActivitiesTime = body.getPreparationActivitiesTime();
        preparationActivitiesHeartRate = body.getPreparationActivitiesHeartRate();
        // Reads the public name field of the body directly rather than through a getter.
        uprescriptionSchedulestr = body.uprescriptionscheduleName;
        // The bodies are assigned by reference, so later edits through the source body show up
        // here; the charts and detail lists stay stale until buildHeartRate runs again.
        exercisePrescription = body.getExercisePrescription();
        scheduleInfoWarmupinfos = body.getScheduleInfoWarmupinfos();
        scheduleInfoRelaxinfos = body.getScheduleInfoRelaxinfos();
    }

    /**
     * Fills the fourth column of every exercise, warmup and relax chart row.
     */
    public int getAerobicRestHeartRate() {
        return aerobicRestHeartRate;
    }

    public void setAerobicRestHeartRate(int aerobicRestHeartRate) {
        this.aerobicRestHeartRate = aerobicRestHeartRate;
    }

    /**
     * Fills the third column of every exercise, warmup and relax chart row.
     */
    public int getAerobicMaxHeartRate() {
        return aerobicMaxHeartRate;
    }

    public void setAerobicMaxHeartRate(int aerobicMaxHeartRate) {
        this.aerobicMaxHeartRate = aerobicMaxHeartRate;
    }
}
