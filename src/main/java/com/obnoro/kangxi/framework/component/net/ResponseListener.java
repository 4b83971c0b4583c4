/*
 * Receives each NetRequest outcome, which NetRequest posts to the main thread.
 */
package com.obnoro.kangxi.framework.component.net;

/**
 * 请求结果回调, 在主线程调用
 */
public interface ResponseListener {

    void onResponse(NetResponse response);
}
