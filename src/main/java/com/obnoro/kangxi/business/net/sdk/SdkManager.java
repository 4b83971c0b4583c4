/*
 * Sends the prescription, practice, evaluation, movement-log, heart-rate and course
 * action-and-voice requests, and turns their replies into model objects. Each public method writes
 * a type code and a body source into instance fields and then calls the inherited sendRequest.
 * getUrl, getMethod, getBody, getHeaders and parseResponse all switch on that stored code.
 * parseResponse decodes the data value with the parser matching the type and adds paging info for
 * the list types. Heart-rate data goes to parseHeartRates, which reshapes three phase arrays in
 * place and stores each as JSON text. The fields are shared per instance, so they must be set
 * before sendRequest, and a later call overwrites them.
 */
package com.obnoro.kangxi.business.net.sdk;

import android.content.Context;

import com.google.gson.Gson;
import com.obnoro.kangxi.business.criteria.DayLogCriteria;
import com.obnoro.kangxi.business.model.PageableInfo;
import com.obnoro.kangxi.business.model.RequestResult;
import com.obnoro.kangxi.business.model.courses.addition.download.ActionAndVoiceDownload;
import com.obnoro.kangxi.business.model.courses.addition.sync.ActionAndVoiceSync;
import com.obnoro.kangxi.business.model.courses.download.NewCourseDownloadInfo;
import com.obnoro.kangxi.business.model.courses.practice.DayLogData;
import com.obnoro.kangxi.business.model.courses.practice.EvaluationResult;
import com.obnoro.kangxi.business.model.courses.practice.EvaluationServerError;
import com.obnoro.kangxi.business.model.courses.practice.PrescriptionCoursesResult;
import com.obnoro.kangxi.business.model.courses.practice.newmodel.UserPracticeRecordRegBody;
import com.obnoro.kangxi.business.model.courses.practice.req.DownloadReqBody;
import com.obnoro.kangxi.business.model.courses.practice.req.PracticeReqBody;
import com.obnoro.kangxi.business.model.courses.practice.sportnote.SearchMovementLogOfMonth;
import com.obnoro.kangxi.business.model.courses.practice.sportnote.StatisticsMovementLogOfMonth;
import com.obnoro.kangxi.business.model.healthBank.sportnote.MyMovementLogDetail1;
import com.obnoro.kangxi.business.model.login.UserInfo;
import com.obnoro.kangxi.business.model.prescription.PrescriptionInfo;
import com.obnoro.kangxi.business.model.prescription.PrescriptionScheduleInfo;
import com.obnoro.kangxi.business.model.prescription.PrescriptionSchemeInfo;
import com.obnoro.kangxi.business.net.BodyProvider;
import com.obnoro.kangxi.business.net.ResultCallback;
import com.obnoro.kangxi.framework.component.net.NetHeader;
import com.obnoro.kangxi.framework.component.net.NetRequest.RequestMethod;
import com.obnoro.kangxi.framework.component.net.NetResponse;
import com.obnoro.kangxi.framework.util.AppLog;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SdkManager extends SdkBaseRequest {

    private Context context;
    /**
     * Body source of the latest call. No method here clears it: each one assigns its argument, so
     * passing null gives a null body.
     */
    private BodyProvider requestBody;
    /**
     * Selector read by every switch below. At 0 (typeUnset) the hooks give a null URL, GET and a
     * null result.
     */
    private int requestType;
    public String label = "";

    /**
     * Final fields with constant initializers, usable as case labels; codes 0 to 18 must stay
     * distinct for the switches to compile. typeEvaluation and typeEvaluationError share a URL and
     * a method and differ only in the parser.
     */
    private final int typeUnset = 0;
    private final int typeLogin = 1;
    private final int typeAllPrescriptions = 2;
    private final int typeAllSchedule = 3;
    private final int typeOpenPrescription= 4;
    private final int typeAllScheme= 5;
    private final int typeActionDownload= 6;
    private final int typePractice= 7;
    private final int typeEvaluation= 8;
    private final int typeEvaluationError = 9;
    private final int typeStatisticsMovementLogOfMonth = 10;
    private final int typeSearchMovementLog = 11;
    private final int typeSearchMovementLogOfMonth = 12;
    private final int typeSearchMovementLogOfPrescriptionScheduleids = 13;
    private final int typeMovementLogDetail = 14;
    private final int typeHeartRateTrajectory = 15;
    private final int typeSearchActionAndVoice = 16;
    private final int typeDownloadActionAndVoice = 17;
    private final int typeDownloadAllActionAndVoice = 18;

    public SdkManager(Context context) {
        this.context = context;
    }

    @Override
    protected Object parseResponse(NetResponse netResponse) {
        Object result = null;
        // Only result code "1" is decoded; any other code returns null untouched.
        if ("1".equals(netResponse.getResultCode())) {
            try {
                JSONObject jsonObject = new JSONObject(netResponse.getData());
                // A missing data key is checked up front and returns null quietly, whereas a
                // missing pageInfo for a paged type throws and is logged.
                if (!jsonObject.has("data")) {
                    return null;
                }
                // Re-serialized to JSON text, so data is a String for every parser below.
                Object data = jsonObject.get("data").toString();
                Gson gson = new Gson();
                switch (requestType) {
                    case typeUnset:

                        break;
                    case typeLogin:
                        // Login is the one type read by Gson straight into a model class,
                        // UserInfo.
                        result = gson.fromJson(data.toString(), UserInfo.class);
                        break;
                    // Types 2, 3 and 11 are paged. Each wraps its parsed list with PageableInfo
                    // from the top-level pageInfo. A missing pageInfo throws JSONException, which
                    // is logged and leaves the result null.
                    case typeAllPrescriptions:
                        List<PrescriptionInfo> infos = PrescriptionInfo.parseToObj(data.toString());
                        PageableInfo pageableInfo = gson.fromJson(jsonObject.get("pageInfo").toString(), PageableInfo.class);
                        result = new RequestResult(infos,pageableInfo);
                        break;
                    case typeAllSchedule:
                        List<PrescriptionScheduleInfo> scheduleInfos = (List<PrescriptionScheduleInfo>) PrescriptionScheduleInfo.parseToObj(data.toString());
                        pageableInfo = gson.fromJson(jsonObject.get("pageInfo").toString(), PageableInfo.class);
                        result = new RequestResult(scheduleInfos,pageableInfo);
                        break;
                    // Opening a prescription yields null even on success.
                    case typeOpenPrescription:

                        break;
                    case typeAllScheme:
                        result = PrescriptionSchemeInfo.parseToObj(data.toString());
                        break;
                    case typeActionDownload:
                        result = NewCourseDownloadInfo.parseToObj(data.toString());
                        break;
                    case typePractice:
                        result = PrescriptionCoursesResult.parseToObj(data.toString());
                        break;
                    // Types 8 and 9 hit the same evaluation endpoint; the code that was set
                    // decides whether the reply is read as EvaluationResult or as
                    // EvaluationServerError.
                    case typeEvaluation: //评价
                        result = EvaluationResult.parseToObj(data.toString());
                        break;
                    case typeEvaluationError: //评价出错
                        result = EvaluationServerError.parseToObj(data.toString());
                        break;
                    case typeStatisticsMovementLogOfMonth: //获取练习日历数据
                        result = StatisticsMovementLogOfMonth.parseToObj(data.toString());
                        break;
                    case typeSearchMovementLog: //查询
                        pageableInfo = gson.fromJson(jsonObject.get("pageInfo").toString(), PageableInfo.class);
                        result = new RequestResult(DayLogData.parseToObjs(data.toString()),pageableInfo);
                        break;
                    case typeSearchMovementLogOfMonth: //查询某月有运动记录的数据
                        result = SearchMovementLogOfMonth.parseToObj(data.toString());
                        break;
                    // Uses the same DayLogData.parseToObjs as type 11 but returns the bare list,
                    // with no pageInfo read.
                    case typeSearchMovementLogOfPrescriptionScheduleids: //安处方id查询某天的运动记录
                        result = DayLogData.parseToObjs(data.toString());
                        break;
                    case typeMovementLogDetail:
                        result = MyMovementLogDetail1.parseToObj(data.toString());
                        break;
                    case typeHeartRateTrajectory: //查询心率曲线
                        // Heart-rate trajectory data is reshaped into a map of phase name to JSON
                        // text. See parseHeartRates.
                        result = parseHeartRates(data.toString());
                        break;
                    case typeSearchActionAndVoice: //查询课程动作及语音信息
                        result = ActionAndVoiceSync.parseToObj(data.toString());
                        break;
                    case typeDownloadActionAndVoice: //下载课程动作及语音
                        result = ActionAndVoiceDownload.parseToObj(data.toString());
                        break;
                    // Both download types share ActionAndVoiceDownload.parseToObj; only the
                    // endpoint differs.
                    case typeDownloadAllActionAndVoice: //下载所有课程动作及语音
                        result = ActionAndVoiceDownload.parseToObj(data.toString());
                        break;
                }
            } catch (JSONException e) {
                // On a JSON error the result is null, the same as for a failed result code.
                AppLog.debug("SdkHttpManager", e.toString());
            }
        }
        return result;
    }

    /**
     * 解析返回数据中的心率曲线数据
     */
    private HashMap<String , String> parseHeartRates(String data){
        // The raw HashMap is returned as HashMap<String, String>; only String keys and values are
        // ever put into it.
        HashMap hashMap = new HashMap();
        try {
            JSONObject jsonObject = new JSONObject(data);
            //解析热身阶段的数据
            if (jsonObject.has("warmupHeartRates")){
                // getJSONArray throws JSONException if the value is not an array, which ends
                // parsing at this phase.
                JSONArray warmupJSONArray = jsonObject.getJSONArray("warmupHeartRates");
                for (int i = 0; i < warmupJSONArray.length() ; i++) {
                    // The element is the same object the outer array holds, so edits made here
                    // show up when the outer array is serialized after the loop.
                    JSONArray everyJSONArray = warmupJSONArray.getJSONArray(i);
                    // Index 1 must be a number that org.json reads as an Integer; any other type
                    // makes the cast throw ClassCastException, which the JSONException catch below
                    // does not handle.
                    int bpm = (int) everyJSONArray.get(1);
                    // Sets index 1, which turns the int into its string form in place. For
                    // example, [t, 72, null, null] becomes [t, "72"] after the null trailing slots
                    // are removed.
                    everyJSONArray.put(1,"" + bpm);
                    // Index 3 is removed before index 2 is checked, so two null trailing slots
                    // both go. A null at 2 before a value at 3 is removed too, and that value
                    // shifts to 2.
                    if (everyJSONArray.isNull(3)){
                        // isNull is also true for an index past the end, and remove then changes
                        // nothing, so a two-element entry such as [t, 72] passes through as [t,
                        // "72"].
                        everyJSONArray.remove(3);
                    }
                    if (everyJSONArray.isNull(2)){
                        everyJSONArray.remove(2);
                    }
                }
                // Stored only after the loop. A JSONException inside this phase leaves out the
                // warmup key entirely rather than storing a partly reshaped array.
                hashMap.put("warmup",warmupJSONArray.toString());
            }
            //解析舒展阶段的数据
            if (jsonObject.has("relaxHeartRates")){
                // Same reshaping as the warmup phase, stored under relax.
                JSONArray relaxJSONArray = jsonObject.getJSONArray("relaxHeartRates");
                for (int i = 0; i < relaxJSONArray.length() ; i++) {
                    JSONArray everyJSONArray = relaxJSONArray.getJSONArray(i);
                    int bpm = (int) everyJSONArray.get(1);
                    everyJSONArray.put(1,"" + bpm);
                    if (everyJSONArray.isNull(3)){
                        everyJSONArray.remove(3);
                    }
                    if (everyJSONArray.isNull(2)){
                        everyJSONArray.remove(2);
                    }
                }
                hashMap.put("relax",relaxJSONArray.toString());
            }
            //解析锻炼阶段的数据
            if (jsonObject.has("exerciseHeartRates")){
                // Same reshaping again. The source key is exerciseHeartRates but the map key is
                // practice.
                JSONArray exerciseJSONArray = jsonObject.getJSONArray("exerciseHeartRates");
                for (int i = 0; i < exerciseJSONArray.length() ; i++) {
                    JSONArray everyJSONArray = exerciseJSONArray.getJSONArray(i);
                    int bpm = (int) everyJSONArray.get(1);
                    everyJSONArray.put(1,"" + bpm);
                    if (everyJSONArray.isNull(3)){
                        everyJSONArray.remove(3);
                    }
                    if (everyJSONArray.isNull(2)){
                        everyJSONArray.remove(2);
                    }
                }
                hashMap.put("practice",exerciseJSONArray.toString());
            }
            //解析放松阶段的数据
            if (jsonObject.has("restHeartRates")){
                // rest is not reshaped: getString returns the value's JSON text as it is, so its
                // beats stay numbers and its null slots remain.
                hashMap.put("rest",jsonObject.getString("restHeartRates"));
            }
        } catch (JSONException e) {
            // The exception is only printed, and the partial map is still returned.
            e.printStackTrace();
        }
        return hashMap;
    }


    @Override
    protected List<NetHeader> getHeaders() {
        List<NetHeader> params = super.getHeaders();
        // The parent's headers, or an empty list when it gives null, so a list is always returned.
        if(params == null)params = new ArrayList<>();
        // Every branch leaves the list unchanged, so every type sends the parent's headers.
        switch (requestType) {
            case typeUnset:
                break;
            case typeLogin:
                break;
            case typeAllPrescriptions:
                break;
            case typeAllSchedule:

                break;
            case typeOpenPrescription:
                break;
            case typeAllScheme:
                break;
            case typeActionDownload:
                break;
            case typePractice:
                break;
            case typeEvaluation:
                break;
            case typeEvaluationError:
                break;
            case typeStatisticsMovementLogOfMonth:
                break;
            case typeSearchMovementLog:
                break;
            case typeSearchMovementLogOfMonth:
                break;
            case typeSearchMovementLogOfPrescriptionScheduleids:
                break;
            case typeMovementLogDetail:
                break;
            case typeHeartRateTrajectory:
                break;
            case typeSearchActionAndVoice:
                break;
            case typeDownloadActionAndVoice:
                break;
            case typeDownloadAllActionAndVoice:
                break;
        }
        return params;
    }

    @Override
    protected String getUrl() {
        // Null for type 0. Each code set by a public method needs an entry here, or the request
        // has no URL.
        String result = null;
        switch (requestType) {
            case typeUnset:
                break;
            case typeLogin:
                result = "HTTPS://API.BACKEND.EXAMPLE/s/app/login";
                break;
            case typeAllPrescriptions:
                result = "HTTPS://API.BACKEND.EXAMPLE/s/appuc/myprescription/all";
                break;
            case typeAllSchedule:
                result = "HTTPS://API.BACKEND.EXAMPLE/s/appuc/myprescription/allSchedule";
                break;
            case typeOpenPrescription:
                result = "HTTPS://API.BACKEND.EXAMPLE/s/appuc/myprescription/open";
                break;
            case typeAllScheme:
                result = "HTTPS://API.BACKEND.EXAMPLE/s/appuc/myprescription/allScheme";
                break;
            case typeActionDownload:
                result = "HTTPS://API.BACKEND.EXAMPLE/s/appuc/myprescription/actiondownload";
                break;
            case typePractice:
                result = "HTTPS://API.BACKEND.EXAMPLE/s/appuc/myprescription/practice";
                break;
            // Both evaluation codes post to one endpoint; the parser choice in parseResponse is
            // what separates them.
            case typeEvaluation:
            case typeEvaluationError:
                result = "HTTPS://API.BACKEND.EXAMPLE/s/appuc/myprescription/evaluation";
                break;
            case typeStatisticsMovementLogOfMonth:
                result = "HTTPS://API.BACKEND.EXAMPLE/s/appuc/myprescription/statisticsMovementLogOfMonth";
                break;
            case typeSearchMovementLog:
                result = "HTTPS://API.BACKEND.EXAMPLE/s/appuc/myprescription/searchMovementLog";
                break;
            case typeSearchMovementLogOfMonth:
                result = "HTTPS://API.BACKEND.EXAMPLE/s/appuc/myprescription/searchMovementLogOfMonth";
                break;
            case typeSearchMovementLogOfPrescriptionScheduleids:
                result = "HTTPS://API.BACKEND.EXAMPLE/s/appuc/myprescription/searchMovementLogOfPrescriptionScheduleids";
                break;
            case typeMovementLogDetail:
                result = "HTTPS://API.BACKEND.EXAMPLE/s/prescription/myMovementLogDetail1";
                break;
            case typeHeartRateTrajectory:
                result = "HTTPS://API.BACKEND.EXAMPLE/s/prescription/myHeartRateTrajectory1";
                break;
            case typeSearchActionAndVoice: //查询课程动作及语音信息
                result = "HTTPS://API.BACKEND.EXAMPLE/s/appuc/myprescription/searchActionAndVoice";
                break;
            case typeDownloadActionAndVoice: //下载课程动作及语音
                result = "HTTPS://API.BACKEND.EXAMPLE/s/appuc/myprescription/downloadActionAndVoice";
                break;
            case typeDownloadAllActionAndVoice: //下载所有课程动作及语音
                result = "HTTPS://API.BACKEND.EXAMPLE/s/appuc/myprescription/downloadAllActionAndVoice";
                break;
        }
        return result;
    }

    @Override
    protected RequestMethod getMethod() {
        // Every code from 1 to 18 switches to POST; only type 0 keeps the GET default.
        RequestMethod result = RequestMethod.GET;
        switch (requestType) {
            case typeUnset:
                break;
            case typeLogin:
                result = RequestMethod.POST;
                break;
            case typeAllPrescriptions:
                result = RequestMethod.POST;
                break;
            case typeAllSchedule:
                result = RequestMethod.POST;
                break;
            case typeOpenPrescription:
                result = RequestMethod.POST;
                break;
            case typeAllScheme:
                result = RequestMethod.POST;
                break;
            case typeActionDownload:
                result = RequestMethod.POST;
                break;
            case typePractice:
                result = RequestMethod.POST;
                break;
            case typeEvaluation:
            case typeEvaluationError:
                result = RequestMethod.POST;
                break;
            case typeStatisticsMovementLogOfMonth:
                result = RequestMethod.POST;
                break;
            case typeSearchMovementLog:
                result = RequestMethod.POST;
                break;
            case typeSearchMovementLogOfMonth:
                result = RequestMethod.POST;
                break;
            case typeSearchMovementLogOfPrescriptionScheduleids:
                result = RequestMethod.POST;
                break;
            case typeMovementLogDetail:
                result = RequestMethod.POST;
                break;
            case typeHeartRateTrajectory:
                result = RequestMethod.POST;
                break;
            case typeSearchActionAndVoice: //查询课程动作及语音信息
                result = RequestMethod.POST;
                break;
            case typeDownloadActionAndVoice: //下载课程动作及语音
                result = RequestMethod.POST;
                break;
            case typeDownloadAllActionAndVoice: //下载所有课程动作及语音
                result = RequestMethod.POST;
                break;
        }
        return result;
    }

    @Override
    protected String getBody() {
        // Null when the stored body source is null; otherwise whatever toBody produces.
        String result = null;
        if (requestBody != null) {
            result = requestBody.toBody();
        }
        return result;
    }

    /**
     * 获取处方列表
     */
    public void getPrescriptionList(Object tag , BodyProvider json, ResultCallback callback){
        requestType = typeAllPrescriptions;
        requestBody = json;
        this.sendRequest(tag, callback);
    }
    /**
     * 获取处方安排列表
     */
    public void getPrescriptionScheduleList(Object tag , BodyProvider json, ResultCallback callback){
        requestType = typeAllSchedule;
        requestBody = json;
        this.sendRequest(tag, callback);
    }
    /**
     * 开启处方
     */
    public void openPrescription(Object tag , BodyProvider json, ResultCallback callback){
        requestType = typeOpenPrescription;
        requestBody = json;
        this.sendRequest(tag, callback);
    }
    /**
     * 获取处方课程列表
     */
    public void getPrescriptionSchemeList(Object tag , BodyProvider json, ResultCallback callback){
        requestType = typeAllScheme;
        requestBody = json;
        this.sendRequest(tag, callback);
    }

    /**
     * 同步课程
     */
    public void downloadCourse(Object tag , DownloadReqBody json, ResultCallback callback){
        requestType = typeActionDownload;
        requestBody = json;
        this.sendRequest(tag, callback);
    }

    /**
     * 开始上课
     */
    public void submitPractice(Object tag , PracticeReqBody json, ResultCallback callback){
        requestType = typePractice;
        requestBody = json;
        this.sendRequest(tag, callback);
    }

    /**
     * 提交评价
     */
    public void submitEvaluation(Object tag , UserPracticeRecordRegBody json, ResultCallback callback){
        requestType = typeEvaluation;
        requestBody = json;
        this.sendRequest(tag, callback);
    }

    /**
     * 查询运动记录，结果带分页信息
     */
    public void searchDayLog(Object tag , DayLogCriteria json, ResultCallback callback){
        requestType = typeSearchMovementLog;
        requestBody = json;
        this.sendRequest(tag, callback);
    }
    /**
     * 统计某月的运动记录
     */
    public void getStatisticsMovementLogOfMonth(Object tag , BodyProvider json, ResultCallback callback){
        requestType = typeStatisticsMovementLogOfMonth;
        requestBody = json;
        this.sendRequest(tag, callback);
    }

    /**
     * 获取某月有运动记录的数据
     */
    public void searchMovementLogOfMonth(Object tag , BodyProvider json, ResultCallback callback){
        requestType = typeSearchMovementLogOfMonth;
        requestBody = json;
        this.sendRequest(tag, callback);
    }

    /**
     * 安处方id查询某天的运动记录
     */
    public void searchMovementLogOfPrescriptionSchedules(Object tag , BodyProvider json, ResultCallback callback){
        requestType = typeSearchMovementLogOfPrescriptionScheduleids;
        requestBody = json;
        this.sendRequest(tag, callback);
    }


    /**
     * 查询课程动作及语音信息
     */
    public void searchActionAndVoice(Object tag , BodyProvider json, ResultCallback callback){
        requestType = typeSearchActionAndVoice;
        requestBody = json;
        this.sendRequest(tag, callback);
    }

    /**
     * 下载课程动作及语音
     */
    public void downloadActionAndVoice(Object tag , BodyProvider json, ResultCallback callback){
        requestType = typeDownloadActionAndVoice;
        requestBody = json;
        this.sendRequest(tag, callback);
    }
    /**
     * 下载所有课程动作及语音
     */
    public void downloadAllActionAndVoice(Object tag , BodyProvider json, ResultCallback callback){
        requestType = typeDownloadAllActionAndVoice;
        requestBody = json;
        this.sendRequest(tag, callback);
    }


}
