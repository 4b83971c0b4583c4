/*
 * Holds one evaluation entry for an action. BorgResult's Gson parse fills a list of these by
 * matching each JSON key to the field of the same name, so a missing key leaves 0, 0.0 or null.
 */
package com.obnoro.kangxi.business.model.courses.practice;

public class Evaluation {
	private String actionMain;
	private String actionName;
	private int actionid;
	/**
	 * The only fractional value here; the rest are whole numbers or text, and no setter checks its
	 * input.
	 */
	private double losefat;
	private int practiceTime;
	private int science;
	private int times;
	
	public String getActionMain() {
		return actionMain;
	}
	
	public String getActionName() {
		return actionName;
	}
	
	public int getActionid() {
		return actionid;
	}
	
	public double getLosefat() {
		return losefat;
	}
	
	public int getPracticeTime() {
		return practiceTime;
	}
	
	public int getScience() {
		return science;
	}
	
	public int getTimes() {
		return times;
	}
	
	public void setActionMain(final String actionMain) {
		this.actionMain=actionMain;
	}
	
	public void setActionName(final String actionName) {
		this.actionName=actionName;
	}
	
	public void setActionid(final int actionid) {
		this.actionid=actionid;
	}
	
	public void setLosefat(final double losefat) {
		this.losefat=losefat;
	}
	
	public void setPracticeTime(final int practiceTime) {
		this.practiceTime=practiceTime;
	}
	
	public void setScience(final int science) {
		this.science=science;
	}
	
	public void setTimes(final int times) {
		this.times=times;
	}
}
