/*
 * Each method here makes one asynchronous request through a new RecordHttpManager bound to
 * getContext(), and reports the outcome only through BaseLogic's dispatch and dispatchEmpty; no
 * method returns data or keeps state between calls. Every onError sends 10001001 with the network
 * ResponseCode. Every onFailure sends an empty 10001002 for server code "2008" and an empty
 * 10001003 for "2009", and otherwise sends a method-specific id carrying the code. In every
 * method, that failure id is exactly one above the method's success id. The paged history loads
 * wrap their result and paging info in a ResultMessageAction2 before dispatching.
 */
package com.obnoro.kangxi.business.data.record;

import com.obnoro.kangxi.business.model.IDReqBody;
import com.obnoro.kangxi.business.model.courses.ResultMessageAction2;
import com.obnoro.kangxi.business.model.record.medicinal.req.SaveMyDialMedicinalRecordReqBody;
import com.obnoro.kangxi.business.model.record.req.BioReq;
import com.obnoro.kangxi.business.model.record.req.ChooseReq;
import com.obnoro.kangxi.business.model.record.req.HistoryDataReq;
import com.obnoro.kangxi.business.net.ChooseRequestBody;
import com.obnoro.kangxi.business.net.ResultCallback;
import com.obnoro.kangxi.business.net.StringMapRequestBody;
import com.obnoro.kangxi.business.net.record.RecordHttpManager;
import com.obnoro.kangxi.framework.data.BaseLogic;
import com.obnoro.kangxi.framework.component.net.NetResponse;

import java.util.List;

/**
 * 档案/记录仓储实现
 */
public class RecordRepositoryImpl extends BaseLogic implements RecordRepository {

    /**
     * Fetches today's biochemistry values with no tag and no request body. Success is 170001010
     * with a BioReq payload; any unmatched failure is 170001011.
     */
    @Override
    public void loadBio() {
        // A fresh manager is created on every call, so nothing from an earlier request is reused
        // or shared between calls.
        RecordHttpManager recordHttpManager = new RecordHttpManager(getContext());

        // 执行
        recordHttpManager.getTodayBiochemistryData(null, new ResultCallback() {

                    // 异常回调
                    @Override
                    public void onError(NetResponse.ResponseCode responseCode) {

                        // This path has no server code, only the transport ResponseCode, and every
                        // method uses the same id here. One listener can therefore handle
                        // connection problems for all record requests.
                        dispatch(10001001, responseCode);
                    }

                    // 成功回调
                    @Override
                    public void onSuccess(Object tag, Object obj) {

                        // The cast relies on the manager delivering a BioReq for this request. Any
                        // other payload type would throw ClassCastException inside the callback,
                        // and nothing would be dispatched.
                        BioReq bio = (BioReq) obj;

                        dispatch(170001010, bio);
                    }

                    // 失败回调
                    @Override
                    public void onFailure(Object tag, String code, String message) {

                        // The constant is on the left of equals, so a null code skips both checks
                        // and reaches the else branch, which dispatches 170001011 with null.
                        if ("2008".equals(code)) {
                            dispatchEmpty(10001002);
                        } else if ("2009".equals(code)) {
                            dispatchEmpty(10001003);
                        } else { // 其他错误
                            dispatch(170001011, code);
                        }
                    }
                }
        );
    }

    // 加载默认药品
    @Override
    public void loadDefaults() {

        // Both the tag and the body are passed as null. The named locals only show which argument
        // is which.
        RecordHttpManager recordHttpManager = new RecordHttpManager(getContext());

        // 参数

        // 基本参数集合的请求bean
        StringMapRequestBody mapReqBody = null;

        // 请求标记，会在回调中返回
        Object tag = null;

        // 执行
        recordHttpManager.getMedicinalDirectory(tag, mapReqBody,

                // 请求回调接口
                new ResultCallback() {

                    @Override
                    public void onError(NetResponse.ResponseCode netCode) { // 异常回调

                        dispatch(10001001, netCode);
                    }

                    @Override
                    public void onSuccess(Object tag, Object obj) { // 成功回调

                        // The directory payload is forwarded unchanged, so listeners on 170001012
                        // must know its concrete type themselves.
                        dispatch(170001012, obj);
                    }

                    @Override
                    public void onFailure(Object tag, String code, String msg) { // 失败回调

                        if ("2008".equals(code)) {
                            dispatchEmpty(10001002);
                        } else if ("2009".equals(code)) {
                            dispatchEmpty(10001003);
                        } else {
                            dispatch(170001013, code);
                        }
                    }
                });
    }

