/*
 * Turns each CourseContract call into one network request through CoursesHttpManager or
 * SdkManager, and reports the outcome by dispatching a numeric message id with a payload. Each
 * method builds a new manager from getContext(), supplies a StringMapRequestBody it fills, a
 * caller's criteria or request object, or nothing, and hands over an anonymous ResultCallback. In
 * every callback onError dispatches 10001001, and onFailure first sends the codes "2008" and
 * "2009" to dispatchEmpty as 10001002 and 10001003. Remaining outcomes go to a success or failure
 * id belonging to that method, either plain or wrapped in ResultMessageAction2. Methods that take
 * an actionId wrap errors, results and non-shared failures with that id and the criteria, so
 * requests sharing a message id can be told apart.
 */
package com.obnoro.kangxi.business.audio;

import com.obnoro.kangxi.business.criteria.CourseCriteria;
import com.obnoro.kangxi.business.criteria.LectureCriteria;
import com.obnoro.kangxi.business.criteria.ScrollPageableCriteria;
import com.obnoro.kangxi.business.model.courses.ResultMessageAction2;
import com.obnoro.kangxi.business.model.prescription.PrescriptionInfo;
import com.obnoro.kangxi.business.model.prescription.req.PrescriptionScheduleReq;
import com.obnoro.kangxi.business.model.question.PersonBodyData;
import com.obnoro.kangxi.business.model.question.req.QuestionReqBody;
import com.obnoro.kangxi.business.net.ResultCallback;
import com.obnoro.kangxi.business.net.StringMapRequestBody;
import com.obnoro.kangxi.business.net.courses.CoursesHttpManager;
import com.obnoro.kangxi.business.net.sdk.SdkManager;
import com.obnoro.kangxi.framework.component.net.NetResponse;
import com.obnoro.kangxi.framework.data.BaseLogic;

/**
 * The class holds no fields, and every call builds its own manager and callback, so calls share
 * nothing but the message ids they dispatch. Every method returns void, so results reach listeners
 * only through dispatch and dispatchEmpty inside the callbacks.
 */
public class CoursesPresenter extends BaseLogic implements CourseContract {

    /**
     * 根据 id 查询课程
     *
     * @param id 课程id
     */
    @Override
    public void loadLectureDetail(int id) {
        // Each call gets a fresh body. The int id is sent as a decimal string, so 42 goes out as
        // "42".
        StringMapRequestBody requestBody = new StringMapRequestBody();
        requestBody.putParam("id", "" + id);
        // A new CoursesHttpManager is built from getContext() on each call, and null is the first
        // argument, as in every manager call in this class.
        new CoursesHttpManager(getContext()).loadLectureDetail(null, requestBody, new ResultCallback() {
            @Override
            public void onError(NetResponse.ResponseCode error) {
                // The raw ResponseCode is the payload with no wrapper, so the message carries
                // nothing that ties it to the requested id.
                dispatch(10001001, error);
            }

            @Override
            public void onSuccess(Object request, Object resultData) {
                // Success sends the result data unchanged under 50001011, and the requested id is
                // not attached to it.
                dispatch(50001011, resultData);
            }

            @Override
            public void onFailure(Object request, String errorCode, String errorMessage) {

                // The two shared codes are tested first and go to dispatchEmpty, so they never
                // reach 50001012. A null errorCode fails both equals checks and is dispatched as
                // null under 50001012.
                if ("2008".equals(errorCode))
                    dispatchEmpty(10001002);
                else if ("2009".equals(errorCode))
                    dispatchEmpty(10001003);
                else
                    dispatch(50001012, errorCode);
            }
        });
    }

    /**
     * 根据 code 码查询课程
     */
    @Override
    public void loadDiseaseLectures(String code) {
        // The code string is sent unchanged under the key "codesort", and a null code is not
        // checked here.
        StringMapRequestBody requestBody = new StringMapRequestBody();
        requestBody.putParam("codesort",code);
        new CoursesHttpManager(getContext()).loadDiseaseLectures(null, requestBody, new ResultCallback() {
            @Override
            public void onError(NetResponse.ResponseCode error) {
                dispatch(10001001, error);
            }

            @Override
            public void onSuccess(Object request, Object resultData) {
                // Success 130001054 pairs with failure 130001055 below. Only codes other than the
                // two shared ones reach the failure id.
                dispatch(130001054, resultData);
            }

            @Override
            public void onFailure(Object request, String errorCode, String errorMessage) {

                if ("2008".equals(errorCode))
                    dispatchEmpty(10001002);
                else if ("2009".equals(errorCode))
                    dispatchEmpty(10001003);
                else
                    dispatch(130001055, errorCode);
            }
        });
    }

