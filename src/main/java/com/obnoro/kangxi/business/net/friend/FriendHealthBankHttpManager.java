/*
 * Loads a friend's health bank data, all by POST: physiological index records, all physiological
 * records and health info. Each public method sets the shared request type and body, then calls
 * the inherited request. getUrl and getMethod map the type to endpoint and verb, getBody
 * serialises the body, and parseResponse reads the type again to choose the Gson target. A reply
 * whose code is not "1" is passed back as its result code string, so the result's type tells
 * success from failure.
 */
package com.obnoro.kangxi.business.net.friend;

import android.content.Context;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.obnoro.kangxi.business.model.healthBank.HealthInfo;
import com.obnoro.kangxi.business.model.healthBank.PhysiologicalAllRecordInfo;
import com.obnoro.kangxi.business.model.healthBank.PhysiologicalIndexRecordInfo;
import com.obnoro.kangxi.business.net.BodyProvider;
import com.obnoro.kangxi.business.net.CommonParamRequest;
import com.obnoro.kangxi.business.net.ResultCallback;
import com.obnoro.kangxi.framework.component.net.NetHeader;
import com.obnoro.kangxi.framework.component.net.NetRequest;
import com.obnoro.kangxi.framework.component.net.NetResponse;
import com.obnoro.kangxi.framework.util.AppLog;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class FriendHealthBankHttpManager extends CommonParamRequest {
    private Context context;
    /**
     * Starts at 0 (typeUnset), which gives a null url and GET until a public method sets it.
     */
    private int requestType;
    private static String logTag = "FriendHealthBankHttpManager";
    private BodyProvider requestBody;
    private final int typeUnset = 0;// 未知请求
    private final int typeIndexRecord = 1;// 获取生理指数记录
    private final int typeAllRecord = 2;// 获取用户所有生理指数记录
    private final int typeHealthInfo = 3;// 获取用户健康信息

    public FriendHealthBankHttpManager(Context context) {
        super();
        this.context = context;
    }

    @Override
    protected Object parseResponse(NetResponse response) {
        Object obj = null;
        if ("1".equals(response.getResultCode())) {
            try {
                JSONObject result = new JSONObject(response.getData());
                // There is no has check, so a reply without data makes get throw JSONException,
                // which is caught below, and the result is null.
                String data = result.get("data").toString();
                Gson dataParsor = new Gson();
                switch (requestType) {
                    case typeIndexRecord:
                        // The TypeToken keeps the generic element type, so Gson builds a list of
                        // the record model.
                        obj = dataParsor.fromJson(data, new TypeToken<List<PhysiologicalIndexRecordInfo>>() {
                        }.getType());
                        break;
                    case typeAllRecord:
                        obj = dataParsor.fromJson(data, new TypeToken<List<PhysiologicalAllRecordInfo>>() {
                        }.getType());
                        break;
                    case typeHealthInfo:
                        obj = dataParsor.fromJson(data, HealthInfo.class);
                        break;
                }
            } catch (JSONException e) {
                AppLog.error(logTag, e);
            }
        } else {
            // On failure the caller receives the code string instead of a model or list.
            obj = response.getResultCode();
        }
        return obj;
    }

    @Override
    protected List<NetHeader> getHeaders() {
        return super.getHeaders();
    }

    @Override
    protected String getUrl() {
        // typeUnset has no case, so it leaves the url null.
        String url = null;

        switch (requestType) {
            case typeIndexRecord:
                url = "https://api.example/s/appuc/healthbank/myFriendPhysiologicalIndexRecord";
                break;
            case typeAllRecord:
                url = "https://api.example/s/appuc/healthbank/myFriendAllPhysiologicalRecord";
                break;
            case typeHealthInfo:
                url = "https://api.example/s/appuc/healthbank/myFriendhealth";
                break;
        }
        return url;
    }

    /**
     * On success, yields a list of PhysiologicalIndexRecordInfo.
     */
    public void loadPhysiologicalIndexRecords(Object tag, BodyProvider reqBody, ResultCallback callback) {
        requestType = typeIndexRecord;
        this.requestBody = reqBody;
        this.request(tag, callback);
    }

    @Override
    protected NetRequest.RequestMethod getMethod() {
        // GET remains only for the unset type; all three request types are sent as POST.
        NetRequest.RequestMethod method = NetRequest.RequestMethod.GET;
        switch (requestType) {
            case typeIndexRecord:
            case typeAllRecord:
            case typeHealthInfo:
                method = NetRequest.RequestMethod.POST;
                break;
        }
        return method;
    }

    @Override
    protected String getBody() {

        // Null only when no call has set a body on this instance.
        return requestBody == null ? null : requestBody.toBody();
    }

    /**
     * On success, yields a list of PhysiologicalAllRecordInfo.
     */
    public void loadAllPhysiologicalRecords(Object tag, BodyProvider reqBody, ResultCallback callback) {
        requestType = typeAllRecord;
        this.requestBody = reqBody;
        this.request(tag, callback);

    }

    /**
     * On success, yields a single HealthInfo object.
     */
    public void loadHealthInfo(Object tag, BodyProvider reqBody, ResultCallback callback) {
        requestType = typeHealthInfo;
        this.requestBody = reqBody;
        this.request(tag, callback);

    }
}
