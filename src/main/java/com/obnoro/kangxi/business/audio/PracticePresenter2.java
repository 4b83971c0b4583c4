/*
 * Bridges practice screens to two back ends: five local database adapters, and network requests
 * sent through a new PracticeHttpManager or SdkManager built for each call. Each network callback
 * turns its outcome into a numeric event code, with or without a payload, sent through the
 * inherited dispatch or dispatchEmpty, so results reach listeners as events rather than return
 * values. The adapters are created in attach and stay null until then, so attach must run before
 * any method that reads or writes local data. The action-and-voice flow chains several methods:
 * loadActionAndVoice chooses a full download or a sync fetch, fetchActionAndVoiceSync compares the
 * stored snapshot with the server's, and syncActionAndVoice downloads and merges the difference.
 */
package com.obnoro.kangxi.business.audio;

import android.content.Context;

import com.obnoro.kangxi.business.criteria.DayLogCriteria;
import com.obnoro.kangxi.business.dbAdapter.ActionAndVoiceDbAdapter;
import com.obnoro.kangxi.business.dbAdapter.ActionAndVoiceSyncLogDbAdapter;
import com.obnoro.kangxi.business.dbAdapter.BorgEvuationReqDbAdapter;
import com.obnoro.kangxi.business.dbAdapter.DayLogDbAdapter;
import com.obnoro.kangxi.business.dbAdapter.EvuationReqDbAdapter;
import com.obnoro.kangxi.business.model.RequestResult;
import com.obnoro.kangxi.business.model.courses.addition.download.ActionAndVoiceDownload;
import com.obnoro.kangxi.business.model.courses.addition.sync.ActionAndVoiceSync;
import com.obnoro.kangxi.business.model.courses.addition.sync.req.ActionAndVoiceReqBody;
import com.obnoro.kangxi.business.model.courses.practice.CacheEvaluationReq;
import com.obnoro.kangxi.business.model.courses.practice.DayLogData;
import com.obnoro.kangxi.business.model.courses.practice.DayLogForDbBody;
import com.obnoro.kangxi.business.model.courses.practice.newmodel.UserPracticeRecordRegBody;
import com.obnoro.kangxi.business.model.courses.practice.newmodel.prescriptionevalation.PrescriptionRecordRegBody;
import com.obnoro.kangxi.business.model.courses.practice.req.BorgReqBody;
import com.obnoro.kangxi.business.model.courses.practice.req.EvaluationReqBody;
import com.obnoro.kangxi.business.model.courses.practice.req.JoinBody;
import com.obnoro.kangxi.business.model.courses.practice.req.NormalPrescriptionReqBody;
import com.obnoro.kangxi.business.model.courses.practice.req.PracticeReqBody;
import com.obnoro.kangxi.business.model.courses.practice.sportnote.SearchMovementLogOfMonth;
import com.obnoro.kangxi.business.model.courses.practice.sportnote.req.MonthReqBody;
import com.obnoro.kangxi.business.net.MapRequestBody;
import com.obnoro.kangxi.business.net.StringMapRequestBody;
import com.obnoro.kangxi.business.net.courses.PracticeHttpManager;
import com.obnoro.kangxi.business.net.sdk.SdkManager;
import com.obnoro.kangxi.framework.component.net.NetResponse;
import com.obnoro.kangxi.framework.data.BaseLogic;

import java.util.List;

public class PracticePresenter2 extends BaseLogic implements PracticeLogContract {
    /**
     * Store for Borg evaluation requests, read only by deleteBorgEvaluations. Like the other four
     * adapters it is null until attach builds it, so an earlier call that uses it throws
     * NullPointerException.
     */
    private BorgEvuationReqDbAdapter borgEvaluationReqDb;

    /**
     * Store for cached evaluation requests. deleteCachedEvaluation, markEvaluationUploaded,
     * cacheEvaluation and loadCachedEvaluations all use it.
     */
    private EvuationReqDbAdapter evaluationReqDb;

    /**
     * Day-log store used by the month index, day-log and cacheEvaluation methods. Each of these
     * calls runs synchronously on the caller's thread.
     */
    private DayLogDbAdapter dayLogDb;

    /**
     * Holds the last server sync state recorded for each schedule. fetchActionAndVoiceSync reads
     * it as the baseline that a new server state is compared against, and syncActionAndVoice
     * replaces it after a successful merge.
     */
    private ActionAndVoiceSyncLogDbAdapter actionAndVoiceSyncLogDb;

