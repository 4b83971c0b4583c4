/*
 * Builds and decodes the health-record requests: biochemistry readings, the living-data
 * questionnaire, medication directories and schemes, daily medication records and paged history
 * lists. Each public method stores a request type code and an optional body in two instance
 * fields, then calls the inherited request. The overridden getUrl, getMethod, getBody, getHeaders
 * and parseResponse all switch on that stored code to pick the endpoint, the HTTP verb, the body
 * text and the result parser. Because the code lives in shared fields, the fields must be set
 * before request is called, and each hook reads whatever the most recent call stored.
 */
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

public class RecordHttpManager extends CommonParamRequest {



    private Context context;
    /**
     * Body source of the most recent call, or null when that call sends no body; getBody turns it
     * into text through toBody.
     */
    private BodyProvider requestBody;
    /**
     * Selector read by every switch in this class. It is 0 (typeUnset) until a public method
     * assigns it, so hooks run before then give a null URL, GET and a null result.
     */
    private int requestType;

    /**
     * Each of these is a final field with a constant initializer, which is what lets it serve as a
     * case label. The values must stay distinct, because two equal labels in one switch do not
     * compile.
     */
    private final int typeUnset = 0;
    private final int typeSaveBiochemistryData = 1;
    private final int typeLiveDataQuestionnaire = 2;
    private final int typeSaveLiveData = 3;
    private final int typeTodayBiochemistryData = 4;
    private final int typeMedicinalDirectory = 5;
    private final int typeMedicinalSchemeList = 6;
    private final int typeMedicinalScheme = 7;
    private final int typeMedicinalTimesEnum = 8;
    private final int typeMedicinalMealsEnum = 9;
    private final int typeSaveDailyMedicinalRecord = 10;
    private final int typeDeleteMedicinalScheme = 11;
    private final int typeHistoryBiochemistryList = 12;
    private final int typeHistoryLiveList = 13;
    private final int typeHistoryMedicinalList = 14;

    public RecordHttpManager(Context context) {
        this.context = context;
    }

    @Override
    protected Object parseResponse(NetResponse netResponse) {
        // Stays null for a failed result code, a JSON error, type 0 and the save and delete types,
        // which have no parser.
        Object result = null;

        // Only result code "1" is decoded; any other code returns null without reading the data.
        if ("1".equals(netResponse.getResultCode())) {
            try {
                JSONObject jsonObject = new JSONObject(netResponse.getData());
                // get throws JSONException when the data key is absent, which the catch turns into
                // a null result. toString turns the value back into JSON text, so data is always a
                // String and every parser below receives text whatever the JSON shape.
                Object data = jsonObject.get("data").toString();
                Gson gson = new Gson();
                switch (requestType) {
                    case typeUnset:

                        break;
                    case typeSaveBiochemistryData:
                        break;
                    case typeLiveDataQuestionnaire:
                        // A TypeToken keeps the element type at runtime; a plain List class would
                        // leave Gson without QuestionsInfo and give generic maps as elements.
                        result = gson.fromJson(data.toString(), new TypeToken<List<QuestionsInfo>>(){}.getType());
                        break;
                    case typeSaveLiveData:
                        break;
                    case typeTodayBiochemistryData:
                        // Today's reading is read into BioReq, the same type that
                        // saveBiochemistryData sends.
                        result = gson.fromJson(data.toString(), BioReq.class);
                        break;
                    case typeMedicinalDirectory:
                        result = MedicinalDirectory.parseToObj(data.toString());
                        break;
                    case typeMedicinalSchemeList:
                        result= MyMedicinalSchemeList.parseToObj(data.toString());
                        break;
                    case typeMedicinalScheme:
                        result = MedicinalScheme.parseToObj(data.toString());
                        break;
                    case typeMedicinalTimesEnum:
                    // Times and meals share one parser, so both return
                    // MedicinalRateDesc.parseToObj output; only their URLs differ.
                    case typeMedicinalMealsEnum:
                        result = MedicinalRateDesc.parseToObj(data.toString());
                        break;
                    case typeSaveDailyMedicinalRecord:
                        break;
                    case typeDeleteMedicinalScheme:
                        break;
                    // The three history types pair the parsed list with the pageInfo object found
                    // beside data at the top level. If pageInfo is missing, get throws
                    // JSONException and the whole result is null even though the list itself
                    // parsed.
                    case typeHistoryBiochemistryList:
                        List<BioHistory> histories = (List<BioHistory>) BioHistory.parseToObj(data.toString());
                        PageableInfo pageableInfo = gson.fromJson(jsonObject.get("pageInfo").toString(), PageableInfo.class);
                        result = new RequestResult(histories, pageableInfo);
                        break;
                    case typeHistoryLiveList:
                        pageableInfo = gson.fromJson(jsonObject.get("pageInfo").toString(), PageableInfo.class);
                        result = new RequestResult(LiveHistory.parseToObj(data.toString()), pageableInfo);
                        break;
                    case typeHistoryMedicinalList:
                        List<MedicinalHistory> medicinalHistories = (List<MedicinalHistory>) MedicinalHistory.parseToObj(data.toString());
                        pageableInfo = gson.fromJson(jsonObject.get("pageInfo").toString(), PageableInfo.class);
                        result = new RequestResult(medicinalHistories, pageableInfo);
                        break;
                }
            } catch (JSONException e) {
                // Only JSONException is caught. The method then returns null, the same value as
                // for a failed result code, so the return value alone does not tell the two apart.
                AppLog.debug("RecordHttpManager", e.toString());
            }
        }

        return result;
    }



