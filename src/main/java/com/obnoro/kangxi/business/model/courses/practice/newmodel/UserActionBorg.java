/*
 * Holds one user's record for a single action within a course schedule module: identifiers,
 * practice progress, Borg values, timing, translated display strings, and two lists of heart-rate
 * and rest details. It moves between Android components through Parcelable, where the Parcel
 * constructor reads fields in exactly the order writeToParcel writes them, and it can also go
 * through Java serialization. Boxed Integer and Double fields stay nullable across a parcel
 * because they go through writeValue/readValue, while int fields always come back as numbers.
 * Every getter and setter plainly reads or assigns its field, except getIsTest, which maps null to
 * 0.
 */
package com.obnoro.kangxi.business.model.courses.practice.newmodel;

import android.os.Parcel;
import android.os.Parcelable;

import com.obnoro.kangxi.business.model.courses.practice.newmodel.prescriptionevalation.UserPrescriptionActionBorgHeartRates;
import com.obnoro.kangxi.business.model.courses.practice.newmodel.prescriptionevalation.UserPrescriptionActionBorgRest;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * 
* @Title: UserActionBorg.java
* @Description: 突出动作实体
*
 */
public class UserActionBorg  implements Parcelable ,Serializable{
	
	/**
	 * Fixed version id for Java serialization; changing it makes earlier serialized instances fail
	 * to deserialize with InvalidClassException.
	 */
	private static final long serialVersionUID = -5967890636740341863L;

	/**
	 * 突出动作id
	 */
	private int id;
	/**
	 * 用户记录信息id
	 */
	private int usignid;

	/**
	 * 用户课程id
	 */
	private int ucourseid;

	/**
	 * 订阅日程id
	 */
	private int scheduleid;

	/**
	 * 订阅学习模块id
	 */
	private int schedulemoduleid;

	/**
	 * 动作id
	 */
	private int actionid;

	/**
	 * 练习进度
	 */
	private Integer times;
	/**
	 * 难度
	 */
	private Integer grade;
	/**
	 * 练习程度
	 */
	private Integer practiceLevel;
	/**
	 * Borg预设值
	 */
	private Integer borgAsk;
	/**
	 * BORG实际值
	 */
	private Integer borgAnswer;
	/**
	 * 实际运动Borg
	 */
	private Integer borgPractice;

	/**
	 * 时间
	 */
	private String practiceDate;
	/**
	 * 练习效果
	 */
	private Integer effective;
	/**
	 * 训练时长
	 */
	private Integer practiceTime;
	/**
	 * 练习强度
	 */
	private Integer intensity;
	
	/**
	 * Nullable on purpose: getIsTest reports a null as 0, while writeToParcel still writes the raw
	 * value, so null survives a parcel.
	 */
	private Integer isTest;
	/**
	 * 课程主体
	 */
	private String coursetitle;
	/**
	 * 日程主体
	 */
	private String scheduletitle;
	/**
	 * 动作名称
	 */
	private String actionName;
	
	// 难易强度翻译
	/**
	 * 难度翻译
	 */
	private String gradestr;
		
	/**
	 * boargAnswerstr翻译
	 */
	private String borgAnswerstr;
	
	private String loginid;
	
	/**
	 * 训练频率
	 */
	private Double frequency;
	/**
	 * 训练重量
	 */
	private Double weight;
	
	/**
	 * 休息时长
	 */
	private Integer timeRest;
	
	/**
	 * 步数
	 */
	private int steps;
	
	/**
	 * 心率
	 */
	private int heartRate;
	
	/** 心率明细 */
	private List<UserPrescriptionActionBorgHeartRates> userPrescriptionActionBorgHeartRates;
	/** 看视频完成后休息情况 */
	private List<UserPrescriptionActionBorgRest> userPrescriptionActionBorgRests;
	/**
	 * 模块顺序
	 */
	private int moduleorder;
	/**
	 * 动作名称翻译
	 */
	private String actionstr;
	
