/*
 * Password login body: loginid and pwd are set through setters and serialized with Gson.
 */
package com.obnoro.kangxi.business.model.login.req;

import com.google.gson.Gson;
import com.obnoro.kangxi.business.net.BodyProvider;

/**
 * Request body of the password login.
 */
public class LoginInfo implements BodyProvider {

    private String loginid;
    private String pwd;

    public void setLoginid(String loginid) {
        this.loginid = loginid;
    }

    public void setPwd(String pwd) {
        this.pwd = pwd;
    }

    /**
     * Gson omits a field left null, so an unset pwd is absent from the JSON rather than empty.
     */
    @Override
    public String toBody() {
        return new Gson().toJson(this);
    }
}
