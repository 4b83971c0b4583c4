/*
 * Holds one practice session's data (course and schedule ids, several lists of tests, levels,
 * modules, action levels, voice entries and strategy classes, heart-rate bounds, title, date and
 * movement type) and moves it by Gson parsing, Java serialization, an Android Parcel or a copy
 * constructor. writeToParcel and the private Parcel constructor must handle the same fields in the
 * same order, since a Parcel carries no field names. Demo video paths are looked up through a map
 * that only buildDemoVideoPathHashMap fills from actionInfos, so that method must run on the final
 * instance before getDemoVideoPath can return anything but an empty string. convert hands a subset
 * of the fields to a NewPracticeActionData.
 */
package com.obnoro.kangxi.business.model.courses.practice;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.Gson;
import com.obnoro.kangxi.business.model.courses.practice.newmodel.ActionLevel;
import com.obnoro.kangxi.business.model.courses.practice.newmodel.ActionTest;
import com.obnoro.kangxi.business.model.courses.practice.newmodel.DemoActionInfo;
import com.obnoro.kangxi.business.model.courses.practice.newmodel.PracticeLevel;
import com.obnoro.kangxi.business.model.courses.practice.newmodel.ScheduleModule;
import com.obnoro.kangxi.business.model.courses.practice.newmodel.VoiceLibrary;
import com.obnoro.kangxi.business.model.courses.practice.plan.SportsClassificationInfos;
import com.obnoro.kangxi.business.model.courses.practice.plan.StrategyActionClasses;
import com.obnoro.kangxi.business.utils.CommonUtils;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class NewPracticeResult implements Parcelable, Serializable {
    private int ucourseid;
    private int scheduleid;
    private List<ActionTest> actionTests;
    private List<PracticeLevel> practiceLevels;
    private List<ScheduleModule> scheduleModules;
    private List<ActionLevel> actionLevels;
    private List<VoiceLibrary> voiceLibrarys;
    /**
     * Starts as an empty string rather than null, as does title; Gson keeps this default when the
     * JSON lacks the key, because the class has a no-argument constructor for Gson to call.
     */
    private String practiceDate = "";
    private int aerobicMaxHeartRate;
    private int aerobicRestHeartRate;
    private String title = "";
    private List<DemoActionInfo> actionInfos;
    private List<StrategyActionClasses> strategyActionClasses;
    private List<SportsClassificationInfos> sportsClassificationInfos;
    private int movementType;

    /**
     * Maps an action id to its demo video path; neither the Parcel constructor nor the copy
     * constructor sets it, so on those instances it is null until buildDemoVideoPathHashMap runs.
     */
    private HashMap<Integer, String> demoVideoPathHashMap;

    /**
     * 序列化
     */
    private static final long serialVersionUID = 3506516440843567936L;

    /**
     * Parcelable　接口实现
     */
    public static final Parcelable.Creator<NewPracticeResult> CREATOR = new Creator<NewPracticeResult>() {

        @Override
        public NewPracticeResult createFromParcel(Parcel source) {
            return new NewPracticeResult(source);
        }

        @Override
        public NewPracticeResult[] newArray(int size) {
            return new NewPracticeResult[size];
        }
    };

    public NewPracticeResult() {

    }

    /**
     * Reads fields in exactly the order writeToParcel writes them; a change on one side must be
     * mirrored on the other, or every later value is read from the wrong position. Each list is
     * created empty first because readList appends into an existing list, and each element type's
     * class loader lets Parcelable elements of that type be recreated.
     */
    private NewPracticeResult(Parcel source) {
        this.ucourseid = source.readInt();
        this.scheduleid = source.readInt();
        this.actionTests = new ArrayList<ActionTest>();
        source.readList(this.actionTests, ActionTest.class.getClassLoader());
        this.practiceLevels = new ArrayList<PracticeLevel>();
        source.readList(this.practiceLevels, PracticeLevel.class.getClassLoader());
        this.scheduleModules = new ArrayList<ScheduleModule>();
        source.readList(this.scheduleModules, ScheduleModule.class.getClassLoader());
        this.actionLevels = new ArrayList<ActionLevel>();
        source.readList(this.actionLevels, ActionLevel.class.getClassLoader());
        this.voiceLibrarys = new ArrayList<VoiceLibrary>();
        source.readList(this.voiceLibrarys, VoiceLibrary.class.getClassLoader());
        this.strategyActionClasses = new ArrayList<StrategyActionClasses>();
        source.readList(this.strategyActionClasses, StrategyActionClasses.class.getClassLoader());
        this.practiceDate = source.readString();
        this.aerobicMaxHeartRate = source.readInt();
        this.aerobicRestHeartRate = source.readInt();
        this.title = source.readString();
        this.actionInfos = new ArrayList<DemoActionInfo>();
        source.readList(this.actionInfos, DemoActionInfo.class.getClassLoader());
        this.sportsClassificationInfos = new ArrayList<SportsClassificationInfos>();
        source.readList(this.sportsClassificationInfos, SportsClassificationInfos.class.getClassLoader());
        this.movementType = source.readInt();
        // practiceDate is written twice, so it is read a second time here to keep positions
        // aligned; this read replaces the value set above.
        this.practiceDate = source.readString();
    }

    /**
     * Takes the scalars and strings as they are and passes each of the eight lists through
     * CommonUtils.deepCopy. demoVideoPathHashMap is not carried over, so the new instance needs
     * its own buildDemoVideoPathHashMap call before getDemoVideoPath finds anything.
     */
    public NewPracticeResult(NewPracticeResult src) {
        this.ucourseid = src.getUcourseid();
        this.scheduleid = src.getScheduleid();
        this.title = src.getTitle();
        this.practiceDate = src.getPracticeDate();
        this.aerobicMaxHeartRate = src.getAerobicMaxHeartRate();
        this.aerobicRestHeartRate = src.getAerobicRestHeartRate();

        this.actionTests = CommonUtils.deepCopy(src.getActionTests());
        this.practiceLevels = CommonUtils.deepCopy(src.getPracticeLevels());
        this.scheduleModules = CommonUtils.deepCopy(src.getScheduleModules());
        this.actionLevels = CommonUtils.deepCopy(src.getActionLevels());
        this.voiceLibrarys = CommonUtils.deepCopy(src.getVoiceLibrarys());
        this.actionInfos = CommonUtils.deepCopy(src.getActionInfos());
        this.movementType = src.getMovementType();

        this.strategyActionClasses = CommonUtils.deepCopy(src.getStrategyActionClasses());
        this.sportsClassificationInfos = CommonUtils.deepCopy(src.getSportsClassificationInfos());
    }

    /**
     * Returns Object, so callers must cast to NewPracticeResult; Gson returns null for null input
     * and throws JsonSyntaxException on malformed JSON.
     */
    public static Object parseToObj(String result) {
        Gson gson = new Gson();
        return gson.fromJson(result, NewPracticeResult.class);
    }

    /**
     * Builds the id-to-path map only once. With actionInfos null or empty it returns before
     * creating the map, and once the map holds entries it returns at once, so later changes to
     * actionInfos are not picked up.
     */
    public void buildDemoVideoPathHashMap () {
        if (null == this.actionInfos)
            return;

        if (this.actionInfos.size() == 0)
            return;

        if (null == demoVideoPathHashMap)
            this.demoVideoPathHashMap = new HashMap<Integer, String>();

        if (this.demoVideoPathHashMap.size() > 0)
            return;

        // Duplicate action ids keep the last path: infos (7, a.mp4) then (7, b.mp4) leave 7 mapped
        // to b.mp4.
        for (DemoActionInfo demoActionInfo : actionInfos) {
            this.demoVideoPathHashMap.put(demoActionInfo.getActionid(), demoActionInfo.getDemoVideoPath());
        }
    }

    /**
     * 对象转换
     *
     * @return NewPracticeActionData
     */
    public NewPracticeActionData convert() {
        // Hands over this object's list references as they are. title, actionInfos,
        // sportsClassificationInfos and the demo map are not passed on.
        NewPracticeActionData newPractice = new NewPracticeActionData();
        newPractice.setUcourseid(ucourseid);
        newPractice.setScheduleid(scheduleid);
        newPractice.setActionTests(actionTests);
        newPractice.setPracticeLevels(practiceLevels);
        newPractice.setScheduleModules(scheduleModules);
        newPractice.setActionLevels(actionLevels);
        newPractice.setVoiceLibrarys(voiceLibrarys);
        newPractice.setPracticeDate(practiceDate);
        newPractice.setAerobicMaxHeartRate(aerobicMaxHeartRate);
        newPractice.setAerobicRestHeartRate(aerobicRestHeartRate);
        newPractice.setStrategyActionClasses(strategyActionClasses);
        newPractice.setMovementType(movementType);
        return newPractice;
    }

    @Override
    public int describeContents() {
        // Zero means the flattened form holds no file descriptors.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel parcel, int flg) {
        // Writes in the order the Parcel constructor reads: two ids, six lists, date, two heart
        // rates, title, actionInfos, sportsClassificationInfos, movementType and the date again.
        // flg is not used. Every list element must be a type Parcel.writeValue accepts, such as
        // Parcelable or Serializable, or the write throws.
        parcel.writeInt(ucourseid);
        parcel.writeInt(scheduleid);
        // A null list is replaced by an empty one on this object before it is written, so writing
        // has a side effect: afterwards the getter returns an empty list instead of null, and the
        // reader rebuilds an empty list.
        if (actionTests == null) {
            actionTests = new ArrayList<ActionTest>();
        }
        parcel.writeList(actionTests);
        if (practiceLevels == null) {
            practiceLevels = new ArrayList<PracticeLevel>();
        }
        parcel.writeList(practiceLevels);
        if (scheduleModules == null) {
            scheduleModules = new ArrayList<ScheduleModule>();
        }
        parcel.writeList(scheduleModules);
        if (actionLevels == null) {
            actionLevels = new ArrayList<ActionLevel>();
        }
        parcel.writeList(actionLevels);
        if (voiceLibrarys == null) {
            voiceLibrarys = new ArrayList<VoiceLibrary>();
        }
        parcel.writeList(voiceLibrarys);
        if (strategyActionClasses == null) {
            strategyActionClasses = new ArrayList<StrategyActionClasses>();
        }
        parcel.writeList(strategyActionClasses);

        parcel.writeString(practiceDate);
        parcel.writeInt(aerobicMaxHeartRate);
        parcel.writeInt(aerobicRestHeartRate);
        parcel.writeString(title);
        if (actionInfos == null) {
            actionInfos = new ArrayList<DemoActionInfo>();
        }
        parcel.writeList(actionInfos);
        if (sportsClassificationInfos == null) {
            sportsClassificationInfos = new ArrayList<SportsClassificationInfos>();
        }
        parcel.writeList(sportsClassificationInfos);
        parcel.writeInt(movementType);
        parcel.writeString(practiceDate);
    }

    public List<DemoActionInfo> getActionInfos() {
        return actionInfos;
    }

    public List<ActionLevel> getActionLevels() {
        return actionLevels;
    }

    public List<ActionTest> getActionTests() {
        return actionTests;
    }

    public int getAerobicMaxHeartRate() {
        return aerobicMaxHeartRate;
    }

    public int getAerobicRestHeartRate() {
        return aerobicRestHeartRate;
    }

    /**
     * Never returns null. It gives an empty string when the map was never built, is empty, lacks
     * actionId or maps it to null; for example, before buildDemoVideoPathHashMap,
     * getDemoVideoPath(7) is empty even if actionInfos holds id 7.
     */
    public String getDemoVideoPath(int actionId) {

        if (null == this.demoVideoPathHashMap || this.demoVideoPathHashMap.size() == 0)
            return "";

        String demoVideoPath = this.demoVideoPathHashMap.get(actionId);
        if (demoVideoPath == null) {
            demoVideoPath = "";
        }
        return demoVideoPath;

    }

    public int getMovementType() {
        return movementType;
    }

    public String getPracticeDate() {
        return practiceDate;
    }

    public List<PracticeLevel> getPracticeLevels() {
        return practiceLevels;
    }

    public List<ScheduleModule> getScheduleModules() {
        return scheduleModules;
    }

    public int getScheduleid() {
        return scheduleid;
    }

    public List<SportsClassificationInfos> getSportsClassificationInfos() {
        return sportsClassificationInfos;
    }

    public List<StrategyActionClasses> getStrategyActionClasses() {
        return strategyActionClasses;
    }

    public String getTitle() {
        return title;
    }

    public int getUcourseid() {
        return ucourseid;
    }

    public List<VoiceLibrary> getVoiceLibrarys() {
        return voiceLibrarys;
    }

    public void setActionInfos(List<DemoActionInfo> actionInfos) {
        this.actionInfos = actionInfos;
    }

    public void setActionLevels(List<ActionLevel> actionLevels) {
        this.actionLevels = actionLevels;
    }

    public void setActionTests(List<ActionTest> actionTests) {
        this.actionTests = actionTests;
    }

    public void setAerobicMaxHeartRate(int aerobicMaxHeartRate) {
        this.aerobicMaxHeartRate = aerobicMaxHeartRate;
    }

    public void setAerobicRestHeartRate(int aerobicRestHeartRate) {
        this.aerobicRestHeartRate = aerobicRestHeartRate;
    }

    public void setMovementType(int movementType) {
        this.movementType = movementType;
    }

    public void setPracticeDate(String practiceDate) {
        this.practiceDate = practiceDate;
    }

    public void setPracticeLevels(List<PracticeLevel> practiceLevels) {
        this.practiceLevels = practiceLevels;
    }

    public void setScheduleModules(List<ScheduleModule> scheduleModules) {
        this.scheduleModules = scheduleModules;
    }

    public void setScheduleid(int scheduleid) {
        this.scheduleid = scheduleid;
    }

    /**
     * Takes an ArrayList although the field is a List, so a caller holding another List type must
     * wrap it first.
     */
    public void setSportsClassificationInfos(
            ArrayList<SportsClassificationInfos> sportsClassificationInfos) {
        this.sportsClassificationInfos = sportsClassificationInfos;
    }

    public void setStrategyActionClasses(List<StrategyActionClasses> strategyActionClasses) {
        this.strategyActionClasses = strategyActionClasses;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setUcourseid(int ucourseid) {
        this.ucourseid = ucourseid;
    }

    public void setVoiceLibrarys(List<VoiceLibrary> voiceLibrarys) {
        this.voiceLibrarys = voiceLibrarys;
    }


}