    /**
     * Holds the downloaded action and voice content for each schedule. Whether a record exists
     * here decides whether loadActionAndVoice downloads everything or only syncs the differences.
     */
    private ActionAndVoiceDbAdapter actionAndVoiceDb;

    /**
     * Hands the month key and the server's month entries to the day-log store and returns the
     * store's string result unchanged. No network call is made.
     */
    @Override
    public String updateMonthIndex(String yearMonth, List<SearchMovementLogOfMonth> data) {
        return dayLogDb.insertMonthIndex(yearMonth, data);
    }

    /**
     * A null month selects every stored day list. Any other value, including an empty string, is
     * passed to the store as a month key.
     */
    @Override
    public List<List<DayLogData>> loadDayLogs(String yearMonth) {
        return yearMonth == null ? dayLogDb.queryAllDayLists() : dayLogDb.queryMonthDayLists(yearMonth);
    }

    /**
     * The callback here sets the pattern most network methods follow: a transport error dispatches
     * 10001001 with the response code, success dispatches 50001013 with the result, and a failure
     * maps "2008" and "2009" to payload-free events, sending every other code with 50001014.
     */
    @Override
    public void loadIntroduction(int courseId) {
        // A fresh manager is created for each request, and this class keeps no reference to it
        // afterwards.
        PracticeHttpManager pm = new PracticeHttpManager(getContext());
        pm.loadIntroduction(null, courseId, new com.obnoro.kangxi.business.net.ResultCallback() {
            @Override
            public void onError(NetResponse.ResponseCode responseCode) {
                dispatch(10001001, responseCode);
            }

            @Override
            public void onSuccess(Object tag, Object result) {
                dispatch(50001013, result);
            }

            @Override
            public void onFailure(Object tag, String errorCode, String errorMsg) {
                // The literal is the receiver of equals, so a null errorCode does not throw. It
                // simply falls through to the final branch.
                if ("2008".equals(errorCode)) {
                    dispatchEmpty(10001002);
                } else if ("2009".equals(errorCode)) {
                    dispatchEmpty(10001003);
                } else {
                    dispatch(50001014, errorCode);
                }
            }
        });
    }

    @Override
    public void deleteCachedEvaluation(int ucourseId, int scheduleId) {
        // This deletes the cached evaluation requests of the course and schedule. It loads
        // nothing.
        evaluationReqDb.deleteByUcourseIdAndScheduleId(ucourseId, scheduleId);
    }

    @Override
    public void markEvaluationUploaded(int ucourseId, int scheduleId) {
        // This marks the cached evaluation request of the course and schedule as uploaded. It
        // deletes nothing.
        evaluationReqDb.markUploaded(ucourseId, scheduleId);
    }

    /**
     * Results arrive only as events. The replyKind captured here picks which success code the
     * listener receives.
     */
    @Override
    public void loadPlanPractice(int planArrangeId, int schemeId, final int replyKind) {
        MapRequestBody par = new MapRequestBody();
        par.putParam("uprescriptionplanarrangeid", planArrangeId);
        // A schemeId of 0 or below omits the parameter entirely. For example, planArrangeId 7 with
        // schemeId 0 sends only uprescriptionplanarrangeid=7, while schemeId 3 also adds
        // schemeid=3.
        if (schemeId > 0) {
            par.putParam("schemeid", schemeId);
        }
        PracticeHttpManager pm = new PracticeHttpManager(getContext());
        pm.loadPlanPractice(null, par, new com.obnoro.kangxi.business.net.ResultCallback() {
            @Override
            public void onError(NetResponse.ResponseCode responseCode) {
                // Uses the same payload-free code as loadPrescriptionPractice's transport error,
                // so a listener cannot tell the two apart by code alone.
                dispatchEmpty(50001068);
            }

            @Override
            public void onSuccess(Object object, Object data) {
                // Only replyKind equal to 2 selects 50001099. Every other value, including 0, gets
                // 50001098.
                dispatch(2 == replyKind ? 50001099 : 50001098, data);
            }

            @Override
            public void onFailure(Object object, String code, String msg) {
                if ("2008".equals(code)) {
                    dispatchEmpty(10001002);
                } else if ("2009".equals(code)) {
                    dispatchEmpty(10001003);
                } else {
                    // Any other failure code is sent as the payload of 50001100.
                    dispatch(50001100, code);
                }
            }
        });
    }

