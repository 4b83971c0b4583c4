/*
 * Holds one movement setting: an id, a title, a denominator, four int warning timings and limits,
 * and an ArrayList of heart-rate threshold entries. It travels either as a Parcelable or by Java
 * serialization. As a Parcelable, the thresholds are nested with writeTypedList and rebuilt
 * through PrescriptionMovementHeartRateThresholdSettingInfo.CREATOR. Serialization works because
 * the list and its element type are both Serializable. The Parcel read and write orders must stay
 * identical, and the list goes last in both.
 */
package com.obnoro.kangxi.business.model.prescription.MovementInfos;

import android.os.Parcel;
import android.os.Parcelable;

import java.io.Serializable;
import java.util.ArrayList;

public class PrescriptionMovementInfo implements Parcelable,Serializable{

    /**
     * Fixed so that serialized instances stay readable after compatible class edits.
     */
    private static final long serialVersionUID = 3261588577317202075L;

    private String title = "";
    /**
     * These ints are declared together, but each is parcelled separately as an int. The order is
     * id, then title, then denominator, lowSpeedWarningStartupTime, maxWarningNumber,
     * afterWarningBeginTime and afterWarningEndTime.
     */
    private int id,denominator,lowSpeedWarningStartupTime,
            maxWarningNumber,afterWarningBeginTime,afterWarningEndTime;
    /**
     * May be null when never set. writeTypedList then writes a -1 length, and createTypedArrayList
     * turns that back into null rather than an empty list.
     */
    private ArrayList<PrescriptionMovementHeartRateThresholdSettingInfo> prescriptionMovementHeartRateThresholdSettingInfos;

    public static final Creator<PrescriptionMovementInfo> CREATOR = new Creator<PrescriptionMovementInfo>() {
        @Override
        public PrescriptionMovementInfo createFromParcel(Parcel in) {
            return new PrescriptionMovementInfo(in);
        }

        @Override
        public PrescriptionMovementInfo[] newArray(int size) {
            return new PrescriptionMovementInfo[size];
        }
    };

    /**
     * Mirrors writeToParcel field for field. The nested list is read last using the element type's
     * CREATOR, so that type's own read order must also match its writeToParcel.
     */
    protected PrescriptionMovementInfo(Parcel in) {
        id = in.readInt();
        title = in.readString();
        denominator = in.readInt();
        lowSpeedWarningStartupTime = in.readInt();
        maxWarningNumber = in.readInt();
        afterWarningBeginTime = in.readInt();
        afterWarningEndTime = in.readInt();
        prescriptionMovementHeartRateThresholdSettingInfos = in.createTypedArrayList(PrescriptionMovementHeartRateThresholdSettingInfo.CREATOR);
    }

    public int getAfterWarningBeginTime() {
        return afterWarningBeginTime;
    }

    public int getAfterWarningEndTime() {
        return afterWarningEndTime;
    }

    public int getDenominator() {
        return denominator;
    }

    public int getId() {
        return id;
    }

    public int getLowSpeedWarningStartupTime() {
        return lowSpeedWarningStartupTime;
    }

    public int getMaxWarningNumber() {
        return maxWarningNumber;
    }

    /**
     * Returns the field itself, so adding or removing entries through the result changes this
     * object.
     */
    public ArrayList<PrescriptionMovementHeartRateThresholdSettingInfo> getPrescriptionMovementHeartRateThresholdSettingInfos() {
        return prescriptionMovementHeartRateThresholdSettingInfos;
    }

    public String getTitle() {
        return title;
    }

    public void setAfterWarningBeginTime(int afterWarningBeginTime) {
        this.afterWarningBeginTime = afterWarningBeginTime;
    }

    public void setAfterWarningEndTime(int afterWarningEndTime) {
        this.afterWarningEndTime = afterWarningEndTime;
    }

    public void setDenominator(int denominator) {
        this.denominator = denominator;
    }

    public void setId(int id) {
        this.id = id;
    }

    public void setLowSpeedWarningStartupTime(int lowSpeedWarningStartupTime) {
        this.lowSpeedWarningStartupTime = lowSpeedWarningStartupTime;
    }

    public void setMaxWarningNumber(int maxWarningNumber) {
        this.maxWarningNumber = maxWarningNumber;
    }

    public void setPrescriptionMovementHeartRateThresholdSettingInfos(ArrayList<PrescriptionMovementHeartRateThresholdSettingInfo> prescriptionMovementHeartRateThresholdSettingInfos) {
        this.prescriptionMovementHeartRateThresholdSettingInfos = prescriptionMovementHeartRateThresholdSettingInfos;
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
        dest.writeInt(id);
        dest.writeString(title);
        dest.writeInt(denominator);
        dest.writeInt(lowSpeedWarningStartupTime);
        dest.writeInt(maxWarningNumber);
        dest.writeInt(afterWarningBeginTime);
        dest.writeInt(afterWarningEndTime);
        dest.writeTypedList(prescriptionMovementHeartRateThresholdSettingInfos);
    }
}
