/*
 * Carries the explanation of one demonstrated action: a title, cover image, intro text and demo
 * video path, keyed by action id. It can be passed between screens as a Parcel or serialized.
 * getTitle is the one accessor that transforms its field, passing the title through
 * FormatUtils.removeLabels, while the stored and parcelled title keeps the raw text.
 */
package com.obnoro.kangxi.business.model.courses.practice.newmodel;

import android.os.Parcel;
import android.os.Parcelable;

import com.obnoro.kangxi.business.utils.FormatUtils;

import java.io.Serializable;

/**
 * 操作详解
 *
 */
public class DemoActionInfo implements Parcelable, Serializable {

	private static final long serialVersionUID = -6617242550671225171L;
    private String title = "";
    private String coverImage = "";
    private int actionid;
    private String intro = "";
    private String demoVideoPath = "";
    
    /**
     * Leaves every string at its "" default, for code that fills the object through setters.
     */
    public DemoActionInfo() {
    	
    }
    
	protected DemoActionInfo(Parcel in) {
		this.title = in.readString();
		this.coverImage = in.readString();
		this.actionid = in.readInt();
		this.intro = in.readString();
		this.demoVideoPath = in.readString();
	}

	@Override
	public int describeContents() {
		return 0;
	}

	public int getActionid() {
		return actionid;
	}

	public String getCoverImage() {
		return coverImage;
	}

	public String getDemoVideoPath() {
		return demoVideoPath;
	}

	public String getIntro() {
		return intro;
	}

	public String getTitle() {
		// A null title returns "" without reaching removeLabels; otherwise removeLabels runs on
		// each call, so callers get processed text while writeToParcel still writes the unmodified
		// field.
		return title == null ? "" : FormatUtils.removeLabels(title);
	}

	public void setActionid(int actionid) {
		this.actionid = actionid;
	}

	public void setCoverImage(String coverImage) {
		this.coverImage = coverImage;
	}

	public void setDemoVideoPath(String demoVideoPath) {
		this.demoVideoPath = demoVideoPath;
	}

	public void setIntro(String intro) {
		this.intro = intro;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeString(this.title);
		dest.writeString(this.coverImage);
		dest.writeInt(this.actionid);
		dest.writeString(this.intro);
		dest.writeString(this.demoVideoPath);
	}
	
	public static final Creator<DemoActionInfo> CREATOR = new Creator<DemoActionInfo>() {
		@Override
		public DemoActionInfo[] newArray(int size) {
			return new DemoActionInfo[size];
		}

		@Override
		public DemoActionInfo createFromParcel(Parcel in) {
			return new DemoActionInfo(in);
		}
	};
}
