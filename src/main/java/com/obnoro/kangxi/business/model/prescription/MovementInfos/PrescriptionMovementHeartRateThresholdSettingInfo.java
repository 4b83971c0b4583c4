/*
 * Describes one heart-rate threshold entry inside a movement setting: a title, an intro, a warning
 * order, a double value and an int type. It can be passed as a Parcelable, through writeToParcel
 * and CREATOR, or by Java serialization. PrescriptionMovementInfo carries a list of these both
 * ways.
 */
package com.obnoro.kangxi.business.model.prescription.MovementInfos;

import android.os.Parcel;
import android.os.Parcelable;

import java.io.Serializable;

/**
 * Description :行为设置中的心率阈值设置
 */
public class PrescriptionMovementHeartRateThresholdSettingInfo implements Parcelable,Serializable{

    /**
     * Fixed so that serialized instances still read back after compatible edits to the class.
     */
    private static final long serialVersionUID = 7765043411095376026L;
    private String title = "";
    private String intro = "";
    private int warningorder;
    /**
     * Kept as a double, unlike the other numeric fields. No division happens here; the only
     * denominator field in these files sits on PrescriptionMovementInfo.
     */
    private double molecular;//分子
    private int type;

    /**
     * Read order is title, warningorder, molecular, type, intro, which differs from declaration
     * order. writeToParcel must match it exactly, or the int and double reads will consume the
     * wrong bytes.
     */
    protected PrescriptionMovementHeartRateThresholdSettingInfo(Parcel in) {
        title = in.readString();
        warningorder = in.readInt();
        molecular = in.readDouble();
        type = in.readInt();
        intro = in.readString();
    }

    public static final Creator<PrescriptionMovementHeartRateThresholdSettingInfo> CREATOR = new Creator<PrescriptionMovementHeartRateThresholdSettingInfo>() {
        @Override
        public PrescriptionMovementHeartRateThresholdSettingInfo createFromParcel(Parcel in) {
            return new PrescriptionMovementHeartRateThresholdSettingInfo(in);
        }

        @Override
        public PrescriptionMovementHeartRateThresholdSettingInfo[] newArray(int size) {
            return new PrescriptionMovementHeartRateThresholdSettingInfo[size];
        }
    };

    public String getIntro() {
        return intro;
    }

    public double getMolecular() {
        return molecular;
    }

    public String getTitle() {
        return title;
    }

    public int getType() {
        return type;
    }

    public int getWarningorder() {
        return warningorder;
    }

    public void setIntro(String intro) {
        this.intro = intro;
    }

    public void setMolecular(double molecular) {
        this.molecular = molecular;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setType(int type) {
        this.type = type;
    }

    public void setWarningorder(int warningorder) {
        this.warningorder = warningorder;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(title);
        dest.writeInt(warningorder);
        dest.writeDouble(molecular);
        dest.writeInt(type);
        dest.writeString(intro);
    }
}
