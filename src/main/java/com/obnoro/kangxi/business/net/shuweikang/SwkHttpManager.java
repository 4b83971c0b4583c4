/*
 * Sends requests to a remote service and turns its JSON replies into model objects. requestType
 * picks both the endpoint in getUrl and the result type in parseResponse. The NetRequest base
 * builds the call from getUrl, getMethod and getBody, and the body comes from requestBody. The
 * base then hands the reply to parseResponse, and retries are reported as disabled.
 */
package com.obnoro.kangxi.business.net.shuweikang;

import android.content.Context;

import com.google.gson.Gson;
import com.obnoro.kangxi.business.model.setting.AppMessageDetailInfo;
import com.obnoro.kangxi.business.model.setting.PageInfo;
import com.obnoro.kangxi.business.model.setting.PageInfoObject;
import com.obnoro.kangxi.business.model.swk.SwkHearRate;
import com.obnoro.kangxi.business.model.swk.SwkUserInfo;
import com.obnoro.kangxi.business.net.BodyProvider;
import com.obnoro.kangxi.framework.component.net.NetRequest;
import com.obnoro.kangxi.framework.component.net.NetResponse;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class SwkHttpManager extends NetRequest {
    private BodyProvider requestBody;
    /**
     * Defaults to codeNone, for which both getUrl and parseResponse return null, so a request type
     * must be chosen before the request runs.
     */
    private int requestType=0;//默认为0
    /**
     * Each code from 0 to 5 pairs one endpoint with one response type, so a new code needs a case
     * in both switches.
     */
    private final int codeNone=0;
    private final int codeLoginByAcc=1;
    private final int codeQueryAllRecords=2;
    private final int codeHeartRateInfo=3;
    private final int codeEcgData=4;
    private final int codeAnalysisResult=5;
    private Context context;
    public SwkHttpManager(Context context) {
        this.context = context;
    }
    /**
     * 解析网络返回结果
     */
    @Override
    protected Object parseResponse(NetResponse response) {
        // Only a result code of exactly "1" is parsed. Any other code, null included, gives null.
        String jsonResult = null;
        if ("1".equals(response.getResultCode()) == false) {
            return null;
        }
        jsonResult = response.getData();
        String resultStr="";
        JSONObject object;
        Gson gson=new Gson();
        try {
            object=new JSONObject(jsonResult);
            // The reply must be a JSON object with a data key. If the key is missing, get throws
            // JSONException, which is logged below and gives null.
            resultStr=object.get("data").toString();
            switch (requestType){
                case codeNone:
                    return null;
                case codeLoginByAcc:
                    return  gson.fromJson(resultStr, SwkUserInfo.class);
                case codeQueryAllRecords:
                    // The Type returned by getType tells Gson what element type to build for this
                    // list.
                    return  gson.fromJson(resultStr,new InstitutionRecordListType(this).getType());
                case codeHeartRateInfo:
                    return gson.fromJson(resultStr, SwkHearRate.class);
                case codeEcgData:
                    // Paged replies carry a pageInfo object next to data. The list and the paging
                    // data are parsed separately and returned together in one PageInfoObject.
                    String pageInfo=object.get("pageInfo").toString();
                    List resQRSwkDatas= (List)gson.fromJson(resultStr,new PageDataListType(this).getType());
                    PageInfo pageData= gson.fromJson(pageInfo,PageInfo.class);
                    PageInfoObject pageInfoObject=new PageInfoObject();
                    pageInfoObject.setPageData(resQRSwkDatas);
                    pageInfoObject.setPageInfo(pageData);
                    return pageInfoObject;
                case codeAnalysisResult:
                   return gson.fromJson(resultStr, AppMessageDetailInfo.class);
            }

        } catch (JSONException e) {
          com.obnoro.kangxi.framework.util.AppLog.error("SwkHttpManager",e.toString());
        }
        return null;
    }


    /**
     * 是否开启重试功能
     */
    @Override
    protected boolean isRetryEnabled() {
        // Tells NetRequest that retries are disabled for every request type.
        return false ;
    }

    /**
     * 获取请求地址
     */
    @Override
    protected String getUrl() {
        String requestUrl=null;
        switch (requestType){
            case codeNone:
                return null;
            case codeLoginByAcc:
                requestUrl="https://audit.api.swcan.com/Account/LoginByAcc";
                break;
            case codeQueryAllRecords:
                requestUrl="https://audit.api.swcan.com/Institution/QueryAllRecords";
                break;
            case codeHeartRateInfo:
                requestUrl="https://audit.api.swcan.com/EcgAnalysis/getHeartRateInfo";
                break;
            case codeEcgData:
                requestUrl="https://audit.api.swcan.com/EcgAnalysis/GetEcgData";
                break;
            case codeAnalysisResult:
                requestUrl="https://audit.api.swcan.com/EcgAnalysis/GetAnalysisResult";
                break;
        }
        // Unknown codes leave requestUrl null.
        return requestUrl;
    }

    /**
     * 获取请求数据
     */
    @Override
    protected String getBody() {
        // With no requestBody set, the request has no body.
        if (requestBody != null) {
            return requestBody.toBody();
        }
        return null;
    }

    /**
     * 获取请求方法
     */
    @Override
    protected NetRequest.RequestMethod getMethod() {
        // Always GET, even when getBody supplies a body from requestBody.
        return NetRequest.RequestMethod.GET;
    }
}
