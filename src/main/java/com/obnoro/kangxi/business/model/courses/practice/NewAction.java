/*
 * Describes one action in a practice plan (title, cover image, intro, counts, durations and a demo
 * video path) and can travel either through an Android Parcel or through Java serialization. The
 * Parcel constructor and writeToParcel walk the fields in the same fixed order, with id and
 * demoVideoPath last, so any new field must be added at the same position in both.
 */
package com.obnoro.kangxi.business.model.courses.practice;

import android.os.Parcel;
import android.os.Parcelable;

import java.io.Serializable;

public class NewAction implements Parcelable,Serializable{
	/**
	 * Fixed version tag for Java serialization; changing it makes previously serialized instances
	 * unreadable.
	 */
	private static final long serialVersionUID = 1232892147275437603L;
	private String demoVideoPath = "";

	public String getDemoVideoPath() {
		return demoVideoPath;
	}

	public void setDemoVideoPath(String demoVideoPath) {
		this.demoVideoPath = demoVideoPath;
	}

	public NewAction() {

	}

	/**
	 * Reads in the order writeToParcel writes; a mismatch in position or type would shift every
	 * later field.
	 */
	protected NewAction(Parcel in) {
		title = in.readString();
		coverImage = in.readString();
		actionid = in.readInt();
		intro = in.readString();
		times = in.readInt();
		restTime = in.readInt();
		borgAsk = in.readInt();
		duration = in.readInt();
		actionMain = in.readInt();
		id = in.readInt();
		demoVideoPath = in.readString();
	}

	public static final Creator<NewAction> CREATOR = new Creator<NewAction>() {
		@Override
		public NewAction createFromParcel(Parcel in) {
			return new NewAction(in);
		}

		@Override
		public NewAction[] newArray(int size) {
			return new NewAction[size];
		}
	};

	public int getActionMain() {
		return actionMain;
	}

	public int getActionid() {
		return actionid;
	}

	public int getBorgAsk() {
		return borgAsk;
	}

	public String getCoverImage() {
		return coverImage;
	}

	public int getDuration() {
		return duration;
	}

	public int getId() {
		return id;
	}

	public String getIntro() {
		return intro;
	}

	public int getRestTime() {
		return restTime;
	}

	public int getTimes() {
		return times;
	}

	public String getTitle() {
		return title;
	}

	public void setActionMain(int actionMain) {
		this.actionMain = actionMain;
	}

	public void setActionid(int actionid) {
		this.actionid = actionid;
	}

	public void setBorgAsk(int borgAsk) {
		this.borgAsk = borgAsk;
	}

	public void setCoverImage(String coverImage) {
		this.coverImage = coverImage;
	}

	public void setDuration(int duration) {
		this.duration = duration;
	}

	public void setId(int id) {
		this.id = id;
	}

	public void setIntro(String intro) {
		this.intro = intro;
	}

	public void setRestTime(int restTime) {
		this.restTime = restTime;
	}

	public void setTimes(int times) {
		this.times = times;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	/**
	 * String fields start as empty strings, so a freshly built object returns non-null values
	 * until a setter passes null.
	 */
	private String title = "";
	private String coverImage = "";
	private int actionid;
	private String intro = "";
	private int times;
	private int restTime;
	private int borgAsk;
	private int duration;
	private int actionMain;
	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel out, int arg1) {
		out.writeString(title == null ? "" : title);
		out.writeString(coverImage == null ? "" : coverImage);
		out.writeInt(actionid);
		out.writeString(intro == null ? "" : intro);
		out.writeInt(times);
		out.writeInt(restTime);
		out.writeInt(borgAsk);
		out.writeInt(duration);
		out.writeInt(actionMain);
		out.writeInt(id);
		// demoVideoPath has no null-to-empty substitution, so a null path is read back as null.
		out.writeString(demoVideoPath);
	}

	private int id;
}