    /**
     * compareSync is the difference still to fetch, and serverSync is the full server state to
     * record once the merge succeeds. Both are normally supplied by fetchActionAndVoiceSync.
     */
    public void syncActionAndVoice(final int scheduleId, ActionAndVoiceSync compareSync, final ActionAndVoiceSync serverSync) {
        // Empty means no diff at all, or both lists null or of size zero. For example, zero
        // actions and a null voice list count as empty, while a single action is enough to send a
        // request.
        boolean empty = compareSync == null || ((compareSync.getActionSynInfos() == null || compareSync.getActionSynInfos().size() == 0) && (compareSync.getVoiceLibrarySynInfos() == null || compareSync.getVoiceLibrarySynInfos().size() == 0));
        if (empty) {
            // The same code fetchActionAndVoiceSync sends when it records a first snapshot. Here
            // it ends the chain without any network call.
            dispatchEmpty(50001086);
            return;
        }
        SdkManager sdk = new SdkManager(getContext());
        sdk.downloadActionAndVoice(null, compareSync, new com.obnoro.kangxi.business.net.ResultCallback() {
            @Override
            public void onError(NetResponse.ResponseCode responseCode) {
                dispatch(10001001, responseCode);
            }

            @Override
            public void onSuccess(Object tag, Object result) {
                // A null result ends the call silently: no event is dispatched and neither store
                // changes, so a listener waiting for 50001088 hears nothing.
                if (result == null) {
                    return;
                }
                // The stored baseline is replaced with the full server state, not with the diff,
                // so the next compareTo measures against what the server reported this time.
                actionAndVoiceSyncLogDb.deleteBySchedule(scheduleId);
                actionAndVoiceSyncLogDb.insert(scheduleId, serverSync);
                // The cast assumes the SDK delivers an ActionAndVoiceDownload. Any other type
                // throws ClassCastException inside the callback, before the merge and the event.
                ActionAndVoiceDownload downloadInfo = (ActionAndVoiceDownload) result;
                // The diff content is merged into the existing record instead of replacing it,
                // which keeps the actions and voices that did not change.
                actionAndVoiceDb.mergeDownload(scheduleId, downloadInfo);
                dispatchEmpty(50001088);
            }

            @Override
            public void onFailure(Object tag, String errorCode, String errorMsg) {
                if ("2008".equals(errorCode)) {
                    dispatchEmpty(10001002);
                } else if ("2009".equals(errorCode)) {
                    dispatchEmpty(10001003);
                } else {
                    // Unlike most methods here, the remaining failure codes are dropped and only
                    // 50001089 is dispatched.
                    dispatchEmpty(50001089);
                }
            }
        });
    }


    /**
     * super.attach runs first so that getContext already returns the new context when the five
     * adapters are built from it. Calling attach again replaces every adapter.
     */
    @Override
    public void attach(Context context) {
        super.attach(context);
        borgEvaluationReqDb = new BorgEvuationReqDbAdapter(getContext());
        evaluationReqDb = new EvuationReqDbAdapter(getContext());
        dayLogDb = new DayLogDbAdapter(getContext());
        actionAndVoiceSyncLogDb = new ActionAndVoiceSyncLogDbAdapter(getContext());
        actionAndVoiceDb = new ActionAndVoiceDbAdapter(getContext());
    }

    /**
     * Two channels report the outcome. Events go through dispatch, and the optional callback
     * receives a code string, but only on transport error or failure and never on success.
     */
    @Override
    public void queryDayLogs(final DayLogCriteria criteria, final ResultCallback callback) {
        SdkManager sdk = new SdkManager(getContext());
        sdk.searchDayLog(null, criteria, new com.obnoro.kangxi.business.net.ResultCallback() {
            @Override
            public void onSuccess(Object tag, Object result) {
                // A null result dispatches nothing and does not invoke the callback.
                if (result == null) {
                    return;
                }
                RequestResult data = (RequestResult) result;
                data.getPageableInfo();
                // The query criteria are set on the result before dispatch, so the 50001072
                // listener receives them together with the page data.
                data.setData(criteria);
                dispatch(50001072, data);
            }

            @Override
            public void onError(NetResponse.ResponseCode responseCode) {
                dispatchEmpty(50001074);
                if (callback != null) {
                    // Transport errors hand the callback the event code as a string, whereas
                    // failures hand it the server's error code.
                    callback.onResult("50001074");
                }
            }

            @Override
            public void onFailure(Object tag, String errorCode, String errorMsg) {
                if ("2008".equals(errorCode)) {
                    dispatchEmpty(10001002);
                } else if ("2009".equals(errorCode)) {
                    dispatchEmpty(10001003);
                } else {
                    dispatchEmpty(50001073);
                }
                if (callback != null) {
                    // This runs after the dispatch, for every failure code including "2008" and
                    // "2009".
                    callback.onResult(errorCode);
                }
            }
        });
    }

