/*
 * Holds one remembered login as a login id paired with an avatar string; the class only stores and
 * returns these two values.
 */
package com.obnoro.kangxi.business.model.login;

public class LoginHistory {
    private String avatar;
    private String loginid;

    public String getAvatar() {
        return avatar;
    }

    public String getLoginid() {
        return loginid;
    }

    public void setAvatar(String avatar) {
        this.avatar = avatar;
    }

    public void setLoginid(String loginid) {
        this.loginid = loginid;
    }
}
