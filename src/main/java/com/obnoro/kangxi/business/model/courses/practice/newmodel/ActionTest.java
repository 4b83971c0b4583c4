/*
 * Pairs an action with a course, each held as an id and a string, so the pair can move through
 * Android Parcels or Java serialization. The Parcel constructor reads int, string, int, string,
 * which is the same order writeToParcel writes them.
 */
package com.obnoro.kangxi.business.model.courses.practice.newmodel;

import android.os.Parcel;
import android.os.Parcelable;

import java.io.Serializable;

/**
 * 计划测试动作组
 *
 */
public class ActionTest implements Parcelable,Serializable {

	private static final long serialVersionUID = 4097796864860954564L;
	private int actionid;
	private String actionstr="";
    private int courseid;
    private String coursestr="";
    
	/**
	 * The only declared constructor, so instances come through CREATOR or deserialization, not
	 * through a no-argument call.
	 */
	protected ActionTest(Parcel in) {
		this.actionid = in.readInt();
		this.actionstr = in.readString();
		this.courseid = in.readInt();
		this.coursestr = in.readString();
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

	public int getCourseid() {
		return courseid;
	}

	public String getCoursestr() {
		return coursestr;
	}

	public void setActionid(int actionid) {
		this.actionid = actionid;
	}

	public void setActionstr(String actionstr) {
		this.actionstr = actionstr;
	}

	public void setCourseid(int courseid) {
		this.courseid = courseid;
	}

	public void setCoursestr(String coursestr) {
		this.coursestr = coursestr;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeInt(this.actionid);
		dest.writeString(this.actionstr);
		dest.writeInt(this.courseid);
		dest.writeString(this.coursestr);
	}
	
	public static final Creator<ActionTest> CREATOR = new Creator<ActionTest>() {
		@Override
		public ActionTest[] newArray(int size) {
			return new ActionTest[size];
		}

		@Override
		public ActionTest createFromParcel(Parcel in) {
			return new ActionTest(in);
		}
	};
}
