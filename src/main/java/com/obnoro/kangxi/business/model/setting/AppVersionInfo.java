/*
 * Holds one app version record: download path, id, notes, a must-update marker, publish time, a
 * numeric version code and a version name. These are plain fields with no logic.
 */
package com.obnoro.kangxi.business.model.setting;

public class AppVersionInfo {

	/**
	 * 下载地址
	 */
	private String downloadpath;
	/**
	 * 版本ID
	 */
	private String id;
	/**
	 * 升级说明
	 */
	private String memo;
	/**
	 * 是否强制下载
	 */
	private String mustUpdate;
	/**
	 * 更新日期
	 */
	private String publishtime;
	/**
	 * 版本号
	 */
	private int versionCode;
	/**
	 * 版本
	 */
	private String versionName;

	public String getDownloadpath() {
		return downloadpath;
	}

	public String getId() {
		return id;
	}

	public String getMemo() {
		return memo;
	}

	/**
	 * mustUpdate is a String, not a boolean, so the caller decides which text means a forced
	 * update; nothing here parses it.
	 */
	public String getMustUpdate() {
		return mustUpdate;
	}

	public String getPublishtime() {
		return publishtime;
	}

	/**
	 * versionCode is the only numeric field, so it is the only one that compares by value;
	 * versionName and publishtime are text and compare only as strings.
	 */
	public int getVersionCode() {
		return versionCode;
	}

	public String getVersionName() {
		return versionName;
	}

	public void setDownloadpath(String downloadpath) {
		this.downloadpath = downloadpath;
	}

	public void setId(String id) {
		this.id = id;
	}

	public void setMemo(String memo) {
		this.memo = memo;
	}

	public void setMustUpdate(String mustUpdate) {
		this.mustUpdate = mustUpdate;
	}

	public void setPublishtime(String publishtime) {
		this.publishtime = publishtime;
	}

	public void setVersionCode(int versionCode) {
		this.versionCode = versionCode;
	}

	public void setVersionName(String versionName) {
		this.versionName = versionName;
	}

}
