/*
 * OkHttp interceptor that, when level is above 0, logs each request's method and URL before
 * sending, then its status code and elapsed milliseconds, and returns the response unchanged.
 */
package com.obnoro.kangxi.framework.component.net;

import com.obnoro.kangxi.framework.util.AppLog;

import java.io.IOException;

import okhttp3.Interceptor;
import okhttp3.Request;
import okhttp3.Response;

/**
 * 记录请求地址、返回码和耗时; level 0 不记录
 */
public class LoggingInterceptor implements Interceptor {

    private static final String TAG = "LoggingInterceptor";

    private final int level;

    public LoggingInterceptor(int level) {
        this.level = level;
    }

    @Override
    public Response intercept(Chain chain) throws IOException {
        Request request = chain.request();
        if (level <= 0) {
            return chain.proceed(request);
        }
        long start = System.nanoTime();
        AppLog.debug(TAG, "--> " + request.method() + " " + request.url());
        Response response = chain.proceed(request);
        // Nanoseconds to milliseconds by integer division: 2,500,000 ns gives 2 ms.
        long tookMs = (System.nanoTime() - start) / 1000000L;
        AppLog.debug(TAG, "<-- " + response.code() + " " + request.url() + " (" + tookMs + "ms)");
        return response;
    }
}
