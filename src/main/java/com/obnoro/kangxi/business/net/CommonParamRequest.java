/*
 * Extends the authorized request with device headers and turns framework responses into
 * ResultCallback calls. getHeaders takes the auth list from AuthRequest, which is a list here
 * because isAuthRequired returns true, then appends the device id, model, OS version and app
 * version. request sends through the parent. When the transport succeeds, result code "1" means
 * success and any other code is a server-reported failure; transport failures go to onError.
 */
package com.obnoro.kangxi.business.net;

import com.obnoro.kangxi.business.utils.DeviceInfo;
import com.obnoro.kangxi.framework.component.net.NetHeader;
import com.obnoro.kangxi.framework.component.net.NetResponse;
import com.obnoro.kangxi.framework.component.net.ResponseListener;
import com.obnoro.kangxi.framework.component.net.message.BasicNameValuePair;

import java.util.ArrayList;
import java.util.List;

/**
 * 处理公共参数的request
 */
public abstract class CommonParamRequest extends AuthRequest {

    /**
     * Appends to the given list in place and returns it. A null argument starts a new list, which
     * is how HttpClient gets the device headers on their own.
     */
    public static List<NetHeader> addCommonParams(List<NetHeader> oldParams) {

        if (oldParams == null) {
            oldParams = new ArrayList<NetHeader>();
        }

        oldParams.add(new BasicNameValuePair("IMEI", DeviceInfo.uniqueId));
        oldParams.add(new BasicNameValuePair("mobileType", "Android"));
        oldParams.add(new BasicNameValuePair("mobileName", DeviceInfo.getDeviceModel()));
        oldParams.add(new BasicNameValuePair("mobileVersion", DeviceInfo.getOsVersion()));
        oldParams.add(new BasicNameValuePair("appVersion", DeviceInfo.deviceInfo));
        return oldParams;
    }

    @Override
    protected boolean isAuthRequired() {
        return true;
    }

    @Override
    protected List<NetHeader> getHeaders() {
        return addCommonParams(super.getHeaders());
    }

    protected void request(final Object param, final ResultCallback callback) {

        super.sendRequest(new ResponseListener() {
            @Override
            public void onResponse(NetResponse response) {

                if (response.getResponseCode() == NetResponse.ResponseCode.Succeed) {

                    // Compared as a string literal, so a null result code falls through to
                    // onFailure.
                    if ("1".equals(response.getResultCode())) {
                        callback.onSuccess(param, response.getResult());
                    } else {
                        callback.onFailure(param, response.getResultCode(), response.getResultMessage());
                    }

                } else {
                    callback.onError(response.getResponseCode());
                }
            }
        });
    }

}
