/*
 * Declares one operation, loading the heart-rate records.
 */
package com.obnoro.kangxi.business.healthdevice;

public interface DeviceListApi {

    void loadHeartRateRecords();//健康手环相关api

}