    // 保存选择记录
    @Override
    public void saveChooseRecords(List<ChooseReq> req) {
        // The list is wrapped as given; a null or empty list is not checked here and is sent to
        // saveLiveData as it stands.
        ChooseRequestBody chooseRequestBody = new ChooseRequestBody();
        chooseRequestBody.setChooseReqs(req);

        // 执行
        RecordHttpManager recordHttpManager = new RecordHttpManager(getContext());

        recordHttpManager.saveLiveData(null, chooseRequestBody, new ResultCallback() {

            // 异常回调
            @Override
            public void onError(NetResponse.ResponseCode responseCode) {

                dispatch(10001001, responseCode);
            }

            // 成功回调
            @Override
            public void onSuccess(Object tag, Object obj) {

                // A successful save carries no payload, and the response object is ignored.
                dispatchEmpty(170001008);
            }

            // 失败回调
            @Override
            public void onFailure(Object tag, String code, String message) {

                if ("2008".equals(code)) {
                    dispatchEmpty(10001002);
                } else if ("2009".equals(code)) {
                    dispatchEmpty(10001003);
                } else { // 其他错误
                    dispatch(170001009, code);
                }
            }
        });
    }

    // 加载历史生理数据的逻辑
    @Override
    public void loadFieldHistory(final String field, String startDate, String endDate, int currentPage) {
        // The request holds the page number, field name and date range, all copied without
        // validation. The same object is read again in onSuccess for its page info.
        HistoryDataReq historyDataReq = new HistoryDataReq();
        historyDataReq.setCurrentPage(currentPage);
        historyDataReq.setField(field);
        historyDataReq.setStartDate(startDate);
        historyDataReq.setEndDate(endDate);
        // 执行
        RecordHttpManager recordHttpManager = new RecordHttpManager(getContext());

        recordHttpManager.getHistoryBiochemistryList(null, historyDataReq, new ResultCallback() {

            // 异常回调
            @Override
            public void onError(NetResponse.ResponseCode responseCode) {
                dispatch(10001001, responseCode);
            }

            // 成功回调
            @Override
            public void onSuccess(Object tag, Object obj) {

                // Pairing the result with the criteria from the same request object lets a
                // listener tell which page the data belongs to. getPageInfo is read when the
                // callback runs, not when the request is sent.
                ResultMessageAction2 resulMsgAction = new ResultMessageAction2();
                resulMsgAction.setResultData(obj);
                resulMsgAction.setCriteria(historyDataReq.getPageInfo());

                // The success id depends on field. For example, "weight" dispatches 170001046 and
                // "gi" dispatches 170001028. Any other field value, such as "height", matches no
                // branch, so a successful response produces no event at all.
                if ("heart_rate".equals(field)) { // 心率
                    dispatch(170001026, resulMsgAction);
                } else if ("blood_pressure".equals(field)) { // 血压
                    dispatch(170001030, resulMsgAction);
                } else if ("weight".equals(field)) { // 体重
                    dispatch(170001046, resulMsgAction);
                } else if ("gi".equals(field)) { // 血糖
                    dispatch(170001028, resulMsgAction);
                }
            }

            // 失败回调
            @Override
            public void onFailure(Object tag, String code, String message) {

                if ("2008".equals(code)) {
                    dispatchEmpty(10001002);
                } else if ("2009".equals(code)) {
                    dispatchEmpty(10001003);
                } else { // 其他错误

                    // Codes other than 2008 and 2009 use the same field mapping, and each failure
                    // id is one above the matching success id; for example, "heart_rate"
                    // dispatches 170001027. An unlisted field again dispatches nothing.
                    if ("heart_rate".equals(field)) { // 心率
                        dispatch(170001027, code);
                    } else if ("blood_pressure".equals(field)) { // 血压
                        dispatch(170001031, code);
                    } else if ("weight".equals(field)) { // 体重
                        dispatch(170001047, code);
                    } else if ("gi".equals(field)) { // 血糖
                        dispatch(170001029, code);
                    }

                }
            }
        });
    }

