/*
 * Request body with the new password and the SMS code, serialized by Gson under the keys pwd and
 * verifyCode. An unset field is null and is left out of the JSON.
 */
package com.obnoro.kangxi.business.model.login.req;

import com.google.gson.Gson;
import com.obnoro.kangxi.business.net.BodyProvider;

/**
 * Request body of a password reset by SMS code.
 */
public class ResetPwdInfo implements BodyProvider {

    private String pwd;
    private String verifyCode;

    public void setPwd(String pwd) {
        this.pwd = pwd;
    }

    public void setVerifyCode(String verifyCode) {
        this.verifyCode = verifyCode;
    }

    @Override
    public String toBody() {
        return new Gson().toJson(this);
    }
}
