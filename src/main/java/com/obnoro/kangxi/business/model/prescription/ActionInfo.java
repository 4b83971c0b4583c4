/*
 * Holds one exercise action's cover image, id, demo video path, intro and title, and carries it
 * between Android components as a Parcelable. The only constructor reads a Parcel, so instances
 * come from CREATOR, and writeToParcel must keep the exact field order that constructor reads.
 */
package com.obnoro.kangxi.business.model.prescription;

import android.os.Parcel;
import android.os.Parcelable;

public class ActionInfo implements Parcelable {
    private String coverImage = "";
    private int actionid;
    private String demoVideoPath = "";
    private String intro = "";
    private String title = "";

    /**
     * Reads fields in the same order writeToParcel writes them: string, int, string, string,
     * string. Reordering one side alone shifts every later value. A null string written by
     * writeString comes back as null, replacing the "" default.
     */
    protected ActionInfo(Parcel in){
        coverImage = in.readString();
        actionid = in.readInt();
        demoVideoPath = in.readString();
        intro = in.readString();
        title = in.readString();
    }

    public static final Creator<ActionInfo> CREATOR = new Creator<ActionInfo>() {
        @Override
        public ActionInfo createFromParcel(Parcel in) {
            return new ActionInfo(in);
        }

        @Override
        public ActionInfo[] newArray(int size) {
            return new ActionInfo[size];
        }
    };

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
        return title;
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
    public int describeContents() {
        // Zero means no file descriptors are written into the Parcel.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(coverImage);
        dest.writeInt(actionid);
        dest.writeString(demoVideoPath);
        dest.writeString(intro);
        dest.writeString(title);
    }
}
