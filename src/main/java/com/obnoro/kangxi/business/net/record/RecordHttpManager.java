package com.obnoro.kangxi.business.net.record;

import android.content.Context;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.obnoro.kangxi.business.model.IDReqBody;
import com.obnoro.kangxi.business.model.PageableInfo;
import com.obnoro.kangxi.business.model.RequestResult;
import com.obnoro.kangxi.business.model.record.QuestionsInfo;
import com.obnoro.kangxi.business.model.record.history.BioHistory;
import com.obnoro.kangxi.business.model.record.history.LiveHistory;
import com.obnoro.kangxi.business.model.record.history.MedicinalHistory;
import com.obnoro.kangxi.business.model.record.medicinal.MedicinalDirectory;
import com.obnoro.kangxi.business.model.record.medicinal.MedicinalRateDesc;
import com.obnoro.kangxi.business.model.record.medicinal.MedicinalScheme;
import com.obnoro.kangxi.business.model.record.medicinal.MyMedicinalSchemeList;
import com.obnoro.kangxi.business.model.record.medicinal.req.SaveMyDialMedicinalRecordReqBody;
import com.obnoro.kangxi.business.model.record.req.BioReq;
import com.obnoro.kangxi.business.model.record.req.HistoryDataReq;
import com.obnoro.kangxi.business.net.BodyProvider;
import com.obnoro.kangxi.business.net.ChooseRequestBody;
import com.obnoro.kangxi.business.net.CommonParamRequest;
import com.obnoro.kangxi.business.net.ResultCallback;
import com.obnoro.kangxi.business.net.StringMapRequestBody;
import com.obnoro.kangxi.framework.component.net.NetHeader;
import com.obnoro.kangxi.framework.component.net.NetRequest;
import com.obnoro.kangxi.framework.component.net.NetResponse;
import com.obnoro.kangxi.framework.util.AppLog;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Wraps the record and health-data endpoints in one stateful request object. Each public method
 * stores a request type and a body, then calls request(). The overridden getters read that state
 * to pick the URL, HTTP method, body and parser, so one instance carries only one request's
 * settings at a time.
 */
public class RecordHttpManager extends CommonParamRequest {



    private Context context;
    private BodyProvider requestBody;
    /**
     * This selects the branch in every switch below. It is overwritten by each public call, so if
     * a second call starts before the first has read its URL, method and parser, the first request
     * uses the second one's settings.
     */
    private int requestType;

    private final int typeIndex0 = 0;
    private final int typeIndex1 = 1;
    private final int typeIndex2 = 2;
    private final int typeIndex3 = 3;
    private final int typeIndex4 = 4;
    private final int typeIndex5 = 5;
    private final int typeIndex6 = 6;
    private final int typeIndex7 = 7;
    private final int typeIndex8 = 8;
    private final int typeIndex9 = 9;
    private final int typeIndex10 = 10;
    private final int typeIndex11 = 11;
    private final int typeIndex12 = 12;
    private final int typeIndex13 = 13;
    private final int typeIndex14 = 14;

    public RecordHttpManager(Context context) {
        this.context = context;
    }

