/*
 * Holds one step sample: actual, group-average and activity-average step frequency, a step count
 * and the time it was recorded. It moves between components as a Parcel or through Java
 * serialization. Unlike the heart-rate record, its parcel layout puts the four ints first and the
 * timestamp last.
 */
package com.obnoro.kangxi.business.model.courses.practice.newmodel.prescriptionevalation;

import android.os.Parcel;
import android.os.Parcelable;

import java.io.Serializable;
import java.sql.Timestamp;

public class UserPrescriptionActionBorgSteps implements Parcelable, Serializable {

    private static final long serialVersionUID = 665323030674028150L;
    public static final Parcelable.Creator<UserPrescriptionActionBorgSteps> CREATOR = new Parcelable.Creator<UserPrescriptionActionBorgSteps>() {
        @Override
        public UserPrescriptionActionBorgSteps createFromParcel(Parcel source) {
            return new UserPrescriptionActionBorgSteps(source);
        }

        @Override
        public UserPrescriptionActionBorgSteps[] newArray(int size) {
            return new UserPrescriptionActionBorgSteps[size];
        }
    };

    private int actualStepFrequency; // 实际步频
    private int groupAvgStepFrequency; // 用户分组平均步频
    private int avgStepFrequency;// 活动平均步频
    private int stepNumber; // 步数
    private Timestamp recordDate; // 步数记录时间

    public UserPrescriptionActionBorgSteps() {
        super();
    }

    /**
     * Reads the four ints and then the timestamp, matching writeToParcel. Reordering either side
     * would put a value in the wrong field, for example the step count into avgStepFrequency.
     */
    protected UserPrescriptionActionBorgSteps(Parcel in) {
        this.actualStepFrequency = in.readInt();
        this.groupAvgStepFrequency = in.readInt();
        this.avgStepFrequency = in.readInt();
        this.stepNumber = in.readInt();
        // writeToParcel replaces a null date before writing, so a parcel from this class gives a
        // non-null Timestamp here.
        this.recordDate = (Timestamp) in.readSerializable();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public int getActualStepFrequency() {
        return actualStepFrequency;
    }

    public int getAvgStepFrequency() {
        return avgStepFrequency;
    }

    public int getGroupAvgStepFrequency() {
        return groupAvgStepFrequency;
    }

    public Timestamp getRecordDate() {
        return recordDate;
    }

    public int getStepNumber() {
        return stepNumber;
    }

    public void setActualStepFrequency(int actualStepFrequency) {
        this.actualStepFrequency = actualStepFrequency;
    }

    public void setAvgStepFrequency(int avgStepFrequency) {
        this.avgStepFrequency = avgStepFrequency;
    }

    public void setGroupAvgStepFrequency(int groupAvgStepFrequency) {
        this.groupAvgStepFrequency = groupAvgStepFrequency;
    }

    public void setRecordDate(Timestamp recordDate) {
        this.recordDate = recordDate;
    }

    public void setStepNumber(int stepNumber) {
        this.stepNumber = stepNumber;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(this.actualStepFrequency);
        dest.writeInt(this.groupAvgStepFrequency);
        dest.writeInt(this.avgStepFrequency);
        dest.writeInt(this.stepNumber);
        // Filling a missing date with the current time also stores it on this object, so a record
        // with no date gets one the first time it is parcelled and keeps it afterwards.
        if (this.recordDate == null) {
            this.recordDate = new Timestamp(System.currentTimeMillis());
        }
        dest.writeSerializable(this.recordDate);
    }
}
