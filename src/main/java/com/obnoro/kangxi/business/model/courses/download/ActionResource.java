/*
 * Describes one downloadable resource of an action: two int ids, a title, a media path with its
 * type and size, and a sound music path with a separate size. CourseDownloadInfo holds a list of
 * these and is filled by Gson, so field names act as JSON keys.
 */
package com.obnoro.kangxi.business.model.courses.download;

public class ActionResource {
	private int actionId;
	private int id;
	/**
	 * A long, so sizes above the int limit of 2,147,483,647 still fit, unlike the int size in
	 * MediaDownload.
	 */
	private long mediaSize;
	private String mediapath;
	private String mediatype;
	/**
	 * Paired with soundMusicSize below; the two are set independently of the media path and size.
	 */
	private String soundMusic;
	private long soundMusicSize;
	private String title;
	public int getActionId() {
		return actionId;
	}
	public int getId() {
		return id;
	}
	public long getMediaSize() {
		return mediaSize;
	}
	public String getMediapath() {
		return mediapath;
	}
	public String getMediatype() {
		return mediatype;
	}
	public String getSoundMusic() {
		return soundMusic;
	}
	public long getSoundMusicSize() {
		return soundMusicSize;
	}
	public String getTitle() {
		return title;
	}
	public void setActionId(int actionId) {
		this.actionId = actionId;
	}
	public void setId(int id) {
		this.id = id;
	}
	public void setMediaSize(long mediaSize) {
		this.mediaSize = mediaSize;
	}
	public void setMediapath(String mediapath) {
		this.mediapath = mediapath;
	}
	public void setMediatype(String mediatype) {
		this.mediatype = mediatype;
	}
	public void setSoundMusic(String soundMusic) {
		this.soundMusic = soundMusic;
	}
	public void setSoundMusicSize(long soundMusicSize) {
		this.soundMusicSize = soundMusicSize;
	}
	public void setTitle(String title) {
		this.title = title;
	}
}
