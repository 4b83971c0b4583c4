/*
 * Holds a user's account, contact and role details as plain strings and lets them travel in a
 * Parcel. writeToParcel and the Parcel constructor use the same order: account, phone, email,
 * userNumber, userCode, roles, loginCode, doctorNumber.
 */
package com.obnoro.kangxi.business.model.swk;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * 动态心电用户信息
 */
public class SwkUserInfo implements Parcelable {


    /**
     * All values are plain strings with no format check. Any of them may be null, and
     * writeString/readString carry null through unchanged.
     */
    private String account;

    private String phone;

    private String email;

    private String userNumber;

    private String userCode;

    /**
     * Roles are one string, not a list, so any splitting into separate roles is left to the
     * caller.
     */
    private String roles;

    private String loginCode;

    private String doctorNumber;

    public SwkUserInfo() {
    }

    /**
     * Each read takes the next string in the stream, so this sequence must match writeToParcel
     * one-to-one. Dropping one read would shift, for example, the email into the phone field.
     */
    protected SwkUserInfo(Parcel in) {
        account = in.readString();
        phone = in.readString();
        email = in.readString();
        userNumber = in.readString();
        userCode = in.readString();
        roles = in.readString();
        loginCode = in.readString();
        doctorNumber = in.readString();
    }

    public static final Creator<SwkUserInfo> CREATOR = new Creator<SwkUserInfo>() {
        @Override
        public SwkUserInfo createFromParcel(Parcel in) {
            return new SwkUserInfo(in);
        }

        @Override
        public SwkUserInfo[] newArray(int size) {
            return new SwkUserInfo[size];
        }
    };

    public String getAccount() {
        return account;
    }

    public String getDoctorNumber() {
        return doctorNumber;
    }

    public String getEmail() {
        return email;
    }

    public String getLoginCode() {
        return loginCode;
    }

    public String getPhone() {
        return phone;
    }

    public String getRoles() {
        return roles;
    }

    public String getUserCode() {
        return userCode;
    }

    public String getUserNumber() {
        return userNumber;
    }

    public void setAccount(String account) {
        this.account = account;
    }

    public void setDoctorNumber(String doctorNumber) {
        this.doctorNumber = doctorNumber;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public void setLoginCode(String loginCode) {
        this.loginCode = loginCode;
    }

    public void setPhone(String phone) {
        this.phone = phone;
    }

    public void setRoles(String roles) {
        this.roles = roles;
    }

    public void setUserCode(String userCode) {
        this.userCode = userCode;
    }

    public void setUserNumber(String userNumber) {
        this.userNumber = userNumber;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Every value, including phone, email and loginCode, is written as-is. The order must stay in
     * step with the constructor above.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(account);
        dest.writeString(phone);
        dest.writeString(email);
        dest.writeString(userNumber);
        dest.writeString(userCode);
        dest.writeString(roles);
        dest.writeString(loginCode);
        dest.writeString(doctorNumber);
    }
}
