/*
 * Holds four string fields (device sequence, start time, end time and record start time) and turns
 * them into a JSON request body for the network layer through BodyProvider.
 */
package com.obnoro.kangxi.business.model.swk.req;

import com.google.gson.Gson;
import com.obnoro.kangxi.business.net.BodyProvider;

public class QRSwkData implements BodyProvider {
    private String deviceSeq;
    private String endTime;
    private String recordStartTime;
    private String startTime;

    public QRSwkData() {
    }

    public String getDeviceSeq() {
        return this.deviceSeq;
    }

    public String getEndTime() {
        return this.endTime;
    }

    public String getRecordStartTime() {
        return this.recordStartTime;
    }

    public String getStartTime() {
        return this.startTime;
    }

    public void setDeviceSeq(String deviceSeq) {
        this.deviceSeq = deviceSeq;
    }

    public void setEndTime(String endTime) {
        this.endTime = endTime;
    }

    public void setRecordStartTime(String recordStartTime) {
        this.recordStartTime = recordStartTime;
    }

    public void setStartTime(String startTime) {
        this.startTime = startTime;
    }

    @Override
    public String toBody() {
        // Gson writes each field under its Java name and leaves out fields that are null, since a
        // default Gson instance skips nulls, so an object with nothing set becomes {}.
        return new Gson().toJson(this);
    }
}
