/*
 * Carries the registration data from one screen to the next through a Parcel, then to the server
 * as JSON from toBody. The Parcel constructor and writeToParcel must keep the same field order. Of
 * physiology, only height and weight are written to and read from the parcel. The physiology
 * object is created with the instance, so callers can set height and weight on it without creating
 * it first.
 */
package com.obnoro.kangxi.business.model.login.req;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.Gson;
import com.obnoro.kangxi.business.model.person.PhysiologyInfo;
import com.obnoro.kangxi.business.net.BodyProvider;

/**
 * Request body of the first register step. The account screen fills login id, password, phone and
 * name, then hands it on to the detail screen, which adds birthday, sex and height/weight.
 */
public class RegisterFirstStepInfo implements BodyProvider, Parcelable {

    private String loginid;
    private String pwd;
    private String phone;
    private String name;
    private String birthday;
    private String sex;// "1" 男 "0" 女
    private PhysiologyInfo physiology = new PhysiologyInfo();

    public RegisterFirstStepInfo() {
    }

    /**
     * Field initializers run before this body, so physiology already exists when its height and
     * weight are set. Each read follows the write order of writeToParcel.
     */
    protected RegisterFirstStepInfo(Parcel in) {
        loginid = in.readString();
        pwd = in.readString();
        phone = in.readString();
        name = in.readString();
        birthday = in.readString();
        sex = in.readString();
        physiology.setHeight(in.readString());
        physiology.setWeight(in.readString());
    }

    public static final Creator<RegisterFirstStepInfo> CREATOR = new Creator<RegisterFirstStepInfo>() {
        @Override
        public RegisterFirstStepInfo createFromParcel(Parcel in) {
            return new RegisterFirstStepInfo(in);
        }

        @Override
        public RegisterFirstStepInfo[] newArray(int size) {
            return new RegisterFirstStepInfo[size];
        }
    };

    public PhysiologyInfo getPhysiology() {
        return physiology;
    }

    public void setBirthday(String birthday) {
        this.birthday = birthday;
    }

    public void setLoginid(String loginid) {
        this.loginid = loginid;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setPhone(String phone) {
        this.phone = phone;
    }

    public void setPwd(String pwd) {
        this.pwd = pwd;
    }

    public void setSex(String sex) {
        this.sex = sex;
    }

    @Override
    public String toBody() {
        // The physiology object is nested in the JSON under the key physiology. Null fields are
        // omitted.
        return new Gson().toJson(this);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The order here must match the Parcel constructor; a moved or added write shifts every
        // later read.
        dest.writeString(loginid);
        dest.writeString(pwd);
        dest.writeString(phone);
        dest.writeString(name);
        dest.writeString(birthday);
        dest.writeString(sex);
        dest.writeString(physiology.getHeight());
        dest.writeString(physiology.getWeight());
    }
}
