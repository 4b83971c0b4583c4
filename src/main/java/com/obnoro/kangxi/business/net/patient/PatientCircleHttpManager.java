/*
 * Sends the patient-circle and friend-request calls through the request flow inherited from
 * CommonParamRequest. Each public method stores a request type, and for most calls a BodyProvider,
 * in instance fields, then calls request. The overridden getMethod, getUrl, getBody and
 * parseResponse read those fields to pick the HTTP verb, the endpoint, the payload and how to
 * decode the reply. Every call overwrites the fields, so the type in effect when parseResponse
 * runs decides how a reply is decoded. A successful reply is JSON with a "data" member, which Gson
 * turns into a model object, or, for paged calls, into a RequestResult that pairs a list with its
 * PageableInfo.
 */
package com.obnoro.kangxi.business.net.patient;

import android.content.Context;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.obnoro.kangxi.business.model.PageableInfo;
import com.obnoro.kangxi.business.model.RequestResult;
import com.obnoro.kangxi.business.model.friend.ApplyFriendInfo;
import com.obnoro.kangxi.business.model.friend.FriendDetailInfo;
import com.obnoro.kangxi.business.model.friend.UnreadInfo;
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

public class PatientCircleHttpManager extends CommonParamRequest {
    private static String logTag = PatientCircleHttpManager.class.getSimpleName();
    /**
     * Payload source for the current call; getBody returns null while it is null.
     */
    private BodyProvider body;
    private Context context;
    /**
     * Holds one of the type constants below and is 0 (typeUnset) until a public method runs; in
     * that state getUrl returns null and getMethod returns GET.
     */
    private int requestType;
    /**
     * Request type codes: each selects one endpoint in getUrl and one decoding branch in
     * parseResponse.
     */
    private final int typeUnset = 0;
    private final int typeSearch = 1;
    private final int typeAddPatients = 2;
    private final int typeMyAddRecord = 3;
    private final int typeAddMeRecord = 4;
    private final int typeDeal = 5;
    private final int typeAddMeUnread = 6;
    private final int typeAddMeUnreadTopNDetail = 7;
    private final int typeRenamePatients = 8;
    private final int typeMyPatients = 9;
    private final int typeDeletePatients = 10;

    public PatientCircleHttpManager(Context context){
        this.context = context;
    }


    @Override
    protected NetRequest.RequestMethod getMethod() {
        // GET is the fallback, so typeUnset and any unknown type also go out as GET.
        NetRequest.RequestMethod method = NetRequest.RequestMethod.GET;
        switch (requestType){
            case typeSearch:
            case typeAddPatients:
            case typeMyAddRecord:
            case typeAddMeRecord:
            case typeDeal:
            case typeAddMeUnreadTopNDetail:
            case typeRenamePatients:
            case typeMyPatients:
            case typeDeletePatients:
                method = NetRequest.RequestMethod.POST;
                break;
            // Among the set types, only the unread-count lookup uses GET.
            case typeAddMeUnread:
                method = NetRequest.RequestMethod.GET;
                break;
            case typeUnset:


            default:

        }

        return method;
    }

    @Override
    protected String getUrl() {
        // Stays null for typeUnset or an unknown type, because neither case assigns a URL.
        String url = null;
        switch (requestType){
            case typeSearch:
                url = "https://api.service.example/s/appuc/friend/search";
                break;
            case typeAddPatients:
                url = "https://api.service.example/s/appuc/doctor/addPatients";
                break;
            case typeMyAddRecord:
                url = "https://api.service.example/s/appuc/friend/myAddRecord";
                break;
            case typeAddMeRecord:
                url = "https://api.service.example/s/appuc/friend/addMeRecord";
                break;
            case typeDeal:
                url = "https://api.service.example/s/appuc/friend/deal";
                break;
            case typeAddMeUnread:
                url = "https://api.service.example/s/appuc/friend/addMeUnread";
                break;
            case typeAddMeUnreadTopNDetail:
                url = "https://api.service.example/s/appuc/friend/addMeUnreadTopNDetail";
                break;
            case typeRenamePatients:
                url = "https://api.service.example/s/appuc/doctor/renamePatients";
                break;
            case typeMyPatients:
                url = "https://api.service.example/s/appuc/doctor/myPatients";
                break;
            case typeDeletePatients:
                url = "https://api.service.example/s/appuc/doctor/delete";
                break;
            case typeUnset:

            default:

        }

        return url;
    }

    @Override
    protected String getBody() {
        // Serialisation is left to the stored BodyProvider; with no provider, the request body is
        // null.
        String result = null;

        if (body != null){
            result = body.toBody();

        }

        return result;
    }

    @Override
    protected List<NetHeader> getHeaders() {
        // Adds nothing to the common headers that CommonParamRequest builds.
        return super.getHeaders();
    }

