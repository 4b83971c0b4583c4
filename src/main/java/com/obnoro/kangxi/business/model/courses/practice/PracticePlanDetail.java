/*
 * Holds one practice plan's details. It is filled either from JSON by parseToObj or from an
 * Android Parcel through CREATOR, and written back to a Parcel by writeToParcel. The Parcel
 * constructor reads fields in exactly the order writeToParcel writes them, so the two must change
 * together. getApparatusInfos and getRangeInfos turn the apparatus and range lists into
 * space-joined caption strings. Writing to a Parcel replaces null strings with "" and null lists
 * with empty ones, so a round trip never yields null for those fields.
 */
package com.obnoro.kangxi.business.model.courses.practice;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.Gson;
import com.obnoro.kangxi.business.model.courses.ApparatusInfo;
import com.obnoro.kangxi.business.model.courses.RangeInfo;

import java.util.ArrayList;
import java.util.List;

public class PracticePlanDetail implements Parcelable{

	private int id;
	private String title;
	private String coverImage;
	private String movementType;
	private String keypoint;
	private String authorIntro;
	private String intro;
	private long viewcount;
	private int currentschedule;
	private int totalschedule;
	/**
	 * Rebuilt from a Parcel as a fresh ArrayList; after Gson parsing it stays null when the JSON
	 * has no matching key.
	 */
	private List<RangeInfo> ranges;
	private List<ApparatusInfo> apparatuses;
	private List<Action> actions;
	private String createtime;

	/**
	 * Each read must match the type and position of its write in writeToParcel, since one mismatch
	 * shifts every later field. The three lists are created empty first because readList appends
	 * into the list it is given, using the element class's loader to resolve each element.
	 */
	private PracticePlanDetail(Parcel in) {
		id = in.readInt();
		title = in.readString();
		coverImage = in.readString();
		movementType = in.readString();
		keypoint = in.readString();
		authorIntro = in.readString();
		intro = in.readString();
		viewcount = in.readLong();
		currentschedule = in.readInt();
		totalschedule = in.readInt();
		ranges = new ArrayList<RangeInfo>();
		in.readList(ranges, RangeInfo.class.getClassLoader());
		apparatuses = new ArrayList<ApparatusInfo>();
		in.readList(apparatuses, ApparatusInfo.class.getClassLoader());
		actions = new ArrayList<Action>();
		in.readList(actions, Action.class.getClassLoader());
		createtime = in.readString();
	}

	/**
	 * Android looks up this static field by name to rebuild instances from a Parcel, so it must
	 * stay public, static and named CREATOR.
	 */
	public static final Creator<PracticePlanDetail> CREATOR = new Creator<PracticePlanDetail>() {
		public PracticePlanDetail createFromParcel(Parcel in) {
			return new PracticePlanDetail(in);
		}

		public PracticePlanDetail[] newArray(int size) {
			return new PracticePlanDetail[size];
		};
	};

	/**
	 * Gson maps JSON keys to field names as written, so keys must read "viewcount" or
	 * "currentschedule" exactly to fill those fields. The return type is Object, so callers cast
	 * to PracticePlanDetail.
	 */
	public static Object parseToObj(String json) {
		Gson gson = new Gson();
		return gson.fromJson(json, PracticePlanDetail.class);
	}

	@Override
	public int describeContents() {
		return 0;
	}

	public List<Action> getActions() {
		return actions;
	}

	/**
	 * Joins every apparatus caption with one space, e.g. captions "mat" and "band" give "mat
	 * band"; a null or empty list gives an empty string.
	 */
	public String getApparatusInfos() {
		StringBuffer sb = new StringBuffer("");
		if (apparatuses == null || apparatuses.size() == 0) {
			return sb.toString();
		}
		for (int i = 0; i < apparatuses.size(); i++) {
			if (i != 0) {
				sb.append(" ");
			}
			sb.append(apparatuses.get(i).getCaption());
		}
		return sb.toString();
	}

	public List<ApparatusInfo> getApparatuses() {
		return apparatuses;
	}

	public String getAuthorIntro() {
		return authorIntro;
	}

	public String getCoverImage() {
		return coverImage;
	}

	public String getCreatetime() {
		return createtime;
	}

	public int getCurrentschedule() {
		return currentschedule;
	}

	public int getId() {
		return id;
	}

	public String getIntro() {
		return intro;
	}

	public String getKeypoint() {
		return keypoint;
	}

	public String getMovementType() {
		return movementType;
	}

	/**
	 * Same joining as getApparatusInfos, applied to the range captions.
	 */
	public String getRangeInfos() {
		StringBuffer sb = new StringBuffer("");
		if (ranges == null || ranges.size() == 0) {
			return sb.toString();
		}
		for (int i = 0; i < ranges.size(); i++) {
			if (i != 0) {
				sb.append(" ");
			}
			sb.append(ranges.get(i).getCaption());
		}
		return sb.toString();
	}

	public List<RangeInfo> getRanges() {
		return ranges;
	}

	public String getTitle() {
		return title;
	}

	public int getTotalschedule() {
		return totalschedule;
	}

	public long getViewcount() {
		return viewcount;
	}

	public void setActions(List<Action> actions) {
		this.actions = actions;
	}

	public void setApparatuses(List<ApparatusInfo> apparatuses) {
		this.apparatuses = apparatuses;
	}

	public void setAuthorIntro(String authorIntro) {
		this.authorIntro = authorIntro;
	}

	public void setCoverImage(String coverImage) {
		this.coverImage = coverImage;
	}

	public void setCreatetime(String createtime) {
		this.createtime = createtime;
	}

	public void setCurrentschedule(int currentschedule) {
		this.currentschedule = currentschedule;
	}

	public void setId(int id) {
		this.id = id;
	}

	public void setIntro(String intro) {
		this.intro = intro;
	}

	public void setKeypoint(String keypoint) {
		this.keypoint = keypoint;
	}

	public void setMovementType(String movementType) {
		this.movementType = movementType;
	}

	public void setRanges(List<RangeInfo> ranges) {
		this.ranges = ranges;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public void setTotalschedule(int totalschedule) {
		this.totalschedule = totalschedule;
	}

	public void setViewcount(long viewcount) {
		this.viewcount = viewcount;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeInt(id);
		// Null strings go out as "", so the rebuilt copy holds an empty string where this one had
		// null.
		dest.writeString((title == null) ? "" : title);
		dest.writeString((coverImage == null) ? "" : coverImage);
		dest.writeString((movementType == null) ? "" : movementType);
		dest.writeString((keypoint == null) ? "" : keypoint);
		dest.writeString((authorIntro == null) ? "" : authorIntro);
		dest.writeString((intro == null) ? "" : intro);
		dest.writeLong(viewcount);
		dest.writeInt(currentschedule);
		dest.writeInt(totalschedule);
		// The null list is replaced on this object itself, not just in the Parcel, so after
		// writing, getRanges returns an empty list instead of null.
		if (ranges == null) {
			ranges = new ArrayList<RangeInfo>();
		}
		// writeList writes each element through Parcel.writeValue, so every element must be a type
		// that method can write.
		dest.writeList(ranges);
		if (apparatuses == null) {
			apparatuses = new ArrayList<ApparatusInfo>();
		}
		dest.writeList(apparatuses);
		if (actions == null) {
			actions = new ArrayList<Action>();
		}
		dest.writeList(actions);
		dest.writeString((createtime == null) ? "" : createtime);
	}

}
