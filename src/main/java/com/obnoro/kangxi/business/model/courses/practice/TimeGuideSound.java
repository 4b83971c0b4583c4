/*
 * Holds five settings for one guide sound and moves them between Android components as a Parcel
 * through CREATOR and writeToParcel.
 */
package com.obnoro.kangxi.business.model.courses.practice;

import android.os.Parcel;
import android.os.Parcelable;

public class TimeGuideSound implements Parcelable{

	private int whenTime;
	private String sound;
	private double soundTime;
	private int repeatTimes;
	private int soundType;

	/**
	 * Leaves every number at 0 and sound null until the setters run.
	 */
	public TimeGuideSound() {
	}

	/**
	 * Reads in writeToParcel's order: int, string, double, int, int. Reading the double as an int
	 * would shift every later field.
	 */
	private TimeGuideSound(Parcel in) {
		whenTime = in.readInt();
		sound = in.readString();
		soundTime = in.readDouble();
		repeatTimes = in.readInt();
		soundType = in.readInt();
	}

	public static final Creator<TimeGuideSound> CREATOR = new Creator<TimeGuideSound>() {
		public TimeGuideSound createFromParcel(Parcel in) {
			return new TimeGuideSound(in);
		}

		public TimeGuideSound[] newArray(int size) {
			return new TimeGuideSound[size];
		};
	};

	@Override
	public int describeContents() {
		return 0;
	}

	public int getRepeatTimes() {
		return repeatTimes;
	}

	public String getSound() {
		return sound;
	}

	public double getSoundTime() {
		return soundTime;
	}

	public int getSoundType() {
		return soundType;
	}

	public int getWhenTime() {
		return whenTime;
	}

	public void setRepeatTimes(int repeatTimes) {
		this.repeatTimes = repeatTimes;
	}

	public void setSound(String sound) {
		this.sound = sound;
	}

	public void setSoundTime(double soundTime) {
		this.soundTime = soundTime;
	}

	public void setSoundType(int soundType) {
		this.soundType = soundType;
	}

	public void setWhenTime(int whenTime) {
		this.whenTime = whenTime;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeInt(whenTime);
		// A null sound is written as "", so the rebuilt copy holds an empty string instead of
		// null.
		dest.writeString((sound == null) ? "" : sound);
		dest.writeDouble(soundTime);
		dest.writeInt(repeatTimes);
		dest.writeInt(soundType);
	}

}
