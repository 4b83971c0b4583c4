/*
 * Records one heart-rate sample: a timestamp, the measured rate and a maximum rate. It moves
 * between components as a Parcel or through Java serialization. writeToParcel writes the timestamp
 * first and then the two ints, and the Parcel constructor reads them back in that order.
 */
package com.obnoro.kangxi.business.model.courses.practice.newmodel.prescriptionevalation;

import android.os.Parcel;
import android.os.Parcelable;

import java.io.Serializable;
import java.sql.Timestamp;

// 用户课程运动心率
public class UserPrescriptionActionBorgHeartRates implements Parcelable, Serializable {

    private static final long serialVersionUID = -4571073386561758222L;
    public static final Parcelable.Creator<UserPrescriptionActionBorgHeartRates> CREATOR = new Parcelable.Creator<UserPrescriptionActionBorgHeartRates>() {
        @Override
        public UserPrescriptionActionBorgHeartRates createFromParcel(Parcel source) {
            return new UserPrescriptionActionBorgHeartRates(source);
        }

        @Override
        public UserPrescriptionActionBorgHeartRates[] newArray(int size) {
            return new UserPrescriptionActionBorgHeartRates[size];
        }
    };
    private Timestamp recordDate; // 心率记录时间
    private int actualHeartRate; // 心率值
    private int maxHeartRate; // 心率最高值

    public UserPrescriptionActionBorgHeartRates() {
        super();
    }

    public UserPrescriptionActionBorgHeartRates(Parcel source) {
        this.recordDate = new Timestamp(System.currentTimeMillis());
        // Because writeToParcel never writes a null timestamp, a parcel produced by this class
        // yields a non-null date here.
        this.recordDate = (Timestamp) source.readSerializable();
        this.actualHeartRate = source.readInt();
        this.maxHeartRate = source.readInt();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public int getActualHeartRate() {
        return actualHeartRate;
    }

    public int getMaxHeartRate() {
        return maxHeartRate;
    }

    public Timestamp getRecordDate() {
        return recordDate;
    }

    public void setActualHeartRate(int actualHeartRate) {
        this.actualHeartRate = actualHeartRate;
    }

    public void setMaxHeartRate(int maxHeartRate) {
        this.maxHeartRate = maxHeartRate;
    }

    public void setRecordDate(Timestamp recordDate) {
        this.recordDate = recordDate;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // A missing timestamp is filled with the current time and stored on this object too, so
        // writing to a parcel changes the source instance, and later getRecordDate calls return
        // that time.
        if (this.recordDate == null) {
            this.recordDate = new Timestamp(System.currentTimeMillis());
        }
        dest.writeSerializable(this.recordDate);
        dest.writeInt(this.actualHeartRate);
        dest.writeInt(this.maxHeartRate);
    }
}
