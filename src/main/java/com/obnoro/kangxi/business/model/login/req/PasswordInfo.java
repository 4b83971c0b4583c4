/*
 * Holds the old and new password and serializes itself with Gson, so the field names become the
 * JSON keys. A field whose setter was not called stays null, and Gson leaves null fields out of
 * the body.
 */
package com.obnoro.kangxi.business.model.login.req;

import com.google.gson.Gson;
import com.obnoro.kangxi.business.net.BodyProvider;

/**
 * Request body of a password change.
 */
public class PasswordInfo implements BodyProvider {

    private String oldpassword;
    private String newpassword;

    public void setOldpassword(String oldpassword) {
        this.oldpassword = oldpassword;
    }

    public void setNewpassword(String newpassword) {
        this.newpassword = newpassword;
    }

    @Override
    public String toBody() {
        return new Gson().toJson(this);
    }
}
