/*
 * Carries one practice action's settings, built from JSON by parseToObj or from a Parcel through
 * CREATOR, and copied into a PracticeActionData by convert. The Parcel constructor reads the id,
 * the title and seven ints, then the two video lists. This matches the order in which
 * writeToParcel writes them. Writing replaces a null title with "" and null lists with empty ones,
 * in the Parcel and for the two lists on this object as well.
 */
package com.obnoro.kangxi.business.model.courses.practice;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.List;

public class PracticeResult implements Parcelable {

	private int id;
	private String title;
	private int ucourseid;
	private int scheduleid;
	private int actionorder;
	private int isTest;
	private int type;
	private int soundStartMode;
	private int soundEndMode;
	/**
	 * Null after Gson parsing when the JSON lacks the key, but never null after rebuilding from a
	 * Parcel.
	 */
	private List<IntensityVideoTest> intensityVideoTest;
	private List<IntensityVideo> intensityVideo;
	
	/**
	 * Order must mirror writeToParcel: id, title, seven ints, then intensityVideoTest before
	 * intensityVideo. Swapping the two list reads would load each list with the other's elements.
	 */
	private PracticeResult(Parcel in) {
		id = in.readInt();
		title = in.readString();
		ucourseid = in.readInt();
		scheduleid = in.readInt();
		actionorder = in.readInt();
		isTest = in.readInt();
		type = in.readInt();
		soundStartMode = in.readInt();
		soundEndMode = in.readInt();
		intensityVideoTest = new ArrayList<IntensityVideoTest>();
		in.readList(intensityVideoTest, IntensityVideoTest.class.getClassLoader());
		intensityVideo = new ArrayList<IntensityVideo>();
		in.readList(intensityVideo, IntensityVideo.class.getClassLoader());
	}

	public static final Creator<PracticeResult> CREATOR = new Creator<PracticeResult>() {
		public PracticeResult createFromParcel(Parcel in) {
			return new PracticeResult(in);
		}

		public PracticeResult[] newArray(int size) {
			return new PracticeResult[size];
		};
	};

	/**
	 * Gson uses the public no-argument constructor, then sets fields whose names match JSON keys
	 * exactly, e.g. "soundStartMode"; fields with no matching key keep 0 or null.
	 */
	public static Object parseToObj(String json) {
		Gson gson = new Gson();
		return gson.fromJson(json, PracticeResult.class);
	}
	
	/**
	 * Copies field by field into a new PracticeActionData. The two lists are passed as the
	 * references held here, null if never set, so convert is meant to run after this object is
	 * filled.
	 */
	public PracticeActionData convert(){
		PracticeActionData practiceActionData = new PracticeActionData();
		practiceActionData.setId(id);
		practiceActionData.setTitle(title);
		practiceActionData.setUcourseid(ucourseid);
		practiceActionData.setScheduleid(scheduleid);
		practiceActionData.setActionorder(actionorder);
		practiceActionData.setIsTest(isTest);
		practiceActionData.setType(type);
		practiceActionData.setSoundStartMode(soundStartMode);
		practiceActionData.setSoundEndMode(soundEndMode);
		practiceActionData.setIntensityVideoTest(intensityVideoTest);
		practiceActionData.setIntensityVideo(intensityVideo);
		return practiceActionData;
	}

	/**
	 * Gson calls this no-argument constructor when parsing; every field starts at 0 or null until
	 * set.
	 */
	public PracticeResult() {
	}

	public int describeContents() {
		return 0;
	}

	public int getActionorder() {
		return actionorder;
	}

	public int getId() {
		return id;
	}

	public List<IntensityVideo> getIntensityVideo() {
		return intensityVideo;
	}

	public List<IntensityVideoTest> getIntensityVideoTest() {
		return intensityVideoTest;
	}
	
	public int getIsTest() {
		return isTest;
	}

	public int getScheduleid() {
		return scheduleid;
	}
	
	public int getSoundEndMode() {
		return soundEndMode;
	}

	public int getSoundStartMode() {
		return soundStartMode;
	}

	public String getTitle() {
		return title;
	}

	public int getType() {
		return type;
	}

	public int getUcourseid() {
		return ucourseid;
	}

	public void setActionorder(int actionorder) {
		this.actionorder = actionorder;
	}

	public void setId(int id) {
		this.id = id;
	}

	public void setIntensityVideo(List<IntensityVideo> intensityVideo) {
		this.intensityVideo = intensityVideo;
	}

	public void setIntensityVideoTest(List<IntensityVideoTest> intensityVideoTest) {
		this.intensityVideoTest = intensityVideoTest;
	}

	public void setIsTest(int isTest) {
		this.isTest = isTest;
	}

	public void setScheduleid(int scheduleid) {
		this.scheduleid = scheduleid;
	}

	public void setSoundEndMode(int soundEndMode) {
		this.soundEndMode = soundEndMode;
	}

	public void setSoundStartMode(int soundStartMode) {
		this.soundStartMode = soundStartMode;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public void setType(int type) {
		this.type = type;
	}

	public void setUcourseid(int ucourseid) {
		this.ucourseid = ucourseid;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeInt(id);
		dest.writeString((title==null)?"":title);
		dest.writeInt(ucourseid);
		dest.writeInt(scheduleid);
		dest.writeInt(actionorder);
		dest.writeInt(isTest);
		dest.writeInt(type);
		dest.writeInt(soundStartMode);
		dest.writeInt(soundEndMode);
		// Replacing null here changes this object too, so getIntensityVideoTest returns an empty
		// list afterwards.
		if (intensityVideoTest == null) {
			intensityVideoTest = new ArrayList<IntensityVideoTest>();
		}
		dest.writeList(intensityVideoTest);
		if (intensityVideo == null) {
			intensityVideo = new ArrayList<IntensityVideo>();
		}
		dest.writeList(intensityVideo);
	}

}
