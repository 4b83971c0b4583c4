/*
 * Carries four ids that are sent as a JSON request body. toBody writes each int field under its
 * own name through Gson, so renaming a field changes the key the server receives.
 */
package com.obnoro.kangxi.business.model.courses.practice.req;

import com.google.gson.Gson;
import com.obnoro.kangxi.business.net.BodyProvider;

/**
 * 处方下载实体
 *
 */
public class DownloadReqBody implements BodyProvider {
    private int scheduleid;
    private int ucourseid;
    private int uprescriptionid;
    private int uprescriptionscheduleid;

    public int getScheduleid() {
        return scheduleid;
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

    public void setScheduleid(int scheduleid) {
        this.scheduleid = scheduleid;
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
     * Unset ids are not skipped: int fields default to 0 and are serialized as 0.
     */
    @Override
    public String toBody() {
        return new Gson().toJson(this);
    }
}
