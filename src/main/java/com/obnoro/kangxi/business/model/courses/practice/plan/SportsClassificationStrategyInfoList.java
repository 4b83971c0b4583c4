/*
 * Models one strategy entry: an id, a title, a classification id, a numeric strategy type and
 * order, a trigger type with a count, three display strings, and a nested list of
 * SportsClassificationStrategyDetailsInfos. It sits between SportsClassificationInfos, whose list
 * holds these entries, and the detail rows, so parcelling a classification also parcels each entry
 * and each entry's details. writeToParcel and the Parcel constructor share one field order that
 * ends with the detail list. After either of them runs, the list field is non-null.
 */
package com.obnoro.kangxi.business.model.courses.practice.plan;

import android.os.Parcel;
import android.os.Parcelable;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class SportsClassificationStrategyInfoList implements Parcelable , Serializable{
	

	private int id;
	private String title;
	private int classificationid;
	private int strategytype;//策略类型
	/**
	 * This value is only stored and sent; nothing here sorts entries by it.
	 */
	private int strategyorder;
	private String triggertype;
	private int triggerTimes;
	
	private String classificationstr;//运动类型 汉字描述
	private String strategytypestr;//策略类型 汉字描述
	private String triggertypestr;//触发方式 汉字描述
	
	
	/**
	 * The setter stores, and the getter returns, the same list object, so edits through either
	 * reference change this entry.
	 */
	private List<SportsClassificationStrategyDetailsInfos> sportsClassificationStrategyDetailsInfos;
	
	
	public String getStrategytypestr() {
		return strategytypestr;
	}

	public void setStrategytypestr(String strategytypestr) {
		this.strategytypestr = strategytypestr;
	}

	public String getTriggertypestr() {
		return triggertypestr;
	}

	public void setTriggertypestr(String triggertypestr) {
		this.triggertypestr = triggertypestr;
	}

	public int getClassificationid() {
		return classificationid;
	}
	
	public String getClassificationstr() {
		return classificationstr;
	}
	
	public int getId() {
		return id;
	}
	
	public List<SportsClassificationStrategyDetailsInfos> getSportsClassificationStrategyDetailsInfos() {
		return sportsClassificationStrategyDetailsInfos;
	}
	
	public int getStrategyorder() {
		return strategyorder;
	}
	
	public int getStrategytype() {
		return strategytype;
	}
	
	public String getTitle() {
		return title;
	}
	
	public int getTriggerTimes() {
		return triggerTimes;
	}
	
	public String getTriggertype() {
		return triggertype;
	}
	
	public void setClassificationid(int classificationid) {
		this.classificationid = classificationid;
	}
	
	public void setClassificationstr(String classificationstr) {
		this.classificationstr = classificationstr;
	}
	
	public void setId(int id) {
		this.id = id;
	}
	
	public void setSportsClassificationStrategyDetailsInfos(
			List<SportsClassificationStrategyDetailsInfos> sportsClassificationStrategyDetailsInfos) {
		this.sportsClassificationStrategyDetailsInfos = sportsClassificationStrategyDetailsInfos;
	}
	
	public void setStrategyorder(int strategyorder) {
		this.strategyorder = strategyorder;
	}
	
	public void setStrategytype(int strategytype) {
		this.strategytype = strategytype;
	}
	
	public void setTitle(String title) {
		this.title = title;
	}
	
	public void setTriggerTimes(int triggerTimes) {
		this.triggerTimes = triggerTimes;
	}
	
	public void setTriggertype(String triggertype) {
		this.triggertype = triggertype;
	}

	/**
	 * Reads ten scalar fields and then the detail list. The loader of
	 * SportsClassificationStrategyDetailsInfos lets the Parcel find that type's CREATOR for each
	 * element. Because the list starts empty, an entry written with zero details comes back with
	 * an empty list rather than null.
	 */
	private SportsClassificationStrategyInfoList(Parcel in) {
		id = in.readInt();
		title = in.readString();
		classificationid = in.readInt();
		strategytype = in.readInt();
		strategyorder = in.readInt();
		triggertype = in.readString();
		triggerTimes = in.readInt();
		classificationstr = in.readString();
		strategytypestr = in.readString();
		triggertypestr = in.readString();
		sportsClassificationStrategyDetailsInfos = new ArrayList<SportsClassificationStrategyDetailsInfos>();
		in.readList(sportsClassificationStrategyDetailsInfos, SportsClassificationStrategyDetailsInfos.class.getClassLoader());
	}

	@Override
	public int describeContents() {
		// Zero declares that no file descriptors are among the written values.
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeInt(id);
		dest.writeString(title);
		dest.writeInt(classificationid);
		dest.writeInt(strategytype);
		dest.writeInt(strategyorder);
		dest.writeString(triggertype);
		dest.writeInt(triggerTimes);
		dest.writeString(classificationstr);
		dest.writeString(strategytypestr);
		dest.writeString(triggertypestr);
		// The reader always calls readList at this position, so a null list is written as an empty
		// one instead. The replacement list stays in this object.
		if(this.sportsClassificationStrategyDetailsInfos == null ){
			this.sportsClassificationStrategyDetailsInfos = new ArrayList<SportsClassificationStrategyDetailsInfos>();
		}
		dest.writeList(sportsClassificationStrategyDetailsInfos);
	}

	/**
	 * Android looks this field up by name to rebuild entries, including those inside a
	 * SportsClassificationInfos list.
	 */
	public static final Creator<SportsClassificationStrategyInfoList> CREATOR = new Creator<SportsClassificationStrategyInfoList>() {
		@Override
		public SportsClassificationStrategyInfoList createFromParcel(Parcel in) {
			return new SportsClassificationStrategyInfoList(in);
		}

		@Override
		public SportsClassificationStrategyInfoList[] newArray(int size) {
			return new SportsClassificationStrategyInfoList[size];
		}
	};

}