    /**
     * 刷新课程缓存
     */
    @Override
    public void loadAllLectureTabs(){
        CoursesHttpManager http = new CoursesHttpManager(getContext());
        // No request body or params are sent. On failure "2008" and "2009" go to the shared ids,
        // and every other error code goes to 130001059.
        http.loadAllLectureTabs(null, null, new ResultCallback() {
            @Override
            public void onError(NetResponse.ResponseCode error) {
                dispatch(10001001, error);
            }

            @Override
            public void onSuccess(Object request, Object resultData) {
                // The result data is dispatched as received, with nothing from the call attached,
                // because this request has no parameters to echo back.
                dispatch(130001058, resultData);
            }

            @Override
            public void onFailure(Object request, String errorCode, String errorMessage) {
                if ("2008".equals(errorCode))
                    dispatchEmpty(10001002);
                else if ("2009".equals(errorCode))
                    dispatchEmpty(10001003);
                else
                    dispatch(130001059, errorCode);
            }
        });
    }
    /**
     * 加载课程详细
     *
     * @param prescriptionScheduleId 处方时间表id
     */
    @Override
    public void loadPrescriptionSchemes(int prescriptionScheduleId) {
        StringMapRequestBody requestBody = new StringMapRequestBody();
        // The schedule id goes under "uprescriptionscheduleid" as a string, so 7 becomes "7".
        requestBody.putParam("uprescriptionscheduleid", prescriptionScheduleId + "");
        // This request goes through SdkManager rather than CoursesHttpManager, but the callback
        // maps outcomes the same way as the other plain methods.
        new SdkManager(getContext()).getPrescriptionSchemeList(null, requestBody, new ResultCallback() {
            @Override
            public void onError(NetResponse.ResponseCode error) {
                dispatch(10001001, error);
            }

            @Override
            public void onSuccess(Object request, Object resultData) {
                // 130001009 carries the raw data. Failures other than the shared codes go to
                // 130001010 with the raw code.
                dispatch(130001009, resultData);
            }

            @Override
            public void onFailure(Object request, String errorCode, String errorMessage) {

                if ("2008".equals(errorCode))
                    dispatchEmpty(10001002);
                else if ("2009".equals(errorCode))
                    dispatchEmpty(10001003);
                else
                    dispatch(130001010, errorCode);
            }
        });
    }

    /**
     * 加载过去课程
     *
     * @param criteria 查询条件
     */
    @Override
    public void loadPrescriptionPlans(int actionId, final ScrollPageableCriteria criteria) {
        // Both criteria and actionId are read inside the callback, so actionId must stay
        // effectively final. Assigning to it anywhere in this method would stop the code from
        // compiling.
        CoursesHttpManager http = new CoursesHttpManager(getContext());
        // The criteria object itself is the request body, so no StringMapRequestBody is built
        // here.
        http.loadPrescriptionPlans(null, criteria, new ResultCallback() {
            @Override
            public void onError(NetResponse.ResponseCode error) {
                // Errors are wrapped with the criteria and actionId so a listener on 10001001 can
                // match the failure to the paged request that caused it. resultData stays unset in
                // this payload.
                ResultMessageAction2 resultAction = new ResultMessageAction2();
                resultAction.setResultId(10001001);
                resultAction.setCriteria(criteria);
                resultAction.setActionId(actionId);
                resultAction.setErrorCode(error);
                dispatch(10001001, resultAction);
            }

            @Override
            public void onSuccess(Object request, Object resultData) {
                // The result id set in the payload equals the dispatch id, 130001046, so a
                // listener can read either one.
                ResultMessageAction2 resultAction = new ResultMessageAction2();
                resultAction.setResultData(resultData);
                resultAction.setResultId(130001046);
                resultAction.setCriteria(criteria);
                resultAction.setActionId(actionId);
                dispatch(130001046, resultAction);
            }

            @Override
            public void onFailure(Object request, String errorCode, String errorMessage) {

                // The shared codes are dispatched empty, so unlike the other branches their
                // messages carry no criteria or actionId.
                if ("2008".equals(errorCode))
                    dispatchEmpty(10001002);
                else if ("2009".equals(errorCode))
                    dispatchEmpty(10001003);
                else {
                    // The errorCode string, not errorMessage, is what is stored through
                    // setErrorMsg for 130001047.
                    ResultMessageAction2 resultAction = new ResultMessageAction2();
                    resultAction.setResultId(130001047);
                    resultAction.setCriteria(criteria);
                    resultAction.setActionId(actionId);
                    resultAction.setErrorMsg(errorCode);
                    dispatch(130001047, resultAction);
                }
            }
        });
    }

