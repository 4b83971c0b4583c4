/*
 * A user read from a scan, whose id, sex, height, weight and age are all kept as strings. Age can
 * be set but has no getter here.
 */
package com.obnoro.kangxi.business.model.login;

import java.io.Serializable;

/**
 * A monitored user read from a scanned code (not the logged-in one); passed on to the result page.
 */
public class UserTemp implements Serializable {

    private static final long serialVersionUID = 1L;

    private String userid;
    private String sex;
    /**
     * Height and weight stay strings, so callers must parse them before using them as numbers.
     */
    private String height;
    private String weight;
    private String age;

    public String getUserid() {
        return userid;
    }

    public String getSex() {
        return sex;
    }

    public String getHeight() {
        return height;
    }

    public String getWeight() {
        return weight;
    }

    public void setUserid(String userid) {
        this.userid = userid;
    }

    public void setSex(String sex) {
        this.sex = sex;
    }

    public void setHeight(String height) {
        this.height = height;
    }

    public void setWeight(String weight) {
        this.weight = weight;
    }

    public void setAge(String age) {
        this.age = age;
    }
}