    @Override
    protected List<NetHeader> getHeaders() {
        // Starts from the parent's headers, and a null list is replaced with an empty one so a
        // list is always returned.
        List<NetHeader> headers = super.getHeaders();
        if(headers == null)headers = new ArrayList<>();
        // Every branch leaves the list unchanged, so every type sends exactly the parent's
        // headers.
        switch (requestType) {
            case typeUnset:
                break;
            case typeSaveBiochemistryData:
                break;
            case typeLiveDataQuestionnaire:
                break;
            case typeSaveLiveData:
                break;
            case typeTodayBiochemistryData:
                break;
            case typeMedicinalDirectory:
                break;
            case typeMedicinalSchemeList:
                break;
            case typeMedicinalScheme:
                break;
            case typeMedicinalTimesEnum:
                break;
            case typeMedicinalMealsEnum:
                break;
            case typeSaveDailyMedicinalRecord:
                break;
            case typeDeleteMedicinalScheme:
                break;
            case typeHistoryBiochemistryList:
                break;
            case typeHistoryLiveList:
                break;
            case typeHistoryMedicinalList:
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
            case typeUnset:
                break;

            case typeSaveBiochemistryData:
                result = "https://api.backend.example/s/appuc/myhealth/saveMyBiochemistryData";
                break;

            case typeLiveDataQuestionnaire:
                result = "https://api.backend.example/s/appuc/myhealth/getMyLiveDataQuestionnaire";
                break;
            case typeSaveLiveData:
                result = "https://api.backend.example/s/appuc/myhealth/saveMyLiveData";
                break;
            case typeTodayBiochemistryData:
                result = "https://api.backend.example/s/appuc/myhealth/getMyTodayBiochemistryData";
                break;
            case typeMedicinalDirectory:
                result = "https://api.backend.example/s/appuc/myhealth/getMedicinalDirectoryList";
                break;
            case typeMedicinalSchemeList:
                result = "https://api.backend.example/s/appuc/myhealth/getMyMedicinalSchemeList";
                break;
            case typeMedicinalScheme:
                result = "https://api.backend.example/s/appuc/myhealth/getMedicinalScheme";
                break;
            case typeMedicinalTimesEnum:
                result = "https://api.backend.example/s/appuc/myhealth/getMedicinalTimesEnum";
                break;
            case typeMedicinalMealsEnum:
                result = "https://api.backend.example/s/appuc/myhealth/getMedicinalMealsEnum";
                break;
            case typeSaveDailyMedicinalRecord:
                result = "https://api.backend.example/s/appuc/myhealth/saveMyDailyMedicinalRecord";
                break;
            case typeDeleteMedicinalScheme:
                result = "https://api.backend.example/s/appuc/myhealth/deleteMedicinalScheme";
                break;
            case typeHistoryBiochemistryList:
                result = "https://api.backend.example/s/appuc/myhealth/getMyHistoryBiochemistryList";
                break;
            case typeHistoryLiveList:
                result = "https://api.backend.example/s/appuc/myhealth/getMyHistoryLiveList";
                break;
            case typeHistoryMedicinalList:
                result = "https://api.backend.example/s/appuc/myhealth/getMyHistoryMedicinalList";
                break;
        }
        return result;
    }

    @Override
    protected String getBody() {
        // Null whenever no body source was stored, as for the questionnaire and today's
        // biochemistry data.
        String result = null;
        if (requestBody != null) {
            result = requestBody.toBody();
        }
        return result;
    }

    @Override
    protected NetRequest.RequestMethod getMethod() {
        // GET unless a branch chooses POST. POST goes to types 1, 3, 7, 10, 11, 12, 13 and 14,
        // which are the saves, the delete, the scheme detail and the three history lists. Types 0,
        // 2, 4, 5, 6, 8 and 9 stay GET.
        NetRequest.RequestMethod result = NetRequest.RequestMethod.GET;
        switch (requestType) {
            case typeUnset:
                break;
            case typeSaveBiochemistryData:
                result = NetRequest.RequestMethod.POST;
                break;
            case typeLiveDataQuestionnaire:
                break;
            case typeSaveLiveData:
                result = NetRequest.RequestMethod.POST;
                break;
            case typeTodayBiochemistryData:
                break;
            case typeMedicinalDirectory:
                break;
            case typeMedicinalSchemeList:
                break;
            case typeMedicinalScheme:
                result = NetRequest.RequestMethod.POST;
                break;
            case typeMedicinalTimesEnum:
                break;
            case typeMedicinalMealsEnum:
                break;
            case typeSaveDailyMedicinalRecord:
                result = NetRequest.RequestMethod.POST;
                break;
            case typeDeleteMedicinalScheme:
                result = NetRequest.RequestMethod.POST;
                break;
            case typeHistoryBiochemistryList:
                result = NetRequest.RequestMethod.POST;
                break;
            case typeHistoryLiveList:
                result = NetRequest.RequestMethod.POST;
                break;
            case typeHistoryMedicinalList:
                result = NetRequest.RequestMethod.POST;
                break;
        }
        return result;
    }

