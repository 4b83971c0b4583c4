/*
 * Describes one recording device as five text values and lets it cross Android components in a
 * Parcel. The Parcel constructor and writeToParcel share one fixed order: seqNumber, fastNumber,
 * baseLine, gain, remark. This order differs from the field declaration order, and that is the one
 * that counts.
 */
package com.obnoro.kangxi.business.model.swk;

import android.os.Parcel;
import android.os.Parcelable;

public class SwkDevice implements Parcelable {
    /**
     * Kept as a String, not a number, so any parsing is up to the caller.
     */
    private String baseLine;

    private String fastNumber;

    private String gain;

    private String remark;

    private String seqNumber;

    public SwkDevice() {
    }

    /**
     * Reads are strictly sequential, so they must follow writeToParcel's order exactly. A null
     * string written by writeString comes back as null here.
     */
    protected SwkDevice(Parcel in) {
        seqNumber = in.readString();
        fastNumber = in.readString();
        baseLine = in.readString();
        gain = in.readString();
        remark = in.readString();
    }

    public static final Creator<SwkDevice> CREATOR = new Creator<SwkDevice>() {
        @Override
        public SwkDevice createFromParcel(Parcel in) {
            return new SwkDevice(in);
        }

        @Override
        public SwkDevice[] newArray(int size) {
            return new SwkDevice[size];
        }
    };

    public String getBaseLine() {
        return baseLine;
    }

    public String getFastNumber() {
        return fastNumber;
    }

    public String getGain() {
        return gain;
    }

    public String getRemark() {
        return remark;
    }

    public String getSeqNumber() {
        return seqNumber;
    }

    public void setBaseLine(String baseLine) {
        this.baseLine = baseLine;
    }


    public void setFastNumber(String fastNumber) {
        this.fastNumber = fastNumber;
    }

    public void setGain(String gain) {
        this.gain = gain;
    }

    public void setRemark(String remark) {
        this.remark = remark;
    }

    public void setSeqNumber(String seqNumber) {
        this.seqNumber = seqNumber;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Any reorder or insert here must be mirrored in the Parcel constructor, or the values
        // read back shift into the wrong fields.
        dest.writeString(seqNumber);
        dest.writeString(fastNumber);
        dest.writeString(baseLine);
        dest.writeString(gain);
        dest.writeString(remark);
    }
}
