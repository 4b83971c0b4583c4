/*
 * Holds one prescription from the parsed server list, round-trips through a Parcel, and turns its
 * actions into the player's NewAction list. Gson uses the no-arg constructor, so title and intro
 * stay empty strings when the JSON lacks those keys. The Parcel constructor reads the fields in
 * exactly the order writeToParcel writes them, including coverimage and bgid, so values set on the
 * client survive the trip.
 */
package com.obnoro.kangxi.business.model.prescription;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.obnoro.kangxi.business.model.courses.practice.NewAction;

import java.util.ArrayList;
import java.util.List;

/**
 * 运动处方. Parsed from the prescription list; coverimage and bgid are set on the client from
 * movementType and the list position. state: 1 使用中, 2 已完成.
 */
public class PrescriptionInfo implements Parcelable {

    private int uprescriptionid;
    private int uprescriptionscheduleid;
    private String title = "";
    private String intro = "";
    private int movementType;// 4 心脑, 1 有氧, 2 力量
    private int state;
    private int timetype;// 天数
    private int onedaytimes;// 每天次数
    private int schemes;// 方案数
    private int schedules;// 次数
    private String practiceBeginDate;
    private boolean showStartButton;
    /**
     * Both stay 0 after parseToObj unless the JSON carries these keys; setCoverimage and setBgid
     * fill them on the client.
     */
    private int coverimage;
    private int bgid;
    private List<ActionInfo> actionInfos;

    public PrescriptionInfo() {
    }

    protected PrescriptionInfo(Parcel in) {
        uprescriptionid = in.readInt();
        uprescriptionscheduleid = in.readInt();
        title = in.readString();
        intro = in.readString();
        movementType = in.readInt();
        state = in.readInt();
        timetype = in.readInt();
        onedaytimes = in.readInt();
        schemes = in.readInt();
        schedules = in.readInt();
        practiceBeginDate = in.readString();
        // The boolean crosses the parcel as one byte, 1 for true and 0 for false, matching
        // writeToParcel.
        showStartButton = in.readByte() != 0;
        coverimage = in.readInt();
        bgid = in.readInt();
        // Reads the list that writeTypedList wrote. A null list written there comes back as null,
        // not as an empty list.
        actionInfos = in.createTypedArrayList(ActionInfo.CREATOR);
    }

    public static final Creator<PrescriptionInfo> CREATOR = new Creator<PrescriptionInfo>() {
        @Override
        public PrescriptionInfo createFromParcel(Parcel in) {
            return new PrescriptionInfo(in);
        }

        @Override
        public PrescriptionInfo[] newArray(int size) {
            return new PrescriptionInfo[size];
        }
    };

    public static List<PrescriptionInfo> parseToObj(String json) {
        // Gson returns null for an empty input string, so in that case callers get null rather
        // than an empty list.
        return new Gson().fromJson(json, new TypeToken<List<PrescriptionInfo>>() {
        }.getType());
    }

    /**
     * The prescription's actions as the player's action list.
     */
    public List<NewAction> convertActionInfos() {
        // A new list is built on each call. A missing actionInfos gives an empty list, never null,
        // so callers can iterate the result directly.
        List<NewAction> actions = new ArrayList<NewAction>();
        if (actionInfos == null) {
            return actions;
        }
        // Only the id, title, cover image, intro and demo video path are copied; every other
        // NewAction field keeps its default.
        for (ActionInfo info : actionInfos) {
            NewAction action = new NewAction();
            action.setActionid(info.getActionid());
            action.setTitle(info.getTitle());
            action.setCoverImage(info.getCoverImage());
            action.setIntro(info.getIntro());
            action.setDemoVideoPath(info.getDemoVideoPath());
            actions.add(action);
        }
        return actions;
    }

    public int getCoverimage() {
        return coverimage;
    }

    public String getIntro() {
        return intro;
    }

    public int getMovementType() {
        return movementType;
    }

    public int getOnedaytimes() {
        return onedaytimes;
    }

    public String getPracticeBeginDate() {
        return practiceBeginDate;
    }

    public int getSchedules() {
        return schedules;
    }

    public int getSchemes() {
        return schemes;
    }

    public int getState() {
        return state;
    }

    public int getTimetype() {
        return timetype;
    }

    public String getTitle() {
        return title;
    }

    public int getUprescriptionid() {
        return uprescriptionid;
    }

    public int getUprescriptionscheduleid() {
        return uprescriptionscheduleid;
    }

    public boolean isShowStartButton() {
        return showStartButton;
    }

    public void setBgid(int bgid) {
        this.bgid = bgid;
    }

    public void setCoverimage(int coverimage) {
        this.coverimage = coverimage;
    }

    public void setState(int state) {
        this.state = state;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The order must match the Parcel constructor field by field; a new field has to go in the
        // same place in both.
        dest.writeInt(uprescriptionid);
        dest.writeInt(uprescriptionscheduleid);
        dest.writeString(title);
        dest.writeString(intro);
        dest.writeInt(movementType);
        dest.writeInt(state);
        dest.writeInt(timetype);
        dest.writeInt(onedaytimes);
        dest.writeInt(schemes);
        dest.writeInt(schedules);
        dest.writeString(practiceBeginDate);
        dest.writeByte((byte) (showStartButton ? 1 : 0));
        dest.writeInt(coverimage);
        dest.writeInt(bgid);
        dest.writeTypedList(actionInfos);
    }
}
