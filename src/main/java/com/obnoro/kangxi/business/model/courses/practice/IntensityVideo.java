package com.obnoro.kangxi.business.model.courses.practice;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;
import java.util.List;

public class IntensityVideo implements Parcelable {
	public static final Parcelable.Creator<IntensityVideo> CREATOR=new Parcelable.Creator<IntensityVideo>() {
		@Override
		public IntensityVideo createFromParcel(final Parcel in) {
			return new IntensityVideo(in);
		}
		
		@Override
		public IntensityVideo[] newArray(final int size) {
			return new IntensityVideo[size];
		}
	};
	
	
	///当前IntensityVideo的心率
	private int intensity;
	//身体或心率单位(取值身体stimulation；取值活动量：actions；取值心率：heartRate)
	private String unit;//身体或心率单位(取值身体stimulation；取值活动量：actions；取值心率：heartRate)
	private String intro;//动作强度的文字描述(用这个文字在动作详情界面显示)
	private String mediapath;//文件压缩包下载地址
	private String mediatype;//压缩包类型(1 视频 ; 2图片)
	private String soundMusic;//背景音乐
	private String soundStart;//开始音效：取值 1-11   【没有音效给null】
	private String soundEnd;//结束音效：取值 1-11     【没有音效给null】
	//音效结束时间
	private double soundEndTime;//音效结束时间
	//动作推荐详情中, 每组每个动作耗时时间/循环使用的时候每组每个动作耗时时间
	private int oneActionTime;//单位:毫秒
	private List<TimeGuideSound> timeGuideSounds;
	private List<TimeGuideSound> timeGuideNotBgSounds;
	private List<TimeStartSound> timeStartSounds;
	
	public IntensityVideo() {
		super();
	}
	
	/**
	 * Reads must follow exactly the order used in writeToParcel; any mismatch corrupts every later
	 * field. timeGuideNotBgSounds is not parcelled and is null after unparcelling until
	 * parseTimeGuideSounds runs.
	 */
	private IntensityVideo(final Parcel in) {
		super();
		this.intensity = in.readInt();
		this.unit = in.readString();
		this.intro = in.readString();
		this.mediapath = in.readString();
		this.mediatype = in.readString();
		this.soundMusic = in.readString();
		// A null sound was written as "", so after a parcel round trip "no sound" shows up as ""
		// instead of null. Readers must treat both the same.
		this.soundStart = in.readString();
		this.soundEnd = in.readString();
		this.soundEndTime = in.readDouble();
		this.oneActionTime = in.readInt();
		this.timeGuideSounds = new ArrayList<TimeGuideSound>();
		in.readList(this.timeGuideSounds, TimeGuideSound.class.getClassLoader());
		this.timeStartSounds = new ArrayList<TimeStartSound>();
		in.readList(this.timeStartSounds, TimeStartSound.class.getClassLoader());
	}
	
	@Override
	public int describeContents() {
		return 0;
	}

	/**
	 * @return the intensity
	 */
	public int getIntensity() {
		return intensity;
	}

	/**
	 * @return the intro
	 */
	public String getIntro() {
		return intro;
	}

	/**
	 * @return the mediapath
	 */
	public String getMediapath() {
		return mediapath;
	}

	/**
	 * @return the mediatype
	 */
	public String getMediatype() {
		return mediatype;
	}
	
	public int getOneActionTime() {
		return oneActionTime;
	}
	
	/**
	 * @return the soundEnd
	 */
	public String getSoundEnd() {
		return soundEnd;
	}
	
	/**
	 * @return the soundEndTime
	 */
	public double getSoundEndTime() {
		return soundEndTime;
	}

	/**
	 * @return the soundMusic
	 */
	public String getSoundMusic() {
		return soundMusic;
	}

	/**
	 * @return the soundStart
	 */
	public String getSoundStart() {
		return soundStart;
	}

	/**
	 * @return the timeGuideNotBgSounds
	 */
	public List<TimeGuideSound> getTimeGuideNotBgSounds() {
		return timeGuideNotBgSounds;
	}
	
	/**
	 * @return the timeGuideSounds
	 */
	public List<TimeGuideSound> getTimeGuideSounds() {
		return timeGuideSounds;
	}
	
	/**
	 * @return the start sound whose range contains the given step, or null
	 */
	public String getTimeStartSound(int step) {
		if(timeStartSounds == null){
			return null;
		}
		
		if(timeStartSounds.size() == 0){
			return null;
		}
		
		// Both ends of the range are inclusive, and the first matching entry wins. For example,
		// with ranges 1-3 and 3-5, step 3 returns the first sound.
		for(TimeStartSound sound: timeStartSounds){
			if(sound.getStartSite() <= step && sound.getEndSite()>=step){
				return sound.getSound();
			}
		}
		
		return null;
	}
	