    // 加载历史服药数据的逻辑
    @Override
    public void loadHistory(String startDate, String endDate, int currentPage) {
        // Unlike loadFieldHistory, no field is set, so the request covers medication history by
        // date range and page only.
        final HistoryDataReq historyDataReq = new HistoryDataReq();
        historyDataReq.setCurrentPage(currentPage);
        historyDataReq.setStartDate(startDate);
        historyDataReq.setEndDate(endDate);
        // 执行
        RecordHttpManager recordHttpManager = new RecordHttpManager(getContext());

        recordHttpManager.getHistoryMedicinalList(null, historyDataReq, new ResultCallback() {

            // 异常回调
            @Override
            public void onError(NetResponse.ResponseCode responseCode) {
                dispatch(10001001, responseCode);
            }

            // 成功回调
            @Override
            public void onSuccess(Object tag, Object obj) {

                ResultMessageAction2 resulMsgAction = new ResultMessageAction2();
                resulMsgAction.setResultData(obj);
                resulMsgAction.setCriteria(historyDataReq.getPageInfo());

                // Medication history has a single success id, 170001040, with the same
                // ResultMessageAction2 wrapper as the field history loads.
                dispatch(170001040, resulMsgAction);
            }

            // 失败回调
            @Override
            public void onFailure(Object tag, String code, String message) {

                if ("2008".equals(code)) {
                    dispatchEmpty(10001002);
                } else if ("2009".equals(code)) {
                    dispatchEmpty(10001003);
                } else { // 其他错误
                    dispatch(170001041, code);
                }
            }
        });
    }

    /**
     * Loads the lifestyle questionnaire with no tag. The callbacks are declared in a different
     * order, but the dispatch mapping is the same as in the other methods.
     */
    @Override
    public void loadLiveQuestionnaire() {
        RecordHttpManager recordHttpManager = new RecordHttpManager(getContext());

        recordHttpManager.getLiveDataQuestionnaire(null, new ResultCallback() {

            @Override
            public void onFailure(Object tag, String code, String message) {

                if ("2008".equals(code)) {
                    dispatchEmpty(10001002);
                } else if ("2009".equals(code)) {
                    dispatchEmpty(10001003);
                } else { // 其他错误
                    dispatch(170001007, code);
                }
            }

            @Override
            public void onSuccess(Object tag, Object obj) {

                // The payload is cast to a raw List and dispatched as 170001006. The element type
                // is not checked here.
                List resultData = (List) obj;
                dispatch(170001006, resultData);
            }

            @Override
            public void onError(NetResponse.ResponseCode netCode) {

                dispatch(10001001, netCode);
            }
        });
    }

    // 根据类型加载历史记录
    @Override
    public void loadFieldRecords(final String field, String startDate, String endDate, int currentPage) {

        // The request is built exactly as in loadFieldHistory but sent to getHistoryLiveList. Here
        // every field shares the ids 170001032 and 170001033, so listeners must tell the types
        // apart themselves.
        final HistoryDataReq historyDataReq = new HistoryDataReq();
        historyDataReq.setCurrentPage(currentPage);
        historyDataReq.setField(field);
        historyDataReq.setStartDate(startDate);
        historyDataReq.setEndDate(endDate);

        RecordHttpManager recordHttpManager = new RecordHttpManager(getContext());

        recordHttpManager.getHistoryLiveList(null, historyDataReq, new ResultCallback() {

            @Override
            public void onFailure(Object tag, String code, String message) {
                if ("2008".equals(code)) {
                    dispatchEmpty(10001002);
                } else if ("2009".equals(code)) {
                    dispatchEmpty(10001003);
                } else { // 其他错误
                    dispatch(170001033, code);
                }
            }

            @Override
            public void onSuccess(Object tag, Object obj) {

                // The criteria come from the request's getPageInfo at the time the callback runs.
                ResultMessageAction2 resulMsgAction = new ResultMessageAction2();
                resulMsgAction.setResultData(obj);
                resulMsgAction.setCriteria(historyDataReq.getPageInfo());

                dispatch(170001032, resulMsgAction);
            }

            @Override
            public void onError(NetResponse.ResponseCode netCode) {

                dispatch(10001001, netCode);
            }
        });
    }


