/*
 * Read-only profile record with only getters, so its fields get their values by reflection, such
 * as Gson parsing. Weight exists at the top level, and PhysiologyInfo also carries a weight.
 * physiology has no initializer and stays null when the response lacks it, so callers must check
 * it before reading height or weight.
 */
package com.obnoro.kangxi.business.model.person;

/**
 * 个人资料 as the server returns it.
 */
public class PersonInfo {

    private String loginid;
    private String avatar;
    private String nickname;
    private String name;
    private String phone;
    private String sex;// "1" 男
    private String birthday;
    private String weight;
    private PhysiologyInfo physiology;
    private String motto;
    private String prefer;
    private String preferIds;

    public String getLoginid() {
        return loginid;
    }

    public String getAvatar() {
        return avatar;
    }

    public String getNickname() {
        return nickname;
    }

    public String getName() {
        return name;
    }

    public String getPhone() {
        return phone;
    }

    public String getSex() {
        return sex;
    }

    public String getBirthday() {
        return birthday;
    }

    public String getWeight() {
        return weight;
    }

    public PhysiologyInfo getPhysiology() {
        return physiology;
    }

    public String getMotto() {
        return motto;
    }

    public String getPrefer() {
        return prefer;
    }

    public String getPreferIds() {
        return preferIds;
    }
}
