/*
 * Sync stamp for one action: its id, title and sync time kept as a String.
 * ActionAndVoiceSync.compareTo matches entries by actionid and passes synTime to
 * DateUtils.isBefore.
 */
package com.obnoro.kangxi.business.model.courses.addition.sync;

/**
 * 最新动作描述对象
 * 
 */
public class ActionSynInfo {
	private int actionid;
	private String synTime;
	private String title;

	public int getActionid() {
		return actionid;
	}

	public String getSynTime() {
		return synTime;
	}

	public String getTitle() {
		return title;
	}

	public void setActionid(int actionid) {
		this.actionid = actionid;
	}

	public void setSynTime(String synTime) {
		this.synTime = synTime;
	}

	public void setTitle(String title) {
		this.title = title;
	}
}