	/**
	 * 练习程度翻译
	 */
	private String practiceLevelstr;

	
	/**
	 * Rebuilds an instance from a Parcel by position, not by name: each read must match the type
	 * and order of the corresponding write in writeToParcel, so a new field has to be added at the
	 * same place in both. Reading an int where a boxed value was written, for example, shifts
	 * every later field.
	 */
	protected UserActionBorg(Parcel in) {
		id = in.readInt();
		usignid = in.readInt();
		ucourseid = in.readInt();
		scheduleid = in.readInt();
		schedulemoduleid = in.readInt();
		actionid = in.readInt();
		// readValue returns null when writeValue wrote null, so an unset times stays null instead
		// of becoming 0; the same holds for the other boxed fields below.
		times = (Integer) in.readValue(Integer.class.getClassLoader());
		grade = (Integer) in.readValue(Integer.class.getClassLoader());
		practiceLevel = (Integer) in.readValue(Integer.class.getClassLoader());
		borgAsk = (Integer) in.readValue(Integer.class.getClassLoader());
		borgAnswer = (Integer) in.readValue(Integer.class.getClassLoader());
		borgPractice = (Integer) in.readValue(Integer.class.getClassLoader());
		// readString gives back null for a null written by writeString, so the string fields keep
		// null as well.
		practiceDate = in.readString();
		effective = (Integer) in.readValue(Integer.class.getClassLoader());
		practiceTime = (Integer) in.readValue(Integer.class.getClassLoader());
		intensity = (Integer) in.readValue(Integer.class.getClassLoader());
		isTest =  (Integer) in.readValue(Integer.class.getClassLoader());
		coursetitle = in.readString();
		scheduletitle = in.readString();
		actionName = in.readString();
		gradestr =  in.readString();
		borgAnswerstr =  in.readString();
		loginid=in.readString();
		// frequency and weight travel through readValue/writeValue like the boxed Integer fields,
		// so a null Double survives the round trip.
		frequency=(Double) in.readValue(Double.class.getClassLoader());
		weight=(Double) in.readValue(Double.class.getClassLoader());
		timeRest=(Integer) in.readValue(Integer.class.getClassLoader());
		// steps and heartRate are primitives and travel as plain ints, so a 0 here cannot be told
		// apart from a value that was never set.
		steps = in.readInt();
        heartRate = in.readInt();
        // Fresh lists are created before readList fills them, so after unparceling both detail
        // lists are non-null, even when empty; readList uses the element class loaders to rebuild
        // each element.
        userPrescriptionActionBorgHeartRates = new ArrayList<UserPrescriptionActionBorgHeartRates>();
		in.readList(userPrescriptionActionBorgHeartRates, UserPrescriptionActionBorgHeartRates.class.getClassLoader());
		userPrescriptionActionBorgRests = new ArrayList<UserPrescriptionActionBorgRest>();
		in.readList(userPrescriptionActionBorgRests, UserPrescriptionActionBorgRest.class.getClassLoader());
		// These last three reads must stay after the two lists because writeToParcel writes them
		// in that order.
		moduleorder=in.readInt();
		actionstr = in.readString();
		practiceLevelstr = in.readString();
	}

	/**
	 * Builds an empty record to be filled with setters; ints start at 0, and boxed, string and
	 * list fields start as null.
	 */
	public UserActionBorg(){
		
	}
	
	/**
	 * Required by the Parcelable contract: Parcel and typed-list helpers such as
	 * createTypedArrayList in UserPracticeRecordRegBody use it to recreate single instances and
	 * arrays.
	 */
	public static final Creator<UserActionBorg> CREATOR = new Creator<UserActionBorg>() {
		@Override
		public UserActionBorg createFromParcel(Parcel in) {
			return new UserActionBorg(in);
		}

		@Override
		public UserActionBorg[] newArray(int size) {
			return new UserActionBorg[size];
		}
	};

	/**
	 * @return the id
	 */
	public int getId() {
		return id;
	}

	/**
	 * @param id
	 *            the id to set
	 */
	public void setId(int id) {
		this.id = id;
	}

	/**
	 * @return the usignid
	 */
	public int getUsignid() {
		return usignid;
	}

	/**
	 * @param usignid
	 *            the usignid to set
	 */
	public void setUsignid(int usignid) {
		this.usignid = usignid;
	}

	/**
	 * @return the ucourseid
	 */
	public int getUcourseid() {
		return ucourseid;
	}

	/**
	 * @param ucourseid
	 *            the ucourseid to set
	 */
	public void setUcourseid(int ucourseid) {
		this.ucourseid = ucourseid;
	}

	/**
	 * @return the scheduleid
	 */
	public int getScheduleid() {
		return scheduleid;
	}

