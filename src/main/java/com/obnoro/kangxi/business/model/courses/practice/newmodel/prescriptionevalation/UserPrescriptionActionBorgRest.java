/*
 * Holds the start and end times of a rest period as strings and passes them through a Parcel,
 * writing start and then end; the Parcel constructor reads them in that same order.
 */
package com.obnoro.kangxi.business.model.courses.practice.newmodel.prescriptionevalation;

import android.os.Parcel;
import android.os.Parcelable;

import java.io.Serializable;
import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * Describe:REP静息完成集信息
 */
public class UserPrescriptionActionBorgRest implements Parcelable, Serializable {

    private static final long serialVersionUID = 4445745450725125202L;
    public static final Parcelable.Creator<UserPrescriptionActionBorgRest> CREATOR = new Parcelable.Creator<UserPrescriptionActionBorgRest>() {
        @Override
        public UserPrescriptionActionBorgRest createFromParcel(Parcel source) {
            return new UserPrescriptionActionBorgRest(source);
        }

        @Override
        public UserPrescriptionActionBorgRest[] newArray(int size) {
            return new UserPrescriptionActionBorgRest[size];
        }
    };

    private String recordStartDate; // 开始记录时间
    private String recordEndDate; // 结束记录时间

    public UserPrescriptionActionBorgRest() {
        super();
    }

    public UserPrescriptionActionBorgRest(Parcel source) {
        this.recordStartDate = source.readString();
        this.recordEndDate = source.readString();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public String getRecordEndDate() {
        return recordEndDate;
    }

    public String getRecordStartDate() {
        return recordStartDate;
    }

    public void setRecordEndDate(String recordEndDate) {
        this.recordEndDate = recordEndDate;
    }

    public void setRecordStartDate(String recordStartDate) {
        this.recordStartDate = recordStartDate;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // A null start time becomes the current local time formatted as yyyy-MM-dd HH:mm:ss, and
        // the field keeps it, so parcelling changes this object.
        if (this.recordStartDate == null) {
            this.recordStartDate = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date());
        }
        dest.writeString(this.recordStartDate);
        // The end time is filled the same way but with its own clock reading, so when both are
        // null the end string equals the start or is later if the clock crosses a second between
        // the two calls.
        if (this.recordEndDate == null) {
            this.recordEndDate = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date());
        }
        dest.writeString(this.recordEndDate);
    }
}
