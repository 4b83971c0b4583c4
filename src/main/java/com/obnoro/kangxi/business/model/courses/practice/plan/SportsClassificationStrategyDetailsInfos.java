/*
 * Holds one strategy detail row and moves it through Android Parcels. The row has a title, a
 * strategy id, a completion value and type with start and end bounds, a priority, an intensity
 * type with a value and a min/max range, and three display strings. The accessors do no
 * validation, so pairs such as rangeMin/rangeMax or completeStart/completeEnd are kept exactly as
 * set, even when min exceeds max. The Parcel constructor and writeToParcel list all fourteen
 * fields in the same order with the same int or String type, because a Parcel carries no field
 * names.
 */
package com.obnoro.kangxi.business.model.courses.practice.plan;

import android.os.Parcel;
import android.os.Parcelable;

import java.io.Serializable;

public class SportsClassificationStrategyDetailsInfos implements Parcelable,Serializable{
	
	private String title;
	private int strategyid;
	private int iscomplete;
	private String completetype;
	private int completeStart;
	private int completeEnd;
	private int priorityorder;
	private String intensitytype;
	/**
	 * Stored independently of rangeMin and rangeMax; nothing here keeps it inside that range.
	 */
	private int rangevalues;
	private int rangeMin;
	private int rangeMax;
	
	/**
	 * The three display strings go into the Parcel after the eleven core fields, in this
	 * declaration order.
	 */
	private String strategystr;//策略类型汉字描述
	private String completetypestr;//完成时间类型汉字描述(如何完成)
	private String intensitytypestr;//完成强度类型的汉字描述
	
	public String getStrategystr() {
		return strategystr;
	}

	public String getCompletetypestr() {
		return completetypestr;
	}

	public void setStrategystr(String strategystr) {
		this.strategystr = strategystr;
	}

	public void setCompletetypestr(String completetypestr) {
		this.completetypestr = completetypestr;
	}

	public int getCompleteEnd() {
		return completeEnd;
	}
	
	public int getCompleteStart() {
		return completeStart;
	}
	
	public String getCompletetype() {
		return completetype;
	}
	
	public int getIscomplete() {
		return iscomplete;
	}
	
	public String getIntensitytype() {
		return intensitytype;
	}
	
	public int getPriorityorder() {
		return priorityorder;
	}
	
	public int getRangeMax() {
		return rangeMax;
	}
	
	public int getRangeMin() {
		return rangeMin;
	}
	
	public int getRangevalues() {
		return rangevalues;
	}
	
	public int getStrategyid() {
		return strategyid;
	}
	
	public String getTitle() {
		return title;
	}
	
	public void setCompleteEnd(int completeEnd) {
		this.completeEnd = completeEnd;
	}
	
	public void setCompleteStart(int completeStart) {
		this.completeStart = completeStart;
	}
	
	public void setCompletetype(String completetype) {
		this.completetype = completetype;
	}
	
	public void setIscomplete(int iscomplete) {
		this.iscomplete = iscomplete;
	}
	
	public void setIntensitytype(String intensitytype) {
		this.intensitytype = intensitytype;
	}
	
	public void setPriorityorder(int priorityorder) {
		this.priorityorder = priorityorder;
	}
	
	public void setRangeMax(int rangeMax) {
		this.rangeMax = rangeMax;
	}
	
	public void setRangeMin(int rangeMin) {
		this.rangeMin = rangeMin;
	}
	
	public void setRangevalues(int rangevalues) {
		this.rangevalues = rangevalues;
	}
	
	public void setStrategyid(int strategyid) {
		this.strategyid = strategyid;
	}
	
	public void setTitle(String title) {
		this.title = title;
	}
	
	public String getIntensitytypestr() {
		return intensitytypestr;
	}

	public void setIntensitytypestr(String intensitytypestr) {
		this.intensitytypestr = intensitytypestr;
	}

	/**
	 * Because it is private, this constructor is reached through CREATOR. Swapping two reads of
	 * the same type would still compile but exchange values silently; reading rangeMax before
	 * rangeMin, for example, would put the sender's maximum into rangeMin.
	 */
	private SportsClassificationStrategyDetailsInfos(Parcel in) {
		title = in.readString();
		strategyid = in.readInt();
		iscomplete = in.readInt();
		completetype = in.readString();
		completeStart = in.readInt();
		completeEnd = in.readInt();
		priorityorder = in.readInt();
		intensitytype = in.readString();
		rangevalues = in.readInt();
		rangeMin = in.readInt();
		rangeMax = in.readInt();
		strategystr = in.readString();
		completetypestr = in.readString();
		intensitytypestr = in.readString();
	}

	@Override
	public int describeContents() {
		// Zero declares that none of the written values is a file descriptor.
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		// This write order is the wire format. Adding a field means adding a write here and a read
		// in the constructor at the same position. Null strings are carried through, since
		// Parcel.writeString accepts null and readString returns it.
		dest.writeString(title);
		dest.writeInt(strategyid);
		dest.writeInt(iscomplete);
		dest.writeString(completetype);
		dest.writeInt(completeStart);
		dest.writeInt(completeEnd);
		dest.writeInt(priorityorder);
		dest.writeString(intensitytype);
		dest.writeInt(rangevalues);
		dest.writeInt(rangeMin);
		dest.writeInt(rangeMax);
		dest.writeString(strategystr);
		dest.writeString(completetypestr);
		dest.writeString(intensitytypestr);
	}

	/**
	 * This is also how each element of a SportsClassificationStrategyInfoList's detail list is
	 * rebuilt when that list is read with this class's loader.
	 */
	public static final Creator<SportsClassificationStrategyDetailsInfos> CREATOR = new Creator<SportsClassificationStrategyDetailsInfos>() {
		@Override
		public SportsClassificationStrategyDetailsInfos createFromParcel(Parcel in) {
			return new SportsClassificationStrategyDetailsInfos(in);
		}

		@Override
		public SportsClassificationStrategyDetailsInfos[] newArray(int size) {
			return new SportsClassificationStrategyDetailsInfos[size];
		}
	};
}