    @Override
    protected Object parseResponse(NetResponse netResponse) {
        Object result = null;

        // Only result code "1" is parsed. Any other code leaves result null, and a JSONException
        // during parsing also leaves it null after being logged. Callers therefore cannot tell a
        // failed parse from a non-success code by the return value alone.
        if ("1".equals(netResponse.getResultCode())) {
            try {
                JSONObject jsonObject = new JSONObject(netResponse.getData());
                // The "data" value is turned back into text so each model parser can read it.
                // Unlike SdkManager there is no has("data") check here, so a response without
                // "data" throws JSONException and yields null.
                Object data = jsonObject.get("data").toString();
                Gson gson = new Gson();
                switch (requestType) {
                    // Types 0, 1, 3, 10 and 11 have no parser and always return null, even on
                    // success. For the save and delete calls, the callback has to rely on the
                    // result code, not on the returned object.
                    case typeIndex0:

                        break;
                    case typeIndex1:
                        break;
                    case typeIndex2:
                        result = gson.fromJson(data.toString(), new TypeToken<List<QuestionsInfo>>(){}.getType());
                        break;
                    case typeIndex3:
                        break;
                    case typeIndex4:
                        result = gson.fromJson(data.toString(), BioReq.class);
                        break;
                    case typeIndex5:
                        result = MedicinalDirectory.parseToObj(data.toString());
                        break;
                    case typeIndex6:
                        result= MyMedicinalSchemeList.parseToObj(data.toString());
                        break;
                    case typeIndex7:
                        result = MedicinalScheme.parseToObj(data.toString());
                        break;
                    // Types 8 (times enum) and 9 (meals enum) call different URLs but share one
                    // response shape, so both go to MedicinalRateDesc.
                    case typeIndex8:
                    case typeIndex9:
                        result = MedicinalRateDesc.parseToObj(data.toString());
                        break;
                    case typeIndex10:
                        break;
                    case typeIndex11:
                        break;
                    // The paged history types read the page info from the top-level "pageInfo", a
                    // sibling of "data". If "pageInfo" is absent, JSONException is thrown and the
                    // whole result is null, even when "data" parsed.
                    case typeIndex12:
                        List<BioHistory> histories = (List<BioHistory>) BioHistory.parseToObj(data.toString());
                        PageableInfo pageableInfo = gson.fromJson(jsonObject.get("pageInfo").toString(), PageableInfo.class);
                        result = new RequestResult(histories, pageableInfo);
                        break;
                    case typeIndex13:
                        pageableInfo = gson.fromJson(jsonObject.get("pageInfo").toString(), PageableInfo.class);
                        result = new RequestResult(LiveHistory.parseToObj(data.toString()), pageableInfo);
                        break;
                    case typeIndex14:
                        List<MedicinalHistory> histories2 = (List<MedicinalHistory>) MedicinalHistory.parseToObj(data.toString());
                        pageableInfo = gson.fromJson(jsonObject.get("pageInfo").toString(), PageableInfo.class);
                        result = new RequestResult(histories2, pageableInfo);
                        break;
                }
            } catch (JSONException e) {
                AppLog.debug("RecordHttpManager", e.toString());
            }
        }

        return result;
    }



    @Override
    protected List<NetHeader> getHeaders() {
        List<NetHeader> headers = super.getHeaders();
        // Starts from the superclass headers, or an empty list when there are none, so no branch
        // ever returns null. Every branch of the switch currently adds nothing.
        if(headers == null)headers = new ArrayList<>();
        switch (requestType) {
            case typeIndex0:
                break;
            case typeIndex1:
                break;
            case typeIndex2:
                break;
            case typeIndex3:
                break;
            case typeIndex4:
                break;
            case typeIndex5:
                break;
            case typeIndex6:
                break;
            case typeIndex7:
                break;
            case typeIndex8:
                break;
            case typeIndex9:
                break;
            case typeIndex10:
                break;
            case typeIndex11:
                break;
            case typeIndex12:
                break;
            case typeIndex13:
                break;
            case typeIndex14:
                break;
        }
        return headers;
    }

    @Override
    protected String getUrl() {
        // Type 0 has no URL and returns null. Any new type must get an entry here as well as in
        // getMethod and parseResponse, or it stays null or GET.
        String result = null;
        switch (requestType) {
            case typeIndex0:
                break;

            case typeIndex1:
                result = "https://api.backend.example/s/appuc/myhealth/saveMyBiochemistryData";
                break;

            case typeIndex2:
                result = "https://api.backend.example/s/appuc/myhealth/getMyLiveDataQuestionnaire";
                break;
            case typeIndex3:
                result = "https://api.backend.example/s/appuc/myhealth/saveMyLiveData";
                break;
            case typeIndex4:
                result = "https://api.backend.example/s/appuc/myhealth/getMyTodayBiochemistryData";
                break;
            case typeIndex5:
                result = "https://api.backend.example/s/appuc/myhealth/getMedicinalDirectoryList";
                break;
            case typeIndex6:
                result = "https://api.backend.example/s/appuc/myhealth/getMyMedicinalSchemeList";
                break;
            case typeIndex7:
                result = "https://api.backend.example/s/appuc/myhealth/getMedicinalScheme";
                break;
            case typeIndex8:
                result = "https://api.backend.example/s/appuc/myhealth/getMedicinalTimesEnum";
                break;
            case typeIndex9:
                result = "https://api.backend.example/s/appuc/myhealth/getMedicinalMealsEnum";
                break;
            case typeIndex10:
                result = "https://api.backend.example/s/appuc/myhealth/saveMyDailyMedicinalRecord";
                break;
            case typeIndex11:
                result = "https://api.backend.example/s/appuc/myhealth/deleteMedicinalScheme";
                break;
            case typeIndex12:
                result = "https://api.backend.example/s/appuc/myhealth/getMyHistoryBiochemistryList";
                break;
            case typeIndex13:
                result = "https://api.backend.example/s/appuc/myhealth/getMyHistoryLiveList";
                break;
            case typeIndex14:
                result = "https://api.backend.example/s/appuc/myhealth/getMyHistoryMedicinalList";
                break;
        }
        return result;
    }

