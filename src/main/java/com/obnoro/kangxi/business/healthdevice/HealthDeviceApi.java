/*
 * Declares the health-band operations: device binding, heart-rate sync, phone verification, SMS
 * code sending, base-info loading and a local scan-result report, implemented by
 * HealthDevicePresenter.
 */
package com.obnoro.kangxi.business.healthdevice;

import com.obnoro.kangxi.business.model.healthDevice.req.BindHeathDeviceReq;
import com.obnoro.kangxi.business.model.healthDevice.req.SportHeartRateReq;
import com.obnoro.kangxi.business.model.login.req.VerifyInfo;

/**
 * 健康手环相关api
 */
public interface HealthDeviceApi {

    void bindDevice(BindHeathDeviceReq bindHeathDeviceReq);

    void syncHeartRate(SportHeartRateReq sportHeartRateReq);

    void verifyPhone(VerifyInfo verifyInfo);

    /**
     * Reports the QR scan result locally, without a network call.
     */
    void reportScanResult(String result);

    void sendVerifyCode(String phone);

    void loadUserBaseInfo();

}