    /**
     * 加载未完成且过期的课程
     *
     * @param prescriptionPlanId 处方计划id
     */
    @Override
    public void loadPlanArrangements(int prescriptionPlanId) {
        StringMapRequestBody bodyBody = new StringMapRequestBody();
        // The plan id is sent as a decimal string under "uprescriptionplanid".
        bodyBody.putParam("uprescriptionplanid", prescriptionPlanId + "");
        new CoursesHttpManager(getContext()).loadPlanArrangements(null, bodyBody, new ResultCallback() {
            @Override
            public void onError(NetResponse.ResponseCode error) {
                dispatch(10001001, error);
            }

            @Override
            public void onSuccess(Object request, Object resultData) {
                // The raw result goes out under 130001048. Failures other than the shared codes
                // use 130001049 with the raw code.
                dispatch(130001048, resultData);
            }

            @Override
            public void onFailure(Object request, String errorCode, String errorMessage) {

                if ("2008".equals(errorCode))
                    dispatchEmpty(10001002);
                else if ("2009".equals(errorCode))
                    dispatchEmpty(10001003);
                else
                    dispatch(130001049, errorCode);
            }
        });
    }

    /**
     * 加载课程类型列表
     *
     * @param sourceType 来源类型，只处理 1 和 3
     */
    @Override
    public void loadLectureTabs(final int sourceType) {
        CoursesHttpManager http = new CoursesHttpManager(getContext());
        StringMapRequestBody params = new StringMapRequestBody();
        // sourceType is sent as a string and is read again in both callbacks to choose the message
        // id.
        params.putParam("sourceType", "" + sourceType);
        http.loadLectureTabs(null, params, new ResultCallback() {
            @Override
            public void onError(NetResponse.ResponseCode error) {
                dispatch(10001001, error);
            }

            @Override
            public void onSuccess(Object request, Object resultData) {
                // The request is sent for any sourceType, but only 1 and 3 map to ids: 1 gives
                // 130001038 and 3 gives 130001042. For sourceType 2 a success arrives and nothing
                // is dispatched.
                if (sourceType == 1) {
                    dispatch(130001038, resultData);
                } else if (sourceType == 3) {
                    dispatch(130001042, resultData);
                }
            }

            @Override
            public void onFailure(Object request, String errorCode, String errorMessage) {

                // The shared codes are tested before sourceType, so "2008" yields 10001002 for
                // every source type. Other codes dispatch 130001039 for 1, 130001043 for 3, and
                // nothing for any other value.
                if ("2008".equals(errorCode))
                    dispatchEmpty(10001002);
                else if ("2009".equals(errorCode))
                    dispatchEmpty(10001003);
                else if (sourceType == 1) {
                    dispatch(130001039, errorCode);
                } else if (sourceType == 3) {
                    dispatch(130001043, errorCode);
                }
            }
        });
    }

    /**
     * 加载课程摘要
     *
     * @param movementType 动作类型
     */
    @Override
    public void loadPlanScheduleModules(int movementType) {
        CoursesHttpManager http = new CoursesHttpManager(getContext());
        StringMapRequestBody params = new StringMapRequestBody();
        // movementType is sent as a decimal string under "movementType", so 4 becomes "4".
        params.putParam("movementType", "" + movementType);
        // The manager method called here is loadPlanScheduleModule, in the singular, while this
        // contract method uses the plural.
        http.loadPlanScheduleModule(null, params, new ResultCallback() {
            @Override
            public void onError(NetResponse.ResponseCode error) {
                // onError wraps the code with only the result id set, since there is no criteria
                // or actionId to attach. Success and failure below dispatch unwrapped values.
                ResultMessageAction2 resultAction = new ResultMessageAction2();
                resultAction.setResultId(10001001);
                resultAction.setErrorCode(error);
                dispatch(10001001, resultAction);
            }

            @Override
            public void onSuccess(Object request, Object resultData) {
                // Success 130001052 and failure 130001053 both carry plain values, not
                // ResultMessageAction2.
                dispatch(130001052, resultData);
            }

            @Override
            public void onFailure(Object request, String errorCode, String errorMessage) {

                if ("2008".equals(errorCode))
                    dispatchEmpty(10001002);
                else if ("2009".equals(errorCode))
                    dispatchEmpty(10001003);
                else
                    dispatch(130001053, errorCode);
            }
        });
    }

