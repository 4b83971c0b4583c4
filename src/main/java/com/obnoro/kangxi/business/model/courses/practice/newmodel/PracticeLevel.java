/*
 * Records which practice level is attached to one action, stored as an action id, an action string
 * and a level number, and passed through Android Parcels or Java serialization. The fields travel
 * in int, string, int order, which the Parcel constructor and writeToParcel must keep in step.
 */
package com.obnoro.kangxi.business.model.courses.practice.newmodel;

import android.os.Parcel;
import android.os.Parcelable;

import java.io.Serializable;

/**
 * 动作计划等级
 *
 */
public class PracticeLevel implements Parcelable, Serializable {

	private static final long serialVersionUID = -8167988382243493068L;
	private int actionid;
	/**
	 * The "" default is replaced by the Parcel constructor, which can set it to null if null was
	 * written.
	 */
	private String actionstr="";
    private int practiceLevel;

	protected PracticeLevel(Parcel in) {
		this.actionid = in.readInt();
		this.actionstr = in.readString();
		this.practiceLevel = in.readInt();
	}

	@Override
	public int describeContents() {
		return 0;
	}

	public int getActionid() {
		return actionid;
	}

	public String getActionstr() {
		return actionstr;
	}

	public int getPracticeLevel() {
		return practiceLevel;
	}

	public void setActionid(int actionid) {
		this.actionid = actionid;
	}

	public void setActionstr(String actionstr) {
		this.actionstr = actionstr;
	}

	public void setPracticeLevel(int practiceLevel) {
		this.practiceLevel = practiceLevel;
	}
	
	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeInt(this.actionid);
		dest.writeString(this.actionstr);
		dest.writeInt(this.practiceLevel);
	}
	
	/**
	 * Android's Parcelable machinery finds this field by name to recreate PracticeLevel objects
	 * and arrays of them.
	 */
	public static final Creator<PracticeLevel> CREATOR = new Creator<PracticeLevel>() {
		@Override
		public PracticeLevel[] newArray(int size) {
			return new PracticeLevel[size];
		}

		@Override
		public PracticeLevel createFromParcel(Parcel in) {
			return new PracticeLevel(in);
		}
	};
}
