/*
 * Holds one user's exercise summary. It has current counts for the week, month and quarter, with a
 * growth value for each, plus the previous week and month counts, an overall growth value, a
 * ranking string and a list of MovementInfo items. It has no logic of its own: each getter returns
 * the field exactly as the last setter stored it, and untouched fields stay at 0 or null.
 */
package com.obnoro.kangxi.business.model.healthBank;

import java.util.List;

/**
 * 健康信息
 */
public class HealthInfo {

	private int growup;
	private int id;
	private String loginid;
	private int monthGrowup;
	private int monthnum;
	/**
	 * Null until setMovementInfos is called. The getter hands back the stored list itself, so
	 * adding to or removing from that list changes this object.
	 */
	private List<MovementInfo> movementInfos;
	/**
	 * The previous-period counts sit beside weeknum and monthnum, and nothing here computes a
	 * difference between them.
	 */
	private int prevMonthnum;
	private int prevWeeknum;
	private int quarterGrowup;
	private int quarternum;
	private String ranking;
	private int weekGrowup;
	private int weeknum;

	public int getGrowup() {
		return growup;
	}

	public int getId() {
		return id;
	}

	public String getLoginid() {
		return loginid;
	}

	public int getMonthGrowup() {
		return monthGrowup;
	}

	public int getMonthnum() {
		return monthnum;
	}

	public List<MovementInfo> getMovementInfos() {
		return movementInfos;
	}

	public int getPrevMonthnum() {
		return prevMonthnum;
	}

	public int getPrevWeeknum() {
		return prevWeeknum;
	}

	public int getQuarterGrowup() {
		return quarterGrowup;
	}

	public int getQuarternum() {
		return quarternum;
	}

	public String getRanking() {
		return ranking;
	}

	public int getWeekGrowup() {
		return weekGrowup;
	}

	public int getWeeknum() {
		return weeknum;
	}

	public void setGrowup(int growup) {
		this.growup = growup;
	}

	public void setId(int id) {
		this.id = id;
	}

	public void setLoginid(String loginid) {
		this.loginid = loginid;
	}

	public void setMonthGrowup(int monthGrowup) {
		this.monthGrowup = monthGrowup;
	}

	public void setMonthnum(int monthnum) {
		this.monthnum = monthnum;
	}

	public void setMovementInfos(List<MovementInfo> movementInfos) {
		this.movementInfos = movementInfos;
	}

	public void setPrevMonthnum(int prevMonthnum) {
		this.prevMonthnum = prevMonthnum;
	}

	public void setPrevWeeknum(int prevWeeknum) {
		this.prevWeeknum = prevWeeknum;
	}

	public void setQuarterGrowup(int quarterGrowup) {
		this.quarterGrowup = quarterGrowup;
	}

	public void setQuarternum(int quarternum) {
		this.quarternum = quarternum;
	}

	public void setRanking(String ranking) {
		this.ranking = ranking;
	}

	public void setWeekGrowup(int weekGrowup) {
		this.weekGrowup = weekGrowup;
	}

	public void setWeeknum(int weeknum) {
		this.weeknum = weeknum;
	}

}
