package com.obnoro.kangxi.business.model.login.req;

import com.google.gson.Gson;
import com.obnoro.kangxi.business.net.BodyProvider;

/**
 * Request body carrying a phone number and the SMS code sent to it.
 */
public class VerifyInfo implements BodyProvider {

    private String phone;
    private String verifyCode;

    public void setPhone(String phone) {
        this.phone = phone;
    }

    public void setVerifyCode(String verifyCode) {
        this.verifyCode = verifyCode;
    }

    @Override
    public String toBody() {
        // Sends phone and verifyCode under those exact key names; a field left unset is omitted by
        // Gson.
        return new Gson().toJson(this);
    }
}
