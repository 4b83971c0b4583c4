/*
 * Describes one exercise item in a user's summary. The name, cover image, intensity text and
 * remark are strings; heart rate, grade, progress, type, and the week, month and total counts are
 * ints. Beyond getters and setters, its only behaviour is the initializer that gives every string
 * field a non-null start.
 */
package com.obnoro.kangxi.business.model.healthBank;

/**
 * 运动项目信息
 */
public class MovementInfo {

	private String coverImage;
	private int gradeProgress;
	private int heartRate;
	private String intensitystr;
	private int monthTimes;
	private String movement;
	private int nowGrade;
	private String remark;
	private int totalTimes;
	private int type;
	private int weekTimes;
	
	{
		// This block runs before any constructor body, so a new instance returns empty strings
		// rather than null, while the int fields start at 0. The setters do not guard against
		// null, so passing null still stores it.
		movement = "";
		coverImage = "";
		remark = "";
		intensitystr = "";
	}

	public String getCoverImage() {
		return coverImage;
	}

	public int getGradeProgress() {
		return gradeProgress;
	}

	public int getHeartRate() {
		return heartRate;
	}

	public String getIntensitystr() {
		return intensitystr;
	}

	public int getMonthTimes() {
		return monthTimes;
	}

	public String getMovement() {
		return movement;
	}

	public int getNowGrade() {
		return nowGrade;
	}

	public String getRemark() {
		return remark;
	}

	public int getTotalTimes() {
		return totalTimes;
	}

	public int getType() {
		return type;
	}

	public int getWeekTimes() {
		return weekTimes;
	}

	public void setCoverImage(String coverImage) {
		this.coverImage = coverImage;
	}

	public void setGradeProgress(int gradeProgress) {
		this.gradeProgress = gradeProgress;
	}

	public void setHeartRate(int heartRate) {
		this.heartRate = heartRate;
	}

	public void setIntensitystr(String intensitystr) {
		this.intensitystr = intensitystr;
	}

	public void setMonthTimes(int monthTimes) {
		this.monthTimes = monthTimes;
	}
	
	public void setMovement(String movement) {
		this.movement = movement;
	}

	public void setNowGrade(int nowGrade) {
		this.nowGrade = nowGrade;
	}

	public void setRemark(String remark) {
		this.remark = remark;
	}

	public void setTotalTimes(int totalTimes) {
		this.totalTimes = totalTimes;
	}

	public void setType(int type) {
		this.type = type;
	}

	public void setWeekTimes(int weekTimes) {
		this.weekTimes = weekTimes;
	}

	

}
