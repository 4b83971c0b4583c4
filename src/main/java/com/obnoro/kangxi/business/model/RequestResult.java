/*
 * Holds one of two forms. A raw server reply is filled through the setters with its code, message
 * and untyped data. A parsed page is built by the two-argument constructor with a typed result and
 * its paging info. The two forms share no fields.
 */
package com.obnoro.kangxi.business.model;

/**
 * A result as the server sends it (resultCode, resultMsg, data) or one page of parsed items
 * (result) with its paging info.
 */
public class RequestResult<T> {

    private int resultCode;
    private String resultMsg;
    private Object data;
    private T result;
    private PageableInfo pageableInfo;

    public RequestResult() {
    }

    @SuppressWarnings("unchecked")
    public RequestResult(Object result, PageableInfo pageableInfo) {
        // The cast is unchecked, so a result of the wrong type passes here and only fails where
        // getResult's value is used as T.
        this.result = (T) result;
        this.pageableInfo = pageableInfo;
    }

    public int getResultCode() {
        return resultCode;
    }

    public String getResultMsg() {
        return resultMsg;
    }

    public Object getData() {
        return data;
    }

    public T getResult() {
        return result;
    }

    public PageableInfo getPageableInfo() {
        return pageableInfo;
    }

    public void setResultCode(int resultCode) {
        this.resultCode = resultCode;
    }

    public void setResultMsg(String resultMsg) {
        this.resultMsg = resultMsg;
    }

    public void setData(Object data) {
        this.data = data;
    }
}