	/**
	 * @param scheduleid
	 *            the scheduleid to set
	 */
	public void setScheduleid(int scheduleid) {
		this.scheduleid = scheduleid;
	}

	/**
	 * @return the schedulemoduleid
	 */
	public int getSchedulemoduleid() {
		return schedulemoduleid;
	}

	/**
	 * @param schedulemoduleid
	 *            the schedulemoduleid to set
	 */
	public void setSchedulemoduleid(int schedulemoduleid) {
		this.schedulemoduleid = schedulemoduleid;
	}

	/**
	 * @return the actionid
	 */
	public int getActionid() {
		return actionid;
	}

	/**
	 * @param actionid
	 *            the actionid to set
	 */
	public void setActionid(int actionid) {
		this.actionid = actionid;
	}

	/**
	 * @return the times
	 */
	public Integer getTimes() {
		return times;
	}

	/**
	 * @param times
	 *            the times to set
	 */
	public void setTimes(Integer times) {
		this.times = times;
	}

	

	public Integer getGrade() {
		return grade;
	}

	public void setGrade(Integer grade) {
		this.grade = grade;
	}

	/**
	 * @return the practiceLevel
	 */
	public Integer getPracticeLevel() {
		return practiceLevel;
	}

	/**
	 * @param practiceLevel
	 *            the practiceLevel to set
	 */
	public void setPracticeLevel(Integer practiceLevel) {
		this.practiceLevel = practiceLevel;
	}

	/**
	 * @return the borgAsk
	 */
	public Integer getBorgAsk() {
		return borgAsk;
	}

	/**
	 * @param borgAsk
	 *            the borgAsk to set
	 */
	public void setBorgAsk(Integer borgAsk) {
		this.borgAsk = borgAsk;
	}

	/**
	 * @return the borgAnswer
	 */
	public Integer getBorgAnswer() {
		return borgAnswer;
	}

	/**
	 * @param borgAnswer
	 *            the borgAnswer to set
	 */
	public void setBorgAnswer(Integer borgAnswer) {
		this.borgAnswer = borgAnswer;
	}

	public Integer getBorgPractice() {
		return borgPractice;
	}

	public void setBorgPractice(Integer borgPractice) {
		this.borgPractice = borgPractice;
	}

	/**
	 * @return the practiceDate
	 */
	public String getPracticeDate() {
		return practiceDate;
	}

	/**
	 * @param practiceDate
	 *            the practiceDate to set
	 */
	public void setPracticeDate(String practiceDate) {
		this.practiceDate = practiceDate;

	}

	/**
	 * @return the effective
	 */
	public Integer getEffective() {
		return effective;
	}

	/**
	 * @param effective
	 *            the effective to set
	 */
	public void setEffective(Integer effective) {
		this.effective = effective;
	}

	/**
	 * @return the practiceTime
	 */
	public Integer getPracticeTime() {
		return practiceTime;
	}

	/**
	 * @param practiceTime
	 *            the practiceTime to set
	 */
	public void setPracticeTime(Integer practiceTime) {
		this.practiceTime = practiceTime;
	}

	/**
	 * @return the intensity
	 */
	public Integer getIntensity() {
		return intensity;
	}

	/**
	 * @param intensity
	 *            the intensity to set
	 */
	public void setIntensity(Integer intensity) {
		this.intensity = intensity;
	}

	

	/**
	 * Returns 0 when isTest was never set, so callers can compare against a number without a null
	 * check; the field itself stays null.
	 */
	public Integer getIsTest() {
		return isTest==null?0:isTest;
	}

	public void setIsTest(Integer isTest) {
		this.isTest = isTest;
	}

	public String getCoursetitle() {
		return coursetitle;
	}

	public void setCoursetitle(String coursetitle) {
		this.coursetitle = coursetitle;
	}

	public String getScheduletitle() {
		return scheduletitle;
	}

	public void setScheduletitle(String scheduletitle) {
		this.scheduletitle = scheduletitle;
	}

	public String getActionName() {
		return actionName;
	}

	public void setActionName(String actionName) {
		this.actionName = actionName;
	}

	public String getGradestr() {
		return gradestr;
	}

	public void setGradestr(String gradestr) {
		this.gradestr = gradestr;
	}

	

	public String getBorgAnswerstr() {
		return borgAnswerstr;
	}

	public void setBorgAnswerstr(String borgAnswerstr) {
		this.borgAnswerstr = borgAnswerstr;
	}

