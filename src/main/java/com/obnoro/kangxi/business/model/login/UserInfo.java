/*
 * The logged-in user with id, names, contact, sex, birthday, token, department, role ids and
 * physiology. getAgeByBirth turns the birthday string into whole years. The setters let the
 * profile be updated in place; token, departid and roleids have no setters.
 */
package com.obnoro.kangxi.business.model.login;

import com.obnoro.kangxi.business.model.person.PhysiologyInfo;

import java.io.Serializable;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;

/**
 * The logged-in user as the login answers it; kept as "userInfo" in storage. Field names are the
 * JSON keys. A user whose name, birthday or physiology height/weight is empty must complete the
 * profile first.
 */
public class UserInfo implements Serializable {

    private static final long serialVersionUID = 1L;

    private String id;
    private String loginid;
    private String name;
    private String nickname;
    private String avatar;
    private String phone;
    private int sex;// 1 男 0 女
    private String birthday;// yyyy-M-d
    private String token;
    private String departid;
    private int[] roleids;
    private PhysiologyInfo physiology;

    /**
     * Full years since the birthday, 0 while no birthday is known or it does not parse.
     */
    public int getAgeByBirth() {
        if (birthday == null || birthday.trim().length() == 0) {
            return 0;
        }
        Calendar birth = Calendar.getInstance();
        try {
            // The pattern yyyy-M-d reads one- or two-digit months and days. The string is trimmed
            // first, so surrounding spaces don't make the parse fail.
            birth.setTime(new SimpleDateFormat("yyyy-M-d").parse(birthday.trim()));
        } catch (ParseException e) {
            return 0;
        }
        Calendar now = Calendar.getInstance();
        // Starts from the difference of the calendar years, then subtracts one if this year's
        // birthday is still ahead.
        int age = now.get(Calendar.YEAR) - birth.get(Calendar.YEAR);
        // Compares days of the year. With a year difference of 30, a birth day-of-year of 200 and
        // today at 100, the birthday has not come yet, so the age becomes 29.
        if (now.get(Calendar.DAY_OF_YEAR) < birth.get(Calendar.DAY_OF_YEAR)) {
            age--;
        }
        // A birthday in the future makes the difference negative, so it is clamped to 0.
        return age < 0 ? 0 : age;
    }

    public String getAvatar() {
        return avatar;
    }

    public String getBirthday() {
        return birthday;
    }

    public String getDepartid() {
        return departid;
    }

    public String getId() {
        return id;
    }

    public String getLoginid() {
        return loginid;
    }

    public String getName() {
        return name;
    }

    public String getNickname() {
        return nickname;
    }

    public String getPhone() {
        return phone;
    }

    public PhysiologyInfo getPhysiology() {
        return physiology;
    }

    /**
     * Returns the stored array itself, so changes the caller makes show up in this object.
     */
    public int[] getRoleids() {
        return roleids;
    }

    public int getSex() {
        return sex;
    }

    public String getToken() {
        return token;
    }

    public void setAvatar(String avatar) {
        this.avatar = avatar;
    }

    public void setBirthday(String birthday) {
        this.birthday = birthday;
    }

    public void setId(String id) {
        this.id = id;
    }

    public void setLoginid(String loginid) {
        this.loginid = loginid;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setNickname(String nickname) {
        this.nickname = nickname;
    }

    public void setPhone(String phone) {
        this.phone = phone;
    }

    public void setPhysiology(PhysiologyInfo physiology) {
        this.physiology = physiology;
    }

    public void setSex(int sex) {
        this.sex = sex;
    }
}
