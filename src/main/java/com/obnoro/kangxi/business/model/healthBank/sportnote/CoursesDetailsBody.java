/*
 * Holds one exercise entry's intensity text, action-count text, group count and heart rate, and
 * can pass between Android components as a Parcel or through Java serialisation. writeToParcel and
 * the Parcel constructor form a matched pair, and CREATOR lets the platform call that constructor.
 * The public drawDivide display flag is not written to the parcel, so a parcelled copy comes back
 * false, while Java serialisation does keep it.
 */
package com.obnoro.kangxi.business.model.healthBank.sportnote;

import android.os.Parcel;
import android.os.Parcelable;

import java.io.Serializable;

public class CoursesDetailsBody implements Parcelable, Serializable {
	/**
	 * 组合分割线
	 */
	public boolean drawDivide = false;
	private String practiceLevelstr;// string 运动强度
	private String actionstr;// string 动作次数
	private int groups;// int 几组
	private int heartRate;// int 心率

	/**
	 * Leaves both strings null and both ints 0 until the setters run.
	 */
	public CoursesDetailsBody() {
	};

	/**
	 * Must read in the exact order writeToParcel writes: groups, then practiceLevelstr, then
	 * actionstr, then heartRate. Reordering one side without the other shifts every value.
	 */
	protected CoursesDetailsBody(Parcel in) {
		groups = in.readInt();
		practiceLevelstr = in.readString();
		actionstr = in.readString();
		heartRate = in.readInt();
	}

	@Override
	public int describeContents() {
		// Zero means the parcel carries no file descriptors.
		return 0;
	}

	public String getActionstr() {
		return actionstr;
	}

	public int getGroups() {
		return groups;
	}

	public int getHeartRate() {
		return heartRate;
	}

	public String getPracticeLevelstr() {
		return practiceLevelstr;
	}

	public void setActionstr(String actionstr) {
		this.actionstr = actionstr;
	}

	public void setGroups(int groups) {
		this.groups = groups;
	}

	public void setHeartRate(int heartRate) {
		this.heartRate = heartRate;
	}

	public void setPracticeLevelstr(String practiceLevelstr) {
		this.practiceLevelstr = practiceLevelstr;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeInt(groups);
		dest.writeString(practiceLevelstr);
		dest.writeString(actionstr);
		dest.writeInt(heartRate);
	}

	/**
	 * Android looks up this static field by name to rebuild parcelled instances, so it must stay
	 * public, static and named CREATOR.
	 */
	public static final Creator<CoursesDetailsBody> CREATOR = new Creator<CoursesDetailsBody>() {
		@Override
		public CoursesDetailsBody createFromParcel(Parcel in) {
			return new CoursesDetailsBody(in);
		}

		@Override
		public CoursesDetailsBody[] newArray(int size) {
			return new CoursesDetailsBody[size];
		}
	};
}
