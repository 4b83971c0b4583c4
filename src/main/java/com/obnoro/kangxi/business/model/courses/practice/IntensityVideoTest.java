/*
 * Holds one intensity test entry (numeric limits, an intro, a media path and type, and several
 * sound file references) and carries it between Android components as a Parcelable. The Parcel
 * constructor reads fields in exactly the order writeToParcel writes them, so the two must change
 * together. getTimeStartSound picks a sound by playback time from timeStartSounds.
 * parseTimeGuideSounds derives timeGuideNotBgSounds from timeGuideSounds. That derived list is
 * never parcelled, so after unparcelling it stays null until parseTimeGuideSounds is called again.
 */
package com.obnoro.kangxi.business.model.courses.practice;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;
import java.util.List;

public class IntensityVideoTest implements Parcelable {
	private int intensity;

	private String unit;
	private int maxDuration;
	private int maxIntensity;

	private String intro;

	private String mediapath;

	private String mediatype;

	private String soundMusic;

	private String soundStart;
	private String soundEnd;

	private int oneActionTime;

	private double soundEndTime;
	
	/**
	 * Filled only by parseTimeGuideSounds and has no setter; it is neither written to nor read
	 * from a Parcel.
	 */
	private List<TimeGuideSound> timeGuideNotBgSounds;

	private List<TimeStartSound> timeStartSounds;

	private List<TimeGuideSound> timeGuideSounds;

	public IntensityVideoTest() {
	}

	/**
	 * Mirrors writeToParcel step for step, including soundEndTime being read before oneActionTime.
	 * Strings that were null when written come back as empty strings, and both lists are non-null
	 * afterwards.
	 */
	private IntensityVideoTest(Parcel in) {
		intensity = in.readInt();
		unit = in.readString();
		maxDuration = in.readInt();
		maxIntensity = in.readInt();
		intro = in.readString();
		mediapath = in.readString();
		mediatype = in.readString();
		soundMusic = in.readString();
		soundStart = in.readString();
		soundEnd = in.readString();
		soundEndTime = in.readDouble();
		oneActionTime = in.readInt();
		timeGuideSounds = new ArrayList<TimeGuideSound>();
		in.readList(timeGuideSounds,
				TimeGuideSound.class.getClassLoader());
		timeStartSounds = new ArrayList<TimeStartSound>();
		in.readList(timeStartSounds,
				TimeStartSound.class.getClassLoader());

	}


	@Override
	public int describeContents() {
		return 0;
	}

	public int getIntensity() {
		return intensity;
	}

	public String getIntro() {
		return intro;
	}

	public int getMaxDuration() {
		return maxDuration;
	}

	public int getMaxIntensity() {
		return maxIntensity;
	}

	public String getMediapath() {
		return mediapath;
	}

	public String getMediatype() {
		return mediatype;
	}

	public int getOneActionTime() {
		return oneActionTime;
	}

	public String getSoundEnd() {
		return soundEnd;
	}

	public double getSoundEndTime() {
		return soundEndTime;
	}

	public String getSoundMusic() {
		return soundMusic;
	}

	public String getSoundStart() {
		return soundStart;
	}
	
	public List<TimeGuideSound> getTimeGuideNotBgSounds() {
		return timeGuideNotBgSounds;
	}

	public List<TimeGuideSound> getTimeGuideSounds() {
		return timeGuideSounds;
	}

	/**
	 * 根据当前的播放时间获取对应的开始引导音
	 * @param current--目前已经播放的时间
	 * @return--如果对应的时间有开始引导音就返回开始引导音文件地址，否则返回一个null
	 */
	public String getTimeStartSound(int current) {
		if (timeStartSounds == null) {
			return null;
		}
		if (timeStartSounds.size() == 0) {
			return null;
		}
		// Scans in list order and returns the sound of the first entry whose range includes
		// current at both ends. For entries [0,5] and [3,10], current 4 and current 5 both give
		// the first entry's sound, 8 gives the second's, and 11 gives null.
		for(TimeStartSound tss:timeStartSounds){
			if (tss.getStartSite() <= current&&tss.getEndSite()>=current) {
				return tss.getSound();
			}
		}
		return null;
		
	}

