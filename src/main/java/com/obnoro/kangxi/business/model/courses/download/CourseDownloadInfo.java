/*
 * Course download description: an id, a title, a list of ActionResource entries and a list of
 * DownloadTimeGuideSound entries. parseToObj builds it from JSON with a default Gson, and any list
 * whose key is absent stays null.
 */
package com.obnoro.kangxi.business.model.courses.download;

import com.google.gson.Gson;

import java.util.List;

/**
 * 课程下载对象
 * 
 */
public class CourseDownloadInfo {
	private List<ActionResource> actionResources;
	private int id;
	private List<DownloadTimeGuideSound> timeGuideSounds;
	private String title;

	/**
	 * Returns Object, so callers must cast to CourseDownloadInfo; a null JSON string gives null.
	 */
	public static Object parseToObj(String json) {

		Gson gosn = new Gson();
		return gosn.fromJson(json, CourseDownloadInfo.class);

	}

	public List<ActionResource> getActionResources() {
		return actionResources;
	}

	public int getId() {
		return id;
	}

	public List<DownloadTimeGuideSound> getTimeGuideSounds() {
		return timeGuideSounds;
	}

	public String getTitle() {
		return title;
	}

	public void setActionResources(List<ActionResource> actionResources) {
		this.actionResources = actionResources;
	}

	public void setId(int id) {
		this.id = id;
	}

	public void setTimeGuideSounds(List<DownloadTimeGuideSound> timeGuideSounds) {
		this.timeGuideSounds = timeGuideSounds;
	}

	public void setTitle(String title) {
		this.title = title;
	}
}
