/*
 * Describes one media file to download: path, type, title and size. NewCourseDownloadInfo holds a
 * list of these filled by Gson.
 */
package com.obnoro.kangxi.business.model.courses.download;

/**
 * 媒体下载对象
 * 
 */
public class MediaDownload {

	/**
	 * An int, so the size can be at most 2,147,483,647, unlike the long sizes in ActionResource.
	 */
	private int mediaSize; // 文件大小

	private String mediapath; // 文件路径

	private String mediatype; // 文件类型

	private String title; // 文件标题

	public int getMediaSize() {
		return mediaSize;
	}

	public String getMediapath() {
		return mediapath;
	}

	public String getMediatype() {
		return mediatype;
	}

	public String getTitle() {
		return title;
	}

	public void setMediaSize(int mediaSize) {
		this.mediaSize = mediaSize;
	}

	public void setMediapath(String mediapath) {
		this.mediapath = mediapath;
	}

	public void setMediatype(String mediatype) {
		this.mediatype = mediatype;
	}

	public void setTitle(String title) {
		this.title = title;
	}

}
