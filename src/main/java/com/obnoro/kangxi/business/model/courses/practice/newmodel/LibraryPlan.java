/*
 * Describes one entry of a sound library plan: an id, a title, a library id, a sound file path,
 * its size and duration, and a begin and end frequency range. It moves through Android Parcels or
 * Java serialization. The Parcel constructor and writeToParcel share one field order (int, string,
 * int, string, int, then three doubles), and changing either alone corrupts every later field.
 */
package com.obnoro.kangxi.business.model.courses.practice.newmodel;

import android.os.Parcel;
import android.os.Parcelable;

import java.io.Serializable;

/**
 * 音频库
 *
 */
public class LibraryPlan implements Parcelable, Serializable {

	private static final long serialVersionUID = -3585881113179245494L;
	private int id;
    private String title = "";
    private int voicelibraryid;
    private String soundPath = "";
    private int soundSize;
    private double soundTime;
    private double frequencyBegin;
    private double frequencyEnd;
    
	/**
	 * The only declared constructor; it is protected and called here only by CREATOR.
	 */
	protected LibraryPlan(Parcel in) {
		this.id =in.readInt();
		this.title = in.readString();
		this. voicelibraryid = in.readInt();
		this.soundPath = in.readString();
		this.soundSize = in.readInt();
		this.soundTime = in.readDouble();
		this.frequencyBegin = in.readDouble();
		this.frequencyEnd = in.readDouble();
	}

	@Override
	public int describeContents() {
		return 0;
	}

	public double getFrequencyBegin() {
		return frequencyBegin;
	}

	public double getFrequencyEnd() {
		return frequencyEnd;
	}

	public int getId() {
		return id;
	}

	public String getSoundPath() {
		return soundPath;
	}

	public int getSoundSize() {
		return soundSize;
	}

	public double getSoundTime() {
		return soundTime;
	}

	public String getTitle() {
		return title;
	}

	public int getVoicelibraryid() {
		return voicelibraryid;
	}

	/**
	 * Takes an int and widens it into the double field, so setFrequencyBegin(2) stores 2.0 and a
	 * value like 2.5 cannot be passed here, while a Parcel read keeps the full double.
	 */
	public void setFrequencyBegin(int frequencyBegin) {
		this.frequencyBegin = frequencyBegin;
	}

	/**
	 * Same int-to-double widening as setFrequencyBegin, so fractional end values cannot be set
	 * through this method.
	 */
	public void setFrequencyEnd(int frequencyEnd) {
		this.frequencyEnd = frequencyEnd;
	}

	public void setId(int id) {
		this.id = id;
	}

	public void setSoundPath(String soundPath) {
		this.soundPath = soundPath;
	}

	public void setSoundSize(int soundSize) {
		this.soundSize = soundSize;
	}

	public void setSoundTime(double soundTime) {
		this.soundTime = soundTime;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public void setVoicelibraryid(int voicelibraryid) {
		this.voicelibraryid = voicelibraryid;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeInt(this.id);
		dest.writeString(this.title);
		dest.writeInt(this.voicelibraryid);
		dest.writeString(this.soundPath);
		dest.writeInt(this.soundSize);
		dest.writeDouble(this.soundTime);
		dest.writeDouble(this.frequencyBegin);
		dest.writeDouble(this.frequencyEnd);
	}
	
	public static final Creator<LibraryPlan> CREATOR = new Creator<LibraryPlan>() {
		@Override
		public LibraryPlan[] newArray(int size) {
			return new LibraryPlan[size];
		}

		@Override
		public LibraryPlan createFromParcel(Parcel in) {
			return new LibraryPlan(in);
		}
	};
}
