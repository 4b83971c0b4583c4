/*
 * Describes one level of a plan action: ids, a title, a test flag, an ordering value and four
 * double measures. It can be passed between Android components as a Parcel or written with Java
 * serialization. The Parcel constructor and writeToParcel must list the nine fields in the same
 * order and types, because a mismatch shifts every later read. Only the protected Parcel
 * constructor is declared, so the class has no no-argument constructor.
 */
package com.obnoro.kangxi.business.model.courses.practice.newmodel;

import android.os.Parcel;
import android.os.Parcelable;

import java.io.Serializable;

/**
 * 计划动作等级
 *
 */
public class ActionLevel implements Parcelable, Serializable {

	/**
	 * Fixed UID keeps serialized forms compatible while it is unchanged; changing it makes data
	 * serialized earlier fail with InvalidClassException.
	 */
	private static final long serialVersionUID = -6917657874717486940L;
	private int id;
    /**
     * The "" default is overwritten by the Parcel constructor with whatever was written, and that
     * is null if title had been set to null.
     */
    private String title="";
    private int actionid;
    private int istest;
    private int levelorder;
    private double frequency;
    private double intensity;
    private double weight;
    private double losefat;
    
	protected ActionLevel(Parcel in) {
		this.id = in.readInt();
		this.title = in.readString();
		this.actionid = in.readInt();
		this.istest = in.readInt();
		this.levelorder = in.readInt();
		this.frequency = in.readDouble();
		this.intensity = in.readDouble();
		this.weight = in.readDouble();
		this.losefat = in.readDouble();
	}

	@Override
	public int describeContents() {
		return 0;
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

	public double getIntensity() {
		return intensity;
	}

	public int getIstest() {
		return istest;
	}

	public int getLevelorder() {
		return levelorder;
	}

	public double getLosefat() {
		return losefat;
	}

	public String getTitle() {
		return title;
	}

	public double getWeight() {
		return weight;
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

	public void setIntensity(double intensity) {
		this.intensity = intensity;
	}

	public void setIstest(int istest) {
		this.istest = istest;
	}

	public void setLevelorder(int levelorder) {
		this.levelorder = levelorder;
	}

	public void setLosefat(double losefat) {
		this.losefat = losefat;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public void setWeight(double weight) {
		this.weight = weight;
	}

	/**
	 * Write order int, string, three ints, then four doubles; createFromParcel depends on exactly
	 * this sequence.
	 */
	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeInt(this.id);
		dest.writeString(this.title);
		dest.writeInt(this.actionid);
		dest.writeInt(this.istest);
		dest.writeInt(this.levelorder);
		dest.writeDouble(this.frequency);
		dest.writeDouble(this.intensity);
		dest.writeDouble(this.weight);
		dest.writeDouble(this.losefat);
	}
	
	/**
	 * Android's Parcelable machinery looks up this static field by name to rebuild instances;
	 * newArray supplies typed arrays when arrays of levels are parcelled.
	 */
	public static final Creator<ActionLevel> CREATOR = new Creator<ActionLevel>() {
		@Override
		public ActionLevel[] newArray(int size) {
			return new ActionLevel[size];
		}

		@Override
		public ActionLevel createFromParcel(Parcel in) {
			return new ActionLevel(in);
		}
	};
}
