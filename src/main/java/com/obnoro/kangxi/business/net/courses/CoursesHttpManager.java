/*
 * Routes course, rehabilitation, lecture, prescription-plan and questionnaire calls through one
 * CommonParamRequest subclass, keyed by an integer kind. Each public method stores its kind and
 * BodyProvider in instance fields and calls the inherited request. getUrl, getMethod, getBody and
 * parseResponse then branch on those fields, so they reflect the most recent call on this
 * instance. Responses are parsed only when the result code is "1". Paged kinds pair the "data"
 * array with the sibling "pageInfo" object in a RequestResult, while the other kinds return a
 * single object, a raw string or null.
 */
package com.obnoro.kangxi.business.net.courses;

import android.content.Context;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.obnoro.kangxi.business.model.PageableInfo;
import com.obnoro.kangxi.business.model.RequestResult;
import com.obnoro.kangxi.business.model.courses.LectureInfo;
import com.obnoro.kangxi.business.model.courses.PracticeInfo;
import com.obnoro.kangxi.business.model.courses.practice.NewPracticePlanDetail;
import com.obnoro.kangxi.business.model.lecture.ApplicationEnum;
import com.obnoro.kangxi.business.model.prescription.HomePagePrescriptionInfo;
import com.obnoro.kangxi.business.model.prescription.PrescriptionInfo;
import com.obnoro.kangxi.business.model.prescription.PrescriptionScheduleInfo;
import com.obnoro.kangxi.business.model.prescription.PrescriptionSchemeInfo;
import com.obnoro.kangxi.business.model.prescription.plan.PrescriptionPlanArrange;
import com.obnoro.kangxi.business.model.prescription.plan.PrescriptionPlanInfo;
import com.obnoro.kangxi.business.model.prescription.plan.PrescriptionPlanSchemeInfo;
import com.obnoro.kangxi.business.net.BodyProvider;
import com.obnoro.kangxi.business.net.CommonParamRequest;
import com.obnoro.kangxi.business.net.ResultCallback;
import com.obnoro.kangxi.framework.component.net.NetRequest;
import com.obnoro.kangxi.framework.component.net.NetResponse;
import com.obnoro.kangxi.framework.util.AppLog;

