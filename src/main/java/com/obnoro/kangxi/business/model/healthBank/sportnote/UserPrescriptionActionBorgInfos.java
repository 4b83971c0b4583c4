/*
 * Describes one action within a scheduled exercise session: how many groups, the heart rate, how
 * hard it felt as both a number and a text, how long it took, and which module, prescription,
 * schedule and user it belongs to. Gson builds instances as elements of the list held by
 * PrescriptionScheduleInfos, and each accessor simply reads or writes one field.
 */
package com.obnoro.kangxi.business.model.healthBank.sportnote;

public class UserPrescriptionActionBorgInfos {

	private int actionid;// int 动作id Actionid
	private String actionstr;// string 动作 Actionstr
	private int groups;// int 组数 Groups
	private int heartRate;// int 心率 HeartRate
	private int id;// int Id
	/**
	 * The level is held twice, as an int and as a string, and nothing here keeps the two in step;
	 * setting one leaves the other unchanged.
	 */
	private int practiceLevel;// int 身体感觉 PracticeLevel
	private String practiceLevelstr;// string 身体感觉 PracticeLevelstr
	/**
	 * Whole numbers only: a fractional JSON value makes Gson fail the parse, while a missing key
	 * leaves 0.
	 */
	private int practiceTime;// int 时间PracticeTime
	private int schedulemoduleid;// int 运动处方模块id Schedulemoduleid
	/**
	 * The order within a module is stored as given; sorting actions by it is left to callers.
	 */
	private int schedulemoduleorder;// int 运动处方模块顺序 Schedulemoduleorder
	/**
	 * These ids repeat links already held by the parent schedule, and no check ties them to the
	 * enclosing PrescriptionScheduleInfos.
	 */
	private int uprescriptionid;// int 用户运动处方id Uprescriptionid
	private int uprescriptionscheduleid;// int 用户运动日程id Uprescriptionscheduleid
	private String uprescriptionschedulestr;// string 用户运动日程
											// Uprescriptionschedulestr
	private int userid;// int 用户id UserId

	public int getActionid() {
		return actionid;
	}

	public String getActionstr() {
		return actionstr;
	}

	public int getGroups() {
		return groups;
	}

	public int getHeartRate() {
		return heartRate;
	}

	public int getId() {
		return id;
	}

	public int getPracticeLevel() {
		return practiceLevel;
	}

	public String getPracticeLevelstr() {
		return practiceLevelstr;
	}

	public int getPracticeTime() {
		return practiceTime;
	}

	public int getSchedulemoduleid() {
		return schedulemoduleid;
	}

	public int getSchedulemoduleorder() {
		return schedulemoduleorder;
	}

	public int getUprescriptionid() {
		return uprescriptionid;
	}

	public int getUprescriptionscheduleid() {
		return uprescriptionscheduleid;
	}

	public String getUprescriptionschedulestr() {
		return uprescriptionschedulestr;
	}

	public int getUserid() {
		return userid;
	}

	public void setActionid(int actionid) {
		this.actionid = actionid;
	}

	public void setActionstr(String actionstr) {
		this.actionstr = actionstr;
	}

	public void setGroups(int groups) {
		this.groups = groups;
	}

	public void setHeartRate(int heartRate) {
		this.heartRate = heartRate;
	}

	public void setId(int id) {
		this.id = id;
	}

	public void setPracticeLevel(int practiceLevel) {
		this.practiceLevel = practiceLevel;
	}

	public void setPracticeLevelstr(String practiceLevelstr) {
		this.practiceLevelstr = practiceLevelstr;
	}

	public void setPracticeTime(int practiceTime) {
		this.practiceTime = practiceTime;
	}

	public void setSchedulemoduleid(int schedulemoduleid) {
		this.schedulemoduleid = schedulemoduleid;
	}

	public void setSchedulemoduleorder(int schedulemoduleorder) {
		this.schedulemoduleorder = schedulemoduleorder;
	}

	public void setUprescriptionid(int uprescriptionid) {
		this.uprescriptionid = uprescriptionid;
	}

	public void setUprescriptionscheduleid(int uprescriptionscheduleid) {
		this.uprescriptionscheduleid = uprescriptionscheduleid;
	}

	public void setUprescriptionschedulestr(String uprescriptionschedulestr) {
		this.uprescriptionschedulestr = uprescriptionschedulestr;
	}

	public void setUserid(int userid) {
		this.userid = userid;
	}

}
