/*
 * Carries five ids that are sent as a JSON request body, written by toBody through Gson under the
 * field names. Compared with DownloadReqBody it adds id and schemeid and has no scheduleid.
 */
package com.obnoro.kangxi.business.model.courses.practice.req;

import com.google.gson.Gson;
import com.obnoro.kangxi.business.net.BodyProvider;

/**
 * 处方下载请求body
 */
public class PracticeReqBody implements BodyProvider {
    private int id;
    private int schemeid;
    private int ucourseid;
    private int uprescriptionid;
    private int uprescriptionscheduleid;

    public int getId() {
        return id;
    }

    public int getSchemeid() {
        return schemeid;
    }

    public int getUcourseid() {
        return ucourseid;
    }

    public int getUprescriptionid() {
        return uprescriptionid;
    }

    public int getUprescriptionscheduleid() {
        return uprescriptionscheduleid;
    }

    public void setId(int id) {
        this.id = id;
    }

    public void setSchemeid(int schemeid) {
        this.schemeid = schemeid;
    }

    public void setUcourseid(int ucourseid) {
        this.ucourseid = ucourseid;
    }

    public void setUprescriptionid(int uprescriptionid) {
        this.uprescriptionid = uprescriptionid;
    }

    public void setUprescriptionscheduleid(int uprescriptionscheduleid) {
        this.uprescriptionscheduleid = uprescriptionscheduleid;
    }

    /**
     * Every field is a primitive int, so all five keys are always present, with 0 for any id that
     * was never set.
     */
    @Override
    public String toBody() {
        return new Gson().toJson(this);
    }
}