    /**
     * 加载方案列表
     *
     * @param requestBody 查询条件
     */
    @Override
    public void loadRehabilitations(int actionId, final CourseCriteria requestBody) {
        // The CourseCriteria is passed straight through as the request body and is captured for
        // every wrapped message.
        new CoursesHttpManager(getContext()).loadRehabilitations(null, requestBody, new ResultCallback() {
            @Override
            public void onError(NetResponse.ResponseCode error) {
                ResultMessageAction2 resultAction = new ResultMessageAction2();
                resultAction.setResultId(10001001);
                resultAction.setCriteria(requestBody);
                resultAction.setActionId(actionId);
                resultAction.setErrorCode(error);
                dispatch(10001001, resultAction);
            }

            @Override
            public void onSuccess(Object request, Object resultData) {
                // The success payload carries the data, result id 50001001, the criteria and the
                // actionId; no error code is set.
                ResultMessageAction2 resultAction = new ResultMessageAction2();
                resultAction.setResultData(resultData);
                resultAction.setResultId(50001001);
                resultAction.setCriteria(requestBody);
                resultAction.setActionId(actionId);
                dispatch(50001001, resultAction);
            }

            @Override
            public void onFailure(Object request, String errorCode, String errorMessage) {

                if ("2008".equals(errorCode))
                    dispatchEmpty(10001002);
                else if ("2009".equals(errorCode))
                    dispatchEmpty(10001003);
                else {
                    // Failures other than the shared codes use 50001002 and keep the criteria and
                    // actionId, so the listener can match the failure to its request.
                    ResultMessageAction2 resultAction = new ResultMessageAction2();
                    resultAction.setResultId(50001002);
                    resultAction.setCriteria(requestBody);
                    resultAction.setActionId(actionId);
                    resultAction.setErrorMsg(errorCode);
                    dispatch(50001002, resultAction);
                }
            }
        });
    }

    /**
     * 加载方案进度，课程进度
     *
     * @param prescriptionplanid 处方id
     * @param id                 处方时间表id 如果传入-1则加载整个方案进度，如果为其他进度则根据列表id加载课程进度
     */
    @Override
    public void loadPlanSchemes(int prescriptionplanid, int id) {
        CoursesHttpManager http = new CoursesHttpManager(getContext());
        StringMapRequestBody bodyBody = new StringMapRequestBody();
        bodyBody.putParam("uprescriptionplanid", prescriptionplanid + "");
        // -1 is the only value that leaves "id" out: loadPlanSchemes(12, -1) sends just
        // uprescriptionplanid="12", while loadPlanSchemes(12, 5) also sends id="5". Any other
        // negative, such as -2, is sent as "-2".
        if (-1 != id) {
            bodyBody.putParam("id", id + "");
        }
        http.loadPlanSchemes(null, bodyBody, new ResultCallback() {
            @Override
            public void onError(NetResponse.ResponseCode error) {
                dispatch(10001001, error);
            }

            @Override
            public void onSuccess(Object request, Object resultData) {
                // Both modes dispatch 130001050 with the raw data, so a listener has to know which
                // mode it asked for.
                dispatch(130001050, resultData);
            }

            @Override
            public void onFailure(Object request, String errorCode, String errorMessage) {

                if ("2008".equals(errorCode))
                    dispatchEmpty(10001002);
                else if ("2009".equals(errorCode))
                    dispatchEmpty(10001003);
                else
                    dispatch(130001051, errorCode);
            }
        });
    }

    /**
     * 加载方案推荐列表
     *
     * @param requestBody 查询条件
     */
    @Override
    public void loadRecommendedRehabilitations(int actionId, final CourseCriteria requestBody) {
        CoursesHttpManager http = new CoursesHttpManager(getContext());
        // Wrapped the same way as loadRehabilitations, but under 50001005 on success and 50001006
        // on failure.
        http.loadRecommendedRehabilitations(null, requestBody, new ResultCallback() {
            @Override
            public void onError(NetResponse.ResponseCode error) {
                ResultMessageAction2 resultAction = new ResultMessageAction2();
                resultAction.setResultId(10001001);
                resultAction.setCriteria(requestBody);
                resultAction.setActionId(actionId);
                resultAction.setErrorCode(error);
                dispatch(10001001, resultAction);
            }

            @Override
            public void onSuccess(Object request, Object resultData) {
                ResultMessageAction2 resultAction = new ResultMessageAction2();
                resultAction.setResultData(resultData);
                // 50001005 appears both as the payload's result id and as the dispatch id.
                resultAction.setResultId(50001005);
                resultAction.setCriteria(requestBody);
                resultAction.setActionId(actionId);
                dispatch(50001005, resultAction);
            }

            @Override
            public void onFailure(Object request, String errorCode, String errorMessage) {

                if ("2008".equals(errorCode))
                    dispatchEmpty(10001002);
                else if ("2009".equals(errorCode))
                    dispatchEmpty(10001003);
                else {
                    ResultMessageAction2 resultAction = new ResultMessageAction2();
                    resultAction.setResultId(50001006);
                    resultAction.setCriteria(requestBody);
                    resultAction.setActionId(actionId);
                    resultAction.setErrorMsg(errorCode);
                    dispatch(50001006, resultAction);
                }
            }
        });
    }

