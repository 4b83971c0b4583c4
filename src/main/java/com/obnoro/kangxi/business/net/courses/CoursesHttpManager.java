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

/**
 * One shared instance covers all course, lecture and prescription calls. requestType (1 to 26)
 * selects the URL, the parser and the method. The kind and body are replaced on every load call,
 * so the instance reflects only the most recent call.
 */
public class CoursesHttpManager extends CommonParamRequest {
    private BodyProvider body;
    private int requestType;

    /**
     * Initialised final ints count as constant expressions, so they are valid case labels.
     */
    private final int kindZero = 0;
    private final int kindOne = 1;
    private final int kindTwo = 2;
    private final int kindThree = 3;
    private final int kindFour = 4;
    private final int kindFive = 5;
    private final int kindSix = 6;
    private final int kindSeven = 7;
    private final int kindEight = 8;
    private final int kindNine = 9;
    private final int kindTen = 10;
    private final int kindEleven = 11;
    private final int kindTwelve = 12;
    private final int kindThirteen = 13;
    private final int kindFourteen = 14;
    private final int kindFifteen = 15;
    private final int kindSixteen = 16;
    private final int kindSeventeen = 17;
    private final int kindEighteen = 18;
    private final int kindNineteen = 19;
    private final int kindTwenty = 20;
    private final int kindTwentyOne = 21;
    private final int kindTwentyTwo = 22;
    private final int kindTwentyThree = 23;
    private final int kindTwentyFour = 24;
    private final int kindTwentyFive = 25;
    private final int kindTwentySix = 26;

    private Context context;

    public CoursesHttpManager(Context context) {
        super();
        this.context = context;
    }

    @Override
    protected Object parseResponse(NetResponse response) {
        // Only a response whose code is the string "1" is parsed. Every other outcome returns
        // null, including a JSONException, which is logged here.
        if ("1".equals(response.getResultCode())) {
            try {
                JSONObject object = new JSONObject(response.getData());
                // A missing "data" key throws JSONException and results in null.
                String data = object.get("data").toString();
                Gson gson = new Gson();
                JSONObject oPage;
                PageableInfo pageInfo;
                switch (requestType) {
                    // Paged kinds return a RequestResult that pairs the "data" list with the
                    // sibling "pageInfo" object. If "pageInfo" is absent, get throws and the whole
                    // result becomes null.
                    case kindOne:
                    case kindTwo:
                    case kindThree:
                    case kindFour:
                        List<PracticeInfo> list = gson.fromJson(data, new TypeToken<List<PracticeInfo>>() {
                        }.getType());
                        oPage = new JSONObject(response.getData());
                        pageInfo = gson.fromJson(oPage.get("pageInfo").toString(), PageableInfo.class);
                        return new RequestResult(list, pageInfo);
                    //课堂，已收藏课程
                    case kindFive:
                    case kindEighteen:
                        List<LectureInfo> lectures = gson.fromJson(data, new TypeToken<List<LectureInfo>>() {
                        }.getType());
                        oPage = new JSONObject(response.getData());
                        pageInfo = gson.fromJson(oPage.get("pageInfo").toString(), PageableInfo.class);
                        return new RequestResult(lectures, pageInfo);
                    //课堂详情
                    case kindSix:
                        return gson.fromJson(data, LectureInfo.class);
                    //我的处方
                    case kindSeven:
                        List<PrescriptionInfo> prescriptionInfos = PrescriptionInfo.parseToObj(data);
                        oPage = new JSONObject(response.getData());
                        pageInfo = gson.fromJson(oPage.get("pageInfo").toString(), PageableInfo.class);
                        return new RequestResult(prescriptionInfos, pageInfo);
                    //处方日程
                    case kindEight:
                        return PrescriptionSchemeInfo.parseToObj(data);

                    // For kind 9 (open prescription), a successful response still yields null.
                    case kindNine:

                        return null;

                    case kindTwelve:

                        return HomePagePrescriptionInfo.parseToObj(data);

                    case kindTen:
                        List<PrescriptionScheduleInfo> prescriptionScheduleInfoList = (List<PrescriptionScheduleInfo>) PrescriptionScheduleInfo.parseToObj(data);
                        oPage = new JSONObject(response.getData());
                        pageInfo = gson.fromJson(oPage.get("pageInfo").toString(), PageableInfo.class);
                        return new RequestResult(prescriptionScheduleInfoList, pageInfo);

                    // This branch is the general-prescription call, loadGeneralPrescriptions. Its
                    // data is parsed as NewPracticePlanDetail items.
                    case kindEleven:
                        List<NewPracticePlanDetail> newPracticePlanDetails = (List<NewPracticePlanDetail>) NewPracticePlanDetail.ParseToObjList(data);
                        oPage = new JSONObject(response.getData());
                        pageInfo = gson.fromJson(oPage.get("pageInfo").toString(), PageableInfo.class);
                        return new RequestResult(newPracticePlanDetails, pageInfo);

                    // Kinds 13 and 14 hand back the raw "data" text without conversion.
                    case kindThirteen:
                        return data;
                    //下载康复课程
                    case kindFourteen:
                        return data;
                    case kindFifteen:
                        return gson.fromJson(data, new TypeToken<List<ApplicationEnum>>() {
                        }.getType());
                    case kindSixteen:
                        return gson.fromJson(data, new TypeToken<Map<String, String>>() {
                        }.getType());
                    case kindSeventeen:
                        return gson.fromJson(data, new TypeToken<List<LectureInfo>>() {
                        }.getType());
                    //收藏操作
                    case kindNineteen:
                        return response.getData();
                    case kindTwenty:
                        //处方推荐计划
                        List<PrescriptionPlanInfo> prescriptionPlanInfos = (List<PrescriptionPlanInfo>) PrescriptionPlanInfo.parseToObj(data);
                        oPage = new JSONObject(response.getData());
                        pageInfo = gson.fromJson(oPage.get("pageInfo").toString(), PageableInfo.class);
                        return new RequestResult(prescriptionPlanInfos, pageInfo);
                    case kindTwentyOne:
                        return PrescriptionPlanArrange.parseToObj(data);
                    case kindTwentyTwo:
                        return PrescriptionSchemeInfo.parseToObj(data);
                    case kindTwentyThree:
                        return gson.fromJson(data, PrescriptionPlanSchemeInfo.class);
                    case kindTwentyFour:
                        return gson.fromJson(data, new TypeToken<List<ApplicationEnum>>() {
                        }.getType());
                    // The questionnaire save returns the response code, which can only be "1" at
                    // this point.
                    case kindTwentyFive:
                        return response.getResultCode();
                    // Kinds 15, 24 and 26 all map "data" to a list of ApplicationEnum.
                    case kindTwentySix:
                        return gson.fromJson(data, new TypeToken<List<ApplicationEnum>>() {
                        }.getType());

                }
            } catch (JSONException e) {
                AppLog.error("CoursesHttpManager", e.toString());
            }
        }
        return null;
    }

