/*
 * Holds one user's settings for one action: an id, a user id, an action id and type, an initial
 * set of frequency, intensity, weight and rest values, and a current set of the same four. The two
 * sets are separate fields, and nothing here derives the current values from the initial ones or
 * resets them. Instances move through a Parcel in one fixed order, with the two frequencies as
 * doubles and everything else as ints. They also pass through Java serialization under a fixed
 * serialVersionUID.
 */
package com.obnoro.kangxi.business.model.courses.practice.plan;

import android.os.Parcel;
import android.os.Parcelable;

import java.io.Serializable;

public class StrategyActionClasses implements Parcelable, Serializable {
	
	
	/**
	 * While this value is unchanged, previously serialized instances remain readable after
	 * recompiling. Changing it makes Java deserialization reject them.
	 */
	private static final long serialVersionUID = -3585881113179245494L;
	
	private int id;
	private int userid;
	private int actionid; //动作编号
	private double initialFrequency;// 初始速度
	private int initialIntensity;// 初始阻力 , 这个是强度
	private int initialWeight;// 初始重量
	private int initialTimeRest; // 初始组间休息时间
	private double frequency; // 速度
	/**
	 * This is the current counterpart of initialIntensity. It is sent right after frequency in the
	 * Parcel.
	 */
	private int intensity;
	private int weight;// 阻力
	private int timeRest;// 组间休息时间
	private int actionType;// 动作的类型

	
	public int getActionType() {
		return actionType;
	}
	public int getActionid() {
		return actionid;
	}
	public double getFrequency() {
		return frequency;
	}
	public int getId() {
		return id;
	}
	public double getInitialFrequency() {
		return initialFrequency;
	}
	public int getInitialIntensity() {
		return initialIntensity;
	}
	public int getInitialTimeRest() {
		return initialTimeRest;
	}
	
	public int getInitialWeight() {
		return initialWeight;
	}
	
	public int getIntensity() {
		return intensity;
	}
	
	public int getTimeRest() {
		return timeRest;
	}
	
	
	public int getUserid() {
		return userid;
	}
	
	
	public int getWeight() {
		return weight;
	}
	
	public void setActionType(int actionType) {
		this.actionType = actionType;
	}
	
	public void setActionid(int actionid) {
		this.actionid = actionid;
	}
	
	public void setFrequency(double frequency) {
		this.frequency = frequency;
	}
	
	public void setId(int id) {
		this.id = id;
	}
	
	public void setInitialFrequency(double initialFrequency) {
		this.initialFrequency = initialFrequency;
	}
	
	public void setInitialIntensity(int initialIntensity) {
		this.initialIntensity = initialIntensity;
	}
	
	public void setInitialTimeRest(int initialTimeRest) {
		this.initialTimeRest = initialTimeRest;
	}
	
	public void setInitialWeight(int initialWeight) {
		this.initialWeight = initialWeight;
	}
	
	public void setIntensity(int intensity) {
		this.intensity = intensity;
	}
	
	public void setTimeRest(int timeRest) {
		this.timeRest = timeRest;
	}
	
	public void setUserid(int userid) {
		this.userid = userid;
	}
	
	public void setWeight(int weight) {
		this.weight = weight;
	}



	/**
	 * Reads twelve values in writeToParcel's order. The protected access lets subclasses rebuild
	 * from a Parcel too. initialFrequency and frequency use readDouble; reading either as an int
	 * would misalign every later field, because Parcel stores a double in eight bytes and an int
	 * in four.
	 */
	protected StrategyActionClasses(Parcel in) {
		id = in.readInt();
		userid = in.readInt();
		actionid = in.readInt();
		initialFrequency = in.readDouble();
		initialIntensity = in.readInt();
		initialWeight = in.readInt();
		initialTimeRest = in.readInt();
		frequency = in.readDouble();
		intensity = in.readInt();
		weight = in.readInt();
		timeRest = in.readInt();
		actionType = in.readInt();
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		// Any change to this order, or to a value's type, must be mirrored in the Parcel
		// constructor; otherwise values land in the wrong fields.
		dest.writeInt(id);
		dest.writeInt(userid);
		dest.writeInt(actionid);
		dest.writeDouble(initialFrequency);
		dest.writeInt(initialIntensity);
		dest.writeInt(initialWeight);
		dest.writeInt(initialTimeRest);
		dest.writeDouble(frequency);
		dest.writeInt(intensity);
		dest.writeInt(weight);
		dest.writeInt(timeRest);
		dest.writeInt(actionType);
	}

	/**
	 * Android finds this public static field by name to recreate instances and arrays of this type
	 * from a Parcel.
	 */
	public static final Creator<StrategyActionClasses> CREATOR = new Creator<StrategyActionClasses>() {
		@Override
		public StrategyActionClasses createFromParcel(Parcel in) {
			return new StrategyActionClasses(in);
		}

		@Override
		public StrategyActionClasses[] newArray(int size) {
			return new StrategyActionClasses[size];
		}
	};
}
