/*
 * Sends the course, prescription and plan practice requests over POST and turns each successful
 * reply into the matching model object. Each public method stores a request type and a body
 * provider in instance fields and then calls the inherited request. The overridden getUrl,
 * getMethod and getBody hooks read those fields to build the call. parseResponse reads the same
 * type again to pick a parser. Because both fields are shared, a new call made before an earlier
 * reply is parsed makes that reply be read with the new type.
 */
package com.obnoro.kangxi.business.net.courses;

import android.content.Context;

import com.google.gson.Gson;
import com.obnoro.kangxi.business.model.PageableInfo;
import com.obnoro.kangxi.business.model.RequestResult;
import com.obnoro.kangxi.business.model.courses.addition.download.ActionAndVoiceDownload;
import com.obnoro.kangxi.business.model.courses.addition.sync.ActionAndVoiceSync;
import com.obnoro.kangxi.business.model.courses.download.NewCourseDownloadInfo;
import com.obnoro.kangxi.business.model.courses.practice.BorgResult;
import com.obnoro.kangxi.business.model.courses.practice.DayLogData;
import com.obnoro.kangxi.business.model.courses.practice.EvaluationResult;
import com.obnoro.kangxi.business.model.courses.practice.EvaluationServerError;
import com.obnoro.kangxi.business.model.courses.practice.NewPracticePlanDetail;
import com.obnoro.kangxi.business.model.courses.practice.NewPracticeResult;
import com.obnoro.kangxi.business.model.courses.practice.PracticeIntroduceInfo;
import com.obnoro.kangxi.business.model.courses.practice.PrescriptionCoursesResult;
import com.obnoro.kangxi.business.model.courses.practice.newmodel.UserPracticeRecordRegBody;
import com.obnoro.kangxi.business.model.courses.practice.newmodel.prescriptionevalation.PrescriptionRecordRegBody;
import com.obnoro.kangxi.business.model.courses.practice.req.BorgReqBody;
import com.obnoro.kangxi.business.model.courses.practice.req.DownloadReqBody;
import com.obnoro.kangxi.business.model.courses.practice.req.EvaluationReqBody;
import com.obnoro.kangxi.business.model.courses.practice.req.JoinBody;
import com.obnoro.kangxi.business.model.courses.practice.req.NormalPrescriptionReqBody;
import com.obnoro.kangxi.business.model.courses.practice.req.PracticeReqBody;
import com.obnoro.kangxi.business.model.courses.practice.sportnote.SearchMovementLogOfMonth;
import com.obnoro.kangxi.business.model.courses.practice.sportnote.StatisticsMovementLogOfMonth;
import com.obnoro.kangxi.business.model.prescription.PrescriptionSchemeInfo;
import com.obnoro.kangxi.business.net.BodyProvider;
import com.obnoro.kangxi.business.net.CommonParamRequest;
import com.obnoro.kangxi.business.net.ResultCallback;
import com.obnoro.kangxi.business.net.StringMapRequestBody;
import com.obnoro.kangxi.framework.component.net.NetRequest;
import com.obnoro.kangxi.framework.component.net.NetResponse;
import com.obnoro.kangxi.framework.util.AppLog;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class PracticeHttpManager extends CommonParamRequest {
    /**
     * Payload of the most recent call; each public method replaces it, and getBody serialises it.
     */
    private BodyProvider requestBody;
    /**
     * Selects both the endpoint and the reply parser. It starts at 0 (typeUnset), so before any
     * call getUrl returns null and parseResponse yields null.
     */
    private int requestType;
    private final int typeUnset = 0;// 未知请求
    private final int typeIntroduction = 1;// 课程介绍
    private final int typeJoin = 2;// 加入课程
    private final int typePlan = 3;// 按计划编号获取课程计划内容
    private final int typeActionDownload = 4;// 下载动作
    private final int typePractice = 5;// 提交练习数据
    private final int typeBorg = 6;// Borg评价
    private final int typeEvaluation = 7;// 用户评价提交
    /**
     * Shares its endpoint with typeEvaluation, but parseResponse does not read its reply body.
     */
    private final int typeEvaluationRecord = 8;// 用户添加练习记录
    // 我的处方
    private final int typePrescriptionPractice = 9;// 提交处方练习数据
    private final int typePrescriptionEvaluation = 10;// 处方评价提交
    private final int typePrescriptionActionDownload = 11;// 下载处方动作
    private final int typePrescriptionEvaluationRecord = 12;// 处方添加练习记录
    private final int typeGeneralActionDownload = 13;// 下载普通处方动作
    private final int typeAllScheduleAction = 14;// 按编号获取处方数据
    private final int typeGeneralPractice = 15;// 提交普通处方练习
    private final int typeGeneralEvaluation = 16;// 提交普通处方评价
    private final int typeSearchMovementLog = 17;// 查询运动记录
    private final int typeStatisticsMovementLogOfMonth = 18;// 按月统计运动记录
    private final int typeSearchMovementLogOfMonth = 19;// 按月查询运动记录
    private final int typeSearchMovementLogOfPrescriptionScheduleids = 20;// 查询处方练习
    private final int typeDownloadAllActionAndVoice = 21;// 下载全部动作声音
    private final int typeSearchActionAndVoice = 22;// 查询动作声音
    private final int typeDownloadActionAndVoice = 23;// 下载动作声音
    // 处方计划
    private final int typePlanActionDownload = 24;// 计划下载
    private final int typePlanPractice = 25;// 计划练习
    private final int typePlanEvaluation = 26;// 计划评价
    private Context context;
    /**
     * Keeps the context; requestType and requestBody stay at their defaults until a public method
     * sets them.
     */
    public PracticeHttpManager(Context context) {
        super();
        this.context = context;
    }

    @Override
    protected Object parseResponse(NetResponse response) {
        Object obj = null;
        // Only result code "1" is unpacked. Any other code, or a reply without a data key, leaves
        // obj null for the caller.
        if ("1".equals(response.getResultCode())) {
            try {
                // The reply data is the whole envelope. The data member is taken back out as JSON
                // text, so each model parser sees only that part.
                JSONObject result = new JSONObject(response.getData());
                if (result.has("data")) {
                    String data = result.get("data").toString();
                    // Only the movement log search uses this Gson instance, to read the page info
                    // that sits beside data.
                    Gson dataParsor = new Gson();
                    switch (requestType) {
                        case typeIntroduction:// 课程介绍
                            obj = PracticeIntroduceInfo.parseToObj(data);
                            break;
                        // Joining a course returns the same plan detail shape as a plan lookup, so
                        // both types share one parser.
                        case typeJoin:// 加入课程
                        case typePlan:// 获取课程计划
                            obj = NewPracticePlanDetail.parseToObj(data);
                            break;
                        // All four download types hit different endpoints but share the download
                        // info parser.
                        case typeActionDownload:// 下载动作
                        case typePrescriptionActionDownload:// 下载处方动作
                        case typeGeneralActionDownload:// 下载普通处方动作
                        case typePlanActionDownload:// 下载计划动作
                            obj = NewCourseDownloadInfo.parseToObj(data);
                            break;
                        case typePractice:// 提交练习数据
                            obj = NewPracticeResult.parseToObj(data);
                            break;
                        case typeBorg:// 提交Borg评价
                            obj = BorgResult.parseToObj(data);
                            break;
                        case typeEvaluation:// 提交评价
                        case typePrescriptionEvaluation:// 提交处方评价
                        case typeGeneralEvaluation:// 提交普通处方评价
                        case typePlanEvaluation:// 提交计划评价
                            obj=EvaluationResult.parseToObj(data);
                            break;
                        // Returns null even when the code is "1", because the reply body is not
                        // read for this type.
                        case typeEvaluationRecord:// 添加练习记录
                            return null;
                        case typePrescriptionPractice:// 提交处方课程
                        case typeGeneralPractice:// 提交普通处方课程
                        case typePlanPractice:
                            obj= PrescriptionCoursesResult.parseToObj(data);
                            break;
                        // The prescription record submission uses the same endpoint as the
                        // prescription evaluation, but its reply is parsed as
                        // EvaluationServerError.
                        case typePrescriptionEvaluationRecord:
                            obj = EvaluationServerError.parseToObj(data);
                            break;
                        case typeAllScheduleAction:
                            obj = PrescriptionSchemeInfo.parseToObj(data);
                            break;
                        case typeSearchMovementLog:
                            // pageInfo is a sibling of data in the envelope. If it is missing, get
                            // throws JSONException, which is caught below, so the whole result
                            // becomes null.
                            PageableInfo pi = dataParsor.fromJson(result.get("pageInfo").toString(), PageableInfo.class);
                            // parseToObjs gives a value that is cast unchecked to a list. The list
                            // and its page info are wrapped together in a RequestResult so the
                            // caller can page.
                            List<DayLogData> practiceLogs = (List<DayLogData>) DayLogData.parseToObjs(data);
                            obj = new RequestResult(practiceLogs, pi);
                            break;
                        case typeStatisticsMovementLogOfMonth:
                            obj = StatisticsMovementLogOfMonth.parseToObj(data);
                            break;
                        case typeSearchMovementLogOfMonth:
                            obj = SearchMovementLogOfMonth.parseToObj(data);
                            break;
                        case typeSearchMovementLogOfPrescriptionScheduleids:
                            // Unlike the movement log search, this case returns the bare list with
                            // no page info.
                            List<DayLogData> prescriptionDayLogData = (List<DayLogData>) DayLogData.parseToObjs(data);
                            obj = prescriptionDayLogData;
                            break;
                        case typeDownloadAllActionAndVoice:
                            // Downloading all actions and voices and downloading selected ones
                            // share the same reply model.
                            obj = ActionAndVoiceDownload.parseToObj(data);
                            break;
                        case typeSearchActionAndVoice:
                            obj = ActionAndVoiceSync.parseToObj(data);
                            break;
                        case typeDownloadActionAndVoice:
                            obj = ActionAndVoiceDownload.parseToObj(data);
                            break;

                    }
                }
            } catch (JSONException e) {
                // Only JSONException is caught: it is logged and null is returned. A Gson
                // JsonSyntaxException is unchecked and is not caught here.
                AppLog.error("PracticeHttpManager", e.toString());
            }
        }
        return obj;
    }

    /**
     * Builds a string-map body holding the course id as text; for example, courseId 42 gives id
     * "42". loadPlanDetail and loadAllScheduleAction build the same kind of id-only body.
     */
    public void loadIntroduction(Object tag, int courseId, ResultCallback callback) {
        this.requestType = typeIntroduction;
        StringMapRequestBody requestBody = new StringMapRequestBody();
        requestBody.putParam("id", String.valueOf(courseId));
        this.requestBody = requestBody;
        this.request(tag, callback);
    }

    /**
     * Posts to the same endpoint as submitEvaluation, but the caller gets a null result because
     * parseResponse skips the reply for this type.
     */
    public void submitUserRecord(Object tag, UserPracticeRecordRegBody body, ResultCallback callback) {
        this.requestType = typeEvaluationRecord;
        this.requestBody = body;
        this.request(tag, callback);
    }

    /**
     * Posts to the prescription evaluation endpoint; the reply is parsed as EvaluationServerError
     * rather than EvaluationResult.
     */
    public void submitPrescriptionRecord(Object tag, PrescriptionRecordRegBody body, ResultCallback callback) {
        this.requestType = typePrescriptionEvaluationRecord;
        this.requestBody = body;
        this.request(tag, callback);
    }

    /**
     * The reply is parsed as BorgResult.
     */
    public void submitBorg(Object tag, BorgReqBody body, ResultCallback callback) {
        this.requestType = typeBorg;
        this.requestBody = body;
        this.request(tag, callback);
    }

    /**
     * Targets the course action download endpoint. The prescription, general and plan downloads
     * use their own endpoints but the same reply parser.
     */
    public void requestDownload(Object tag, DownloadReqBody body, ResultCallback callback) {
        this.requestType = typeActionDownload;
        this.requestBody = body;
        this.request(tag, callback);
    }

    public void submitEvaluation(Object tag, EvaluationReqBody body, ResultCallback callback) {
        this.requestType = typeEvaluation;
        this.requestBody = body;
        this.request(tag, callback);
    }

    /**
     * The reply is parsed as NewPracticePlanDetail, the same as loadPlanDetail.
     */
    public void joinCourse(Object tag, JoinBody body, ResultCallback callback) {
        this.requestType = typeJoin;
        this.requestBody = body;
        this.request(tag, callback);
    }

    /**
     * Uses the general prescription path (myprescriptiongeneral), not the course or prescription
     * action download.
     */
    public void loadGeneralActionDownload(Object tag, NormalPrescriptionReqBody body, ResultCallback callback) {
        // The reply goes through the shared download info parser.
        this.requestType = typeGeneralActionDownload;
        this.requestBody = body;
        request(tag, callback);
    }

    /**
     * The reply is parsed as NewPracticeResult. The general and plan practice submissions use
     * PrescriptionCoursesResult instead.
     */
    public void submitPractice(Object tag, PracticeReqBody body, ResultCallback callback) {
        this.requestType = typePractice;
        this.requestBody = body;
        this.request(tag, callback);
    }

    /**
     * The caller builds the string-map body itself, unlike the id-only helpers that build it from
     * an int.
     */
    public void loadPlanActionDownload(Object tag, StringMapRequestBody body, ResultCallback callback) {
        this.requestType = typePlanActionDownload;
        this.requestBody = body;
        this.request(tag, callback);
    }

    /**
     * Posts to the plan practice endpoint with any body provider; the reply is parsed as
     * PrescriptionCoursesResult.
     */
    public void loadPlanPractice(Object tag, BodyProvider body, ResultCallback callback) {
        this.requestType = typePlanPractice;
        this.requestBody = body;
        this.request(tag, callback);
    }

    /**
     * Wraps the plan id in the same id-only body as loadIntroduction.
     */
    public void loadPlanDetail(Object tag, int planId, ResultCallback callback) {
        this.requestType = typePlan;
        StringMapRequestBody requestBody = new StringMapRequestBody();
        requestBody.putParam("id", String.valueOf(planId));
        this.requestBody = requestBody;
        this.request(tag, callback);
    }

    /**
     * Takes the same body type as submitPrescriptionRecord, but targets the general prescription
     * evaluation endpoint, and its reply is parsed as EvaluationResult.
     */
    public void submitGeneralEvaluation(Object tag, PrescriptionRecordRegBody body, ResultCallback callback) {
        this.requestType = typeGeneralEvaluation;
        this.requestBody = body;
        this.request(tag, callback);
    }

    /**
     * The reply is parsed as PrescriptionCoursesResult.
     */
    public void submitGeneralPractice(Object tag, NormalPrescriptionReqBody body, ResultCallback callback) {
        this.requestType = typeGeneralPractice;
        this.requestBody = body;
        this.request(tag, callback);
    }

    /**
     * Wraps the prescription id in an id-only body; the reply is parsed as PrescriptionSchemeInfo.
     */
    public void loadAllScheduleAction(Object tag, int prescriptionId, ResultCallback callback) {
        this.requestType = typeAllScheduleAction;
        StringMapRequestBody requestBody = new StringMapRequestBody();
        requestBody.putParam("id", String.valueOf(prescriptionId));
        this.requestBody = requestBody;
        this.request(tag, callback);
    }

    /**
     * Targets the plan evaluation endpoint; the reply is parsed as EvaluationResult.
     */
    public void submitPlanEvaluation(Object tag, PrescriptionRecordRegBody body, ResultCallback callback) {
        this.requestType = typePlanEvaluation;
        this.requestBody = body;
        this.request(tag, callback);
    }

    @Override
    protected String getUrl() {
        // Maps the current type to its endpoint. typeUnset and any type without a case leave the
        // url null.
        String url = null;

        switch (requestType) {
            case typeIntroduction:
                url = "https://api.example/s/appuc/course/introduction";
                break;
            case typeJoin:
                url = "https://api.example/s/appuc/course/join";
                break;
            case typePlan:
                url = "https://api.example/s/appuc/course/plan";
                break;
            case typeActionDownload:
                url = "https://api.example/s/appuc/course/actiondownload";
                break;
            case typePractice:
                url = "https://api.example/s/appuc/course/practice";
                break;
            case typeBorg:
                url = "https://api.example/s/appuc/course/borg";
                break;
            case typeEvaluation:
            case typeEvaluationRecord:// 接口访问地址相同
                url = "https://api.example/s/appuc/course/evaluation";
                break;
            case typePrescriptionPractice:
                url = "https://api.example/s/appuc/myprescription/practice";
                break;
            case typePrescriptionEvaluationRecord:// 我的处方评价情况评价，接口相同
            case typePrescriptionEvaluation:// 我的处方评价情况评价，接口相同
                url = "https://api.example/s/appuc/myprescription/evaluation";
                break;
            case typePrescriptionActionDownload:
                url = "https://api.example/s/appuc/myprescription/actiondownload";
                break;
            case typeGeneralActionDownload:
                url = "https://api.example/s/appuc/myprescriptiongeneral/actiondownload";
                break;
            case typeAllScheduleAction:
                url = "https://api.example/s/appuc/myprescriptiongeneral/allScheduleAction";
                break;
            case typeGeneralPractice:
                url = "https://api.example/s/appuc/myprescriptiongeneral/practice";
                break;
            case typeGeneralEvaluation:
                url = "https://api.example/s/appuc/myprescriptiongeneral/evaluation";
                break;
            case typeSearchMovementLog:
                url = "https://api.example/s/appuc/myprescription/searchMovementLog";
                break;
            case typeStatisticsMovementLogOfMonth:
                url = "https://api.example/s/appuc/myprescription/statisticsMovementLogOfMonth";
                break;
            case typeSearchMovementLogOfMonth:
                url = "https://api.example/s/appuc/myprescription/searchMovementLogOfMonth";
                break;
            case typeSearchMovementLogOfPrescriptionScheduleids:
                url = "https://api.example/s/appuc/myprescription/searchMovementLogOfPrescriptionScheduleids";
                break;
            case typeDownloadAllActionAndVoice:
                url = "https://api.example/s/appuc/myprescription/downloadAllActionAndVoice";
                break;
            case typeSearchActionAndVoice:
                url = "https://api.example/s/appuc/myprescription/searchActionAndVoice";
                break;
            case typeDownloadActionAndVoice:
                url = "https://api.example/s/appuc/myprescription/downloadActionAndVoice";
                break;
            case typePlanActionDownload:
                url = "https://api.example/s/appuc/myprescriptionplan/actiondownload";
                break;
            case typePlanPractice:
                url = "https://api.example/s/appuc/myprescriptionplan/practice";
                break;
            case typePlanEvaluation:
                url = "https://api.example/s/appuc/myprescriptionplan/evaluation";
                break;

            default:
                break;
        }
        return url;
    }

    @Override
    protected NetRequest.RequestMethod getMethod() {

        // Every type in this class is sent as POST, including the lookups.
        return NetRequest.RequestMethod.POST;
    }

    @Override
    protected String getBody() {
        // Null only while no call has set a body; otherwise it serialises the body of the most
        // recent call.
        return requestBody == null ? null : requestBody.toBody();
    }

}