    @Override
    protected String getBody() {
        String result = null;
        // A null body yields a null body string. The questionnaire and today-biochemistry calls
        // set the body to null and use GET.
        if (requestBody != null) {
            result = requestBody.toBody();
        }
        return result;
    }

    @Override
    protected NetRequest.RequestMethod getMethod() {
        // GET is the default, so only the types listed as POST send a body.
        NetRequest.RequestMethod result = NetRequest.RequestMethod.GET;
        switch (requestType) {
            case typeIndex0:
                break;
            case typeIndex1:
                result = NetRequest.RequestMethod.POST;
                break;
            case typeIndex2:
                break;
            case typeIndex3:
                result = NetRequest.RequestMethod.POST;
                break;
            case typeIndex4:
                break;
            case typeIndex5:
                break;
            case typeIndex6:
                break;
            case typeIndex7:
                result = NetRequest.RequestMethod.POST;
                break;
            case typeIndex8:
                break;
            case typeIndex9:
                break;
            case typeIndex10:
                result = NetRequest.RequestMethod.POST;
                break;
            case typeIndex11:
                result = NetRequest.RequestMethod.POST;
                break;
            case typeIndex12:
                result = NetRequest.RequestMethod.POST;
                break;
            case typeIndex13:
                result = NetRequest.RequestMethod.POST;
                break;
            case typeIndex14:
                result = NetRequest.RequestMethod.POST;
                break;
        }
        return result;
    }

    public void saveBiochemistryData(Object tag , BioReq bio,ResultCallback callback){
        requestType = typeIndex1;
        // Clears the previous call's body by replacing it. Every public method assigns
        // requestBody, including to null, so no stale body is sent.
        requestBody = bio;
        this.request(tag, callback);
    }
    /**
     * 获取生活数据问卷的内容
     */
    public void getLiveDataQuestionnaire(Object tag, ResultCallback callback){
        requestType = typeIndex2;
        requestBody = null;
        this.request(tag, callback);
    }

    public void saveLiveData(Object tag , ChooseRequestBody json,ResultCallback callback){
        requestType = typeIndex3;
        requestBody = json;
        this.request(tag, callback);
    }

    public void getTodayBiochemistryData(Object tag, ResultCallback callback){
        requestType = typeIndex4;
        requestBody = null;
        this.request(tag, callback);
    }

    public void getMedicinalDirectory(Object tag ,StringMapRequestBody req, ResultCallback callback){
        requestType = typeIndex5;
        requestBody = req;
        this.request(tag, callback);
    }

    public void getMedicinalSchemeList(Object tag , StringMapRequestBody req, ResultCallback callback){
        requestType = typeIndex6;
        requestBody = req;
        this.request(tag, callback);
    }

    public void getMedicinalScheme(Object tag , IDReqBody body, ResultCallback callback){
        requestType = typeIndex7;
        requestBody = body;
        this.request(tag, callback);
    }
    public void getMedicinalTimesEnum(Object tag , StringMapRequestBody body, ResultCallback callback){
        requestType = typeIndex8;
        requestBody = body;
        this.request(tag, callback);
    }
    public void getMedicinalMealsEnum(Object tag , StringMapRequestBody body, ResultCallback callback){
        requestType = typeIndex9;
        requestBody = body;
        this.request(tag, callback);
    }

    public void saveDailyMedicinalRecord(Object tag , SaveMyDialMedicinalRecordReqBody body, ResultCallback callback){
        requestType = typeIndex10;
        requestBody = body;
        this.request(tag, callback);
    }
    public void deleteMedicinalScheme(Object tag , IDReqBody body, ResultCallback callback){
        requestType = typeIndex11;
        requestBody = body;
        this.request(tag, callback);
    }
    public void getHistoryBiochemistryList(Object tag , HistoryDataReq body, ResultCallback callback){
        requestType = typeIndex12;
        requestBody = body;
        this.request(tag, callback);
    }
    public void getHistoryLiveList(Object tag , HistoryDataReq body, ResultCallback callback){
        requestType = typeIndex13;
        requestBody = body;
        this.request(tag, callback);
    }
    public void getHistoryMedicinalList(Object tag , HistoryDataReq body, ResultCallback callback){
        requestType = typeIndex14;
        requestBody = body;
        this.request(tag, callback);
    }

}