    //加载待执行
    @Override
    public void loadPending() {
        // Loads the pending medication schemes, passing null for both the tag and the body.
        RecordHttpManager recordHttpManager = new RecordHttpManager(getContext());

        recordHttpManager.getMedicinalSchemeList(null, null, new ResultCallback() {

            @Override
            public void onError(NetResponse.ResponseCode netCode) {

                dispatch(10001001, netCode);
            }

            @Override
            public void onSuccess(Object tag, Object obj) {

                // The scheme list is forwarded unchanged as 170001014.
                dispatch(170001014, obj);
            }

            @Override
            public void onFailure(Object tag, String code, String message) {

                if ("2008".equals(code)) {
                    dispatchEmpty(10001002);
                } else if ("2009".equals(code)) {
                    dispatchEmpty(10001003);
                } else { // 其他错误
                    dispatch(170001015, code);
                }
            }
        });
    }

    // 加载每日服药次数选项
    @Override
    public void loadMedicinalTimes() {
        // Loads the options for doses per day; no tag or body is needed.
        RecordHttpManager recordHttpManager = new RecordHttpManager(getContext());

        recordHttpManager.getMedicinalTimesEnum(null, null, new ResultCallback() {

            @Override
            public void onError(NetResponse.ResponseCode netCode) {

                dispatch(10001001, netCode);
            }

            @Override
            public void onSuccess(Object tag, Object obj) {

                // The option payload is forwarded unchanged, and its shape is defined by the
                // manager.
                dispatch(170001020, obj);
            }

            @Override
            public void onFailure(Object tag, String code, String message) {

                if ("2008".equals(code)) {
                    dispatchEmpty(10001002);
                } else if ("2009".equals(code)) {
                    dispatchEmpty(10001003);
                } else { // 其他错误
                    dispatch(170001021, code);
                }
            }
        });
    }

    // 保存生化数据的逻辑
    @Override
    public void saveBioRecord(BioReq req) {
        // 执行
        RecordHttpManager recordHttpManager = new RecordHttpManager(getContext());

        // The caller's BioReq is sent as the body with no copy or check, so later changes to it by
        // the caller are not guarded against.
        recordHttpManager.saveBiochemistryData(null, req, new ResultCallback() {

            // 异常回调
            @Override
            public void onError(NetResponse.ResponseCode responseCode) {

                dispatch(10001001, responseCode);
            }

            // 成功回调
            @Override
            public void onSuccess(Object tag, Object obj) {

                // Success carries no data; a listener that needs the saved values must keep its
                // own reference to req.
                dispatchEmpty(170001001);
            }

            // 失败回调
            @Override
            public void onFailure(Object tag, String code, String message) {

                if ("2008".equals(code)) {
                    dispatchEmpty(10001002);
                } else if ("2009".equals(code)) {
                    dispatchEmpty(10001003);
                } else { // 其他错误
                    dispatch(170001002, code);
                }
            }
        });
    }

    // 记录服药
    @Override
    public void saveMedicinalRecord(SaveMyDialMedicinalRecordReqBody record) {
        // 执行
        RecordHttpManager recordHttpManager = new RecordHttpManager(getContext());

        // The caller's record object is sent directly as the body with a null tag.
        recordHttpManager.saveDailyMedicinalRecord(null, record, new ResultCallback() {

            // 异常回调
            @Override
            public void onError(NetResponse.ResponseCode responseCode) {

                dispatch(10001001, responseCode);
            }

            // 成功回调
            @Override
            public void onSuccess(Object tag, Object obj) {

                // The save result is reported with an empty 170001022; the response body is
                // dropped.
                dispatchEmpty(170001022);
            }

            // 失败回调
            @Override
            public void onFailure(Object tag, String code, String message) {

                if ("2008".equals(code)) {
                    dispatchEmpty(10001002);
                } else if ("2009".equals(code)) {
                    dispatchEmpty(10001003);
                } else { // 其他错误
                    dispatch(170001023, code);
                }
            }
        });
    }

