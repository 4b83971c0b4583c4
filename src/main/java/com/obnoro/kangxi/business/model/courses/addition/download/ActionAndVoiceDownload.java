/*
 * Container for the action list and voice library list of a download, read from JSON by parseToObj
 * with a default Gson and written back by toSaveString. Gson leaves either list null when its key
 * is missing from the JSON.
 */
package com.obnoro.kangxi.business.model.courses.addition.download;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.obnoro.kangxi.business.model.courses.practice.newmodel.VoiceLibrary;

import java.util.List;

/**
 * 动作声音下载
 * 
 */
public class ActionAndVoiceDownload {
	private List<ActionInfo> actionInfos;

	private List<VoiceLibrary> voiceLibraryInfos;

	/**
	 * Returns Object, so callers must cast to ActionAndVoiceDownload; a null JSON string gives
	 * null.
	 */
	public static Object parseToObj(String json) {
		Gson gosn = new Gson();
		return gosn.fromJson(json, ActionAndVoiceDownload.class);
	}

	public List<ActionInfo> getActionInfos() {
		return actionInfos;
	}

	public List<VoiceLibrary> getVoiceLibraryInfos() {
		return voiceLibraryInfos;
	}

	public void setActionInfos(List<ActionInfo> actionInfos) {
		this.actionInfos = actionInfos;
	}

	public void setVoiceLibraryInfos(List<VoiceLibrary> voiceLibraryInfos) {
		this.voiceLibraryInfos = voiceLibraryInfos;
	}

	public String toSaveString() {
		// The date pattern affects only java.util.Date values met while serialising.
		Gson gosn = new GsonBuilder().setDateFormat("yyyy-MM-dd HH:mm:ss").create();
		return gosn.toJson(this);
	}

}
