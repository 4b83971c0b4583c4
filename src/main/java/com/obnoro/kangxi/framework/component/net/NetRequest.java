/*
 * Sends one HTTP request described by a subclass and delivers a NetResponse on the main thread.
 * sendRequest builds the OkHttp request from getUrl (passed through resolveUrl), getHeaders,
 * getMethod and getBody, then runs it on the thread pool. execute turns the reply into a
 * NetResponse, and parseResponse fills its result on the worker thread. The listener is then
 * posted to the main looper. All requests share one client with fixed timeouts and a logging
 * interceptor.
 */
package com.obnoro.kangxi.framework.component.net;

import android.os.Handler;
import android.os.Looper;

import com.obnoro.kangxi.framework.component.ThreadPool.Task;
import com.obnoro.kangxi.framework.component.ThreadPool.ThreadPoolManager;
import com.obnoro.kangxi.framework.util.AppLog;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;
import java.util.List;
import java.util.concurrent.TimeUnit;

import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

/**
 * 网络请求基类: 子类给出地址(getUrl)、方法(getMethod)、请求头(getHeaders)、请求体(getBody)
 * 和解析(parseResponse); sendRequest 在线程池里发送, 结果在主线程交给 ResponseListener
 */
public abstract class NetRequest {

    public enum RequestMethod {
        GET, POST
    }

    private static final String TAG = "NetRequest";

    /**
     * 设置后, 请求地址的协议、主机和端口换成这个地址, 例如 http://127.0.0.1:8080
     */
    public static final String SERVER_PROPERTY = "kangxi.server";

    private static final MediaType JSON_MEDIA_TYPE = MediaType.parse("application/json;charset=utf-8");

    /**
     * Shared so that requests reuse its connections; the variant built with newBuilder shares the
     * same pool.
     */
    private static final OkHttpClient client = new OkHttpClient.Builder()
            .connectTimeout(15, TimeUnit.SECONDS)
            .readTimeout(30, TimeUnit.SECONDS)
            .addInterceptor(new LoggingInterceptor(1))
            .build();

    private static final Handler mainHandler = new Handler(Looper.getMainLooper());

    protected abstract String getUrl();

    protected abstract RequestMethod getMethod();

    protected abstract String getBody();

    protected abstract Object parseResponse(NetResponse response);

    protected List<NetHeader> getHeaders() {
        return null;
    }

    /**
     * 连接失败时是否重试
     */
    protected boolean isRetryEnabled() {
        return true;
    }

    /**
     * 系统属性 kangxi.server 设置时, 把地址的协议、主机和端口换成它
     */
    public static String resolveUrl(String url) {
        String server = System.getProperty(SERVER_PROPERTY);
        if (url == null || server == null || server.length() == 0) {
            return url;
        }
        int hostStart = url.indexOf("://");
        if (hostStart < 0) {
            return url;
        }
        int pathStart = url.indexOf('/', hostStart + 3);
        String path = pathStart < 0 ? "" : url.substring(pathStart);
        return server.endsWith("/") ? server.substring(0, server.length() - 1) + path : server + path;
    }

    protected void sendRequest(final ResponseListener listener) {
        Request.Builder builder = new Request.Builder().url(resolveUrl(getUrl()));
        List<NetHeader> headers = getHeaders();
        if (headers != null) {
            for (NetHeader header : headers) {
                if (header.getValue() != null) {
                    builder.addHeader(header.getName(), header.getValue());
                }
            }
        }
        if (getMethod() == RequestMethod.POST) {
            String body = getBody();
            // A POST always gets a JSON body, which is empty when getBody returns null; a GET
            // sends no body.
            builder.post(RequestBody.create(JSON_MEDIA_TYPE, body == null ? "" : body));
        }
        final Request request = builder.build();
        // When a subclass turns retry off, it gets a derived client that does not retry after a
        // connection failure; other requests use the shared client.
        final OkHttpClient requestClient = isRetryEnabled() ? client
                : client.newBuilder().retryOnConnectionFailure(false).build();
        ThreadPoolManager.execute(new Task() {
            @Override
            public void run() {
                final NetResponse response = execute(requestClient, request);
                // parseResponse runs only for Succeed, which means a 2xx reply. Its return becomes
                // getResult, which stays null for the other codes.
                if (response.getResponseCode() == NetResponse.ResponseCode.Succeed) {
                    response.setResult(parseResponse(response));
                }
                // The listener runs on the main thread once the worker has the response.
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        listener.onResponse(response);
                    }
                });
            }
        });
    }

    private static NetResponse execute(OkHttpClient requestClient, Request request) {
        Response response = null;
        try {
            response = requestClient.newCall(request).execute();
            // The body is read before the status check, so error replies keep their text in data;
            // the response is closed in finally.
            String data = response.body().string();
            if (!response.isSuccessful()) {
                // A non-2xx reply gives ServerError, with the HTTP reason phrase as the message
                // and no resultCode.
                return new NetResponse(NetResponse.ResponseCode.ServerError, data, null, response.message());
            }
            String resultCode = null;
            String resultMessage = null;
            // A 2xx body that is not a JSON object still counts as Succeed, with null resultCode
            // and resultMsg.
            try {
                JSONObject json = new JSONObject(data);
                resultCode = json.optString("resultCode", null);
                resultMessage = json.optString("resultMsg", null);
            } catch (JSONException e) {
                AppLog.warn(TAG, request.url() + " " + e.getMessage());
            }
            return new NetResponse(NetResponse.ResponseCode.Succeed, data, resultCode, resultMessage);
        } catch (IOException e) {
            AppLog.warn(TAG, request.url() + " " + e.getMessage());
            return new NetResponse(NetResponse.ResponseCode.NetworkError, null, null, e.getMessage());
        } finally {
            if (response != null) {
                response.close();
            }
        }
    }
}
