/*
 * Holds one scheduled training action within a plan, identified by plan, module, sub-module and
 * action ids, together with its practice levels, Borg settings, recorded results and attached
 * voice and Borg lists. It can travel between Android components as a Parcelable and be stored or
 * sent as a Serializable. The Parcel path is a fixed positional layout: writeToParcel writes the
 * fields in one order, and the protected constructor, reached through CREATOR, reads them back in
 * exactly that order. Before writing, writeToParcel fills null fields with defaults on this same
 * object, so later getters see those defaults too.
 */
package com.obnoro.kangxi.business.model.courses.practice.newmodel;

import android.os.Parcel;
import android.os.Parcelable;

import com.obnoro.kangxi.business.model.courses.practice.newmodel.prescriptionevalation.UserPrescriptionActionBorgHeartRates;
import com.obnoro.kangxi.business.model.courses.practice.newmodel.prescriptionevalation.UserPrescriptionActionBorgSteps;

import java.io.Serializable;
import java.sql.Timestamp;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * Field values are not checked anywhere: getters return exactly what setters or the parcel stored.
 * The list getters hand out the stored list itself, so a caller that edits it changes this object.
 */
public class ScheduleModule implements Parcelable, Serializable
{
    /**
     * Kept fixed so Java serialization of the stored fields stays compatible; changing it makes
     * instances serialized earlier fail to deserialize with an InvalidClassException.
     */
    private static final long      serialVersionUID     = -6582333874037211572L;
    /**
     * Android recreates instances from a Parcel through this public static field. createFromParcel
     * passes the parcel to the protected constructor, which consumes the bytes in writeToParcel
     * order.
     */
    public static final Parcelable.Creator<ScheduleModule> CREATOR = new Parcelable.Creator<ScheduleModule>()
    {
        public ScheduleModule createFromParcel(Parcel p)
        {
            return new ScheduleModule(p); // return my custom Parcelable class
        }
        
        // Returns an array of the requested length whose elements are all null, which Android
        // fills when unparceling arrays of this type.
        public ScheduleModule[] newArray(int size)
        {
            return new ScheduleModule[size];
        }
    };
    
    /** 休息标识符：负责是训练模块 */
    private int                istest;
    /** ID */
    private int                id;
    /**
     * The empty-string defaults here and on the video path and action text hold only for the
     * no-argument constructor. The parcel constructor replaces them with what readString returns,
     * which is null if null was written.
     */
    private String             title                = "";
    /** 训练计划ID */
    private int                scheduleid;
    /** 模块编码ID */
    private int                moduleid;
    /** 模块次序 */
    private int                moduleorder;
    /** 子模块编码ID */
    private int                subsectionid;
    /** 子模块次序 */
    private int                subsectionorder;
    /** 冗余信息，子模块数据项次，确定子模块 */
    private int                schedulemoduleid;
    /** 系统动作编码ID */
    private int                actionid;
    /** 视频内容地址 */
    private String             actionvideopath      = "";
    /** 视频播放模式：直接播放、降速播放 */
    private int                videoType;
    /** 练习结束级别:1完,2降,3中,4升,5超,10不设置 */
    private int                practiceLevel;
    /** 用户历史最高级别 */
    private int                maxpracticeLevel;
    /** 升级标准 */
    private int                levelUp;
    /** 降级标准 */
    private int                levelDown;
    /** 组数 */
    private int                groups;
    /** 时长 */
    private int                duration;
    /** 训练主模块 */
    private int                moduleMain;
    /** 是否Borg测试 */
    private int                borgPractice;
    /** 是否需要Borg问话 */
    private int                borgAsk;
    /** 心率Borg问话 */
    private int                borgAnswerstr;
    /** 终端训练时间 */
    private Timestamp          practiceDate;
    /** 训练效果;1完,2降,3中,4升,5超 */
    private int                effective;
    /** 终端实际训练时间，单位秒 */
    public int                 practiceTimeLength   = 0;
    /** 终端训练实际训练时长，单位分钟 */
    private int                practiceTime;
    /** 序列号语音方案 */
    private int                serialnumberSoundScheme;
    /** 强度 */
    private Integer            intensity;
    /** 次数 */
    private Integer            times;
    /** 走路平均步数 */
    private int                steps;
    /** 跑步平均心率 */
    private int                heartRate;
    /** 是否计划内动作0;1 */
    private int                isplan;
    /** 动作类型 */
    private int                actionType;
    /** 休息时间 */
    private Integer            timeRest;
    
