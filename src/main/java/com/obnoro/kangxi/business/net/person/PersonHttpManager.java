/*
 * Loads and saves the user's own profile data: base info, physiology, avatar and preferences. Each
 * public method sets a request type and, for saves and uploads, a body, then calls the inherited
 * request. The overrides map the type to a verb and an endpoint; a fetch (GET) and its matching
 * save (POST) share one URL. A reply with result code "1" has its "data" member decoded with Gson
 * into the model class chosen for the type.
 */
package com.obnoro.kangxi.business.net.person;

import android.content.Context;

import com.google.gson.Gson;
import com.obnoro.kangxi.business.model.person.PersonInfo;
import com.obnoro.kangxi.business.model.person.PersonalDocument;
import com.obnoro.kangxi.business.model.person.PhysiologyInfo;
import com.obnoro.kangxi.business.model.person.Preference;
import com.obnoro.kangxi.business.net.BodyProvider;
import com.obnoro.kangxi.business.net.CommonParamRequest;
import com.obnoro.kangxi.business.net.ResultCallback;
import com.obnoro.kangxi.framework.component.net.NetHeader;
import com.obnoro.kangxi.framework.component.net.NetRequest;
import com.obnoro.kangxi.framework.component.net.NetResponse;
import com.obnoro.kangxi.framework.util.AppLog;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 个人有关HttpManager
 *
 */
public class PersonHttpManager extends CommonParamRequest {
    /**
     * Set by uploadAvatar and the two save methods; the fetch methods leave it as the previous
     * call set it.
     */
    private BodyProvider body;
    private Context context;
    /**
     * Stays 0 (typeUnset) until a public method runs; in that state getUrl returns null and
     * parseResponse returns null.
     */
    private int requestType;
    private final int typeUnset = 0;
    private final int typePersonInfo = 1;
    private final int typePhysiology = 2;
    private final int typeSavePersonalDocument = 3;
    private final int typeSavePhysiology = 4;
    private final int typeUploadAvatar = 5;
    private final int typePrefers = 6;


    public PersonHttpManager(Context context){
        this.context = context;
    }


    @Override
    protected NetRequest.RequestMethod getMethod() {
        NetRequest.RequestMethod method = NetRequest.RequestMethod.GET;
        switch (requestType){
            case typePersonInfo:
            case typePhysiology:
                method = NetRequest.RequestMethod.GET;
                break;
            case typeSavePersonalDocument:
            case typeSavePhysiology:
            case typeUploadAvatar:
            case typePrefers:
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
            case typePersonInfo:
            case typeSavePersonalDocument:
                // Base info is read and saved at the same endpoint; only the GET or POST chosen in
                // getMethod tells the two apart.
                url =  "https://api.service.example/s/appuc/user/baseinfo";
                break;
            case typePhysiology:
            case typeSavePhysiology:
                url =  "https://api.service.example/s/appuc/user/physiology";
                break;
            case typeUploadAvatar:
                url =  "https://api.service.example/s/appuc/user/uploadAvatar";
                break;
            case typePrefers:
                url =  "https://api.service.example/s/appuc/user/prefers";
                break;
            case typeUnset:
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
        // Starts from the common headers and falls back to an empty list, so this method never
        // returns null; the switch adds nothing for any type.
        List<NetHeader> result = super.getHeaders();
        if (result == null){
            result = new ArrayList<NetHeader>();
        }
        switch (requestType){
            case typeSavePersonalDocument:
            case typeSavePhysiology:
            case typeUnset:
            default:

        }
        return result;
    }

    @Override
    protected Object parseResponse(NetResponse response) {
        Object result = null;
        // A null result code, or any code other than "1", returns null.
        if ("1".equals(response.getResultCode())){
            try {
                JSONObject jsonObject = new JSONObject(response.getData());
                // There is no has() check: a reply without "data" throws JSONException, which is
                // logged below, and result stays null.
                String data = jsonObject.get("data").toString();
                Gson gson = new Gson();
                // classObj selects the Gson target; any type that leaves it null gives a null
                // result.
                Class classObj = null;
                switch (requestType){
                    case typePersonInfo:
                        classObj = PersonInfo.class;
                        break;
                    case typePhysiology:
                        classObj = PhysiologyInfo.class;
                        break;
                    case typeSavePersonalDocument:
                        // A save reply is decoded as the saved model type, here PersonalDocument.
                        classObj = PersonalDocument.class;
                        break;
                    case typeSavePhysiology:
                        classObj = PhysiologyInfo.class;
                        break;
                    // classObj stays null for an avatar upload, so a successful upload also yields
                    // null.
                    case typeUploadAvatar:
                        result = null;
                        break;
                    case typePrefers:
                        classObj = Preference.class;
                    case typeUnset:


                    default:
                        result = null;
                }
                    // Runs after the switch, so type 6 is still decoded as a Preference even
                    // though its case falls through into the branch that sets result to null.
                    if (classObj != null){
                        result = gson.fromJson(data,classObj);
                }

            } catch (JSONException e) {
                // Only the exception text is logged, at info level; the method then returns null.
                AppLog.info("PersonHttpManager", e.toString());
            }
        }
        return result;
    }

    /**
     * 获取个人基本信息
     *
     * @param requester
     */
    public void fetchPersonInfo(Object requester, ResultCallback callback){
        // No body is set, so getBody returns whatever body an earlier save or upload stored on
        // this instance.
        requestType = typePersonInfo;
        request(requester,callback);
    }

    /**
     * 获取个人健康数据
     *
     * @param requester
     */
    public void fetchPhysiology(Object requester, ResultCallback callback){
        requestType = typePhysiology;
        request(requester,callback);
    }

    /**
     * 保存个人基本信息
     *
     * @param requester
     */
    public void savePersonalDocument(Object requester,PersonalDocument personalDocument, ResultCallback callback){
        requestType = typeSavePersonalDocument;
        // The assignment compiles only because PersonalDocument is a BodyProvider; its toBody
        // output becomes the POST payload.
        body = personalDocument;
        request(requester,callback);
    }

    /**
     * 上传头像
     *
     * @param requester
     */
    public void uploadAvatar(Object requester, BodyProvider bodyProvider, ResultCallback callback){
        requestType = typeUploadAvatar;
        body = bodyProvider;
        request(requester,callback);
    }

    /**
     * 保存个人健康数据
     *
     * @param requester
     */
    public void savePhysiology(Object requester, PhysiologyInfo physiologyInfo, ResultCallback callback){
        requestType = typeSavePhysiology;
        // PhysiologyInfo serves both as the POST body and as the type the reply is decoded into.
        body = physiologyInfo;
        request(requester,callback);
    }



}