    // 标记服药记录
    @Override
    public void deleteMedicinalScheme(final int id, int status) {

        // Only the scheme id goes into the request body; status never reaches the server from this
        // method.
        IDReqBody idReqBody = new IDReqBody();
        idReqBody.setId(id);

        RecordHttpManager recordHttpManager = new RecordHttpManager(getContext());

        // The int status is autoboxed to an Integer and sent as the request tag, which the
        // callbacks receive back unchanged.
        Object tag = status;

        // onFailure also receives this status as its tag but does not use it, so a failed call
        // dispatches only the code.
        recordHttpManager.deleteMedicinalScheme(tag, idReqBody, new ResultCallback() {

                    @Override
                    public void onError(NetResponse.ResponseCode netCode) { // 异常回调

                        dispatch(10001001, netCode);
                    }

                    @Override
                    public void onSuccess(Object tag, Object obj) { // 成功回调

                        // This dispatches the returned tag, which is the status passed to
                        // deleteMedicinalScheme, not the response body. Listeners on 170001024
                        // get that status value.
                        dispatch(170001024, tag);
                    }

                    @Override
                    public void onFailure(Object tag, String code, String msg) { // 失败回调

                        if ("2008".equals(code)) {
                            dispatchEmpty(10001002);
                        } else if ("2009".equals(code)) {
                            dispatchEmpty(10001003);
                        } else {
                            dispatch(170001025, code);
                        }
                    }
                }
        );
    }

    // 加载服药计划详情
    @Override
    public void loadMedicinalScheme(final int id) {

        // The id is wrapped in an IDReqBody so the detail request is addressed to one scheme;
        // nothing else is sent.
        IDReqBody idReqBody = new IDReqBody();
        idReqBody.setId(id);

        RecordHttpManager recordHttpManager = new RecordHttpManager(getContext());

        recordHttpManager.getMedicinalScheme(null, idReqBody,

                new ResultCallback() {

                    @Override
                    public void onError(NetResponse.ResponseCode netCode) { // 异常回调

                        dispatch(10001001, netCode);
                    }

                    @Override
                    public void onSuccess(Object tag, Object obj) { // 成功回调

                        // The scheme detail is forwarded unchanged as 170001016, with no check of
                        // the requested id against the response.
                        dispatch(170001016, obj);
                    }

                    @Override
                    public void onFailure(Object tag, String code, String msg) { // 失败回调

                        if ("2008".equals(code)) {
                            dispatchEmpty(10001002);
                        } else if ("2009".equals(code)) {
                            dispatchEmpty(10001003);
                        } else {
                            dispatch(170001017, code);
                        }
                    }
                });
    }

    // 加载饭前饭后选项
    @Override
    public void loadMedicinalMeals() {

        // Loads the before-meal and after-meal options, passing null for both the tag and the
        // body.
        RecordHttpManager recordHttpManager = new RecordHttpManager(getContext());

        recordHttpManager.getMedicinalMealsEnum(null, null, new ResultCallback() {

            @Override
            public void onError(NetResponse.ResponseCode netCode) {

                dispatch(10001001, netCode);
            }

            @Override
            public void onSuccess(Object tag, Object obj) {

                // The meal options are forwarded unchanged as 170001018.
                dispatch(170001018, obj);
            }

            @Override
            public void onFailure(Object tag, String code, String message) {

                if ("2008".equals(code)) {
                    dispatchEmpty(10001002);
                } else if ("2009".equals(code)) {
                    dispatchEmpty(10001003);
                } else { // 其他错误
                    dispatch(170001019, code);
                }
            }
        });
    }
}
