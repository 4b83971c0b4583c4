/*
 * Holds one timed sound cue and carries it between Android components as a Parcel: a sound path,
 * its duration, and a start and end second. The private constructor reads the fields in exactly
 * the order writeToParcel writes them (string, double, int, int), so any change to one must be
 * mirrored in the other.
 */
package com.obnoro.kangxi.business.model.courses.practice;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * 开始动作时间
 *
 */
public class TimeStartSound implements Parcelable {

	/** 语音路径 */
    private String sound;
    /** 语音时间 */
    private double soundTime;
    /** 开始秒数 */
    private int startSite;
    /** 结束秒数 */
    private int endSite;

    public TimeStartSound() {
    }
    
	/**
	 * Private, so within this class it is reached only through CREATOR.createFromParcel.
	 */
	private TimeStartSound(Parcel in) {
		this.sound = in.readString();
		this.soundTime = in.readDouble();
		this.startSite = in.readInt();
		this.endSite = in.readInt();
	}

	@Override
	public int describeContents() {
		return 0;
	}

	public int getEndSite() {
		return endSite;
	}

	public String getSound() {
		return sound;
	}

	public double getSoundTime() {
		return soundTime;
	}

	public int getStartSite() {
		return startSite;
	}

	public void setEndSite(int endSite) {
		this.endSite = endSite;
	}

	public void setSound(String sound) {
		this.sound = sound;
	}

	public void setSoundTime(double soundTime) {
		this.soundTime = soundTime;
	}

	public void setStartSite(int startSite) {
		this.startSite = startSite;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		// A null sound is written as an empty string, so after a round trip the field reads back
		// as "" rather than null.
		dest.writeString(this.sound == null ? "" : this.sound);
		dest.writeDouble(this.soundTime);
		dest.writeInt(this.startSite);
		dest.writeInt(this.endSite);
	}
	
	public static final Creator<TimeStartSound> CREATOR = new Creator<TimeStartSound>() {
		@Override
		public TimeStartSound[] newArray(int size) {
			return new TimeStartSound[size];
		}

		@Override
		public TimeStartSound createFromParcel(Parcel in) {
			return new TimeStartSound(in);
		}
	};
}