    @Override
    public void cacheEvaluation(CacheEvaluationReq entity) {
        // The day log is written only when the cached request was saved. A failed save leaves the
        // day logs untouched and reports nothing.
        boolean success = evaluationReqDb.saveEvaluationReq(entity);
        if (success) {
            dayLogDb.saveFromPrescription(entity.getEvaluationReqBody());
        }
    }

    @Override
    public void saveDayLog(DayLogForDbBody dayLog) {
        dayLogDb.insertDayLog(dayLog);
    }

    /**
     * Sent through SdkManager. The submitted record itself travels as the payload of both error
     * events.
     */
    @Override
    public void saveRecord(final UserPracticeRecordRegBody record) {
        SdkManager sdk = new SdkManager(getContext());
        sdk.submitEvaluation(null, record, new com.obnoro.kangxi.business.net.ResultCallback() {
            @Override
            public void onError(NetResponse.ResponseCode responseCode) {
                dispatch(50001062, record);
            }

            @Override
            public void onSuccess(Object tag, Object result) {
                // On success two events are dispatched in this order, both without payload, unlike
                // submitUserRecord, which attaches the record to 50001057.
                dispatchEmpty(50001042);
                dispatchEmpty(50001057);
            }

            @Override
            public void onFailure(Object tag, String errorCode, String errorMsg) {
                if ("2008".equals(errorCode)) {
                    dispatchEmpty(10001002);
                } else if ("2009".equals(errorCode)) {
                    dispatchEmpty(10001003);
                } else {
                    dispatch(50001058, record);
                }
            }
        });
    }

    /**
     * The record itself travels as the payload of both error events, 50001071 on transport error
     * and 50001070 on failure.
     */
    @Override
    public void savePrescriptionRecord(final PrescriptionRecordRegBody record) {
        PracticeHttpManager ph = new PracticeHttpManager(getContext());
        ph.submitPrescriptionRecord(null, record, new com.obnoro.kangxi.business.net.ResultCallback() {
            @Override
            public void onError(NetResponse.ResponseCode responseCode) {
                dispatch(50001071, record);
            }

            @Override
            public void onSuccess(Object tag, Object result) {
                // The response is dispatched first, then 50001042. After that comes 50001069,
                // carrying the submitted record, which every receiver reads.
                dispatch(50001025, result);
                dispatchEmpty(50001042);
                dispatch(50001069, record);
            }

            @Override
            public void onFailure(Object tag, String errorCode, String errorMsg) {
                if ("2008".equals(errorCode)) {
                    dispatchEmpty(10001002);
                } else if ("2009".equals(errorCode)) {
                    dispatchEmpty(10001003);
                } else {
                    dispatch(50001070, record);
                }
            }
        });
    }

    /**
     * On success, markDone decides whether 50001042 follows the response event.
     */
    @Override
    public void submitBorgRating(BorgReqBody req, final boolean markDone) {
        PracticeHttpManager ph = new PracticeHttpManager(getContext());
        ph.submitBorg(null, req, new com.obnoro.kangxi.business.net.ResultCallback() {
            @Override
            public void onError(NetResponse.ResponseCode responseCode) {
                dispatchEmpty(50001045);
            }

            @Override
            public void onSuccess(Object tag, Object result) {
                dispatch(50001023, result);
                // With markDone false only 50001023 is sent. With true, 50001042 follows it right
                // after.
                if (markDone) {
                    dispatchEmpty(50001042);
                }
            }

            @Override
            public void onFailure(Object tag, String errorCode, String errorMsg) {
                if ("2008".equals(errorCode)) {
                    dispatchEmpty(10001002);
                } else if ("2009".equals(errorCode)) {
                    dispatchEmpty(10001003);
                } else {
                    dispatch(50001024, errorCode);
                }
            }
        });
    }

    /**
     * Success always sends the response as 50001025 followed by 50001042. Transport errors send
     * 50001046 with no payload.
     */
    @Override
    public void submitEvaluation(EvaluationReqBody req) {
        PracticeHttpManager ph = new PracticeHttpManager(getContext());
        ph.submitEvaluation(null, req, new com.obnoro.kangxi.business.net.ResultCallback() {
            @Override
            public void onError(NetResponse.ResponseCode responseCode) {
                dispatchEmpty(50001046);
            }

            @Override
            public void onSuccess(Object tag, Object result) {
                dispatch(50001025, result);
                dispatchEmpty(50001042);
            }

            @Override
            public void onFailure(Object tag, String errorCode, String errorMsg) {
                if ("2008".equals(errorCode)) {
                    dispatchEmpty(10001002);
                } else if ("2009".equals(errorCode)) {
                    dispatchEmpty(10001003);
                } else {
                    dispatch(50001026, errorCode);
                }
            }
        });
    }

