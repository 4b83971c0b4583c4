/*
 * Issues health-record requests (practice, physiological records, heart-rate trajectory,
 * examination reports) through the CommonParamRequest base and decodes each reply. Every public
 * request method sets apiType, most also set requestBody, and then each calls request(tag,
 * callback). getUrl, getMethod, getBody and parseResponse read those fields, so they reflect the
 * most recent request on this instance. parseResponse decodes only when the result code is "1",
 * then picks a decoder by apiType. Paged lists return a RequestResult, several list endpoints only
 * choose a Gson TypeToken that a shared step after the switch applies, and the heart-rate reply is
 * reshaped into a map of JSON strings.
 */
package com.obnoro.kangxi.business.net.healthBank;

import android.annotation.SuppressLint;
import android.content.Context;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.obnoro.kangxi.business.model.IDReqBody;
import com.obnoro.kangxi.business.model.PageableInfo;
import com.obnoro.kangxi.business.model.RequestResult;
import com.obnoro.kangxi.business.model.healthBank.HealthInfo;
import com.obnoro.kangxi.business.model.healthBank.PhysiologicalAllRecordInfo;
import com.obnoro.kangxi.business.model.healthBank.PhysiologicalIndexRecordInfo;
import com.obnoro.kangxi.business.model.healthBank.PhysiologicalInfo;
import com.obnoro.kangxi.business.model.healthBank.PracticeDetailInfo;
import com.obnoro.kangxi.business.model.healthBank.PracticeRecordInfo;
import com.obnoro.kangxi.business.model.healthBank.report.AddMyPhysicalExaminationReportReqBody;
import com.obnoro.kangxi.business.model.healthBank.report.ExaminationReportInfo;
import com.obnoro.kangxi.business.model.healthBank.req.AddMyTodayPhysiologicalRecordReq;
import com.obnoro.kangxi.business.model.healthBank.req.TongJiReq;
import com.obnoro.kangxi.business.model.healthBank.sportnote.MyMovementLogDetail1;
import com.obnoro.kangxi.business.net.BodyProvider;
import com.obnoro.kangxi.business.net.CommonParamRequest;
import com.obnoro.kangxi.business.net.ResultCallback;
import com.obnoro.kangxi.framework.component.net.NetHeader;
import com.obnoro.kangxi.framework.component.net.NetRequest;
import com.obnoro.kangxi.framework.component.net.NetResponse;
import com.obnoro.kangxi.framework.util.AppLog;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class HealthHttpManager extends CommonParamRequest {

    /**
     * Endpoint code set by the last request call; it stays 0 until one is made, which gives a null
     * URL and GET.
     */
    private int apiType;

    private Context context;

    /**
     * Body provider for the current request. requestHealth, requestPhysioIndexRecord and
     * requestAllPhysioRecord do not assign it, so it keeps whatever an earlier call stored, or
     * null if none did.
     */
    private BodyProvider requestBody;

    // 空api
    private final int codeNone = 0;
    // 我的健康
    private final int codeHealth = codeNone + 1;
    // 我的练习
    private final int codePractice = codeHealth + 1;
    // 我的练习记录
    private final int codePracticeRecord = codePractice + 1;
    // 点击终止运动
    private final int codeLeavePractice = codePracticeRecord + 1;
    // 我的生理指标记录
    private final int codePhysioIndexRecord = codeLeavePractice + 1;
    // 我的生理记录
    private final int codePhysioRecord = codePhysioIndexRecord + 1;
    // 我的今日生理记录
    private final int codeTodayPhysioRecord = codePhysioRecord + 1;
    // 保存今日生理记录
    private final int codeSaveTodayRecord = codeTodayPhysioRecord + 1;
    // 我的全部生理记录
    private final int codeAllPhysioRecord = codeSaveTodayRecord + 1;
    // 心率轨迹图 myHeartRateTrajectory1
    private final int codeHeartRateTrajectory = codeAllPhysioRecord + 1;
    // 运动日志详情 myMovementLogDetail1
    private final int codeMovementLogDetail = codeHeartRateTrajectory + 1;
    // 查询体检报告
    private final int codeExaminationReport = codeMovementLogDetail + 1;
    // 添加体检报告
    private final int codeAddExaminationReport = codeExaminationReport+1;

    // 添加今日生理指标
    private final int codeAddTodayRecord = codeAddExaminationReport + 1;
    // 生理数据统计
    private final int codePhysioData = codeAddTodayRecord + 1;
    // 人体成分报告
    private final int codeHumanBodyReport = codePhysioData + 1;


    public HealthHttpManager(Context context) {
        this.context = context;
    }

    /**
     * Lint's NewApi check is suppressed for this method, which calls JSONArray.remove, an Android
     * API added in level 19.
     */
    @SuppressLint("NewApi")
    @Override
    protected Object parseResponse(NetResponse response) {
        // Any result code other than "1" returns null without reading the body.
        if ("1".equals(response.getResultCode())) {
            try {
                Object res = null;
                JSONObject jsonObject = new JSONObject(response.getData());
                // A missing "data" member throws JSONException, which the outer catch turns into a
                // null result.
                String data = jsonObject.get("data").toString();
                Gson gson = new Gson();
                // Cases that build res themselves leave this null. A case that only assigns it
                // defers parsing to the shared Gson step after the switch.
                TypeToken typeToken = null;
                // Shared by the two paged cases, which each return early with a RequestResult
                // instead of reaching the shared step.
                List list;
                PageableInfo pageableInfo;
                switch (apiType) {
                    case codeHealth:
                        res = gson.fromJson(data, HealthInfo.class);
                        break;

                    // Practice and practice-record replies are paged: "data" holds the item list
                    // and the sibling "pageInfo" member holds the paging info, and both are
                    // wrapped in one RequestResult.
                    case codePractice:
                        typeToken = new TypeToken<List<PracticeDetailInfo>>() {
                        };
                        list = gson.fromJson(data, typeToken.getType());
                        String pageInfoStr = jsonObject.get("pageInfo").toString();
                        pageableInfo = gson.fromJson(pageInfoStr, PageableInfo.class);
                        return new RequestResult(list, pageableInfo);
                    case codePracticeRecord:

                        typeToken = new TypeToken<List<PracticeRecordInfo>>() {
                        };
                        list = gson.fromJson(data, typeToken.getType());
                        String pageInfoStr1 = jsonObject.get("pageInfo").toString();
                        pageableInfo = gson.fromJson(pageInfoStr1, PageableInfo.class);
                        return new RequestResult(list, pageableInfo);
                    case codeLeavePractice:
                        // Leaving a practice has no payload to decode, so the result code itself
                        // is returned; on this path it can only be "1".
                        res = response.getResultCode();
                        break;
                    // These list cases only pick the element type, and parsing happens at the
                    // typeToken check below. codeAllPhysioRecord and codePhysioData share
                    // PhysiologicalAllRecordInfo, codeSaveTodayRecord shares
                    // PhysiologicalIndexRecordInfo with this case, and both physiological record
                    // cases use PhysiologicalInfo.
                    case codePhysioIndexRecord:
                        typeToken = new TypeToken<List<PhysiologicalIndexRecordInfo>>() {
                        };
                        break;
                    case codeAllPhysioRecord:
                        typeToken = new TypeToken<List<PhysiologicalAllRecordInfo>>() {
                        };
                        break;
                    case codePhysioData:
                        typeToken = new TypeToken<List<PhysiologicalAllRecordInfo>>() {
                        };
                        break;
                    case codeSaveTodayRecord:
                        typeToken = new TypeToken<List<PhysiologicalIndexRecordInfo>>() {
                        };
                        break;
                    case codePhysioRecord:
                        typeToken = new TypeToken<List<PhysiologicalInfo>>() {
                        };
                        break;
                    case codeTodayPhysioRecord:
                        typeToken = new TypeToken<List<PhysiologicalInfo>>() {
                        };
                        break;
                    case codeHeartRateTrajectory:
                        // Collects up to four entries under the keys "warmup", "relax", "practice"
                        // and "rest". Each entry is added only if the matching array is present in
                        // "data", and each value is JSON text, not a parsed object.
                        Map<String, String> map = new HashMap<>();
                        try {
                            // A JSONException anywhere in this block is printed, and the map is
                            // still returned with whatever entries were added before the failure.
                            JSONObject heartRateJson = new JSONObject(data);
                            if (heartRateJson.has("warmupHeartRates")) {
                                //热身心率
                                JSONArray warmupHeartRates = heartRateJson.getJSONArray("warmupHeartRates");

                                for (int i = 0; i < warmupHeartRates.length(); i++) {
                                    // Each point is itself an array. Element 1 is cast to Integer,
                                    // so a non-integer value there throws ClassCastException,
                                    // which neither catch in this method handles.
                                    JSONArray json = warmupHeartRates.getJSONArray(i);
                                    Integer bpm = (Integer) json.get(1);
                                    // The integer is rewritten in place as a string, so 72 becomes
                                    // "72".
                                    json.put(1, bpm.intValue() + "");

                                    // Nulls are removed at index 3 before index 2, so index 3
                                    // still names the fourth element when it is checked. For
                                    // example, [t, 72, null, null] becomes [t, "72"], while [t,
                                    // 72, null, 5] becomes [t, "72", 5].
                                    if (json.isNull(3))
                                        json.remove(3);
                                    if (json.isNull(2))
                                        json.remove(2);

                                }
                                // The modified array is serialized back to text for the map.
                                map.put("warmup", warmupHeartRates.toString());
                            }
                            if (heartRateJson.has("relaxHeartRates")) {

                                //放松心率
                                JSONArray relaxHeartRates = heartRateJson.getJSONArray("relaxHeartRates");
                                // Relax points get the same integer-to-string conversion and null
                                // trimming as the warm-up points.
                                for (int i = 0; i < relaxHeartRates.length(); i++) {
                                    JSONArray json = relaxHeartRates.getJSONArray(i);
                                    Integer bpm = (Integer) json.get(1);
                                    json.put(1, bpm.intValue() + "");
                                    if (json.isNull(3))
                                        json.remove(3);
                                    if (json.isNull(2))
                                        json.remove(2);

                                }
                                map.put("relax", relaxHeartRates.toString());
                            }
                            if (heartRateJson.has("exerciseHeartRates")) {
                                //运动心率
                                JSONArray exerciseHeartRates = heartRateJson.getJSONArray("exerciseHeartRates");

                                // Exercise points are converted the same way as the warm-up
                                // points.
                                for (int i = 0; i < exerciseHeartRates.length(); i++) {
                                    JSONArray json = exerciseHeartRates.getJSONArray(i);
                                    Integer bpm = (Integer) json.get(1);
                                    json.put(1, bpm.intValue() + "");
                                    if (json.isNull(3))
                                        json.remove(3);
                                    if (json.isNull(2))
                                        json.remove(2);

                                }

                                // The exercise points are stored under the key "practice", not
                                // under the JSON member's name.
                                map.put("practice", exerciseHeartRates.toString());
                            }
                            // Resting rates are stored as they are: getString returns the member's
                            // text form, without the per-point conversion applied above.
                            if (heartRateJson.has("restHeartRates"))
                                //休息心率
                                map.put("rest", heartRateJson.getString("restHeartRates"));
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        res = map;
                        break;
                    // The movement log detail and both report endpoints rely on their model's
                    // parseToObj; the examination report and the human-body report share
                    // ExaminationReportInfo.
                    case codeMovementLogDetail:
                        res = MyMovementLogDetail1.parseToObj(data);
                        break;
                    case codeExaminationReport:
                        res = ExaminationReportInfo.parseToObj(data);
                        break;
                    case codeHumanBodyReport:
                        res = ExaminationReportInfo.parseToObj(data);
                        break;

                }
                // Shared Gson step for the cases that only chose a TypeToken; it fills res, which
                // those cases left null.
                if (typeToken != null) {
                    res = gson.fromJson(data, typeToken.getType());
                }

                // Codes with no case above, such as codeAddExaminationReport and
                // codeAddTodayRecord, return null here even after a result code of "1".
                return res;
            } catch (JSONException e) {
                // Logs with TAG and falls through to return null; Gson and cast failures are not
                // JSONException, so they are not caught here.
                AppLog.error(TAG, e);
            }
        }
        return null;
    }

    /**
     * Adds nothing to the base headers, so the result is null whenever the base returns null.
     */
    @Override
    protected List<NetHeader> getHeaders() {
        List<NetHeader> headers = super.getHeaders();

        return headers;
    }

    private static String TAG = "HealthHttpManager";

    /**
     * 查询体检报告
     */
    public void requestExaminationReport(Object tag, IDReqBody requestBody, ResultCallback callback) {
        // Sends an IDReqBody; the reply is decoded through ExaminationReportInfo.parseToObj.
        apiType = codeExaminationReport;

        this.requestBody = requestBody;
        request(tag, callback);
    }
    /**
     * 添加体检报告
     */
    public void requestAddExaminationReport(Object tag, AddMyPhysicalExaminationReportReqBody requestBody, ResultCallback callback) {
        // parseResponse has no case for this code, so it returns null for this request even on
        // success.
        apiType = codeAddExaminationReport;

        this.requestBody = requestBody;
        request(tag, callback);
    }
    /**
     * 添加今日生理指标
     */
    public void requestAddTodayRecord(Object tag, AddMyTodayPhysiologicalRecordReq requestBody, ResultCallback callback) {
        // Uses the same address as requestSaveTodayRecord but, unlike it, gets null from
        // parseResponse because this code has no decoding case.
        apiType = codeAddTodayRecord;

        this.requestBody = requestBody;
        request(tag, callback);
    }
    /**
     * 生理数据统计
     */
    public void requestPhysioData(Object tag, TongJiReq requestBody, ResultCallback callback) {
        // Decoded as a List<PhysiologicalAllRecordInfo>, the same type as the all-records
        // endpoint.
        apiType = codePhysioData;

        this.requestBody = requestBody;
        request(tag, callback);
    }

    /**
     * 我的练习
     */
    public void requestPractice(Object tag, BodyProvider requestBody, ResultCallback callback) {
        // Paged: the result is a RequestResult holding PracticeDetailInfo items plus paging info.
        apiType = codePractice;

        this.requestBody = requestBody;
        request(tag, callback);
    }

    /**
     * 人体成分报告
     */
    public void requestHumanBodyReport(Object tag, IDReqBody requestBody, ResultCallback callback) {
        // Shares ExaminationReportInfo.parseToObj with the examination report and is decoded the
        // same way.
        apiType = codeHumanBodyReport;

        this.requestBody = requestBody;
        request(tag, callback);
    }

    /**
     * 我的健康
     */
    public void requestHealth(Object tag, ResultCallback callback) {
        // The only named endpoint sent with GET. requestBody is not reset here, so getBody still
        // returns the body of an earlier call if one was stored.
        apiType = codeHealth;

        request(tag, callback);
    }

    /**
     * 我的练习记录
     */
    public void requestPracticeRecord(Object tag, BodyProvider requestBody, ResultCallback callback) {
        // Paged: the result is a RequestResult holding PracticeRecordInfo items plus paging info.
        apiType = codePracticeRecord;

        this.requestBody = requestBody;
        request(tag, callback);
    }

    /**
     * 我的生理指标记录
     */
    public void requestPhysioIndexRecord(Object tag, ResultCallback callback) {
        // No body is assigned here, so the request uses any body left by an earlier call; the
        // reply is decoded as a List<PhysiologicalIndexRecordInfo>.
        apiType = codePhysioIndexRecord;

        request(tag, callback);
    }

    /**
     * 点击终止运动
     */
    public void requestLeavePractice(Object tag, BodyProvider body, ResultCallback callback) {
        // On success, parseResponse yields the result code string rather than a model object.
        apiType = codeLeavePractice;

        this.requestBody = body;
        request(tag, callback);
    }

    /**
     * Returns null for codeNone or an unknown code; codeSaveTodayRecord falls through to share one
     * address with codeAddTodayRecord.
     */
    @Override
    protected String getUrl() {
        String url = null;
        switch (apiType) {
            case codeHealth:
                url = "https://api.service.example/s/appuc/healthbank/myhealth";
                break;
            case codePractice:
                url = "https://api.service.example/s/appuc/healthbank/mypractice";
                break;
            case codePracticeRecord:
                url = "https://api.service.example/s/appuc/healthbank/myPracticeRecord";
                break;
            case codePhysioIndexRecord:
                url = "https://api.service.example/s/appuc/healthbank/myPhysiologicalIndexRecord";
                break;
            case codePhysioRecord:
                url = "https://api.service.example/s/appuc/healthbank/myPhysiologicalRecord";
                break;
            case codeLeavePractice:
                url = "https://api.service.example/s/appuc/healthbank/leavePractice";
                break;
            case codeSaveTodayRecord:
            case codeAddTodayRecord:
                url = "https://api.service.example/s/appuc/healthbank/addMyTodayPhysiologicalRecord";
                break;
            case codeTodayPhysioRecord:
                url = "https://api.service.example/s/appuc/healthbank/myTodayPhysiologicalRecord";
                break;
            case codeAllPhysioRecord:
                url = "https://api.service.example/s/appuc/healthbank/myAllPhysiologicalRecord";
                break;
            case codePhysioData:
                url = "https://api.service.example/s/appuc/healthbank/myPhysiologicalData";
                break;
            case codeHeartRateTrajectory:
                url = "https://api.service.example/s/prescription/myHeartRateTrajectory1";
                break;
            case codeMovementLogDetail:
                url = "https://api.service.example/s/prescription/myMovementLogDetail1";
                break;
            case codeExaminationReport:
                url = "https://api.service.example/s/appuc/healthbank/myPhysicalExaminationReport";
                break;
            case codeAddExaminationReport:
                url = "https://api.service.example/s/appuc/healthbank/addMyPhysicalExaminationReport";
                break;
            case codeHumanBodyReport:
                url = "https://api.service.example/s/appuc/healthbank/myHumanBodyCompositionReport";
                break;
        }
        return url;
    }

    /**
     * 我的全部生理记录
     */
    public void requestAllPhysioRecord(Object tag, ResultCallback callback) {
        // No body is assigned here; the reply is decoded as a List<PhysiologicalAllRecordInfo> by
        // the shared Gson step.
        apiType = codeAllPhysioRecord;

        request(tag, callback);
    }

    /**
     * 我的今日生理记录
     */
    public void requestTodayPhysioRecord(Object tag, BodyProvider body, ResultCallback callback) {
        // The reply is decoded as a List<PhysiologicalInfo> by the shared Gson step in
        // parseResponse.
        apiType = codeTodayPhysioRecord;

        requestBody = body;

        request(tag, callback);
    }

    /**
     * Returns null when no body provider has been stored; otherwise returns the provider's own
     * text.
     */
    @Override
    protected String getBody() {
        if (requestBody != null) {
            return requestBody.toBody();
        }
        return null;
    }

    /**
     * 保存今日生理记录
     */
    public void requestSaveTodayRecord(Object tag, BodyProvider body, ResultCallback callback) {
        // Shares its address with requestAddTodayRecord but is decoded as a
        // List<PhysiologicalIndexRecordInfo>.
        apiType = codeSaveTodayRecord;

        requestBody = body;
        request(tag, callback);
    }

    /**
     * Every named code except codeHealth maps to POST; codeHealth, codeNone and unknown codes keep
     * the GET default.
     */
    @Override
    protected NetRequest.RequestMethod getMethod() {
        NetRequest.RequestMethod method = NetRequest.RequestMethod.GET;

        switch (apiType) {
            case codePractice:
                method = NetRequest.RequestMethod.POST;
                break;

            case codePracticeRecord:
                method = NetRequest.RequestMethod.POST;
                break;

            case codePhysioIndexRecord:
                method = NetRequest.RequestMethod.POST;
                break;

            case codePhysioRecord:
                method = NetRequest.RequestMethod.POST;
                break;

            case codeLeavePractice:
                method = NetRequest.RequestMethod.POST;
                break;
            case codeSaveTodayRecord:
                method = NetRequest.RequestMethod.POST;
                break;
            case codeTodayPhysioRecord:
                method = NetRequest.RequestMethod.POST;
                break;
            case codeAllPhysioRecord:
                method = NetRequest.RequestMethod.POST;
                break;
            case codeHeartRateTrajectory:
                method = NetRequest.RequestMethod.POST;
                break;
            case codeMovementLogDetail:
                method = NetRequest.RequestMethod.POST;
                break;
            case codeExaminationReport:
                method = NetRequest.RequestMethod.POST;
                break;
            case codeAddTodayRecord:
                method = NetRequest.RequestMethod.POST;
                break;
            case codeAddExaminationReport:
                method = NetRequest.RequestMethod.POST;
                break;
            case codePhysioData:
                method = NetRequest.RequestMethod.POST;
                break;
            case codeHumanBodyReport:
                method = NetRequest.RequestMethod.POST;
                break;
        }
        return method;
    }
}