    /**
     * 赞或收藏单一课程
     *
     * @param criteria 查询条件
     */
    @Override
    public void operateLecture(final LectureCriteria criteria) {
        CoursesHttpManager http = new CoursesHttpManager(getContext());
        // No actionId is taken, so messages from this call carry only the criteria to show which
        // lecture was operated on.
        http.operateLecture(null, criteria, new ResultCallback() {
            @Override
            public void onError(NetResponse.ResponseCode errorCode) {
                dispatch(10001001, errorCode);
            }

            @Override
            public void onSuccess(Object request, Object response) {
                // Success wraps the response and the criteria under 130001040 without setting a
                // result id or action id.
                ResultMessageAction2 resultAction = new ResultMessageAction2();
                resultAction.setResultData(response);
                resultAction.setCriteria(criteria);
                dispatch(130001040, resultAction);
            }

            @Override
            public void onFailure(Object request, String errorCode, String errorMessage) {

                if ("2008".equals(errorCode))
                    dispatchEmpty(10001002);
                else if ("2009".equals(errorCode))
                    dispatchEmpty(10001003);
                else {
                    // Failure keeps only the criteria; neither errorCode nor errorMessage is put
                    // in the payload for 130001041.
                    ResultMessageAction2 resultAction = new ResultMessageAction2();
                    resultAction.setCriteria(criteria);
                    dispatch(130001041, resultAction);
                }
            }
        });
    }

    /**
     * 加载课程分类
     *
     * @param criteria 查询条件
     */
    @Override
    public void loadRecommendedCourses(int actionId, final CourseCriteria criteria) {
        CoursesHttpManager http = new CoursesHttpManager(getContext());
        // Wrapped like the other paged loaders, with 50001007 on success and 50001008 for
        // non-shared failures.
        http.loadRecommendedCourses(null, criteria, new ResultCallback() {
            @Override
            public void onError(NetResponse.ResponseCode error) {
                ResultMessageAction2 resultAction = new ResultMessageAction2();
                resultAction.setResultId(10001001);
                resultAction.setCriteria(criteria);
                resultAction.setActionId(actionId);
                resultAction.setErrorCode(error);
                dispatch(10001001, resultAction);
            }

            @Override
            public void onSuccess(Object request, Object resultData) {
                ResultMessageAction2 resultAction = new ResultMessageAction2();
                resultAction.setResultData(resultData);
                resultAction.setResultId(50001007);
                resultAction.setCriteria(criteria);
                resultAction.setActionId(actionId);
                dispatch(50001007, resultAction);
            }

            @Override
            public void onFailure(Object request, String errorCode, String errorMessage) {

                if ("2008".equals(errorCode))
                    dispatchEmpty(10001002);
                else if ("2009".equals(errorCode))
                    dispatchEmpty(10001003);
                else {
                    ResultMessageAction2 resultAction = new ResultMessageAction2();
                    resultAction.setResultId(50001008);
                    resultAction.setCriteria(criteria);
                    resultAction.setActionId(actionId);
                    resultAction.setErrorMsg(errorCode);
                    dispatch(50001008, resultAction);
                }
            }
        });
    }

    /**
     * 加载已收藏的课程列表(根据条件)
     *
     * @param criteria 查询条件
     */
    @Override
    public void loadLectures(int actionId, final CourseCriteria criteria) {
        CoursesHttpManager http = new CoursesHttpManager(getContext());
        // Errors, results and non-shared failures are all wrapped with the criteria and actionId;
        // the ids are 50001009 for success and 50001010 for failure.
        http.loadLectures(null, criteria, new ResultCallback() {
            @Override
            public void onError(NetResponse.ResponseCode error) {
                ResultMessageAction2 resultAction = new ResultMessageAction2();
                resultAction.setResultId(10001001);
                resultAction.setCriteria(criteria);
                resultAction.setActionId(actionId);
                resultAction.setErrorCode(error);
                dispatch(10001001, resultAction);
            }

            @Override
            public void onSuccess(Object request, Object resultData) {
                ResultMessageAction2 resultAction = new ResultMessageAction2();
                resultAction.setResultData(resultData);
                resultAction.setResultId(50001009);
                resultAction.setCriteria(criteria);
                resultAction.setActionId(actionId);
                dispatch(50001009, resultAction);
            }

            @Override
            public void onFailure(Object request, String errorCode, String errorMessage) {

                if ("2008".equals(errorCode))
                    dispatchEmpty(10001002);
                else if ("2009".equals(errorCode))
                    dispatchEmpty(10001003);
                else {
                    ResultMessageAction2 resultAction = new ResultMessageAction2();
                    resultAction.setResultId(50001010);
                    resultAction.setCriteria(criteria);
                    resultAction.setActionId(actionId);
                    resultAction.setErrorMsg(errorCode);
                    dispatch(50001010, resultAction);
                }
            }
        });
    }

