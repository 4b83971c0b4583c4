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
    private BodyProvider body;
    private Context context;
    private int requestType;
    private final int typeZero = 0;
    private final int typeOne = 1;
    private final int typeTwo = 2;
    private final int typeThree = 3;
    private final int typeFour = 4;
    private final int typeFive = 5;
    private final int typeSix = 6;


    public PersonHttpManager(Context context){
        this.context = context;
    }


    @Override
    protected NetRequest.RequestMethod getMethod() {
        NetRequest.RequestMethod temp = NetRequest.RequestMethod.GET;
        switch (requestType){
            case typeOne:
            case typeTwo:
                temp = NetRequest.RequestMethod.GET;
                break;
            case typeThree:
            case typeFour:
            case typeFive:
            case typeSix:
                temp = NetRequest.RequestMethod.POST;
                break;
            case typeZero:
            default:

        }

        return temp;
    }

    @Override
    protected String getUrl() {
        String temp = null;
        switch (requestType){
            case typeOne:
            case typeThree:
                temp =  "https://api.service.example/s/appuc/user/baseinfo";
                break;
            case typeTwo:
            case typeFour:
                temp =  "https://api.service.example/s/appuc/user/physiology";
                break;
            case typeFive:
                temp =  "https://api.service.example/s/appuc/user/uploadAvatar";
                break;
            case typeSix:
                temp =  "https://api.service.example/s/appuc/user/prefers";
                break;
            case typeZero:
            default:

        }

        return temp;
    }

    @Override
    protected String getBody() {
        String temp = null;
        if (body != null){
            temp = body.toBody();
        }
        return temp;

    }

    @Override
    protected List<NetHeader> getHeaders() {
        List<NetHeader> result = super.getHeaders();
        if (result == null){
            result = new ArrayList<NetHeader>();
        }
        switch (requestType){
            case typeThree:
            case typeFour:
            case typeZero:
            default:

        }
        return result;
    }

    @Override
    protected Object parseResponse(NetResponse cnResponse) {
        Object temp = null;
        if ("1".equals(cnResponse.getResultCode())){
            try {
                JSONObject jsonObject = new JSONObject(cnResponse.getData());
                String data = jsonObject.get("data").toString();
                Gson gson = new Gson();
                // Type 5 and unknown types leave classObj null, so their result stays null.
                Class classObj = null;
                switch (requestType){
                    case typeOne:
                        classObj = PersonInfo.class;
                        break;
                    case typeTwo:
                        classObj = PhysiologyInfo.class;
                        break;
                    case typeThree:
                        classObj = PersonalDocument.class;
                        break;
                    case typeFour:
                        classObj = PhysiologyInfo.class;
                        break;
                    case typeFive:
                        temp = null;
                        break;
                    case typeSix:
                        classObj = Preference.class;
                    case typeZero:


                    default:
                        temp = null;
                }
                    // Runs after the switch, so type 6 is still decoded as a Preference even
                    // though its case falls through into the branch that sets temp to null.
                    if (classObj != null){
                        temp = gson.fromJson(data,classObj);
                }

            } catch (JSONException e) {
                // Parse failures are only logged, and the caller receives null.
                AppLog.info("PersonHttpManager", e.toString());
            }
        }
        return temp;
    }

    /**
     * 获取个人基本信息
     *
     * @param requester
     */
    public void fetchPersonInfo(Object requester, ResultCallback callback){
        // GET on baseinfo, returning a PersonInfo. No body is assigned, so any body left from an
        // earlier save on this instance goes with it.
        requestType = typeOne;
        request(requester,callback);
    }

    /**
     * 获取个人健康数据
     *
     * @param requester
     */
    public void fetchPhysiology(Object requester, ResultCallback callback){
        requestType = typeTwo;
        request(requester,callback);
    }

    /**
     * 保存个人基本信息
     *
     * @param requester
     */
    public void savePersonalDocument(Object requester,PersonalDocument personalDocument, ResultCallback callback){
        requestType = typeThree;
        // PersonalDocument is passed as the BodyProvider, and the saved document is decoded back
        // from "data" as a PersonalDocument.
        body = personalDocument;
        request(requester,callback);
    }

    /**
     * 上传头像
     *
     * @param requester
     */
    public void uploadAvatar(Object requester, BodyProvider bodyProvider, ResultCallback callback){
        requestType = typeFive;
        body = bodyProvider;
        request(requester,callback);
    }

    /**
     * 保存个人健康数据
     *
     * @param requester
     */
    public void savePhysiology(Object requester, PhysiologyInfo physiologyInfo, ResultCallback callback){
        requestType = typeFour;
        // PhysiologyInfo is both the request body and the decoded response type.
        body = physiologyInfo;
        request(requester,callback);
    }



}