    /** 语音 */
    private List<VoiceInfo>               voiceInfos;
    /** 动作说明 */
    private String             actionstr            = "";
    /** RPE档次对应的Borg信息集合 */
    private List<UserPrescriptionActionBorgHeartRates>  userPrescriptionActionBorgHeartRates;
    /** 子模块类型 */
    private int                subsectionType;
    /** 步数RPE档次对应的Borg信息集合 */
    private List<UserPrescriptionActionBorgSteps>       userPrescriptionActionBorgStepses;
    
    /**
     * Leaves every int at 0 and the boxed Integers, the date and the three lists at null. Callers
     * must set them or allow for null until writeToParcel substitutes defaults.
     */
    public ScheduleModule()
    {
        super();
    }
    
    /**
     * Reads fields strictly in the order writeToParcel writes them, which is not the declaration
     * order; istest, for example, comes after practiceTime. Any field added or moved must change
     * at the same position in both methods, or every later value shifts. practiceTimeLength is not
     * in this layout, so it is 0 on an unparceled copy, even though Java serialization carries it.
     */
    protected ScheduleModule(Parcel in)
    {
    	id = in.readInt();
    	title = in.readString();
    	scheduleid = in.readInt();
    	moduleid = in.readInt();
    	moduleorder = in.readInt();
    	subsectionid = in.readInt();
    	subsectionorder = in.readInt();
    	schedulemoduleid = in.readInt();
    	actionid = in.readInt();
    	actionvideopath = in.readString();
    	videoType = in.readInt();
        practiceLevel = in.readInt();
        maxpracticeLevel = in.readInt();
        levelUp = in.readInt();
        levelDown = in.readInt();
        groups = in.readInt();
        duration = in.readInt();
        moduleMain = in.readInt();
        borgPractice = in.readInt();
        borgAsk = in.readInt();
        borgAnswerstr = in.readInt();
        
        Date parsedDate = new Date();
        Timestamp thisDate = Timestamp.valueOf(new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(parsedDate.getTime()));
        practiceDate = thisDate;
        
        // The Timestamp comes back from its serialized form. Parcels produced by writeToParcel
        // never hold null here, because a missing date is replaced by the write time.
        practiceDate = (Timestamp)in.readSerializable();
        effective = in.readInt();
        practiceTime = in.readInt();
        istest = in.readInt();
        serialnumberSoundScheme = in.readInt();
        intensity = new Integer(0);
        // readValue pairs with writeValue, which stores a type tag before the number. Since the
        // writer swaps null for 0, a parcel from writeToParcel yields a non-null Integer.
        intensity = (Integer)in.readValue(Integer.class.getClassLoader());
        times = new Integer(0);
        times = (Integer)in.readValue(Integer.class.getClassLoader());
        voiceInfos = new ArrayList<VoiceInfo>();
        // readList appends the parcelled elements to the new list using the given class loader, so
        // after unparceling this list is never null, at worst empty.
        in.readList(voiceInfos, VoiceInfo.class.getClassLoader());
        actionstr = in.readString();
        steps = in.readInt();
        heartRate = in.readInt();
        isplan = in.readInt();
        actionType = in.readInt();
        userPrescriptionActionBorgHeartRates = new ArrayList<UserPrescriptionActionBorgHeartRates>();
        in.readList(userPrescriptionActionBorgHeartRates, UserPrescriptionActionBorgHeartRates.class.getClassLoader());
        subsectionType = in.readInt();
        userPrescriptionActionBorgStepses = new ArrayList<UserPrescriptionActionBorgSteps>();
        in.readList(userPrescriptionActionBorgStepses, UserPrescriptionActionBorgSteps.class.getClassLoader());
        // Written with writeInt, so it is read as a plain int and boxed; an unparceled object
        // therefore never has a null rest time.
        timeRest =  in.readInt();
    }
    
