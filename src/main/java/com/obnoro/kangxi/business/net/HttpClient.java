/*
 * Sends JSON POST requests through one shared OkHttp client and hands the raw outcome back to the
 * caller's Handler. postJson checks for a stored user, builds the request with auth and device
 * headers, and enqueues it. The OkHttp callback packs the body or error text into a Message whose
 * arg1 is 1 for a 2xx reply and -1 otherwise. The receiving handler then calls parseResult to turn
 * that Message into a RequestResult.
 */
package com.obnoro.kangxi.business.net;

import android.os.Handler;
import android.os.Message;
import android.util.Log;

import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.obnoro.kangxi.business.model.RequestResult;
import com.obnoro.kangxi.business.model.login.UserInfo;
import com.obnoro.kangxi.business.utils.CommonUtils;
import com.obnoro.kangxi.framework.component.net.LoggingInterceptor;
import com.obnoro.kangxi.framework.component.net.NetHeader;
import com.obnoro.kangxi.framework.component.net.NetRequest;

import java.io.IOException;
import java.util.List;
import java.util.concurrent.TimeUnit;

import okhttp3.CacheControl;
import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;
import okhttp3.ResponseBody;

public class HttpClient {

    private static final MediaType JSON_MEDIA_TYPE = MediaType.parse("application/json;charset=utf-8");

    /**
     * Expects a Message built by postJson: obj holds the text and arg1 the success flag. Text that
     * Gson cannot read as a RequestResult, and any failure, give result code -1 with the raw text
     * as the message. For example, a 200 reply with an HTML body ends as code -1 carrying that
     * HTML, and a 502 ends as code -1 carrying the status text. An empty 2xx body makes Gson
     * return null.
     */
    public static RequestResult parseResult(Message msg) {

        String json = (String) msg.obj;

        // The text is null when an IOException had no message, so it is logged as a string.
        Log.e("服务端返回结果为", json + "");
        if (1 == msg.arg1) {

            Gson gson = new Gson();
            try {
                return gson.fromJson(json, RequestResult.class);
            } catch (JsonSyntaxException e) {
                RequestResult result = new RequestResult();
                result.setResultCode(-1);
                result.setResultMsg(json);
                return result;
            }

        } else {
            RequestResult result = new RequestResult();
            result.setResultCode(-1);
            result.setResultMsg(json);
            return result;

        }
    }

    /**
     * One client is shared by every postJson call, so connections and worker threads are pooled;
     * the interceptor logs each exchange.
     */
    public static final OkHttpClient client =
            new OkHttpClient()
                    .newBuilder()
                    .addInterceptor(new LoggingInterceptor(1))
                    .build();

    private static Request buildRequest(String url, RequestBody body, String authToken) {
        Request.Builder builder = new Request.Builder().url(NetRequest.resolveUrl(url));

        // max-age 0 makes each request revalidate instead of being answered from a cached
        // response.
        builder.cacheControl(new CacheControl.Builder().maxAge(0, TimeUnit.SECONDS).build());

        // Auth headers come first, then device headers. Both lists are rebuilt on every call, so
        // each request gets a new UNIQ value.
        List<NetHeader> authheader = AuthRequest.buildAuthParams();
        for (NetHeader item : authheader) {
            builder.addHeader(item.getName(), item.getValue());
        }

        List<NetHeader> commonheader = CommonParamRequest.addCommonParams(null);
        for (NetHeader item : commonheader) {
            builder.addHeader(item.getName(), item.getValue());
        }

        // Without a body the builder keeps its default GET method.
        if (body != null) {
            builder.post(body);
        }
        return builder.build();
    }


    public static void postJson(final String url, String json, final Handler handler, final int what) {

        UserInfo userInfo = CommonUtils.getUserInfo();
        // Throws on the caller's thread when no user is stored, before anything is logged or sent.
        if (userInfo == null) {
            throw new RuntimeException("未登录");
        }

        Log.e("url", url + "");
        Log.e("postJson", json + "");
        Log.e("messageWhat", what + "");

        RequestBody requestBody = RequestBody.create(JSON_MEDIA_TYPE, json);

        Request request = buildRequest(url, requestBody, userInfo.getToken());
        Call call = client.newCall(request);
        // enqueue returns at once. Both callbacks run on an OkHttp worker thread, and sendMessage
        // moves the result to the handler's thread.
        call.enqueue(new Callback() {

            @Override
            public void onFailure(Call call, IOException e) {
                Message m = handler.obtainMessage();
                m.what = what;
                m.obj = e.getMessage();
                m.arg1 = -1;
                handler.sendMessage(m);
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {

                Message m = handler.obtainMessage();
                m.what = what;

                String json = null;

                if (response.isSuccessful()) {
                    m.arg1 = 1;
                    ResponseBody respBody = response.body();
                    // string() reads the whole body into memory and closes it.
                    json = respBody.string();
                } else {
                    m.arg1 = -1;
                    // For a non-2xx status only the status text is passed on, not the body.
                    json = response.message();
                }
                m.obj = json;
                handler.sendMessage(m);
            }
        });
    }
}