    @Override
    protected Object parseResponse(NetResponse response) {
        // Stays null unless the result code is exactly "1"; a null code or any other code also
        // yields null.
        Object result = null;
        if ("1".equals(response.getResultCode())){

            try {
                // getData() must be JSON object text, e.g. {"data":[...],"pageInfo":{...}};
                // malformed text throws JSONException, which the catch logs before null is
                // returned.
                JSONObject jsonObject = new JSONObject(response.getData());
                String data = null;
                PageableInfo pageInfo = null;
                // Because has() is checked first, a reply without "data" returns null early
                // instead of throwing.
                if (jsonObject.has("data")){
                    // toString re-serialises the member so that Gson can parse it as text.
                    data = jsonObject.get("data").toString();
                }else {
                    return null;
                }
                // A new Gson is built for each reply; the anonymous TypeToken subclasses below
                // keep the generic list element types, which a plain Class could not carry.
                Gson gson = new Gson();
                switch (requestType){
                    case typeSearch:
                        // The search reply's data is decoded as a single FriendDetailInfo, not a
                        // list.
                        result = gson.fromJson(data,FriendDetailInfo.class);
                        break;
                    case typeAddPatients:
                        // Types 2, 5 and 8 hand back the result code itself, which is always "1" here, so
                        // callers only learn that the call passed.
                        result = response.getResultCode();
                        break;
                    case typeMyAddRecord:
                        // The paged types also need a top-level "pageInfo" key. If it is missing,
                        // JSONObject.get throws JSONException, and the catch leaves result null even
                        // though "data" was present.
                        List<ApplyFriendInfo> myAddRecord = gson.fromJson(data, new TypeToken<List<ApplyFriendInfo>>() {
                        }.getType());
                        pageInfo = gson.fromJson(jsonObject.get("pageInfo").toString(), PageableInfo.class);
                        // RequestResult hands the callback the page of applications together with
                        // its paging info.
                        result = new RequestResult<ApplyFriendInfo>(myAddRecord,pageInfo);

                        break;
                    case typeAddMeRecord:
                        List<ApplyFriendInfo> addMeRecord = gson.fromJson(data, new TypeToken<List<ApplyFriendInfo>>() {
                        }.getType());
                        pageInfo = gson.fromJson(jsonObject.get("pageInfo").toString(), PageableInfo.class);
                        result = new RequestResult<ApplyFriendInfo>(addMeRecord,pageInfo);
                        break;
                    case typeDeal:
                        result = response.getResultCode();
                        break;
                    case typeAddMeUnread:
                        // The unread count arrives as one object.
                        result = gson.fromJson(data, UnreadInfo.class);
                        break;
                    case typeAddMeUnreadTopNDetail:
                        List<ApplyFriendInfo> addMeUnreadDetailList = gson.fromJson(data, new TypeToken<List<ApplyFriendInfo>>() {
                        }.getType());
                        pageInfo = gson.fromJson(jsonObject.get("pageInfo").toString(), PageableInfo.class);
                        result = new RequestResult<ApplyFriendInfo>(addMeUnreadDetailList,pageInfo);
                        break;
                    case typeRenamePatients:
                        result = response.getResultCode();
                        break;
                    case typeMyPatients:
                        // Patient lists use FriendDetailInfo as the element type, while the
                        // request-record lists use ApplyFriendInfo.
                        List<FriendDetailInfo> friendDetailInfo = gson.fromJson(data, new TypeToken<List<FriendDetailInfo>>() {
                        }.getType());
                        pageInfo = gson.fromJson(jsonObject.get("pageInfo").toString(), PageableInfo.class);
                        result = new RequestResult<FriendDetailInfo>(friendDetailInfo,pageInfo);
                        break;
                    case typeDeletePatients:
                        // A successful delete returns null, the same value a failed call produces.
                        result = null;
                        break;
                    default:
                        result = null;
                }

            } catch (JSONException e) {
                // Only logged: every branch assigns result after its last JSONObject lookup, so
                // result is still null when this catch runs.
                AppLog.error(logTag,e);
            }
        }
        return result;
    }

    /**
     * 添加患者
     *
     * @param requester
     * @param callback
     */
    public void addPatients(Object requester, BodyProvider bodyProvider, ResultCallback callback){
        // The type and body are set before request so that the overrides see them while the POST
        // is built; parseResponse then returns the result code.
        requestType = typeAddPatients;
        this.body = bodyProvider;
        request(requester, callback);
    }

    /**
     * 我发出的好友请求记录
     *
     * @param requester
     * @param callback
     */
    public void fetchMyAddRecords(Object requester, BodyProvider bodyProvider, ResultCallback callback){
        // Paged call: on success parseResponse returns a RequestResult of ApplyFriendInfo.
        requestType = typeMyAddRecord;
        this.body = bodyProvider;
        request(requester, callback);
    }

    /**
     * 处理好友请求
     *
     * @param requester
     * @param callback
     */
    public void dealFriendRequest(Object requester, BodyProvider bodyProvider, ResultCallback callback){
        requestType = typeDeal;
        this.body = bodyProvider;
        request(requester, callback);
    }

    /**
     * 未读好友请求
     *
     * @param requester
     * @param callback
     */
    public void fetchUnread(Object requester, ResultCallback callback){
        // body is not reset here, so getBody still returns the provider from the previous call on
        // this instance, or null if none was ever set.
        requestType = typeAddMeUnread;
        request(requester, callback);
    }


    /**
     * 修改患者名称
     *
     * @param requester
     * @param callback
     */
    public void renamePatients(Object requester, BodyProvider bodyProvider, ResultCallback callback){
        // Like addPatients and dealFriendRequest, a successful rename returns the result code from
        // parseResponse.
        requestType = typeRenamePatients;
        this.body = bodyProvider;
        request(requester, callback);
    }

    /**
     * 删除患者
     *
     * @param requester
     * @param callback
     */
    public void deletePatients(Object requester, BodyProvider bodyProvider, ResultCallback callback){
        requestType = typeDeletePatients;
        this.body = bodyProvider;
        request(requester, callback);
    }

    /**
     * 我的患者
     *
     * @param requester
     * @param callback
     */
    public void fetchMyPatients(Object requester, BodyProvider bodyProvider, ResultCallback callback){
        // Paged call: on success parseResponse returns a RequestResult of FriendDetailInfo.
        requestType = typeMyPatients;
        this.body = bodyProvider;
        request(requester, callback);
    }



}
