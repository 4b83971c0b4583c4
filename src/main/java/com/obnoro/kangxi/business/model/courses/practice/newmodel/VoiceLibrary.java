/*
 * Describes a voice library: an id, a title, a type and a list of LibraryPlan entries. It is
 * parcelled field by field in a fixed order, with the Parcel constructor mirroring writeToParcel,
 * and it is also Serializable.
 */
package com.obnoro.kangxi.business.model.courses.practice.newmodel;

import android.os.Parcel;
import android.os.Parcelable;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * 
 * @Title: VoiceLibrary.java
 * @Description: 语音库信息实体
 * 
 */
public class VoiceLibrary implements Parcelable, Serializable {

	private static final long serialVersionUID = 7243446221693995852L;
	public static final Creator<VoiceLibrary> CREATOR = new Creator<VoiceLibrary>() {
		@Override
		public VoiceLibrary createFromParcel(Parcel source) {
			return new VoiceLibrary(source);
		}

		@Override
		public VoiceLibrary[] newArray(int size) {
			return new VoiceLibrary[size];
		}
	};

	/** 标识 */
	private int id;
	/** 标题 */
	private String title = "";
	/** 语音类型 */
	private int libraryType;
	/** 语音库对应语音列表 */
	private List<LibraryPlan> libraryPlans;

	/**
	 * Always creates a fresh list before readList fills it, so libraryPlans is non-null after
	 * unparceling; LibraryPlan's class loader is used to resolve the element types.
	 */
	protected VoiceLibrary(Parcel in) {
		id = in.readInt();
		title = in.readString();
		libraryType = in.readInt();
		libraryPlans = new ArrayList<LibraryPlan>();
		in.readList(libraryPlans, LibraryPlan.class.getClassLoader());
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeInt(this.id);
		dest.writeString(this.title);
		dest.writeInt(this.libraryType);
		// Replaces a null list on this object with an empty one before writing, so after
		// writeToParcel getLibraryPlans returns an empty list rather than null.
		if (libraryPlans == null)
			libraryPlans = new ArrayList<LibraryPlan>();
		dest.writeList(libraryPlans);
	}

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public int getLibraryType() {
		return libraryType;
	}

	public void setLibraryType(int libraryType) {
		this.libraryType = libraryType;
	}

	public List<LibraryPlan> getLibraryPlans() {
		return libraryPlans;
	}

	public void setLibraryPlans(List<LibraryPlan> libraryPlans) {
		this.libraryPlans = libraryPlans;
	}
}