    /**
     * 加载方案细节
     *
     * @param criteria 查询条件
     */
    @Override
    public void loadGeneralPrescriptions(int actionId, final CourseCriteria criteria) {
        CoursesHttpManager http = new CoursesHttpManager(getContext());
        // Wrapped with the criteria and actionId, using 130001022 on success and 130001023 for
        // failures outside the shared codes.
        http.loadGeneralPrescriptions(null, criteria, new ResultCallback() {
            @Override
            public void onError(NetResponse.ResponseCode error) {
                ResultMessageAction2 resultAction = new ResultMessageAction2();
                resultAction.setResultId(10001001);
                resultAction.setCriteria(criteria);
                resultAction.setActionId(actionId);
                resultAction.setErrorCode(error);
                dispatch(10001001, resultAction);
            }

            @Override
            public void onSuccess(Object request, Object resultData) {
                ResultMessageAction2 resultAction = new ResultMessageAction2();
                resultAction.setResultData(resultData);
                resultAction.setResultId(130001022);
                resultAction.setCriteria(criteria);
                resultAction.setActionId(actionId);
                dispatch(130001022, resultAction);
            }

            @Override
            public void onFailure(Object request, String errorCode, String errorMessage) {

                if ("2008".equals(errorCode))
                    dispatchEmpty(10001002);
                else if ("2009".equals(errorCode))
                    dispatchEmpty(10001003);
                else {
                    ResultMessageAction2 resultAction = new ResultMessageAction2();
                    resultAction.setResultId(130001023);
                    resultAction.setCriteria(criteria);
                    resultAction.setActionId(actionId);
                    resultAction.setErrorMsg(errorCode);
                    dispatch(130001023, resultAction);
                }
            }
        });
    }

    /**
     * 根据处方ID（单个处方）查询计划表
     *
     * @param prescription 处方
     */
    @Override
    public void openPrescription(final PrescriptionInfo prescription) {
        StringMapRequestBody params = new StringMapRequestBody();
        // prescription is dereferenced here, before any request is made, so a null argument throws
        // a NullPointerException in the caller. Its uprescriptionid is sent as a string.
        params.putParam("uprescriptionid", "" + prescription.getUprescriptionid());
        // The prescription is captured so that the success message can hand it back.
        new SdkManager(getContext()).openPrescription(null, params, new ResultCallback() {

            @Override
            public void onError(NetResponse.ResponseCode errorCode) {
                dispatch(10001001, errorCode);
            }

            @Override
            public void onSuccess(Object request, Object response) {
                ResultMessageAction2 resultAction = new ResultMessageAction2();
                // resultData is the caller's prescription, not the server response.
                resultAction.setResultData(prescription);
                resultAction.setResultId(130001003);
                // The action id is fixed at 130001007 rather than taken from a caller. The result
                // id 130001003 matches the one loadPrescriptionList uses on success.
                resultAction.setActionId(130001007);
                dispatch(130001007, resultAction);
            }

            @Override
            public void onFailure(Object request, String errorCode, String errorMessage) {

                // Failures outside the shared codes dispatch the raw code under 130001008, with no
                // prescription attached.
                if ("2008".equals(errorCode))
                    dispatchEmpty(10001002);
                else if ("2009".equals(errorCode))
                    dispatchEmpty(10001003);
                else
                    dispatch(130001008, errorCode);
            }
        });
    }

