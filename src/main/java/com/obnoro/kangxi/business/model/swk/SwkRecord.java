/*
 * Describes one recording session — time span, completion and labeling status, comment, report
 * text and the device used. It lets it travel in a Parcel. writeToParcel writes eight strings and
 * then the nested SwkDevice; the Parcel constructor reads them back in that same order. The device
 * is carried by its own Parcelable code.
 */
package com.obnoro.kangxi.business.model.swk;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * 动态心电Record
 */
public class SwkRecord implements Parcelable {


    private String serious;

    private String startTime;

    private String endTime;

    /**
     * Held as a String, not a boolean, so callers compare text rather than test a flag.
     */
    private String isCompleted;

    /**
     * The duration is text, so arithmetic needs parsing first. A null or non-numeric value is
     * stored without complaint.
     */
    private String lengthInSeconds;

    private String labeled;

    private String comment;

    private String reportContent;

    private SwkDevice device;

    public SwkRecord() {
    }


    /**
     * The eight strings are read in write order, then the device last. A Parcel is consumed in
     * sequence, so the device read must stay after them.
     */
    protected SwkRecord(Parcel in) {
        serious = in.readString();
        startTime = in.readString();
        endTime = in.readString();
        isCompleted = in.readString();
        lengthInSeconds = in.readString();
        labeled = in.readString();
        comment = in.readString();
        reportContent = in.readString();
        // SwkDevice's class loader lets the Parcel find the class named in the stream. A device
        // written as null comes back as null.
        device = in.readParcelable(SwkDevice.class.getClassLoader());
    }

    public static final Creator<SwkRecord> CREATOR = new Creator<SwkRecord>() {
        @Override
        public SwkRecord createFromParcel(Parcel in) {
            return new SwkRecord(in);
        }

        @Override
        public SwkRecord[] newArray(int size) {
            return new SwkRecord[size];
        }
    };

    public String getComment() {
        return comment;
    }

    /**
     * Returns the nested device itself, so changes to it affect this record.
     */
    public SwkDevice getDevice() {
        return device;
    }

    public String getEndTime() {
        return endTime;
    }

    public String getIsCompleted() {
        return isCompleted;
    }

    public String getLabeled() {
        return labeled;
    }

    public String getLengthInSeconds() {
        return lengthInSeconds;
    }

    public String getReportContent() {
        return reportContent;
    }

    public String getSerious() {
        return serious;
    }

    public String getStartTime() {
        return startTime;
    }

    public void setComment(String comment) {
        this.comment = comment;
    }

    public void setDevice(SwkDevice device) {
        this.device = device;
    }

    public void setEndTime(String endTime) {
        this.endTime = endTime;
    }

    public void setIsCompleted(String isCompleted) {
        this.isCompleted = isCompleted;
    }

    public void setLabeled(String labeled) {
        this.labeled = labeled;
    }

    public void setLengthInSeconds(String lengthInSeconds) {
        this.lengthInSeconds = lengthInSeconds;
    }

    public void setReportContent(String reportContent) {
        this.reportContent = reportContent;
    }

    public void setSerious(String serious) {
        this.serious = serious;
    }

    public void setStartTime(String startTime) {
        this.startTime = startTime;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // This order is the contract with the Parcel constructor, and any field added must go in
        // the same position on both sides.
        dest.writeString(serious);
        dest.writeString(startTime);
        dest.writeString(endTime);
        dest.writeString(isCompleted);
        dest.writeString(lengthInSeconds);
        dest.writeString(labeled);
        dest.writeString(comment);
        dest.writeString(reportContent);
        // The device goes last and receives the same flags this method got.
        dest.writeParcelable(device, flags);
    }
}
