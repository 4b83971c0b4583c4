/*
 * Extends the authenticated request with device and app headers, and maps network responses onto a
 * ResultCallback. getHeaders takes the parent's auth headers, turns null into an empty list, and
 * appends five device fields. sendRequest wraps the callback in a listener and passes the caller's
 * key back unchanged so responses can be matched to requests.
 */
package com.obnoro.kangxi.business.net.sdk;

import com.obnoro.kangxi.business.net.ResultCallback;
import com.obnoro.kangxi.business.utils.DeviceInfo;
import com.obnoro.kangxi.framework.component.net.NetHeader;
import com.obnoro.kangxi.framework.component.net.NetResponse;
import com.obnoro.kangxi.framework.component.net.ResponseListener;
import com.obnoro.kangxi.framework.component.net.message.BasicNameValuePair;

import java.util.ArrayList;
import java.util.List;

public abstract class SdkBaseRequest extends AuthenticatedRequest {
    public String tag = "";

    /**
     * Adds to the given list and returns that same list; a null argument yields a new list holding
     * only the five entries.
     */
    public static List<NetHeader> addCommonParams(List<NetHeader> params) {
        if (params == null) {
            params = new ArrayList<NetHeader>();
        }
        params.add(new BasicNameValuePair("IMEI", DeviceInfo.uniqueId));
        params.add(new BasicNameValuePair("mobileType", "Android"));
        params.add(new BasicNameValuePair("mobileName", DeviceInfo.getDeviceModel()));
        params.add(new BasicNameValuePair("mobileVersion", DeviceInfo.getOsVersion()));
        params.add(new BasicNameValuePair("appVersion", DeviceInfo.deviceInfo));
        return params;
    }

    protected void sendRequest(final Object key, final ResultCallback callback) {
        super.sendRequest(new ResponseListener() {

            @Override
            public void onResponse(NetResponse response) {
                NetResponse.ResponseCode code = response.getResponseCode();

                if (code == NetResponse.ResponseCode.Succeed) {
                    // Calling equals on the literal means a null result code goes to onFailure
                    // instead of throwing.
                    if ("1".equals(response.getResultCode())) {
                        callback.onSuccess(key, response.getResult());
                    } else {
                        callback.onFailure(key, response.getResultCode(),
                                response.getResultMessage());
                    }
                } else {
                    // Transport failures reach onError without the key, so the caller cannot match
                    // them to a request through it.
                    callback.onError(response.getResponseCode());
                }
            }
        });
    }

    @Override
    protected boolean needsToken() {
        // Every subclass sends auth headers whenever a token is stored, unless it overrides this
        // to return false.
        return true;
    }

    @Override
    protected List<NetHeader> getHeaders() {
        List<NetHeader> param = super.getHeaders();
        // Needed when a subclass returns false from needsToken, since the parent then returns
        // null.
        if (param == null) {
            param = new ArrayList<NetHeader>();
        }

        // Auth headers come first; with a token the list is TOKENID, UNIQ, device, IMEI,
        // mobileType, mobileName, mobileVersion, appVersion, eight entries.
        param = addCommonParams(param);

        return param;
    }
}
