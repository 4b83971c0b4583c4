/*
 * Fetches a friend's health-bank records through the CommonParamRequest flow. Each public method
 * stores a request type and a BodyProvider, then calls the inherited request, and the overridden
 * getMethod, getUrl, getBody and parseResponse read those fields. All three calls are POSTs, each
 * to its own endpoint. The "data" member of a successful reply is decoded with Gson into a list of
 * index records, a list of full records, or one HealthInfo; any other result code is returned to
 * the caller as the code string itself.
 */
package com.obnoro.kangxi.business.net.patient;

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

public class PatientHealthBankHttpManager extends CommonParamRequest {
    private static String logTag = PatientHealthBankHttpManager.class.getSimpleName();
    private BodyProvider body;
    private Context context;
    /**
     * Stays 0 (typeUnset) until a fetch method runs; in that state getUrl returns null, and a
     * successful reply parses to null.
     */
    private int requestType;
    private final int typeUnset = 0;
    private final int typeIndexRecord = 1;
    private final int typeAllRecord = 2;
    private final int typeHealthInfo = 3;

    public PatientHealthBankHttpManager(Context context){
        this.context = context;
    }



    @Override
    protected NetRequest.RequestMethod getMethod() {
        // GET is used only for typeUnset or an unknown type.
        NetRequest.RequestMethod method = NetRequest.RequestMethod.GET;
        switch (requestType){
            case typeIndexRecord:
            case typeAllRecord:
            case typeHealthInfo:
                method = NetRequest.RequestMethod.POST;
                break;
            case typeUnset:
            default:

        }

        return method;
    }

    @Override
    protected String getUrl() {
        String url = null;
        switch (requestType){
            case typeUnset:
                break;
            case typeIndexRecord:
                url = "https://api.service.example/s/appuc/healthbank/myFriendPhysiologicalIndexRecord";
                break;
            case typeAllRecord:
                url = "https://api.service.example/s/appuc/healthbank/myFriendAllPhysiologicalRecord";
                break;
            case typeHealthInfo:
                url = "https://api.service.example/s/appuc/healthbank/myFriendhealth";
                break;
            default:

        }

        return url;
    }

    @Override
    protected String getBody() {
        String result = null;

        if (body != null){
            result = body.toBody();

        }

        return result;
    }

    @Override
    protected List<NetHeader> getHeaders() {
        return super.getHeaders();
    }

    @Override
    protected Object parseResponse(NetResponse response) {
        // Callers receive one of three kinds of value: a decoded model, null, or a String result
        // code.
        Object result = null;
        if ("1".equals(response.getResultCode())){

            try {
                JSONObject jsonObject = new JSONObject(response.getData());
                String data = null;

                // There is no has() check here: a reply without "data" makes get throw
                // JSONException, which the catch below handles, leaving result null.
                data = jsonObject.get("data").toString();

                Gson gson = new Gson();
                switch (requestType){
                    case typeIndexRecord:
                        // The TypeToken keeps the element type, so Gson builds
                        // PhysiologicalIndexRecordInfo objects instead of generic maps.
                        result = gson.fromJson(data, new TypeToken<List<PhysiologicalIndexRecordInfo>>() {
                        }.getType());
                        break;
                    case typeAllRecord:
                        result = gson.fromJson(data, new TypeToken<List<PhysiologicalAllRecordInfo>>() {
                        }.getType());
                        break;
                    case typeHealthInfo:
                        // Health info is a single object, so a plain Class is enough here.
                        result = gson.fromJson(data,HealthInfo.class);
                        break;
                    case typeUnset:

                    default:
                        result = null;
                }

            } catch (JSONException e) {
                AppLog.error(logTag,e);
            }
        }else {
            // Any code other than "1" is returned as it is, e.g. a code "0" reaches the caller as
            // the String "0", and a null code comes back as null.
            result = response.getResultCode();
        }
        return result;
    }


    /**
     * 批量获取好友生理指标检测记录
     *
     * @param requester
     * @param callback
     */
    public void fetchPhysiologicalIndexRecords(Object requester, BodyProvider bodyProvider, ResultCallback callback){
        // The type and body are set before request because the overrides read them while the call
        // is built and while its reply is parsed.
        requestType = typeIndexRecord;
        body = bodyProvider;
        request(requester, callback);
    }

    /**
     * 获取好友全部生理指标检测记录
     */
    public void fetchAllPhysiologicalRecords(Object requester, BodyProvider bodyProvider, ResultCallback callback){
        requestType = typeAllRecord;
        body = bodyProvider;
        request(requester, callback);
    }

    /**
     * 获取好友健康信息
     *
     * @param requester
     * @param callback
     */
    public void fetchHealthInfo(Object requester, BodyProvider bodyProvider, ResultCallback callback){
        requestType = typeHealthInfo;
        body = bodyProvider;
        request(requester, callback);
    }

}