    /**
     * Returning 0 tells Android the parcel contains no file descriptors.
     */
    public int describeContents()
    {
        return 0;
    }
    
    public int getActionType()
    {
        return actionType;
    }
    
    public int getActionid()
    {
        return actionid;
    }
    
    public String getActionstr()
    {
        return actionstr;
    }
    
    public String getActionvideopath()
    {
        return actionvideopath;
    }
    
    public int getBorgAnswerstr()
    {
        return borgAnswerstr;
    }
    
    public int getBorgAsk()
    {
        return borgAsk;
    }
    
    public int getBorgPractice()
    {
        return borgPractice;
    }
    
    public int getDuration()
    {
        return duration;
    }
    
    public int getEffective()
    {
        return effective;
    }
    
    public int getGroups()
    {
        return groups;
    }
    
    public int getHeartRate()
    {
        return heartRate;
    }
    
    public int getId()
    {
        return id;
    }
    
    /**
     * Can be null on an object made with the no-argument constructor or after setIntensity(null),
     * and unboxing it directly then throws a NullPointerException. The same holds for getTimes and
     * getTimeRest.
     */
    public Integer getIntensity()
    {
        return intensity;
    }
    
    public int getIsplan()
    {
        return isplan;
    }
    
    public int getIstest()
    {
        return istest;
    }
    
    public int getLevelDown()
    {
        return levelDown;
    }
    
    public int getLevelUp()
    {
        return levelUp;
    }
    
    public int getMaxpracticeLevel()
    {
        return maxpracticeLevel;
    }
    
    public int getModuleMain()
    {
        return moduleMain;
    }
    
    public int getModuleid()
    {
        return moduleid;
    }
    
    public int getModuleorder()
    {
        return moduleorder;
    }
    
    /**
     * Null until set or until writeToParcel runs; after unparceling it holds whatever Timestamp
     * was written.
     */
    public Timestamp getPracticeDate()
    {
        return practiceDate;
    }
    
    public int getPracticeLevel()
    {
        return practiceLevel;
    }
    
    public int getPracticeTime()
    {
        return practiceTime;
    }
    
    public int getScheduleid()
    {
        return scheduleid;
    }
    
    public int getSchedulemoduleid()
    {
        return schedulemoduleid;
    }
    
    public int getSerialnumberSoundScheme()
    {
        return serialnumberSoundScheme;
    }
    
    public int getSteps()
    {
        return steps;
    }
    
    public int getSubsectionType()
    {
        return subsectionType;
    }
    
    public int getSubsectionid()
    {
        return subsectionid;
    }
    
    public int getSubsectionorder()
    {
        return subsectionorder;
    }
    
    public Integer getTimeRest()
    {
        return timeRest;
    }
    
    public Integer getTimes()
    {
        return times;
    }
    
    public String getTitle()
    {
        return title;
    }
    
    public List<UserPrescriptionActionBorgHeartRates> getUserPrescriptionActionBorgHeartRates()
    {
        return userPrescriptionActionBorgHeartRates;
    }
    
    public List<UserPrescriptionActionBorgSteps> getUserPrescriptionActionBorgStepses()
    {
        return userPrescriptionActionBorgStepses;
    }
    
    public int getVideoType()
    {
        return videoType;
    }
    
    public List<VoiceInfo> getVoiceInfos()
    {
        return voiceInfos;
    }
    
