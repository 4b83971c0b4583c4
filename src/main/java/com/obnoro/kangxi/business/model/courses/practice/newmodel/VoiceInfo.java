/*
 * Carries one voice prompt: its title, spoken text and playback settings such as type, position,
 * delay and order number. Instances travel between components through Parcel, where the protected
 * constructor reads fields in the order writeToParcel writes them, or through Java serialization;
 * the getters and setters only read or assign fields.
 */
package com.obnoro.kangxi.business.model.courses.practice.newmodel;

import android.os.Parcel;
import android.os.Parcelable;

import java.io.Serializable;

/**
 * 
* @Title: VoiceInfo.java
* @Description: 语音信息实体
*
 */
public class VoiceInfo implements Parcelable,Serializable {
	
	private static final long serialVersionUID = 557136818154512702L;
	public static final Creator<VoiceInfo> CREATOR = new Creator<VoiceInfo>() {
		@Override
		public VoiceInfo createFromParcel(Parcel source) {
			return new VoiceInfo(source);
		}

		@Override
		public VoiceInfo[] newArray(int size) {
			return new VoiceInfo[size];
		}
	};

	/** 标识 */
	private int id;
	/**标题*/
	private String title="";
	/**语音播放内容*/
	private String soundContent="";
	/**语音播放类型 */
	private int playbackType;
	/** 播放位置 */
	private int playbackPosition;
	/** 播放延时 */
	private double playbackDelay;
	/** 播放排序号 */
	private int playbackPriority;
	
	
	/**
	 * Reads by position in the same order as writeToParcel. readString returns null if null was
	 * written, so the empty-string defaults on title and soundContent do not hold for values
	 * coming from a parcel. With no public constructor, code outside this package and its
	 * subclasses gets instances through CREATOR or deserialization.
	 */
	protected VoiceInfo(Parcel in) {
		id = in.readInt(); 
		title=in.readString();
		soundContent=in.readString();
		playbackType=in.readInt();
		playbackPosition=in.readInt();
		playbackDelay=in.readDouble();
		playbackPriority=in.readInt();
	}
	
	
	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeInt(this.id);
		dest.writeString(this.title);
		dest.writeString(this.soundContent);
		dest.writeInt(this.playbackType);
		dest.writeInt(this.playbackPosition);
		// playbackDelay is a double and must be read back with readDouble at the same position.
		dest.writeDouble(this.playbackDelay);
		dest.writeInt(this.playbackPriority);
	}

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getSoundContent() {
		return soundContent;
	}

	public void setSoundContent(String soundContent) {
		this.soundContent = soundContent;
	}

	public int getPlaybackType() {
		return playbackType;
	}

	public void setPlaybackType(int playbackType) {
		this.playbackType = playbackType;
	}

	public int getPlaybackPosition() {
		return playbackPosition;
	}

	public void setPlaybackPosition(int playbackPosition) {
		this.playbackPosition = playbackPosition;
	}

	public double getPlaybackDelay() {
		return playbackDelay;
	}

	public void setPlaybackDelay(double playbackDelay) {
		this.playbackDelay = playbackDelay;
	}

	public int getPlaybackPriority() {
		return playbackPriority;
	}

	public void setPlaybackPriority(int playbackPriority) {
		this.playbackPriority = playbackPriority;
	}
}
