/*
 * Carries the four string parameters of a device-binding post and turns them into a JSON body with
 * Gson, which serializes the fields directly rather than the getters.
 */
package com.obnoro.kangxi.business.model.healthDevice.req;

import com.google.gson.Gson;
import com.obnoro.kangxi.business.net.BodyProvider;

/**
 * @类描述：绑定设备post参数
 */

public class BindHeathDeviceReq implements BodyProvider {

    /**
     * All four fields start as empty strings. An unset field is therefore still sent as an empty
     * value instead of being dropped, as Gson drops nulls by default.
     */
    private String seq = "";
    private String user = "";
    private String timestr = "";
    private String sign = "";

    public String getSeq() {
        return seq;
    }

    public String getSign() {
        return sign;
    }

    public String getTimestr() {
        return timestr;
    }

    public String getUser() {
        return user;
    }

    public void setSeq(String seq) {
        this.seq = seq;
    }

    public void setSign(String sign) {
        this.sign = sign;
    }

    public void setTimestr(String timestr) {
        this.timestr = timestr;
    }

    public void setUser(String user) {
        this.user = user;
    }

    @Override
    public String toBody() {
        return new Gson().toJson(this);
    }
}
