/*
 * Carries a classification's numeric id, title and list of SportsClassificationStrategyInfoList
 * entries across Android Parcels: writeToParcel emits id, title, then the list, and CREATOR
 * rebuilds an instance by reading them back in that order. The setter and getter hold the caller's
 * list reference directly, so later edits to that list show up here.
 */
package com.obnoro.kangxi.business.model.courses.practice.plan;

import android.os.Parcel;
import android.os.Parcelable;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class SportsClassificationInfos implements Parcelable,Serializable{
	
	private int id;
	private String title;
	private List<SportsClassificationStrategyInfoList> sportsClassificationStrategyInfoList;
	
	
	
	public int getId() {
		return id;
	}



	public List<SportsClassificationStrategyInfoList> getSportsClassificationStrategyInfoList() {
		return sportsClassificationStrategyInfoList;
	}



	public String getTitle() {
		return title;
	}



	public void setId(int id) {
		this.id = id;
	}



	public void setSportsClassificationStrategyInfoList(
			List<SportsClassificationStrategyInfoList> sportsClassificationStrategyInfoList) {
		this.sportsClassificationStrategyInfoList = sportsClassificationStrategyInfoList;
	}



	public void setTitle(String title) {
		this.title = title;
	}



	/**
	 * The list is filled into a fresh ArrayList, so a decoded object never has a null list, even
	 * if the sender's field was null.
	 */
	protected SportsClassificationInfos(Parcel in) {
		id = in.readInt();
		title = in.readString();
		sportsClassificationStrategyInfoList = new ArrayList<SportsClassificationStrategyInfoList>();
		in.readList(sportsClassificationStrategyInfoList, SportsClassificationStrategyInfoList.class.getClassLoader());
	}



	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeInt(id);
		dest.writeString(title);
		// Swapping null for an empty list keeps the reader in step, since it always reads a list
		// at this position; the replacement also stays in this object's field afterwards.
		if(this.sportsClassificationStrategyInfoList == null){
			sportsClassificationStrategyInfoList = new ArrayList<SportsClassificationStrategyInfoList>();
		}
		dest.writeList(sportsClassificationStrategyInfoList);
	}

	/**
	 * Android finds this public static field by name to rebuild instances and arrays of this type.
	 */
	public static final Creator<SportsClassificationInfos> CREATOR = new Creator<SportsClassificationInfos>() {
		@Override
		public SportsClassificationInfos createFromParcel(Parcel in) {
			return new SportsClassificationInfos(in);
		}

		@Override
		public SportsClassificationInfos[] newArray(int size) {
			return new SportsClassificationInfos[size];
		}
	};
}