    /**
     * 根据订制数据查询计划表
     *
     * @param options 订制数据
     */
    @Override
    public void loadPrescriptionSchedules(final PrescriptionScheduleReq options) {
        // options is sent as the request body and is kept as the criteria of the success payload.
        new SdkManager(getContext()).getPrescriptionScheduleList(null, options, new ResultCallback() {
            @Override
            public void onError(NetResponse.ResponseCode errorCode) {
                dispatch(10001001, errorCode);
            }

            @Override
            public void onSuccess(Object request, Object response) {
                ResultMessageAction2 resultAction = new ResultMessageAction2();
                resultAction.setResultData(response);
                resultAction.setResultId(130001003);
                resultAction.setCriteria(options);
                // The action id is fixed at 130001005, the same id the message is dispatched
                // under. The result id 130001003 is shared with loadPrescriptionList and
                // openPrescription.
                resultAction.setActionId(130001005);
                dispatch(130001005, resultAction);
            }

            @Override
            public void onFailure(Object request, String errorCode, String errorMessage) {

                // Failures outside the shared codes dispatch the raw code under 130001006, without
                // options.
                if ("2008".equals(errorCode))
                    dispatchEmpty(10001002);
                else if ("2009".equals(errorCode))
                    dispatchEmpty(10001003);
                else
                    dispatch(130001006, errorCode);
            }
        });
    }

    /**
     * 保存报告
     *
     * @param bodyData 身体数据
     */
    @Override
    public void saveBodyData(PersonBodyData bodyData) {
        // A QuestionReqBody is built from three values of bodyData, so bodyData must be non-null.
        // The value from getBingzheng is set as the diabetes mellitus type.
        QuestionReqBody options = new QuestionReqBody();
        options.setDiabetesMellitusType(bodyData.getBingzheng());
        options.setBodyCompositionInfos(bodyData.getBodyCompositionInfos());
        options.setQuestionnaireProblemsInfos(bodyData.getQuestionnaireProblemsInfos());
        // The body goes to saveQuestionnaire. Success 130001056 carries the raw response, and
        // failure 130001057 carries the raw code.
        new CoursesHttpManager(getContext()).saveQuestionnaire(null, options, new ResultCallback() {
            @Override
            public void onError(NetResponse.ResponseCode errorCode) {
                dispatch(10001001, errorCode);
            }

            @Override
            public void onSuccess(Object request, Object response) {
                dispatch(130001056, response);
            }

            @Override
            public void onFailure(Object request, String errorCode, String errorMessage) {

                if ("2008".equals(errorCode))
                    dispatchEmpty(10001002);
                else if ("2009".equals(errorCode))
                    dispatchEmpty(10001003);
                else
                    dispatch(130001057, errorCode);
            }
        });
    }

    /**
     * 加载已收藏的课程列表
     *
     * @param criteria 查询条件
     */
    @Override
    public void loadCourseList(int actionId, final CourseCriteria criteria) {
        // No body is built here; the criteria goes to the manager's loadCourses as it is.
        CoursesHttpManager http = new CoursesHttpManager(getContext());
        // Success and failure use 50001001 and 50001002, the same ids as loadRehabilitations.
        // Listeners must rely on the action id to tell them apart.
        http.loadCourses(null, criteria, new ResultCallback() {
            @Override
            public void onError(NetResponse.ResponseCode error) {
                ResultMessageAction2 resultAction = new ResultMessageAction2();
                resultAction.setResultId(10001001);
                resultAction.setCriteria(criteria);
                resultAction.setActionId(actionId);
                resultAction.setErrorCode(error);
                dispatch(10001001, resultAction);
            }

            @Override
            public void onSuccess(Object request, Object resultData) {
                ResultMessageAction2 resultAction = new ResultMessageAction2();
                resultAction.setResultData(resultData);
                resultAction.setResultId(50001001);
                resultAction.setCriteria(criteria);
                resultAction.setActionId(actionId);
                dispatch(50001001, resultAction);
            }

            @Override
            public void onFailure(Object request, String errorCode, String errorMessage) {

                if ("2008".equals(errorCode))
                    dispatchEmpty(10001002);
                else if ("2009".equals(errorCode))
                    dispatchEmpty(10001003);
                else {
                    ResultMessageAction2 resultAction = new ResultMessageAction2();
                    resultAction.setResultId(50001002);
                    resultAction.setCriteria(criteria);
                    resultAction.setActionId(actionId);
                    resultAction.setErrorMsg(errorCode);
                    dispatch(50001002, resultAction);
                }
            }
        });
    }

    /**
     * 根据条件查询课程
     *
     * @param criteria 查询条件
     */
    @Override
    public void loadRecommendedLectures(CourseCriteria criteria) {
        // The criteria is not kept, so the success 50001101 and failure 50001102 messages carry
        // only the raw data or code.
        new CoursesHttpManager(getContext()).loadRecommendedLectures(null, criteria, new ResultCallback() {
            @Override
            public void onError(NetResponse.ResponseCode error) {
                dispatch(10001001, error);
            }

            @Override
            public void onSuccess(Object request, Object resultData) {
                dispatch(50001101, resultData);
            }

            @Override
            public void onFailure(Object request, String errorCode, String errorMessage) {

                if ("2008".equals(errorCode))
                    dispatchEmpty(10001002);
                else if ("2009".equals(errorCode))
                    dispatchEmpty(10001003);
                else
                    dispatch(50001102, errorCode);
            }
        });
    }