    /**
     * Sends the reading as POST. On success parseResponse returns null, since this type has no
     * parser.
     */
    public void saveBiochemistryData(Object tag , BioReq bio,ResultCallback callback){
        requestType = typeSaveBiochemistryData;
        requestBody = bio;
        this.request(tag, callback);
    }
    /**
     * 获取生活数据问卷的内容
     */
    public void getLiveDataQuestionnaire(Object tag, ResultCallback callback){
        requestType = typeLiveDataQuestionnaire;
        // Clearing the body is needed: otherwise the body stored by the previous call on this
        // instance would still be returned by getBody.
        requestBody = null;
        this.request(tag, callback);
    }

    /**
     * POST with the chosen answers as body; like the other save types it yields null on success.
     */
    public void saveLiveData(Object tag , ChooseRequestBody json,ResultCallback callback){
        requestType = typeSaveLiveData;
        requestBody = json;
        this.request(tag, callback);
    }

    /**
     * GET with no body; the body is cleared for the same reason as in getLiveDataQuestionnaire.
     * The reply is read into BioReq.
     */
    public void getTodayBiochemistryData(Object tag, ResultCallback callback){
        requestType = typeTodayBiochemistryData;
        requestBody = null;
        this.request(tag, callback);
    }

    /**
     * GET, with req kept as the body source; the reply goes through MedicinalDirectory.parseToObj.
     */
    public void getMedicinalDirectory(Object tag ,StringMapRequestBody req, ResultCallback callback){
        requestType = typeMedicinalDirectory;
        requestBody = req;
        this.request(tag, callback);
    }

    public void getMedicinalSchemeList(Object tag , StringMapRequestBody req, ResultCallback callback){
        requestType = typeMedicinalSchemeList;
        requestBody = req;
        this.request(tag, callback);
    }

    /**
     * One of the few reads sent as POST; the ID body selects the scheme, and the reply goes
     * through MedicinalScheme.parseToObj.
     */
    public void getMedicinalScheme(Object tag , IDReqBody body, ResultCallback callback){
        requestType = typeMedicinalScheme;
        requestBody = body;
        this.request(tag, callback);
    }
    public void getMedicinalTimesEnum(Object tag , StringMapRequestBody body, ResultCallback callback){
        requestType = typeMedicinalTimesEnum;
        requestBody = body;
        this.request(tag, callback);
    }
    /**
     * Example: this sets type 9, so getMethod gives GET, getUrl gives the meals endpoint, and
     * parseResponse falls through the shared label to MedicinalRateDesc.parseToObj.
     */
    public void getMedicinalMealsEnum(Object tag , StringMapRequestBody body, ResultCallback callback){
        requestType = typeMedicinalMealsEnum;
        requestBody = body;
        this.request(tag, callback);
    }

    /**
     * POST; a successful save returns null from parseResponse.
     */
    public void saveDailyMedicinalRecord(Object tag , SaveMyDialMedicinalRecordReqBody body, ResultCallback callback){
        requestType = typeSaveDailyMedicinalRecord;
        requestBody = body;
        this.request(tag, callback);
    }
    /**
     * POST with the scheme ID; a successful delete returns null from parseResponse.
     */
    public void deleteMedicinalScheme(Object tag , IDReqBody body, ResultCallback callback){
        requestType = typeDeleteMedicinalScheme;
        requestBody = body;
        this.request(tag, callback);
    }
    /**
     * POST; the result is a RequestResult holding the BioHistory list and the PageableInfo taken
     * from pageInfo.
     */
    public void getHistoryBiochemistryList(Object tag , HistoryDataReq body, ResultCallback callback){
        requestType = typeHistoryBiochemistryList;
        requestBody = body;
        this.request(tag, callback);
    }
    /**
     * Same paging shape as the biochemistry history, with items from LiveHistory.parseToObj.
     */
    public void getHistoryLiveList(Object tag , HistoryDataReq body, ResultCallback callback){
        requestType = typeHistoryLiveList;
        requestBody = body;
        this.request(tag, callback);
    }
    /**
     * Same paging shape, with items from MedicinalHistory.parseToObj.
     */
    public void getHistoryMedicinalList(Object tag , HistoryDataReq body, ResultCallback callback){
        requestType = typeHistoryMedicinalList;
        requestBody = body;
        this.request(tag, callback);
    }

}
