/*
 * Sync stamp for one voice library. ActionAndVoiceSync.compareTo matches entries by voicelibraryid
 * and passes syntime to DateUtils.isBefore to decide whether the server copy is newer. Field names
 * also serve as Gson's JSON keys.
 */
package com.obnoro.kangxi.business.model.courses.addition.sync;

/**
 * 最新声音库描述对象
 * 
 */
public class VoiceLibrarySynInfo {
	private String syntime; // 同步时间
	private String title; // 标题
	private int voicelibraryid; // 声音库ID

	public String getSyntime() {
		return syntime;
	}

	public String getTitle() {
		return title;
	}

	public int getVoicelibraryid() {
		return voicelibraryid;
	}

	public void setSyntime(String syntime) {
		this.syntime = syntime;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public void setVoicelibraryid(int voicelibraryid) {
		this.voicelibraryid = voicelibraryid;
	}
}