    /**
     * Transport errors dispatch 50001054 with the response code, instead of the shared 10001001
     * most other methods use.
     */
    @Override
    public void joinPractice(JoinBody req) {
        PracticeHttpManager ph = new PracticeHttpManager(getContext());
        ph.joinCourse(null, req, new com.obnoro.kangxi.business.net.ResultCallback() {
            @Override
            public void onError(NetResponse.ResponseCode responseCode) {
                dispatch(50001054, responseCode);
            }

            @Override
            public void onSuccess(Object tag, Object result) {
                dispatch(50001015, result);
            }

            @Override
            public void onFailure(Object tag, String errorCode, String errorMsg) {
                if ("2008".equals(errorCode)) {
                    dispatchEmpty(10001002);
                } else if ("2009".equals(errorCode)) {
                    dispatchEmpty(10001003);
                } else {
                    dispatch(50001016, errorCode);
                }
            }
        });
    }


    /**
     * Its event codes sit in the 130001 range, and a transport error sends 10001001 without the
     * response code that the other uses of 10001001 attach.
     */
    @Override
    public void submitNormalPrescription(NormalPrescriptionReqBody req) {
        PracticeHttpManager ph = new PracticeHttpManager(getContext());
        ph.submitGeneralPractice(null, req, new com.obnoro.kangxi.business.net.ResultCallback() {
            @Override
            public void onError(NetResponse.ResponseCode responseCode) {
                dispatchEmpty(10001001);
            }

            @Override
            public void onSuccess(Object tag, Object result) {
                dispatch(130001029, result);
            }

            @Override
            public void onFailure(Object tag, String errorCode, String errorMsg) {
                if ("2008".equals(errorCode)) {
                    dispatchEmpty(10001002);
                } else if ("2009".equals(errorCode)) {
                    dispatchEmpty(10001003);
                } else {
                    dispatch(130001030, errorCode);
                }
            }
        });
    }

    /**
     * Calls submitPractice on PracticeHttpManager and reports through 50001021, 50001022 and
     * 50001044. loadPrescriptionPractice sends the same body type through SdkManager under
     * different codes.
     */
    @Override
    public void loadPractice(PracticeReqBody req) {
        PracticeHttpManager ph = new PracticeHttpManager(getContext());
        ph.submitPractice(null, req, new com.obnoro.kangxi.business.net.ResultCallback() {
            @Override
            public void onError(NetResponse.ResponseCode responseCode) {
                dispatchEmpty(50001044);
            }

            @Override
            public void onSuccess(Object tag, Object result) {
                dispatch(50001021, result);
            }

            @Override
            public void onFailure(Object tag, String errorCode, String errorMsg) {
                if ("2008".equals(errorCode)) {
                    dispatchEmpty(10001002);
                } else if ("2009".equals(errorCode)) {
                    dispatchEmpty(10001003);
                } else {
                    dispatch(50001022, errorCode);
                }
            }
        });
    }

    /**
     * Success dispatches the statistics as 50001078. Failures other than "2008" and "2009" drop
     * the error code and dispatch only 50001079.
     */
    @Override
    public void loadMonthStatistics(final MonthReqBody req) {
        SdkManager sdk = new SdkManager(getContext());
        sdk.getStatisticsMovementLogOfMonth(null, req, new com.obnoro.kangxi.business.net.ResultCallback() {
            @Override
            public void onError(NetResponse.ResponseCode responseCode) {
                dispatch(10001001, responseCode);
            }

            @Override
            public void onSuccess(Object tag, Object result) {
                dispatch(50001078, result);
            }

            @Override
            public void onFailure(Object tag, String errorCode, String errorMsg) {
                if ("2008".equals(errorCode)) {
                    dispatchEmpty(10001002);
                } else if ("2009".equals(errorCode)) {
                    dispatchEmpty(10001003);
                } else {
                    dispatchEmpty(50001079);
                }
            }
        });
    }

    /**
     * Runs synchronously and returns the store's list directly, with no network call.
     */
    @Override
    public List<CacheEvaluationReq> loadCachedEvaluations() {
        return evaluationReqDb.queryToUploadData();
    }