	public String getLoginid() {
		return loginid;
	}

	public void setLoginid(String loginid) {
		this.loginid = loginid;
	}

	public Double getFrequency() {
		return frequency;
	}

	public void setFrequency(Double frequency) {
		this.frequency = frequency;
	}

	public Double getWeight() {
		return weight;
	}

	public void setWeight(Double weight) {
		this.weight = weight;
	}

	public Integer getTimeRest() {
		return timeRest;
	}

	public void setTimeRest(Integer timeRest) {
		this.timeRest = timeRest;
	}

	public int getSteps() {
		return steps;
	}

	public void setSteps(int steps) {
		this.steps = steps;
	}

	public int getHeartRate() {
		return heartRate;
	}

	public void setHeartRate(int heartRate) {
		this.heartRate = heartRate;
	}

	public List<UserPrescriptionActionBorgHeartRates> getUserPrescriptionActionBorgHeartRates() {
		return userPrescriptionActionBorgHeartRates;
	}

	public void setUserPrescriptionActionBorgHeartRates(
			List<UserPrescriptionActionBorgHeartRates> userPrescriptionActionBorgHeartRates) {
		this.userPrescriptionActionBorgHeartRates = userPrescriptionActionBorgHeartRates;
	}

	public List<UserPrescriptionActionBorgRest> getUserPrescriptionActionBorgRests() {
		return userPrescriptionActionBorgRests;
	}

	public void setUserPrescriptionActionBorgRests(
			List<UserPrescriptionActionBorgRest> userPrescriptionActionBorgRests) {
		this.userPrescriptionActionBorgRests = userPrescriptionActionBorgRests;
	}

	public int getModuleorder() {
		return moduleorder;
	}

	public void setModuleorder(int moduleorder) {
		this.moduleorder = moduleorder;
	}

	public String getActionstr() {
		return actionstr;
	}

	public void setActionstr(String actionstr) {
		this.actionstr = actionstr;
	}

	public String getPracticeLevelstr() {
		return practiceLevelstr;
	}

	public void setPracticeLevelstr(String practiceLevelstr) {
		this.practiceLevelstr = practiceLevelstr;
	}

	@Override
	public int describeContents() {
		// 0 means the parcel holds no file descriptors.
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		
		// Writes every field in the fixed order the Parcel constructor reads them; the flags
		// argument is not used.
		dest.writeInt(id);
		dest.writeInt(usignid);
		dest.writeInt(ucourseid);
		dest.writeInt(scheduleid);
		dest.writeInt(schedulemoduleid);
		dest.writeInt(actionid);
		// writeValue tags each boxed field with its type or with a null marker, which is what lets
		// the constructor's readValue restore null.
		dest.writeValue(times);
		dest.writeValue(grade);
		dest.writeValue(practiceLevel);
		dest.writeValue(borgAsk);
		dest.writeValue(borgAnswer);
		dest.writeValue(borgPractice);
		// practiceDate is a plain string, so no date formatting happens when parcelling.
		dest.writeString(practiceDate);
		dest.writeValue(effective);
		dest.writeValue(practiceTime);
		dest.writeValue(intensity);
		dest.writeValue(isTest);
		dest.writeString(coursetitle);
		dest.writeString(scheduletitle);
		dest.writeString(actionName);
		dest.writeString(gradestr);
		dest.writeString(borgAnswerstr);
		
		dest.writeString(loginid);
		// frequency and weight are written as boxed values, so a null is kept.
		dest.writeValue(frequency);
		dest.writeValue(weight);
		dest.writeValue(timeRest);
		// steps and heartRate are written as plain ints; an unset value goes out as 0.
		dest.writeInt(steps);
        dest.writeInt(heartRate);
        // A null heart-rate list is replaced on this object itself by an empty list before
        // writing, so calling writeToParcel changes the getter's result from null to an empty
        // list.
        if(userPrescriptionActionBorgHeartRates==null)
        	userPrescriptionActionBorgHeartRates=new ArrayList<UserPrescriptionActionBorgHeartRates>();
        dest.writeList(userPrescriptionActionBorgHeartRates);
        // The rest list is passed to writeList without the null replacement used above.
        dest.writeList(userPrescriptionActionBorgRests);
		dest.writeInt(moduleorder);
		dest.writeString(actionstr);
		dest.writeString(practiceLevelstr);
	}

	

}