    public void setActionType(int actionType)
    {
        this.actionType = actionType;
    }
    
    public void setActionid(int actionid)
    {
        this.actionid = actionid;
    }
    
    public void setActionstr(String actionstr)
    {
        this.actionstr = actionstr;
    }
    
    public void setActionvideopath(String actionvideopath)
    {
        this.actionvideopath = actionvideopath;
    }
    
    public void setBorgAnswerstr(int borgAnswerstr)
    {
        this.borgAnswerstr = borgAnswerstr;
    }
    
    public void setBorgAsk(int borgAsk)
    {
        this.borgAsk = borgAsk;
    }
    
    public void setBorgPractice(int borgPractice)
    {
        this.borgPractice = borgPractice;
    }
    
    public void setDuration(int duration)
    {
        this.duration = duration;
    }
    
    public void setEffective(int effective)
    {
        this.effective = effective;
    }
    
    public void setGroups(int groups)
    {
        this.groups = groups;
    }
    
    public void setHeartRate(int heartRate)
    {
        this.heartRate = heartRate;
    }
    
    public void setId(int id)
    {
        this.id = id;
    }
    
    public void setIntensity(Integer intensity)
    {
        this.intensity = intensity;
    }
    
    public void setIsplan(int isplan)
    {
        this.isplan = isplan;
    }
    
    public void setIstest(int istest)
    {
        this.istest = istest;
    }
    
    public void setLevelDown(int levelDown)
    {
        this.levelDown = levelDown;
    }
    
    public void setLevelUp(int levelUp)
    {
        this.levelUp = levelUp;
    }
    
    public void setMaxpracticeLevel(int maxpracticeLevel)
    {
        this.maxpracticeLevel = maxpracticeLevel;
    }
    
    public void setModuleMain(int moduleMain)
    {
        this.moduleMain = moduleMain;
    }
    
    public void setModuleid(int moduleid)
    {
        this.moduleid = moduleid;
    }
    
    public void setModuleorder(int moduleorder)
    {
        this.moduleorder = moduleorder;
    }
    
    public void setPracticeDate(Timestamp practiceDate)
    {
        this.practiceDate = practiceDate;
    }
    
    public void setPracticeLevel(int practiceLevel)
    {
        this.practiceLevel = practiceLevel;
    }
    
    public void setPracticeTime(int practiceTime)
    {
        this.practiceTime = practiceTime;
    }
    
    public void setScheduleid(int scheduleid)
    {
        this.scheduleid = scheduleid;
    }
    
    public void setSchedulemoduleid(int schedulemoduleid)
    {
        this.schedulemoduleid = schedulemoduleid;
    }
    
    public void setSerialnumberSoundScheme(int serialnumberSoundScheme)
    {
        this.serialnumberSoundScheme = serialnumberSoundScheme;
    }
    
    public void setSteps(int steps)
    {
        this.steps = steps;
    }
    
    public void setSubsectionType(int subsectionType)
    {
        this.subsectionType = subsectionType;
    }
    
    public void setSubsectionid(int subsectionid)
    {
        this.subsectionid = subsectionid;
    }
    
    public void setSubsectionorder(int subsectionorder)
    {
        this.subsectionorder = subsectionorder;
    }
    
    public void setTimeRest(Integer timeRest)
    {
        this.timeRest = timeRest;
    }
    
    public void setTimes(Integer times)
    {
        this.times = times;
    }
    
    public void setTitle(String title)
    {
        this.title = title;
    }
    
    public void setUserPrescriptionActionBorgHeartRates(List<UserPrescriptionActionBorgHeartRates> userPrescriptionActionBorgHeartRates)
    {
        this.userPrescriptionActionBorgHeartRates = userPrescriptionActionBorgHeartRates;
    }
    
    public void setUserPrescriptionActionBorgStepses(List<UserPrescriptionActionBorgSteps> userPrescriptionActionBorgStepses)
    {
        this.userPrescriptionActionBorgStepses = userPrescriptionActionBorgStepses;
    }
    