    /**
     * Success sends the result as 50001017 and other failures send the error code with 50001018.
     * The pattern matches loadIntroduction.
     */
    @Override
    public void loadPlanDetail(int id) {
        PracticeHttpManager ph = new PracticeHttpManager(getContext());
        // This loads plan details for the given id and dispatches them.
        ph.loadPlanDetail(null, id, new com.obnoro.kangxi.business.net.ResultCallback() {
            @Override
            public void onError(NetResponse.ResponseCode responseCode) {
                dispatch(10001001, responseCode);
            }

            @Override
            public void onSuccess(Object tag, Object result) {
                dispatch(50001017, result);
            }

            @Override
            public void onFailure(Object tag, String errorCode, String errorMsg) {
                if ("2008".equals(errorCode)) {
                    dispatchEmpty(10001002);
                } else if ("2009".equals(errorCode)) {
                    dispatchEmpty(10001003);
                } else {
                    dispatch(50001018, errorCode);
                }
            }
        });
    }

    /**
     * Shares its error codes with saveRecord but uses PracticeHttpManager. On success 50001057
     * carries the submitted record rather than the server result.
     */
    @Override
    public void submitUserRecord(final UserPracticeRecordRegBody record) {
        PracticeHttpManager ph = new PracticeHttpManager(getContext());
        ph.submitUserRecord(null, record, new com.obnoro.kangxi.business.net.ResultCallback() {
            @Override
            public void onError(NetResponse.ResponseCode responseCode) {
                dispatch(50001062, record);
            }

            @Override
            public void onSuccess(Object tag, Object result) {
                dispatchEmpty(50001042);
                dispatch(50001057, record);
            }

            @Override
            public void onFailure(Object tag, String errorCode, String errorMsg) {
                if ("2008".equals(errorCode)) {
                    dispatchEmpty(10001002);
                } else if ("2009".equals(errorCode)) {
                    dispatchEmpty(10001003);
                } else {
                    dispatch(50001058, record);
                }
            }
        });
    }

    /**
     * Success sends only 50001069 with the record. There is no response event and no 50001042,
     * unlike submitPlanEvaluation and savePrescriptionRecord.
     */
    @Override
    public void submitGeneralEvaluation(final PrescriptionRecordRegBody record) {
        PracticeHttpManager ph = new PracticeHttpManager(getContext());
        ph.submitGeneralEvaluation(null, record, new com.obnoro.kangxi.business.net.ResultCallback() {
            @Override
            public void onError(NetResponse.ResponseCode responseCode) {
                dispatch(50001071, record);
            }

            @Override
            public void onSuccess(Object tag, Object result) {
                dispatch(50001069, record);
            }

            @Override
            public void onFailure(Object tag, String errorCode, String errorMsg) {
                if ("2008".equals(errorCode)) {
                    dispatchEmpty(10001002);
                } else if ("2009".equals(errorCode)) {
                    dispatchEmpty(10001003);
                } else {
                    dispatch(50001070, record);
                }
            }
        });
    }

    /**
     * Transport errors reuse 50001068, the same code as loadPlanPractice.
     */
    @Override
    public void loadPrescriptionPractice(PracticeReqBody req) {
        SdkManager sdk = new SdkManager(getContext());
        sdk.submitPractice(null, req, new com.obnoro.kangxi.business.net.ResultCallback() {
            @Override
            public void onError(NetResponse.ResponseCode responseCode) {
                dispatchEmpty(50001068);
            }

            @Override
            public void onSuccess(Object tag, Object result) {
                dispatch(50001066, result);
            }

            @Override
            public void onFailure(Object tag, String errorCode, String errorMsg) {
                if ("2008".equals(errorCode)) {
                    dispatchEmpty(10001002);
                } else if ("2009".equals(errorCode)) {
                    dispatchEmpty(10001003);
                } else {
                    dispatch(50001067, errorCode);
                }
            }
        });
    }

    /**
     * Success dispatches the month's log as 50001080. Other failure codes are dropped and only
     * 50001081 is sent.
     */
    @Override
    public void searchMonthMovementLog(final MonthReqBody req) {
        SdkManager sdk = new SdkManager(getContext());
        sdk.searchMovementLogOfMonth(null, req, new com.obnoro.kangxi.business.net.ResultCallback() {
            @Override
            public void onError(NetResponse.ResponseCode responseCode) {
                dispatch(10001001, responseCode);
            }

            @Override
            public void onSuccess(Object tag, Object result) {
                dispatch(50001080, result);
            }

            @Override
            public void onFailure(Object tag, String errorCode, String errorMsg) {
                if ("2008".equals(errorCode)) {
                    dispatchEmpty(10001002);
                } else if ("2009".equals(errorCode)) {
                    dispatchEmpty(10001003);
                } else {
                    dispatchEmpty(50001081);
                }
            }
        });
    }

