package com.obnoro.kangxi.business.model.courses.practice;

/**
 * 课程推荐详细动作的数据模型
 */
public class CourseContentInfo {
	/**
	 * String fields default to "" so the views can show them without a null check.
	 */
	private String actionImage = "";//动作图片
	private String actionName = "";//动作名称
	private double carolie;//卡路里，单位千卡
	private String group = "";//组数
	private int groups;//动作组数
	private int min;//分钟
	private int number;//动作数量
	private int sec;//秒
	private int steps;//动作步数
	private int time;//动作时间——分钟
	private int times;//每次动作的次数
	/**
	 * These public flags are set directly by the list code. They are not covered by the getters
	 * and setters.
	 */
	public boolean isHead = false;
	public boolean isFoot = false;
	public boolean isShowInEvaluation = false;
	public boolean isShowInOverview = false;

	/**
	 * @return the actionImage
	 */
	public String getActionImage() {
		return actionImage;
	}

	/**
	 * @return the actionName
	 */
	public String getActionName() {
		return actionName;
	}

	/**
	 * @return the carolie
	 */
	public double getCarolie() {
		return carolie;
	}

	/**
	 * @return the group
	 */
	public String getGroup() {
		return group;
	}

	/**
	 * @return the groups
	 */
	public int getGroups() {
		return groups;
	}

	/**
	 * @return the min
	 */
	public int getMin() {
		return min;
	}

	/**
	 * @return the number
	 */
	public int getNumber() {
		return number;
	}

	/**
	 * @return the sec
	 */
	public int getSec() {
		return sec;
	}

	/**
	 * @return the steps
	 */
	public int getSteps() {
		return steps;
	}

	/**
	 * @return the time
	 */
	public int getTime() {
		return time;
	}

	/**
	 * @return the times
	 */
	public int getTimes() {
		return times;
	}

	/**
	 * @param actionImage the actionImage to set
	 */
	public void setActionImage(String actionImage) {
		// A null argument is ignored, so the previous value, at first "", is kept rather than
		// cleared.
		if (actionImage == null) {
			return;
		}
		this.actionImage = actionImage;
	}

	/**
	 * @param actionName the actionName to set
	 */
	public void setActionName(String actionName) {
		// Same null guard as actionImage: passing null leaves the current name in place.
		if (actionName == null) {
			return;
		}
		this.actionName = actionName;
	}

	/**
	 * @param carolie the carolie to set
	 */
	public void setCarolie(double carolie) {
		this.carolie = carolie;
	}

	/**
	 * @param group the group to set
	 */
	public void setGroup(String group) {
		// Unlike the image and name setters, there is no null guard here, so group can become
		// null.
		this.group = group;
	}

	/**
	 * @param groups the groups to set
	 */
	public void setGroups(int groups) {
		this.groups = groups;
	}

	/**
	 * @param min the min to set
	 */
	public void setMin(int min) {
		this.min = min;
	}

	/**
	 * @param number the number to set
	 */
	public void setNumber(int number) {
		this.number = number;
	}

	/**
	 * @param sec the sec to set
	 */
	public void setSec(int sec) {
		this.sec = sec;
	}

	/**
	 * @param steps the steps to set
	 */
	public void setSteps(int steps) {
		this.steps = steps;
	}

	/**
	 * @param time the time to set
	 */
	public void setTime(int time) {
		this.time = time;
	}

	/**
	 * @param times the times to set
	 */
	public void setTimes(int times) {
		this.times = times;
	}

	
}
