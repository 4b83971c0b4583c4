package com.obnoro.kangxi.business.model.login.req;

import com.google.gson.Gson;
import com.obnoro.kangxi.business.net.BodyProvider;

/**
 * Request body of the second register step: the chosen interests, joined by commas.
 */
public class RegisterSecondStepInfo implements BodyProvider {

    private String loginid;
    private String prefer;

    public String getPrefer() {
        return prefer;
    }

    public void setLoginid(String loginid) {
        this.loginid = loginid;
    }

    public void setPrefer(String prefer) {
        this.prefer = prefer;
    }

    @Override
    public String toBody() {
        // prefer is sent as one string, not an array, so the caller must join the chosen items
        // before setting it.
        return new Gson().toJson(this);
    }
}