    /**
     * The kind and body must be assigned before request(), because getUrl, getBody and getMethod
     * read these fields.
     */
    public void loadCourses(Object tag, BodyProvider body, ResultCallback callback) {
        this.requestType = kindOne;
        this.body = body;
        this.request(tag, callback);
    }

    public void loadRecommendedCourses(Object tag, BodyProvider body, ResultCallback callback) {
        this.requestType = kindTwo;
        this.body = body;
        this.request(tag, callback);
    }

    public void loadRehabilitations(Object tag, BodyProvider body, ResultCallback callback) {
        this.requestType = kindThree;
        this.body = body;
        this.request(tag, callback);
    }

    @Override
    protected String getUrl() {
        // An unknown kind gives a null URL.
        switch (requestType) {
            case kindOne:
                return "https://api.rehab-service.example/s/appuc/course/all";

            case kindTwo:
                return "https://api.rehab-service.example/s/appuc/course/recommend";

            case kindThree:
                return "https://api.rehab-service.example/s/appuc/rehabilitation/all";

            case kindFour:
                return "https://api.rehab-service.example/s/appuc/rehabilitation/recommend";
            //课堂
            case kindFive:
                return "https://api.rehab-service.example/s/appuc/lecture/list";
            //课堂详情
            case kindSix:
                return "https://api.rehab-service.example/s/appuc/lecture/detail";
            //处方
            case kindSeven:
                return "https://api.rehab-service.example/s/appuc/myprescription/all";
            case kindEight:
                return "https://api.rehab-service.example/s/appuc/myprescription/allScheme";
            //公开锻炼处方
            case kindNine:
                return "https://api.rehab-service.example/s/appuc/myprescription/open";
            case kindTen:
                return "https://api.rehab-service.example/s/appuc/myprescription/allSchedule";
            case kindEleven:
                return "https://api.rehab-service.example/s/appuc/myprescriptiongeneral/all";
            case kindTwelve:
                return "https://api.rehab-service.example/s/appuc/myprescription/homePageUserPrescriptionScheduleModule";
            case kindThirteen:
                return "https://api.rehab-service.example/s/appuc/myprescription/searchActionAndVoice";
            case kindFourteen:
                return "https://api.rehab-service.example/s/appuc/myprescription/downloadAllActionAndVoice";
            case kindFifteen:
                return "https://api.rehab-service.example/s/appuc/lecture/getTabBySourceType";
            case kindSixteen:
                return "https://api.rehab-service.example/s/appuc/lecture/lectureoperater";
            case kindSeventeen:
                return "https://api.rehab-service.example/s/appuc/lecture/tuijianlist";
            case kindEighteen:
                return "https://api.rehab-service.example/s/appuc/lecture/collecdtlist";
            case kindNineteen:
                return "https://api.rehab-service.example/s/appuc/lecture/delcollected";
            case kindTwenty:
                return "https://api.rehab-service.example/s/appuc/myprescriptionplan/all";
            case kindTwentyOne:
                return "https://api.rehab-service.example/s/appuc/myprescriptionplan/allPlanArrange";
            case kindTwentyTwo:
                return "https://api.rehab-service.example/s/appuc/myprescriptionplan/allScheme";
            case kindTwentyThree:
                return "https://api.rehab-service.example/s/appuc/myprescriptionplan/homePageUserPrescriptionScheduleModule";
            case kindTwentyFour:
                return "https://api.rehab-service.example/s/appuc/lecture/bingzhenglist";
            case kindTwentyFive:
                return "https://api.rehab-service.example/s/appuc/prescription/quesSaveHfiveForApp";
            case kindTwentySix:
                return "https://api.rehab-service.example/s/appuc/lecture/getTabBySourceTypeAll";
        }
        return null;
    }