    /**
     * 查询已收藏的课程
     *
     * @param criteria 查询条件
     */
    @Override
    public void loadCollectedLectures(final CourseCriteria criteria) {
        CoursesHttpManager http = new CoursesHttpManager(getContext());
        http.loadCollectedLectures(null, criteria, new ResultCallback() {
            @Override
            public void onError(NetResponse.ResponseCode error) {
                dispatch(10001001, error);
            }

            @Override
            public void onSuccess(Object request, Object resultData) {
                // Success wraps the data with the criteria under 50001103 but sets no result id or
                // action id. Failures use the raw code under 50001104.
                ResultMessageAction2 resultAction = new ResultMessageAction2();
                resultAction.setResultData(resultData);
                resultAction.setCriteria(criteria);
                dispatch(50001103, resultAction);
            }

            @Override
            public void onFailure(Object request, String errorCode, String errorMessage) {

                if ("2008".equals(errorCode))
                    dispatchEmpty(10001002);
                else if ("2009".equals(errorCode))
                    dispatchEmpty(10001003);
                else
                    dispatch(50001104, errorCode);
            }
        });
    }

    /**
     * 以 values 参数删除收藏的课程
     *
     * @param values values 参数值
     */
    @Override
    public void deleteCollectedLectures(final String values) {
        CoursesHttpManager http = new CoursesHttpManager(getContext());
        StringMapRequestBody params = new StringMapRequestBody();
        // values is sent unchanged under "values", in whatever format the caller passes.
        params.putParam("values", values);
        http.deleteCollectedLecture(null, params, new ResultCallback() {
            @Override
            public void onError(NetResponse.ResponseCode error) {
                dispatch(10001001, error);
            }

            @Override
            public void onSuccess(Object request, Object resultData) {
                // 50001106 carries the raw result. Non-shared failures send the code under
                // 50001107.
                dispatch(50001106, resultData);
            }

            @Override
            public void onFailure(Object request, String errorCode, String errorMessage) {

                if ("2008".equals(errorCode))
                    dispatchEmpty(10001002);
                else if ("2009".equals(errorCode))
                    dispatchEmpty(10001003);
                else
                    dispatch(50001107, errorCode);
            }
        });
    }

    /**
     * 加载处方订单
     *
     * @param criteria 查询条件
     */
    @Override
    public void loadPrescriptionList(int actionId, final ScrollPageableCriteria criteria) {
        // This list comes through SdkManager, and its outcomes are wrapped with the criteria and
        // actionId like the course lists.
        SdkManager http = new SdkManager(getContext());
        http.getPrescriptionList(null, criteria, new ResultCallback() {
            @Override
            public void onError(NetResponse.ResponseCode error) {
                ResultMessageAction2 resultAction = new ResultMessageAction2();
                resultAction.setResultId(10001001);
                resultAction.setCriteria(criteria);
                resultAction.setActionId(actionId);
                resultAction.setErrorCode(error);
                dispatch(10001001, resultAction);
            }

            @Override
            public void onSuccess(Object request, Object resultData) {
                ResultMessageAction2 resultAction = new ResultMessageAction2();
                resultAction.setResultData(resultData);
                // Here the dispatch id and the result id are both 130001003, while
                // openPrescription and loadPrescriptionSchedules set 130001003 only as the result
                // id and dispatch under 130001007 and 130001005.
                resultAction.setResultId(130001003);
                resultAction.setCriteria(criteria);
                resultAction.setActionId(actionId);
                dispatch(130001003, resultAction);
            }

            @Override
            public void onFailure(Object request, String errorCode, String errorMessage) {

                if ("2008".equals(errorCode))
                    dispatchEmpty(10001002);
                else if ("2009".equals(errorCode))
                    dispatchEmpty(10001003);
                else {
                    // Non-shared failures are wrapped under 130001004, with the errorCode stored
                    // through setErrorMsg.
                    ResultMessageAction2 resultAction = new ResultMessageAction2();
                    resultAction.setResultId(130001004);
                    resultAction.setCriteria(criteria);
                    resultAction.setActionId(actionId);
                    resultAction.setErrorMsg(errorCode);
                    dispatch(130001004, resultAction);
                }
            }
        });
    }

}