	public List<TimeStartSound> getTimeStartSounds() {
		return timeStartSounds;
	}

	public String getUnit() {
		return unit;
	}
	
	/**
	 * Entries keep their original order. A null or empty source returns early and leaves any
	 * earlier result in place; otherwise the previous list is replaced by a fresh one.
	 */
	public void parseTimeGuideSounds(){
		/**
		 * 过滤出类型为2的引导音
		 */
		if (timeGuideSounds == null) {
			return;
		}
		if (timeGuideSounds.size() == 0) {
			return;
		}
		this.timeGuideNotBgSounds=new ArrayList<TimeGuideSound>();
		for (TimeGuideSound tgs : timeGuideSounds) {
			if (tgs.getSoundType()==2) {
				timeGuideNotBgSounds.add(tgs);
			}
		}
	}

	public void setIntensity(int intensity) {
		this.intensity = intensity;
	}

	public void setIntro(String intro) {
		this.intro = intro;
	}

	public void setMaxDuration(int maxDuration) {
		this.maxDuration = maxDuration;
	}

	public void setMaxIntensity(int maxIntensity) {
		this.maxIntensity = maxIntensity;
	}

	public void setMediapath(String mediapath) {
		this.mediapath = mediapath;
	}

	public void setMediatype(String mediatype) {
		this.mediatype = mediatype;
	}

	public void setOneActionTime(int oneActionTime) {
		this.oneActionTime = oneActionTime;
	}

	public void setSoundEnd(String soundEnd) {
		this.soundEnd = soundEnd;
	}

	public void setSoundEndTime(double soundEndTime) {
		this.soundEndTime = soundEndTime;
	}

	public void setSoundMusic(String soundMusic) {
		this.soundMusic = soundMusic;
	}

	public void setSoundStart(String soundStart) {
		this.soundStart = soundStart;
	}
	
	public void setTimeGuideSounds(List<TimeGuideSound> timeGuideSounds) {
		this.timeGuideSounds = timeGuideSounds;
	}

	public void setTimeStartSounds(List<TimeStartSound> timeStartSounds) {
		this.timeStartSounds = timeStartSounds;
	}
	public void setUnit(String unit) {
		this.unit = unit;
	}

	@Override
	public void writeToParcel(Parcel out, int arg1) {
		out.writeInt(intensity);
		// Null strings are written as empty strings, so a round trip through a Parcel turns null
		// into an empty string.
		out.writeString(unit == null ? "" : unit);
		out.writeInt(maxDuration);
		out.writeInt(maxIntensity);
		out.writeString(intro == null ? "" : intro);
		out.writeString(mediapath == null ? "" : mediapath);
		out.writeString(mediatype == null ? "" : mediatype);
		out.writeString(soundMusic == null ? "" : soundMusic);
		out.writeString(soundStart == null ? "" : soundStart);
		out.writeString(soundEnd == null ? "" : soundEnd);
		out.writeDouble(soundEndTime);
		out.writeInt(oneActionTime);
		// Null lists are swapped for empty ones on this object itself before writing, so later
		// getters return an empty list rather than null.
		if (timeGuideSounds == null) {
			timeGuideSounds = new ArrayList<TimeGuideSound>();
		}
		out.writeList(timeGuideSounds);
		if (timeStartSounds == null) {
			timeStartSounds = new ArrayList<TimeStartSound>();
		}
		out.writeList(timeStartSounds);
	}

	/**
	 * Android uses this to rebuild instances from a Parcel; newArray only allocates an array of
	 * nulls.
	 */
	public static final Parcelable.Creator<IntensityVideoTest> CREATOR = new Creator<IntensityVideoTest>() {

		@Override
		public IntensityVideoTest createFromParcel(Parcel in) {
			return new IntensityVideoTest(in);
		}

		@Override
		public IntensityVideoTest[] newArray(int size) {
			return new IntensityVideoTest[size];
		}
	};

}