    public void setVideoType(int videoType)
    {
        this.videoType = videoType;
    }
    
    public void setVoiceInfos(List<VoiceInfo> voiceInfos)
    {
        this.voiceInfos = voiceInfos;
    }
    
    /**
     * Writes the positional layout the protected constructor reads, so the order and types here
     * are the wire format. It also changes this object: a null date, intensity, times, rest time
     * or list is replaced in place. For example, a new ScheduleModule returns 0 from getTimes and
     * an empty list from getVoiceInfos after being written once.
     */
    public void writeToParcel(Parcel dest, int flags)
    {
    	dest.writeInt(id);
    	dest.writeString(title);
    	dest.writeInt(scheduleid);
    	dest.writeInt(moduleid);
    	dest.writeInt(moduleorder);
    	dest.writeInt(subsectionid);
    	dest.writeInt(subsectionorder);
    	dest.writeInt(schedulemoduleid);
    	dest.writeInt(actionid);
    	dest.writeString(actionvideopath);
    	dest.writeInt(videoType);
        dest.writeInt(practiceLevel);
        dest.writeInt(maxpracticeLevel);
        dest.writeInt(levelUp);
        dest.writeInt(levelDown);
        dest.writeInt(groups);
        dest.writeInt(duration);
        dest.writeInt(moduleMain);
        dest.writeInt(borgPractice);
        dest.writeInt(borgAsk);
        dest.writeInt(borgAnswerstr);
        
        // The current time is formatted to whole seconds and parsed back, so the stored date drops
        // milliseconds. A write at 10:15:30.678 stores 10:15:30.0 as the practice date.
        if (practiceDate == null)
        {
            Date parsedDate = new Date();
            Timestamp thisDate = Timestamp.valueOf(new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(parsedDate.getTime()));
            practiceDate = thisDate;
        }
        // Timestamp is Serializable, so the date travels as a serialized object rather than as a
        // long.
        dest.writeSerializable(practiceDate);
        dest.writeInt(effective);
        dest.writeInt(practiceTime);
        dest.writeInt(istest);
        dest.writeInt(serialnumberSoundScheme);
        if (intensity == null)
        {
            intensity = new Integer(0);
        }
        // writeValue writes a type tag before the value, and readValue in the constructor depends
        // on that tag. Switching to writeInt here would need the matching change there.
        dest.writeValue(intensity);
        if (times == null)
        {
            times = new Integer(0);
        }
        dest.writeValue(times);
        if (voiceInfos == null)
        {
            voiceInfos = new ArrayList<VoiceInfo>();
        }
        // writeList writes the size followed by each element through writeValue. Each VoiceInfo
        // must therefore be a type a Parcel can write, such as Parcelable or Serializable, or
        // writing fails at runtime.
        dest.writeList(voiceInfos);
        dest.writeString(actionstr);
        dest.writeInt(steps);
        dest.writeInt(heartRate);
        dest.writeInt(isplan);
        dest.writeInt(actionType);
        if (userPrescriptionActionBorgHeartRates == null)
        {
            userPrescriptionActionBorgHeartRates = new ArrayList<UserPrescriptionActionBorgHeartRates>();
        }
        // The same element rule applies to the Borg heart-rate entries; an empty list is written
        // as size 0 and read back empty.
        dest.writeList(userPrescriptionActionBorgHeartRates);
        dest.writeInt(subsectionType);
        if (userPrescriptionActionBorgStepses == null)
        {
            userPrescriptionActionBorgStepses = new ArrayList<UserPrescriptionActionBorgSteps>();
        }
        dest.writeList(userPrescriptionActionBorgStepses);
        // The null check must come before writeInt, because unboxing a null timeRest would throw a
        // NullPointerException.
        if (timeRest == null)
        {
            timeRest = new Integer(0);
        }
        dest.writeInt(timeRest);
    }
    
}