    public void loadRecommendedRehabilitations(Object tag, BodyProvider body, ResultCallback callback) {
        this.requestType = kindFour;
        this.body = body;
        this.request(tag, callback);
    }

    @Override
    protected String getBody() {
        // A null body gives a null request body.
        return body != null ? body.toBody() : null;
    }

    public void loadLectures(Object tag, BodyProvider body, ResultCallback callback) {
        this.requestType = kindFive;
        this.body = body;
        this.request(tag, callback);
    }

    @Override
    protected NetRequest.RequestMethod getMethod() {
        //方法 get/post
        NetRequest.RequestMethod method = NetRequest.RequestMethod.GET;
        // All defined kinds use POST. GET is returned only for a kind outside 1 to 26, such as the
        // initial 0.
        switch (requestType) {
            case kindOne:
            case kindTwo:
            case kindThree:
            case kindFour:
            case kindFive:
            case kindSix:
            case kindSeven:
            case kindEight:
            case kindNine:
            case kindTen:
            case kindEleven:
            case kindTwelve:
            case kindThirteen:
            case kindFourteen:
            case kindFifteen:
            case kindSixteen:
            case kindSeventeen:
            case kindEighteen:
            case kindNineteen:
            case kindTwenty:
            case kindTwentyOne:
            case kindTwentyTwo:
            case kindTwentyThree:
            case kindTwentyFour:
            case kindTwentyFive:
            case kindTwentySix:
                method = NetRequest.RequestMethod.POST;
                break;
        }
        return method;
    }

    public void loadLectureDetail(Object tag, BodyProvider body, ResultCallback callback) {
        this.requestType = kindSix;
        this.body = body;
        this.request(tag, callback);
    }

    /**
     * This selects kind 11, whose response is parsed by the kindEleven branch.
     */
    public void loadGeneralPrescriptions(Object tag, BodyProvider body, ResultCallback callback) {
        this.requestType = kindEleven;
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
        this.requestType = kindFifteen;
        this.body = body;
        this.request(tag, callback);
    }

    public void loadAllLectureTabs(Object tag, BodyProvider body, ResultCallback callback) {
        this.requestType = kindTwentySix;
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
        this.requestType = kindTwentyFour;
        this.body = body;
        this.request(tag, callback);
    }

    /**
     * 赞、收藏
     */
    public void operateLecture(Object tag, BodyProvider body, ResultCallback callback) {
        requestType = kindSixteen;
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
        requestType = kindSeventeen;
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
        requestType = kindEighteen;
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
        requestType = kindNineteen;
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
        this.requestType = kindTwenty;
        this.body = body;
        this.request(tag, callback);
    }

    public void loadPlanArrangements(Object tag, BodyProvider body, ResultCallback callback) {
        this.requestType = kindTwentyOne;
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
        this.requestType = kindTwentyTwo;
        this.body = body;
        this.request(tag, callback);
    }

    public void loadPlanScheduleModule(Object tag, BodyProvider body, ResultCallback callback) {
        this.requestType = kindTwentyThree;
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
        // The result delivered for this call is the response code string, not a parsed object.
        this.requestType = kindTwentyFive;
        this.body = body;
        this.request(tag, callback);
    }
}
