/*
 * Carries a prescription plan: a flag for whether one is being run, its parsed schedule entries,
 * the raw schedule text and an arrangement id. It lets the whole object travel between Android
 * components in a Parcel. writeToParcel and the Parcel constructor must handle the same four
 * values in the same order: int, list, string, int.
 */
package com.obnoro.kangxi.business.model.prescription;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;
import java.util.List;

/**
 * 处方 方案
 */
public class PrescriptionPlanSchemeInfos implements Parcelable {

    //判断是否有方案执行
    private int isPrescription;
    //方案解析内容
    private List<PrescriptionSchemeInfo> prescriptionScheduleModuleInfos;
    //方案字符串
    private String uprescriptionschedulestr;
    //方案ID
    private int uprescriptionplanarrangeid;

    public PrescriptionPlanSchemeInfos() {
    }

    /**
     * The fields are read back in exactly the order writeToParcel wrote them, because a Parcel is
     * read in sequence. Swapping any two reads would shift every later value.
     */
    protected PrescriptionPlanSchemeInfos(Parcel in) {
        isPrescription = in.readInt();
        // readList adds into a list it is handed rather than returning one, so the list has to
        // exist before the call.
        prescriptionScheduleModuleInfos = new ArrayList<>();
        // The class loader of PrescriptionSchemeInfo is passed in so the Parcel can rebuild each
        // element's class when reading it back.
        in.readList(prescriptionScheduleModuleInfos, PrescriptionSchemeInfo.class.getClassLoader());
        uprescriptionschedulestr = in.readString();
        uprescriptionplanarrangeid = in.readInt();
    }

    public int getIsPrescription() {
        return isPrescription;
    }

    /**
     * The stored list itself is returned, not a copy, so adding to or removing from it changes
     * this object.
     */
    public List<PrescriptionSchemeInfo> getPrescriptionScheduleModuleInfos() {
        return prescriptionScheduleModuleInfos;
    }

    public int getUprescriptionplanarrangeid() {
        return uprescriptionplanarrangeid;
    }

    public String getUprescriptionschedulestr() {
        return uprescriptionschedulestr;
    }

    public void setIsPrescription(int isPrescription) {
        this.isPrescription = isPrescription;
    }

    /**
     * Only the reference is kept, so later changes to the caller's list show up here and are
     * written by writeToParcel.
     */
    public void setPrescriptionScheduleModuleInfos(List<PrescriptionSchemeInfo> prescriptionScheduleModuleInfos) {
        this.prescriptionScheduleModuleInfos = prescriptionScheduleModuleInfos;
    }

    public void setUprescriptionplanarrangeid(int uprescriptionplanarrangeid) {
        this.uprescriptionplanarrangeid = uprescriptionplanarrangeid;
    }

    public void setUprescriptionschedulestr(String uprescriptionschedulestr) {
        this.uprescriptionschedulestr = uprescriptionschedulestr;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The order here (flag, list, string, id) must stay identical to the reads in the Parcel
        // constructor.
        dest.writeInt(isPrescription);
        // writeList stores each element with its type, so every element must be something a Parcel
        // can write, such as a Serializable PrescriptionSchemeInfo.
        dest.writeList(prescriptionScheduleModuleInfos);
        dest.writeString(uprescriptionschedulestr);
        dest.writeInt(uprescriptionplanarrangeid);
    }


    public static final Creator<PrescriptionPlanSchemeInfos> CREATOR = new Creator<PrescriptionPlanSchemeInfos>() {
        @Override
        public PrescriptionPlanSchemeInfos createFromParcel(Parcel in) {
            return new PrescriptionPlanSchemeInfos(in);
        }

        @Override
        public PrescriptionPlanSchemeInfos[] newArray(int size) {
            return new PrescriptionPlanSchemeInfos[size];
        }
    };
}