    @Override
    public void searchScheduleMovementLogs(String scheduleIds) {
        // The string goes out as a single parameter value exactly as given. No splitting, trimming
        // or checking happens here.
        StringMapRequestBody body = new StringMapRequestBody();
        // The ids are sent as the schedule id list parameter of a search. Nothing local is deleted.
        body.putParam("uprescriptionScheduleids", scheduleIds);
        SdkManager sdk = new SdkManager(getContext());
        sdk.searchMovementLogOfPrescriptionSchedules(null, body, new com.obnoro.kangxi.business.net.ResultCallback() {
            @Override
            public void onError(NetResponse.ResponseCode responseCode) {
                dispatch(10001001, responseCode);
            }

            @Override
            public void onSuccess(Object tag, Object result) {
                dispatch(50001082, result);
            }

            @Override
            public void onFailure(Object tag, String errorCode, String errorMsg) {
                if ("2008".equals(errorCode)) {
                    dispatchEmpty(10001002);
                } else if ("2009".equals(errorCode)) {
                    dispatchEmpty(10001003);
                } else {
                    dispatchEmpty(50001083);
                }
            }
        });
    }

    @Override
    public void notifyPrescriptionChanged() {
        // Only the event that makes prescription screens reload is dispatched. No database or
        // cache is touched here.
        dispatchEmpty(130001016);
    }

    /**
     * Returns the store's result as is. The value is produced by the store, not computed here.
     */
    @Override
    public int deleteBorgEvaluations(int ucourseId) {
        return borgEvaluationReqDb.deleteByCourseId(ucourseId);
    }

    /**
     * The record travels as the payload of both error events, 50001071 on transport error and
     * 50001070 on failure.
     */
    @Override
    public void submitPlanEvaluation(final PrescriptionRecordRegBody record) {
        PracticeHttpManager ph = new PracticeHttpManager(getContext());
        ph.submitPlanEvaluation(null, record, new com.obnoro.kangxi.business.net.ResultCallback() {
            @Override
            public void onError(NetResponse.ResponseCode responseCode) {
                dispatch(50001071, record);
            }


            @Override
            public void onSuccess(Object tag, Object result) {
                // The success path matches savePrescriptionRecord: the response first, then
                // 50001042, then 50001069 with the submitted record.
                dispatch(50001025, result);
                dispatchEmpty(50001042);
                dispatch(50001069, record);
            }

            @Override
            public void onFailure(Object tag, String errorCode, String errorMsg) {
                if ("2008".equals(errorCode)) {
                    dispatchEmpty(10001002);
                } else if ("2009".equals(errorCode)) {
                    dispatchEmpty(10001003);
                } else {
                    dispatch(50001070, record);
                }
            }
        });
    }

    @Override
    public void refreshMonthIndex(String yearMonth) {
        // The month is handed to the day-log store to refresh that month.
        dayLogDb.refreshMonth(yearMonth);
    }

    /**
     * Success dispatches every action of the schedule as 130001027. Other failures send the error
     * code with 130001028.
     */
    @Override
    public void loadScheduleActions(int scheduleId) {
        PracticeHttpManager ph = new PracticeHttpManager(getContext());
        ph.loadAllScheduleAction(null, scheduleId, new com.obnoro.kangxi.business.net.ResultCallback() {
            @Override
            public void onError(NetResponse.ResponseCode responseCode) {
                dispatch(10001001, responseCode);
            }

            @Override
            public void onSuccess(Object tag, Object result) {
                dispatch(130001027, result);
            }

            @Override
            public void onFailure(Object tag, String errorCode, String errorMsg) {
                if ("2008".equals(errorCode)) {
                    dispatchEmpty(10001002);
                } else if ("2009".equals(errorCode)) {
                    dispatchEmpty(10001003);
                } else {
                    dispatch(130001028, errorCode);
                }
            }
        });
    }

    @Override
    public void loadActionAndVoice(int scheduleId) {
        // Nothing cached yet: full download; otherwise only sync the differences.
        ActionAndVoiceDownload info = actionAndVoiceDb.queryRecord(scheduleId);
        // A null record means nothing is stored for this schedule, so the full download runs. That
        // download in turn starts a sync fetch once it succeeds.
        if (info == null) {
            downloadActionAndVoice(scheduleId);
            return;
        }
        fetchActionAndVoiceSync(scheduleId);
    }

