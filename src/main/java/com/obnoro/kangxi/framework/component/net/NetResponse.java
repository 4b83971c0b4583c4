/*
 * Outcome of one NetRequest. responseCode tells whether a 2xx reply arrived, data holds the raw
 * body, resultCode comes from the body's JSON, and result holds what parseResponse built.
 */
package com.obnoro.kangxi.framework.component.net;

/**
 * 网络返回结果: 传输结果(responseCode), 服务端返回的原始数据(data),
 * 其中的 resultCode / resultMsg, 以及请求解析出的对象(result)
 */
public class NetResponse {

    public enum ResponseCode {
        Succeed, NetworkError, ServerError
    }

    private ResponseCode responseCode;

    private String data;

    private String resultCode;

    /**
     * Holds resultMsg on Succeed, the HTTP reason phrase on ServerError and the exception message
     * on NetworkError.
     */
    private String resultMessage;

    /**
     * Set only after a Succeed response is parsed; null otherwise.
     */
    private Object result;

    public NetResponse(ResponseCode responseCode, String data, String resultCode, String resultMessage) {
        this.responseCode = responseCode;
        this.data = data;
        this.resultCode = resultCode;
        this.resultMessage = resultMessage;
    }

    public ResponseCode getResponseCode() {
        return responseCode;
    }

    public String getData() {
        return data;
    }

    public void setData(String data) {
        this.data = data;
    }

    public String getResultCode() {
        return resultCode;
    }

    public String getResultMessage() {
        return resultMessage;
    }

    public Object getResult() {
        return result;
    }

    public void setResult(Object result) {
        this.result = result;
    }
}
