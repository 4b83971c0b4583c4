/*
 * Represents a practice plan's detail (title, texts, view count, schedule progress, ranges,
 * apparatuses and its actions), built from JSON via Gson and passed around as a Parcelable or
 * Serializable. After loading, buildActionNameMap and buildActionVideoDemoHashMap must be called
 * before getActionName and getActionDemoVideoPath can return anything but an empty string. Those
 * lookup maps are not parcelled, so an object rebuilt from a Parcel needs them rebuilt too.
 * getApparatusInfos and getRangeInfos flatten the caption lists into one space-separated line.
 */
package com.obnoro.kangxi.business.model.courses.practice;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.reflect.TypeToken;
import com.obnoro.kangxi.business.model.courses.ApparatusInfo;
import com.obnoro.kangxi.business.model.courses.RangeInfo;
import com.obnoro.kangxi.business.utils.FormatUtils;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class NewPracticePlanDetail implements Parcelable,Serializable{

	private static final long serialVersionUID = -2072909663468555221L;
	private int id;
	/**
	 * Gson uses the no-argument constructor, so this -1 and the empty-string defaults below
	 * survive when the JSON lacks those keys.
	 */
	private int courseContentCoverImage=-1;//初始化为-1
	private String title = "";
	private String coverImage = "";
	private String movementType = "";
	private String keypoint = "";
	private String authorIntro = "";
	private String intro = "";

	private long viewcount;
	private int currentschedule;
	private int totalschedule;
	private List<RangeInfo> ranges;
	private List<ApparatusInfo> apparatuses;
	private List<NewAction> actions;
	private String createtime = "";
	private int ucourseid;
	private int scheduleid;

	/**
	 * Parses a JSON array into a List of plan details, returned as Object so the caller must cast.
	 * The date format affects only java.util.Date fields; createtime here is a String and is kept
	 * as given.
	 */
	public static Object ParseToObjList(String content) {
		Gson gson = new GsonBuilder().setDateFormat("yyyy-MM-dd HH:mm:ss")
				.create();
		java.lang.reflect.Type typeloat = new TypeToken<List<NewPracticePlanDetail>>() {
		}.getType();
		return gson.fromJson(content, typeloat);
	}

	/**
	 * Parses a single JSON object with default Gson settings; the Object result needs a cast to
	 * NewPracticePlanDetail.
	 */
	public static Object parseToObj(String content) {
		Gson gson = new Gson();
		return gson.fromJson(content, NewPracticePlanDetail.class);
	}
	public NewPracticePlanDetail() {

	}

	/**
	 * Reads in the order writeToParcel writes, with courseContentCoverImage last. The three lists
	 * are non-null afterwards, and the action lookup maps are left null.
	 */
	private NewPracticePlanDetail(Parcel in) {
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
		actions = new ArrayList<NewAction>();
		in.readList(actions, NewAction.class.getClassLoader());
		createtime = in.readString();
		ucourseid = in.readInt();
		scheduleid = in.readInt();
		courseContentCoverImage=in.readInt();
	}
	
	/**
	 * Maps actionid to title; filled only by buildActionNameMap.
	 */
	HashMap<Integer,String> actionName;
	//建立actionid到title的KEY-VALUE集合
	public void buildActionNameMap(){
		if (this.actions==null) {
			return;
		}
		if (this.actions.size()==0) {
			return;
		}
		if (actionName==null) {
			actionName=new HashMap<Integer, String>();
		}
		for (NewAction na: actions) {
			actionName.put(na.getActionid(), na.getTitle());
		}
	}
	/**
	 * Returns an empty string when the map was never built, is empty, or holds no title for the
	 * id. Otherwise the title is passed through FormatUtils.removeLabels before returning.
	 */
	public String getActionName(int actionid){
		if (actionName==null) {
			return "";
		}
		if (actionName.size()==0) {
			return "";
		}
		String t=actionName.get(actionid);
		if (t==null) {
			return "";
		}
		return FormatUtils.removeLabels(t);
	}

	HashMap<Integer,String> newActionVideoDemoHashMap;
	/**
	 * Follows the same build rules as buildActionNameMap, mapping each actionid to that action's
	 * demo video path; a later duplicate id overwrites an earlier one.
	 */
	public void buildActionVideoDemoHashMap(){
		if (this.actions==null) {
			return;
		}
		if (this.actions.size()==0) {
			return;
		}
		if (newActionVideoDemoHashMap==null) {
			newActionVideoDemoHashMap=new HashMap<Integer, String>();
		}
		for (NewAction na: actions) {
			newActionVideoDemoHashMap.put(na.getActionid(), na.getDemoVideoPath());
		}
	}
	/**
	 * Works like getActionName but returns the stored path unchanged, giving an empty string for a
	 * missing map or id.
	 */
	public String getActionDemoVideoPath(int actionid){
		if (newActionVideoDemoHashMap==null) {
			return "";
		}
		if (newActionVideoDemoHashMap.size()==0) {
			return "";
		}
		String t=newActionVideoDemoHashMap.get(actionid);
		if (t==null) {
			return "";
		}
		return t;
	}
	
	
	@Override
	public int describeContents() {
		return 0;
	}

	/**
	 * Stores an empty list on first use, so this never returns null and additions made through the
	 * returned list stay on this object.
	 */
	public List<NewAction> getActions() {
		if (actions == null) {
			actions = new ArrayList<NewAction>();
		}
		return actions;
	}

	/**
	 * Joins apparatus captions with a single space and no trailing separator; captions X, Y, Z
	 * give X Y Z. A null or empty list gives an empty string, and a null caption is appended as
	 * the text null.
	 */
	public String getApparatusInfos() {
		StringBuffer sb = new StringBuffer();
		sb.append("");
		if (apparatuses == null) {
			return sb.toString();
		}
		if (apparatuses.size() == 0) {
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

	public int getCourseContentCoverImage() {
		return courseContentCoverImage;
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
	 * Uses the same joining rule as getApparatusInfos, applied to the range captions.
	 */
	public String getRangeInfos() {
		StringBuffer sb = new StringBuffer();
		sb.append("");
		if (ranges == null) {
			return sb.toString();
		}
		if (ranges.size() == 0) {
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

	public int getScheduleid() {
		return scheduleid;
	}

	public String getTitle() {
		return title;
	}

	public int getTotalschedule() {
		return totalschedule;
	}

	public int getUcourseid() {
		return ucourseid;
	}

	public long getViewcount() {
		return viewcount;
	}

	public void setActions(List<NewAction> actions) {
		this.actions = actions;
	}

	public void setApparatuses(List<ApparatusInfo> apparatuses) {
		this.apparatuses = apparatuses;
	}

	public void setAuthorIntro(String authorIntro) {
		this.authorIntro = authorIntro;
	}

	public void setCourseContentCoverImage(int courseContentCoverImage) {
		this.courseContentCoverImage = courseContentCoverImage;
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

	public void setScheduleid(int scheduleid) {
		this.scheduleid = scheduleid;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public void setTotalschedule(int totalschedule) {
		this.totalschedule = totalschedule;
	}

	public void setUcourseid(int ucourseid) {
		this.ucourseid = ucourseid;
	}

	public void setViewcount(long viewcount) {
		this.viewcount = viewcount;
	}

	@Override
	public void writeToParcel(Parcel out, int arg1) {
		out.writeInt(id);
		// Null strings go out as empty strings, so after a round trip they read back as empty
		// rather than null.
		out.writeString(title == null ? "" : title);
		out.writeString(coverImage == null ? "" : coverImage);
		out.writeString(movementType == null ? "" : movementType);
		out.writeString(keypoint == null ? "" : keypoint);
		out.writeString(authorIntro == null ? "" : authorIntro);
		out.writeString(intro == null ? "" : intro);
		out.writeLong(viewcount);
		out.writeInt(currentschedule);
		out.writeInt(totalschedule);
		// Null lists are replaced with empty ones on this object before writing, so the read side
		// always finds a list at each position.
		if (ranges == null) {
			ranges = new ArrayList<RangeInfo>();
		}
		out.writeList(ranges);
		if (apparatuses == null) {
			apparatuses = new ArrayList<ApparatusInfo>();
		}
		out.writeList(apparatuses);
		if (actions == null) {
			actions = new ArrayList<NewAction>();
		}
		out.writeList(actions);
		out.writeString(createtime == null ? "" : createtime);
		out.writeInt(ucourseid);
		out.writeInt(scheduleid);
		out.writeInt(courseContentCoverImage);
	}

	public static final Parcelable.Creator<NewPracticePlanDetail> CREATOR = new Creator<NewPracticePlanDetail>() {

		@Override
		public NewPracticePlanDetail createFromParcel(Parcel in) {
			return new NewPracticePlanDetail(in);
		}

		@Override
		public NewPracticePlanDetail[] newArray(int size) {
			return new NewPracticePlanDetail[size];
		}
	};
}
