/*
 * Holds minimum, maximum and average heart rate as ints and lets them travel in a Parcel. The
 * three values are written and read in the order min, max, avg.
 */
package com.obnoro.kangxi.business.model.swk;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * 心率数据
 */
public class SwkHearRate implements Parcelable {

    /**
     * The three values are independent: nothing enforces min ≤ avg ≤ max. An unset value reads as
     * 0.
     */
    private int minHeartRate;
    private int maxHeartRate;
    private int avgHeartRate;

    public SwkHearRate() {
    }

    /**
     * Reads min, max, avg in the same sequence writeToParcel used. Reordering either side silently
     * swaps values, for example min 60, max 120 would come back reversed.
     */
    protected SwkHearRate(Parcel in) {
        minHeartRate = in.readInt();
        maxHeartRate = in.readInt();
        avgHeartRate = in.readInt();
    }

    public static final Creator<SwkHearRate> CREATOR = new Creator<SwkHearRate>() {
        @Override
        public SwkHearRate createFromParcel(Parcel in) {
            return new SwkHearRate(in);
        }

        @Override
        public SwkHearRate[] newArray(int size) {
            return new SwkHearRate[size];
        }
    };

    public int getAvgHeartRate() {
        return avgHeartRate;
    }

    public int getMaxHeartRate() {
        return maxHeartRate;
    }

    public int getMinHeartRate() {
        return minHeartRate;
    }

    public void setAvgHeartRate(int avgHeartRate) {
        this.avgHeartRate = avgHeartRate;
    }

    public void setMaxHeartRate(int maxHeartRate) {
        this.maxHeartRate = maxHeartRate;
    }

    public void setMinHeartRate(int minHeartRate) {
        this.minHeartRate = minHeartRate;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(minHeartRate);
        dest.writeInt(maxHeartRate);
        dest.writeInt(avgHeartRate);
    }
}
