/*
 * Receives the three outcomes of CommonParamRequest.request: success, a server-reported failure
 * code, or a transport error.
 */
package com.obnoro.kangxi.business.net;

import com.obnoro.kangxi.framework.component.net.NetResponse;

/**
 * 请求结果回调接口
 */
public interface ResultCallback {

    void onSuccess(Object tag, Object result);

    void onFailure(Object tag, String errorCode, String errorMsg);

    void onError(NetResponse.ResponseCode code);

}