    /**
     * Performs the same lookup as loadActionAndVoice and returns null when nothing is stored for
     * the schedule.
     */
    @Override
    public ActionAndVoiceDownload getActionDownload(int scheduleId) {
        return actionAndVoiceDb.queryRecord(scheduleId);
    }

    /**
     * Asks the server for the schedule's current sync state and compares it with the stored
     * baseline. When they differ, it hands the difference to syncActionAndVoice.
     */
    public void fetchActionAndVoiceSync(final int scheduleId) {
        ActionAndVoiceReqBody reqBody = new ActionAndVoiceReqBody();
        reqBody.setScheduleid(scheduleId);
        SdkManager sdk = new SdkManager(getContext());
        sdk.searchActionAndVoice(null, reqBody, new com.obnoro.kangxi.business.net.ResultCallback() {
            @Override
            public void onError(NetResponse.ResponseCode responseCode) {
                dispatch(10001001, responseCode);
            }

            @Override
            public void onSuccess(Object tag, Object result) {
                if (result == null) {
                    return;
                }
                ActionAndVoiceSync serverSync = (ActionAndVoiceSync) result;
                // This is the snapshot recorded by an earlier sync, or by the first pass through
                // this method.
                ActionAndVoiceSync compareSync = actionAndVoiceSyncLogDb.querySync(scheduleId);
                // With no baseline there is nothing to compare, so the server state becomes the
                // baseline and the call ends with 50001086. No diff download happens in this case.
                if (compareSync == null) {
                    if (serverSync != null) {
                        actionAndVoiceSyncLogDb.insert(scheduleId, serverSync);
                    }
                    dispatchEmpty(50001086);
                    return;
                }
                if (serverSync == null) {
                    return;
                }
                // compareTo yields the part of the server state that differs from the baseline.
                // syncActionAndVoice then stops with 50001086 when that part is empty, or
                // downloads and merges it otherwise.
                ActionAndVoiceSync syncDto = compareSync.compareTo(serverSync);
                syncActionAndVoice(scheduleId, syncDto, serverSync);
            }

            @Override
            public void onFailure(Object tag, String errorCode, String errorMsg) {
                if ("2008".equals(errorCode)) {
                    dispatchEmpty(10001002);
                } else if ("2009".equals(errorCode)) {
                    dispatchEmpty(10001003);
                } else {
                    dispatchEmpty(50001087);
                }
            }
        });
    }

    /**
     * Downloads the full action and voice content for a schedule that has nothing stored. Success
     * stores it, starts a sync fetch and dispatches 50001084.
     */
    public void downloadActionAndVoice(final int scheduleId) {
        ActionAndVoiceReqBody reqBody = new ActionAndVoiceReqBody();
        reqBody.setScheduleid(scheduleId);
        SdkManager sdk = new SdkManager(getContext());
        sdk.downloadAllActionAndVoice(null, reqBody, new com.obnoro.kangxi.business.net.ResultCallback() {
            @Override
            public void onError(NetResponse.ResponseCode responseCode) {
                dispatch(10001001, responseCode);
            }

            @Override
            public void onSuccess(Object tag, Object result) {
                if (result == null) {
                    return;
                }
                // This fetch records the server's sync state as the baseline that later diffs are
                // measured against.
                fetchActionAndVoiceSync(scheduleId);
                ActionAndVoiceDownload downloadInfo = (ActionAndVoiceDownload) result;
                // The download is stored under this schedule, so the next loadActionAndVoice for it takes
                // the diff path instead of downloading everything again.
                actionAndVoiceDb.insert(downloadInfo, scheduleId);
                dispatchEmpty(50001084);
            }

            @Override
            public void onFailure(Object tag, String errorCode, String errorMsg) {
                if ("2008".equals(errorCode)) {
                    dispatchEmpty(10001002);
                } else if ("2009".equals(errorCode)) {
                    dispatchEmpty(10001003);
                } else {
                    // Other failure codes are dropped and only 50001085 is dispatched. Nothing is
                    // stored in this case.
                    dispatchEmpty(50001085);
                }
            }
        });
    }

    /**
     * Inside this class the simple name ResultCallback means this nested interface, which is why
     * the anonymous network callbacks spell out the fully qualified net ResultCallback. Only
     * queryDayLogs calls it.
     */
    public interface ResultCallback {
        void onResult(String code);
    }
}