import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class CoursesHttpManager extends CommonParamRequest {
    /**
     * Holds the provider from the latest call; getBody renders it, and it stays in place until
     * another call replaces it.
     */
    private BodyProvider body;
    /**
     * The kind set by the latest public call; it starts at 0 (kindUnset), for which getUrl returns
     * null, getMethod returns GET and parseResponse returns null.
     */
    private int requestType;

    /**
     * Initialised final ints count as constant expressions, so they are valid case labels.
     */
    private final int kindUnset = 0;
    /**
     * Kind codes 1 to 26 each select a URL, a parse branch and the HTTP method; a new kind needs a
     * case in getUrl, getMethod and parseResponse, or it gets a null URL, GET and a null result.
     */
    private final int kindAllCourses = 1;
    private final int kindRecommendedCourses = 2;
    private final int kindAllRehabilitations = 3;
    private final int kindRecommendedRehabilitations = 4;
    private final int kindLectureList = 5;
    private final int kindLectureDetail = 6;
    private final int kindAllPrescriptions = 7;
    private final int kindAllScheme = 8;
    private final int kindOpenPrescription = 9;
    private final int kindAllSchedule = 10;
    private final int kindGeneralPrescriptions = 11;
    private final int kindPrescriptionScheduleModule = 12;
    private final int kindSearchActionAndVoice = 13;
    private final int kindDownloadAllActionAndVoice = 14;
    private final int kindLectureTabs = 15;
    private final int kindOperateLecture = 16;
    private final int kindRecommendedLectures = 17;
    private final int kindCollectedLectures = 18;
    private final int kindDeleteCollectedLecture = 19;
    private final int kindPrescriptionPlans = 20;
    private final int kindPlanArrangements = 21;
    private final int kindPlanSchemes = 22;
    private final int kindPlanScheduleModule = 23;
    private final int kindDiseaseLectures = 24;
    private final int kindSaveQuestionnaire = 25;
    private final int kindAllLectureTabs = 26;

    private Context context;

    public CoursesHttpManager(Context context) {
        super();
        this.context = context;
    }

    @Override
    protected Object parseResponse(NetResponse response) {
        // Any code other than "1" returns null without reading the data, so callers get null both
        // for reported failures and for kinds with nothing to parse.
        if ("1".equals(response.getResultCode())) {
            try {
                // response.getData() is the whole envelope; it is parsed here for "data" and
                // parsed again in the paged branches for the sibling "pageInfo" key.
                JSONObject object = new JSONObject(response.getData());
                // get throws JSONException when "data" is absent, which sends every kind, even the
                // raw-string ones, to the catch and a null result; toString turns an array or
                // object back into JSON text, and a JSON string comes back unquoted.
                String data = object.get("data").toString();
                Gson gson = new Gson();
                JSONObject oPage;
                PageableInfo pageInfo;
                switch (requestType) {
                    case kindAllCourses:
                    case kindRecommendedCourses:
                    case kindAllRehabilitations:
                    case kindRecommendedRehabilitations:
                        // Paged example: for an envelope {"data":[{...},{...}],"pageInfo":{...}}
                        // this yields a RequestResult of two PracticeInfo items plus the
                        // PageableInfo; a missing "pageInfo" throws JSONException and the whole
                        // result becomes null.
                        List<PracticeInfo> list = gson.fromJson(data, new TypeToken<List<PracticeInfo>>() {
                        }.getType());
                        oPage = new JSONObject(response.getData());
                        pageInfo = gson.fromJson(oPage.get("pageInfo").toString(), PageableInfo.class);
                        return new RequestResult(list, pageInfo);
                    //课堂，已收藏课程
                    case kindLectureList:
                    case kindCollectedLectures:
                        // Lecture list and collected lectures share one shape, so both return
                        // LectureInfo items paired with their page info.
                        List<LectureInfo> lectures = gson.fromJson(data, new TypeToken<List<LectureInfo>>() {
                        }.getType());
                        oPage = new JSONObject(response.getData());
                        pageInfo = gson.fromJson(oPage.get("pageInfo").toString(), PageableInfo.class);
                        return new RequestResult(lectures, pageInfo);
                    //课堂详情
                    case kindLectureDetail:
                        // The detail call's "data" is a single object, so Gson maps it to one
                        // LectureInfo rather than a list.
                        return gson.fromJson(data, LectureInfo.class);
                    //我的处方
                    case kindAllPrescriptions:
                        // Prescriptions are parsed by the model's own parseToObj instead of Gson,
                        // but page info is read the same way as in the other paged kinds.
                        List<PrescriptionInfo> prescriptionInfos = PrescriptionInfo.parseToObj(data);
                        oPage = new JSONObject(response.getData());
                        pageInfo = gson.fromJson(oPage.get("pageInfo").toString(), PageableInfo.class);
                        return new RequestResult(prescriptionInfos, pageInfo);
                    //处方日程
                    case kindAllScheme:
                        return PrescriptionSchemeInfo.parseToObj(data);

                    case kindOpenPrescription:

                        return null;

                    case kindPrescriptionScheduleModule:

                        return HomePagePrescriptionInfo.parseToObj(data);

                    case kindAllSchedule:
                        // The cast is unchecked, so a wrong element type from parseToObj would
                        // show up only when the caller reads the items, not here.
                        List<PrescriptionScheduleInfo> prescriptionScheduleInfoList = (List<PrescriptionScheduleInfo>) PrescriptionScheduleInfo.parseToObj(data);
                        oPage = new JSONObject(response.getData());
                        pageInfo = gson.fromJson(oPage.get("pageInfo").toString(), PageableInfo.class);
                        return new RequestResult(prescriptionScheduleInfoList, pageInfo);

                    // This branch is the general-prescription call, loadGeneralPrescriptions. Its
                    // data is parsed as NewPracticePlanDetail items.
                    case kindGeneralPrescriptions:
                        List<NewPracticePlanDetail> newPracticePlanDetails = (List<NewPracticePlanDetail>) NewPracticePlanDetail.ParseToObjList(data);
                        oPage = new JSONObject(response.getData());
                        pageInfo = gson.fromJson(oPage.get("pageInfo").toString(), PageableInfo.class);
                        return new RequestResult(newPracticePlanDetails, pageInfo);

                    case kindSearchActionAndVoice:
                        // Search and download kinds hand back the "data" text unparsed, leaving
                        // its decoding to the callback.
                        return data;
                    //下载康复课程
                    case kindDownloadAllActionAndVoice:
                        return data;
                    case kindLectureTabs:
                        // Tabs by source type, all tabs and disease lectures all parse "data" into
                        // the same List<ApplicationEnum> shape.
                        return gson.fromJson(data, new TypeToken<List<ApplicationEnum>>() {
                        }.getType());
                    case kindOperateLecture:
                        // Gson maps "data" to a Map of string keys to string values.
                        return gson.fromJson(data, new TypeToken<Map<String, String>>() {
                        }.getType());
                    case kindRecommendedLectures:
                        return gson.fromJson(data, new TypeToken<List<LectureInfo>>() {
                        }.getType());
                    //收藏操作
                    case kindDeleteCollectedLecture:
                        // Deleting a collected lecture returns the whole response text rather than
                        // the "data" part, so the callback sees the full envelope.
                        return response.getData();
                    // Prescription plans follow the same paged pattern, with items from
                    // PrescriptionPlanInfo.parseToObj and page info from the sibling key.
                    case kindPrescriptionPlans:
                        //处方推荐计划
                        List<PrescriptionPlanInfo> prescriptionPlanInfos = (List<PrescriptionPlanInfo>) PrescriptionPlanInfo.parseToObj(data);
                        oPage = new JSONObject(response.getData());
                        pageInfo = gson.fromJson(oPage.get("pageInfo").toString(), PageableInfo.class);
                        return new RequestResult(prescriptionPlanInfos, pageInfo);
                    case kindPlanArrangements:
                        return PrescriptionPlanArrange.parseToObj(data);
                    case kindPlanSchemes:
                        // Plan schemes reuse the parser used for kindAllScheme, so both calls give
                        // the same result type.
                        return PrescriptionSchemeInfo.parseToObj(data);
                    case kindPlanScheduleModule:
                        // The plan schedule module is one object mapped by Gson, unlike
                        // kindPrescriptionScheduleModule, which goes through
                        // HomePagePrescriptionInfo's parser.
                        return gson.fromJson(data, PrescriptionPlanSchemeInfo.class);
                    case kindDiseaseLectures:
                        return gson.fromJson(data, new TypeToken<List<ApplicationEnum>>() {
                        }.getType());
                    case kindSaveQuestionnaire:
                        // Only code "1" reaches this branch, so a saved questionnaire returns the
                        // string "1"; every other outcome returns null.
                        return response.getResultCode();
                    case kindAllLectureTabs:
                        return gson.fromJson(data, new TypeToken<List<ApplicationEnum>>() {
                        }.getType());

                }
            } catch (JSONException e) {
                // Parsing errors are logged and then fall through to the final return, so they
                // give null just like a non-"1" code.
                AppLog.error("CoursesHttpManager", e.toString());
            }
        }
        return null;
    }

    /**
     * Like each public call below, this sets requestType and body before request, because the
     * overrides read both fields; kind 1's response becomes a paged PracticeInfo RequestResult.
     */
    public void loadCourses(Object tag, BodyProvider body, ResultCallback callback) {
        this.requestType = kindAllCourses;
        this.body = body;
        this.request(tag, callback);
    }

    public void loadRecommendedCourses(Object tag, BodyProvider body, ResultCallback callback) {
        this.requestType = kindRecommendedCourses;
        this.body = body;
        this.request(tag, callback);
    }

    public void loadRehabilitations(Object tag, BodyProvider body, ResultCallback callback) {
        this.requestType = kindAllRehabilitations;
        this.body = body;
        this.request(tag, callback);
    }

    @Override
    protected String getUrl() {
        // An unknown kind gives a null URL.
        switch (requestType) {
            case kindAllCourses:
                return "https://api.rehab-service.example/s/appuc/course/all";

            case kindRecommendedCourses:
                return "https://api.rehab-service.example/s/appuc/course/recommend";

            case kindAllRehabilitations:
                return "https://api.rehab-service.example/s/appuc/rehabilitation/all";

            case kindRecommendedRehabilitations:
                return "https://api.rehab-service.example/s/appuc/rehabilitation/recommend";
            //课堂
            case kindLectureList:
                return "https://api.rehab-service.example/s/appuc/lecture/list";
            //课堂详情
            case kindLectureDetail:
                return "https://api.rehab-service.example/s/appuc/lecture/detail";
            //处方
            case kindAllPrescriptions:
                return "https://api.rehab-service.example/s/appuc/myprescription/all";
            case kindAllScheme:
                return "https://api.rehab-service.example/s/appuc/myprescription/allScheme";
            //公开锻炼处方
            case kindOpenPrescription:
                return "https://api.rehab-service.example/s/appuc/myprescription/open";
            case kindAllSchedule:
                return "https://api.rehab-service.example/s/appuc/myprescription/allSchedule";
            case kindGeneralPrescriptions:
                return "https://api.rehab-service.example/s/appuc/myprescriptiongeneral/all";
            case kindPrescriptionScheduleModule:
                return "https://api.rehab-service.example/s/appuc/myprescription/homePageUserPrescriptionScheduleModule";
            case kindSearchActionAndVoice:
                return "https://api.rehab-service.example/s/appuc/myprescription/searchActionAndVoice";
            case kindDownloadAllActionAndVoice:
                return "https://api.rehab-service.example/s/appuc/myprescription/downloadAllActionAndVoice";
            case kindLectureTabs:
                return "https://api.rehab-service.example/s/appuc/lecture/getTabBySourceType";
            case kindOperateLecture:
                return "https://api.rehab-service.example/s/appuc/lecture/lectureoperater";
            case kindRecommendedLectures:
                return "https://api.rehab-service.example/s/appuc/lecture/tuijianlist";
            case kindCollectedLectures:
                return "https://api.rehab-service.example/s/appuc/lecture/collecdtlist";
            case kindDeleteCollectedLecture:
                return "https://api.rehab-service.example/s/appuc/lecture/delcollected";
            case kindPrescriptionPlans:
                return "https://api.rehab-service.example/s/appuc/myprescriptionplan/all";
            case kindPlanArrangements:
                return "https://api.rehab-service.example/s/appuc/myprescriptionplan/allPlanArrange";
            case kindPlanSchemes:
                return "https://api.rehab-service.example/s/appuc/myprescriptionplan/allScheme";
            case kindPlanScheduleModule:
                return "https://api.rehab-service.example/s/appuc/myprescriptionplan/homePageUserPrescriptionScheduleModule";
            case kindDiseaseLectures:
                return "https://api.rehab-service.example/s/appuc/lecture/bingzhenglist";
            case kindSaveQuestionnaire:
                return "https://api.rehab-service.example/s/appuc/prescription/quesSaveHfiveForApp";
            case kindAllLectureTabs:
                return "https://api.rehab-service.example/s/appuc/lecture/getTabBySourceTypeAll";
        }
        return null;
    }

    public void loadRecommendedRehabilitations(Object tag, BodyProvider body, ResultCallback callback) {
        this.requestType = kindRecommendedRehabilitations;
        this.body = body;
        this.request(tag, callback);
    }

    @Override
    protected String getBody() {
        // A null body yields a null request body; otherwise the provider from the latest call
        // renders it.
        return body != null ? body.toBody() : null;
    }

    /**
     * Selects kind 5, whose response is paged LectureInfo items.
     */
    public void loadLectures(Object tag, BodyProvider body, ResultCallback callback) {
        this.requestType = kindLectureList;
        this.body = body;
        this.request(tag, callback);
    }

    @Override
    protected NetRequest.RequestMethod getMethod() {
        //方法 get/post
        NetRequest.RequestMethod method = NetRequest.RequestMethod.GET;
        // All 26 kinds map to POST, so GET is returned only for kind 0 or a value outside 1 to 26.
        switch (requestType) {
            case kindAllCourses:
            case kindRecommendedCourses:
            case kindAllRehabilitations:
            case kindRecommendedRehabilitations:
            case kindLectureList:
            case kindLectureDetail:
            case kindAllPrescriptions:
            case kindAllScheme:
            case kindOpenPrescription:
            case kindAllSchedule:
            case kindGeneralPrescriptions:
            case kindPrescriptionScheduleModule:
            case kindSearchActionAndVoice:
            case kindDownloadAllActionAndVoice:
            case kindLectureTabs:
            case kindOperateLecture:
            case kindRecommendedLectures:
            case kindCollectedLectures:
            case kindDeleteCollectedLecture:
            case kindPrescriptionPlans:
            case kindPlanArrangements:
            case kindPlanSchemes:
            case kindPlanScheduleModule:
            case kindDiseaseLectures:
            case kindSaveQuestionnaire:
            case kindAllLectureTabs:
                method = NetRequest.RequestMethod.POST;
                break;
        }
        return method;
    }

    /**
     * Kind 6 returns one LectureInfo, not a paged list.
     */
    public void loadLectureDetail(Object tag, BodyProvider body, ResultCallback callback) {
        this.requestType = kindLectureDetail;
        this.body = body;
        this.request(tag, callback);
    }

    /**
     * This selects kind 11, whose response is parsed by the kindGeneralPrescriptions branch.
     */
    public void loadGeneralPrescriptions(Object tag, BodyProvider body, ResultCallback callback) {
        this.requestType = kindGeneralPrescriptions;
        this.body = body;
        this.request(tag, callback);
    }

    /**
     * 相信课堂TAB 属于某个来源 属性
     *
     * @param tag
     * @param body
     * @param callback
     */
    public void loadLectureTabs(Object tag, BodyProvider body, ResultCallback callback) {
        this.requestType = kindLectureTabs;
        this.body = body;
        this.request(tag, callback);
    }

    /**
     * Kind 26 has its own URL but parses the same List<ApplicationEnum> as loadLectureTabs.
     */
    public void loadAllLectureTabs(Object tag, BodyProvider body, ResultCallback callback) {
        this.requestType = kindAllLectureTabs;
        this.body = body;
        this.request(tag, callback);
    }

    /**
     * 相信课堂page  课程列表
     *
     * @param tag
     * @param body
     * @param callback
     */
    public void loadDiseaseLectures(Object tag, BodyProvider body, ResultCallback callback) {
        this.requestType = kindDiseaseLectures;
        this.body = body;
        this.request(tag, callback);
    }

    /**
     * 赞、收藏
     */
    public void operateLecture(Object tag, BodyProvider body, ResultCallback callback) {
        // Kind 16; the callback receives the Map<String, String> built from "data".
        requestType = kindOperateLecture;
        this.body = body;
        this.request(tag, callback);
    }


    /**
     * 获取推荐教程
     *
     * @param tag
     * @param body
     * @param callback
     */
    public void loadRecommendedLectures(Object tag, BodyProvider body, ResultCallback callback) {
        // Unlike loadLectures, kind 17 returns a bare List<LectureInfo> with no page info.
        requestType = kindRecommendedLectures;
        this.body = body;
        this.request(tag, callback);
    }

    /**
     * 获得已收藏课程
     *
     * @param tag
     * @param body
     * @param callback
     */
    public void loadCollectedLectures(Object tag, BodyProvider body, ResultCallback callback) {
        requestType = kindCollectedLectures;
        this.body = body;
        this.request(tag, callback);
    }

    /**
     * 删除课程收藏
     *
     * @param tag
     * @param body
     * @param callback
     */
    public void deleteCollectedLecture(Object tag, BodyProvider body, ResultCallback callback) {
        // Kind 19's result is the full response text rather than parsed data.
        requestType = kindDeleteCollectedLecture;
        this.body = body;
        this.request(tag, callback);
    }

    /**
     * 获取处方推荐计划
     *
     * @param tag
     * @param body
     * @param callback
     */
    public void loadPrescriptionPlans(Object tag, BodyProvider body, ResultCallback callback) {
        this.requestType = kindPrescriptionPlans;
        this.body = body;
        this.request(tag, callback);
    }

    /**
     * Kind 21 is parsed by PrescriptionPlanArrange.parseToObj.
     */
    public void loadPlanArrangements(Object tag, BodyProvider body, ResultCallback callback) {
        this.requestType = kindPlanArrangements;
        this.body = body;
        this.request(tag, callback);
    }

    /**
     * 根据处方序列化id获取日程列表
     *
     * @param tag
     * @param body
     * @param callback
     */
    public void loadPlanSchemes(Object tag, BodyProvider body, ResultCallback callback) {
        this.requestType = kindPlanSchemes;
        this.body = body;
        this.request(tag, callback);
    }

    /**
     * Kind 23 yields a single PrescriptionPlanSchemeInfo.
     */
    public void loadPlanScheduleModule(Object tag, BodyProvider body, ResultCallback callback) {
        this.requestType = kindPlanScheduleModule;
        this.body = body;
        this.request(tag, callback);
    }

    /**
     * 提交问卷
     *
     * @param tag
     * @param body
     * @param callback
     */
    public void saveQuestionnaire(Object tag, BodyProvider body, ResultCallback callback) {
        this.requestType = kindSaveQuestionnaire;
        this.body = body;
        this.request(tag, callback);
    }
}
