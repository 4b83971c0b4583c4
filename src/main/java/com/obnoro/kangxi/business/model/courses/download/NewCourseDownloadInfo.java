/*
 * Newer course download description: a course id, a title and a list of MediaDownload entries.
 * parseToObj builds it from JSON with a default Gson and returns it as Object, so callers must
 * cast the result.
 */
package com.obnoro.kangxi.business.model.courses.download;

import com.google.gson.Gson;

import java.util.List;

/**
 * 课程下载对象
 * 
 */
public class NewCourseDownloadInfo {
	private int id; // 课程ID

	private List<MediaDownload> mediaDownload;

	/**
	 * Gson runs the implicit no-arg constructor, so the title stays "" when the JSON has no title
	 * key.
	 */
	private String title = "";

	public static Object parseToObj(String json) {
		Gson gosn = new Gson();
		return gosn.fromJson(json, NewCourseDownloadInfo.class);
	}

	public int getId() {
		return id;
	}

	public List<MediaDownload> getMediaDownload() {
		return mediaDownload;
	}

	public String getTitle() {
		return title;
	}

	public void setId(int id) {
		this.id = id;
	}

	public void setMediaDownload(List<MediaDownload> mediaDownload) {
		this.mediaDownload = mediaDownload;
	}

	public void setTitle(String title) {
		this.title = title;
	}
}