	/**
	 * @return the timeStartSounds
	 */
	public List<TimeStartSound> getTimeStartSounds() {
		return timeStartSounds;
	}

	/**
	 * @return the unit
	 */
	public String getUnit() {
		return unit;
	}
	
	
	/**
	 * Derives timeGuideNotBgSounds from the entries with soundType 2. A null or empty source
	 * returns early and leaves any earlier derived list unchanged.
	 */
	public void parseTimeGuideSounds(){
		if(timeGuideSounds == null){
			return;
		}
		
		if(timeGuideSounds.size() == 0){
			return;
		}
		
		// A fresh list is built on each call, so calling this again does not duplicate entries.
		timeGuideNotBgSounds = new ArrayList<TimeGuideSound>();
		for(TimeGuideSound sound: timeGuideSounds){
			if(sound.getSoundType() == 2){
				timeGuideNotBgSounds.add(sound);
			}
		}
	}
	
	/**
	 * @param intensity the intensity to set
	 */
	public void setIntensity(final int intensity) {
		this.intensity = intensity;
	}
	
	/**
	 * @param intro the intro to set
	 */
	public void setIntro(final String intro) {
		this.intro = intro;
	}
	
	/**
	 * @param mediapath the mediapath to set
	 */
	public void setMediapath(final String mediapath) {
		this.mediapath = mediapath;
	}
	
	/**
	 * @param mediatype the mediatype to set
	 */
	public void setMediatype(final String mediatype) {
		this.mediatype = mediatype;
	}
	
	public void setOneActionTime(final int oneActionTime) {
		this.oneActionTime = oneActionTime;
	}
	
	/**
	 * @param soundEnd the soundEnd to set
	 */
	public void setSoundEnd(final String soundEnd) {
		this.soundEnd = soundEnd;
	}
	
	/**
	 * @param soundEndTime the soundEndTime to set
	 */
	public void setSoundEndTime(final double soundEndTime) {
		this.soundEndTime = soundEndTime;
	}
	
	/**
	 * @param soundMusic the soundMusic to set
	 */
	public void setSoundMusic(final String soundMusic) {
		this.soundMusic = soundMusic;
	}
	
	/**
	 * @param soundStart the soundStart to set
	 */
	public void setSoundStart(final String soundStart) {
		this.soundStart = soundStart;
	}
	
	/**
	 * @param timeGuideSounds the timeGuideSounds to set
	 */
	public void setTimeGuideSounds(final List<TimeGuideSound> timeGuideSounds) {
		this.timeGuideSounds = timeGuideSounds;
	}
	
	/**
	 * @param timeStartSounds the timeStartSounds to set
	 */
	public void setTimeStartSounds(final List<TimeStartSound> timeStartSounds) {
		this.timeStartSounds = timeStartSounds;
	}
	
	/**
	 * @param unit the unit to set
	 */
	public void setUnit(final String unit) {
		this.unit = unit;
	}
	
	/**
	 * The field order must stay in step with the Parcel constructor. Null strings are written as
	 * "" because readString would otherwise hand them back as null.
	 */
	@Override
	public void writeToParcel(final Parcel dest, final int flags) {
		dest.writeInt(this.intensity);
		dest.writeString(this.unit==null?"":this.unit);
		dest.writeString(this.intro==null?"":this.intro);
		dest.writeString(this.mediapath==null?"":this.mediapath);
		dest.writeString(this.mediatype==null?"":this.mediatype);
		dest.writeString(this.soundMusic==null?"":this.soundMusic);
		dest.writeString(this.soundStart==null?"":this.soundStart);
		dest.writeString(this.soundEnd==null?"":this.soundEnd);
		dest.writeDouble(this.soundEndTime);
		dest.writeInt(this.oneActionTime);
		// This writes an empty list into the field itself, so writing a parcel changes the object:
		// a null list becomes empty afterwards.
		if(this.timeGuideSounds == null){
			this.timeGuideSounds = new ArrayList<TimeGuideSound>();
		}
		// writeList requires every element to be a type the Parcel can write, so TimeGuideSound
		// and TimeStartSound must remain parcelable.
		dest.writeList(this.timeGuideSounds);
		if(this.timeStartSounds == null){
			this.timeStartSounds = new ArrayList<TimeStartSound>();
		}
		dest.writeList(this.timeStartSounds);
	}
}
