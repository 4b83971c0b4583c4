/*
 * Implements HealthContract by turning each call into one asynchronous request and reporting the
 * outcome as a numbered message through BaseLogic's dispatch and dispatchEmpty. Most methods build
 * a new HealthHttpManager from getContext(), pass a body or criteria and a ResultCallback, and map
 * its three outcomes to ids. In those callbacks, transport errors go out as 10001001 with the
 * response code, and server codes "2008" and "2009" become payload-free 10001002 and 10001003.
 * Other failures and successes use a method-specific pair of ids. uploadReportImage instead builds
 * a multipart form, adds its own token headers, sends it with OkHttp directly and parses the JSON
 * itself. The class declares no fields, so calls do not depend on one another's order.
 */
package com.obnoro.kangxi.business.api;

import com.google.gson.Gson;
import com.obnoro.kangxi.business.criteria.HealthCriteria;
import com.obnoro.kangxi.business.model.IDReqBody;
import com.obnoro.kangxi.business.model.courses.ResultMessageAction2;
import com.obnoro.kangxi.business.model.healthBank.report.AddMyPhysicalExaminationReportReqBody;
import com.obnoro.kangxi.business.model.healthBank.report.UploadReportImageReqBody;
import com.obnoro.kangxi.business.model.healthBank.req.AddMyTodayPhysiologicalRecordReq;
import com.obnoro.kangxi.business.model.healthBank.req.SavePhysiologicalDataInfo;
import com.obnoro.kangxi.business.model.healthBank.req.TongJiReq;
import com.obnoro.kangxi.business.model.login.UserInfo;
import com.obnoro.kangxi.business.net.ResultCallback;
import com.obnoro.kangxi.business.net.StringMapRequestBody;
import com.obnoro.kangxi.business.net.healthBank.HealthHttpManager;
import com.obnoro.kangxi.framework.component.net.LoggingInterceptor;
import com.obnoro.kangxi.framework.component.net.NetResponse;
import com.obnoro.kangxi.framework.component.storage.StorageManager;
import com.obnoro.kangxi.framework.data.BaseLogic;
import com.obnoro.kangxi.framework.util.AppLog;
import com.obnoro.kangxi.framework.util.crypto.AesCipher;
import com.obnoro.kangxi.framework.component.net.NetRequest;

import java.io.File;
import java.io.IOException;
import java.util.UUID;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Headers;
import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

import org.json.JSONObject;

public class HealthPresenter extends BaseLogic implements HealthContract {


    @Override
    public void leavePractice(final int ucourseId, final int id, final String type) {
        StringMapRequestBody body = new StringMapRequestBody();
        // The ucourseId argument, not id, is sent as "ucourseid", and it is converted to a string
        // by concatenation.
        body.putParam("ucourseid", "" + ucourseId);
        // The request is asynchronous, so the method returns before any of the three callbacks
        // runs.
        new HealthHttpManager(getContext()).requestLeavePractice(null, body, new ResultCallback() {
            @Override
            public void onError(NetResponse.ResponseCode errorCode) {
                // All outcomes of this request share message id 60001009, and the action id
                // separates them: 10001001 on error, 60001007 on success and 60001008 on failure.
                // ucourseId, id and type are copied into every message so the listener can tell
                // which course the result belongs to.
                ResultMessageAction2 message = new ResultMessageAction2();
                message.setResultId(ucourseId);
                message.setResultCourseId(id);
                message.setType(type);
                message.setActionId(10001001);
                // The error message carries the response code, the success message carries the
                // result data and the failure message carries only the text.
                message.setErrorCode(errorCode);
                dispatch(60001009, message);
            }

            @Override
            public void onSuccess(Object request, Object callbackObj) {
                ResultMessageAction2 message = new ResultMessageAction2();
                message.setResultId(ucourseId);
                message.setResultCourseId(id);
                message.setType(type);
                message.setActionId(60001007);
                message.setResultData(callbackObj);
                dispatch(60001009, message);
            }

            @Override
            public void onFailure(Object request, String errorCode, String errorMsg) {
                // Codes "2008" and "2009" skip the usual failure message: each dispatches its own
                // id with no payload and returns, so no 60001009 message is sent. Every other
                // ResultCallback below handles these two codes the same way before its own failure
                // id.
                if ("2008".equals(errorCode)) {
                    dispatchEmpty(10001002);
                    return;
                }
                if ("2009".equals(errorCode)) {
                    dispatchEmpty(10001003);
                    return;
                }
                ResultMessageAction2 message = new ResultMessageAction2();
                message.setResultId(ucourseId);
                message.setResultCourseId(id);
                message.setType(type);
                message.setActionId(60001008);
                message.setErrorMsg(errorMsg);
                dispatch(60001009, message);
            }
        });

    }

    @Override
    public void loadMyPractices(final HealthCriteria criteria) {
        new HealthHttpManager(getContext()).requestPractice(null, criteria, new ResultCallback() {
            @Override
            public void onError(NetResponse.ResponseCode errorCode) {
                // Unlike leavePractice, transport errors are dispatched directly under 10001001
                // with the response code, as in every later ResultCallback in this class.
                dispatch(10001001, errorCode);
            }

            @Override
            public void onSuccess(Object request, Object callbackObj) {
                // The criteria is echoed back next to the data so the listener can match the
                // result to the query it made.
                ResultMessageAction2 action = new ResultMessageAction2();
                action.setResultData(callbackObj);
                action.setCriteria(criteria);
                dispatch(60001003, action);
            }

            @Override
            public void onFailure(Object request, String errorCode, String errorMsg) {
                if ("2008".equals(errorCode)) {
                    dispatchEmpty(10001002);
                    return;
                }
                if ("2009".equals(errorCode)) {
                    dispatchEmpty(10001003);
                    return;
                }
                // The failure payload is the message text, not the code; loadPracticeRecords and
                // loadHealthOverview do the same, while the other methods send errorCode.
                dispatch(60001004, errorMsg);
            }
        });
    }

    @Override
    public void addExaminationReport(AddMyPhysicalExaminationReportReqBody req) {
        new HealthHttpManager(getContext()).requestAddExaminationReport(null, req, new ResultCallback() {
            @Override
            public void onError(NetResponse.ResponseCode errorCode) {
                dispatch(10001001, errorCode);
            }

            @Override
            public void onSuccess(Object request, Object callbackObj) {
                // The raw callback object is dispatched as is, without wrapping it in a
                // ResultMessageAction2.
                dispatch(60001026, callbackObj);
            }

            @Override
            public void onFailure(Object request, String errorCode, String errorMsg) {
                if ("2008".equals(errorCode)) {
                    dispatchEmpty(10001002);
                    return;
                }
                if ("2009".equals(errorCode)) {
                    dispatchEmpty(10001003);
                    return;
                }
                dispatch(60001027, errorCode);
            }
        });
    }


    @Override
    public void addTodayRecord(AddMyTodayPhysiologicalRecordReq req,final int position) {
        new HealthHttpManager(getContext()).requestAddTodayRecord(null, req, new ResultCallback() {
            @Override
            public void onError(NetResponse.ResponseCode errorCode) {
                dispatch(10001001, errorCode);
            }

            @Override
            public void onSuccess(Object request, Object callbackObj) {
                // The response body is dropped; only the caller's position is sent, here and on
                // failure under 60001031, so the listener learns which item the result belongs to.
                dispatch(60001030,position);
            }

            @Override
            public void onFailure(Object request, String errorCode, String errorMsg) {
                if ("2008".equals(errorCode)) {
                    dispatchEmpty(10001002);
                    return;
                }
                if ("2009".equals(errorCode)) {
                    dispatchEmpty(10001003);
                    return;
                }
                dispatch(60001031,position);
            }
        });
    }

    @Override
    public void savePhysiologicalData(SavePhysiologicalDataInfo info) {
        new HealthHttpManager(getContext()).requestSaveTodayRecord(null, info, new ResultCallback() {
            @Override
            public void onError(NetResponse.ResponseCode errorCode) {
                dispatch(10001001, errorCode);
            }

            @Override
            public void onSuccess(Object request, Object callbackObj) {
                // Success and failure use 60001016 and 60001017; the failure payload is the
                // server's code string.
                dispatch(60001016, callbackObj);
            }

            @Override
            public void onFailure(Object request, String errorCode, String errorMsg) {
                if ("2008".equals(errorCode)) {
                    dispatchEmpty(10001002);
                    return;
                }
                if ("2009".equals(errorCode)) {
                    dispatchEmpty(10001003);
                    return;
                }
                dispatch(60001017, errorCode);
            }
        });
    }

    @Override
    public void queryStatistics(TongJiReq req, final int type) {
        new HealthHttpManager(getContext()).requestPhysioData(null, req, new ResultCallback() {
            @Override
            public void onError(NetResponse.ResponseCode errorCode) {
                dispatch(10001001, errorCode);
            }

            @Override
            public void onSuccess(Object request, Object callbackObj) {
                // type 0 reports under 60001032 on success and 60001033 on failure. Any other
                // value, for example 1 or -1, reports under 60001034 and 60001035, so only two
                // kinds of statistics request can be told apart.
                if(type==0){
                    dispatch(60001032, callbackObj);
                }else {
                    dispatch(60001034, callbackObj);
                }

            }

            @Override
            public void onFailure(Object request, String errorCode, String errorMsg) {
                if ("2008".equals(errorCode)) {
                    dispatchEmpty(10001002);
                    return;
                }
                if ("2009".equals(errorCode)) {
                    dispatchEmpty(10001003);
                    return;
                }
                // This is the same type split as onSuccess, which keeps each success id paired
                // with its failure id.
                if(type==0){
                    dispatch(60001033, errorCode);
                }else {
                    dispatch(60001035, errorCode);
                }

            }
        });
    }

    @Override
    public void loadTodayPhysioRecord(String name) {
        StringMapRequestBody body = new StringMapRequestBody();
        // The name is the only parameter sent with the request.
        body.putParam("name", name);
        new HealthHttpManager(getContext()).requestTodayPhysioRecord(null, body, new ResultCallback() {
            @Override
            public void onError(NetResponse.ResponseCode errorCode) {
                dispatch(10001001, errorCode);
            }

            @Override
            public void onSuccess(Object request, Object callbackObj) {
                dispatch(60001014, callbackObj);
            }

            @Override
            public void onFailure(Object request, String errorCode, String errorMsg) {
                if ("2008".equals(errorCode)) {
                    dispatchEmpty(10001002);
                    return;
                }
                if ("2009".equals(errorCode)) {
                    dispatchEmpty(10001003);
                    return;
                }
                dispatch(60001015, errorCode);
            }
        });
    }


    @Override
    public void loadSummary() {
        // No request body is passed; the result goes out under 60001010 and failures under
        // 60001011.
        new HealthHttpManager(getContext()).requestPhysioIndexRecord(null, new ResultCallback() {
            @Override
            public void onError(NetResponse.ResponseCode errorCode) {
                dispatch(10001001, errorCode);
            }

            @Override
            public void onSuccess(Object request, Object callbackObj) {
                dispatch(60001010, callbackObj);
            }

            @Override
            public void onFailure(Object request, String errorCode, String errorMsg) {
                if ("2008".equals(errorCode)) {
                    dispatchEmpty(10001002);
                    return;
                }
                if ("2009".equals(errorCode)) {
                    dispatchEmpty(10001003);
                    return;
                }
                dispatch(60001011, errorCode);
            }
        });
    }

    @Override
    public void loadPracticeRecords(final HealthCriteria criteria) {
        new HealthHttpManager(getContext()).requestPracticeRecord(null, criteria, new ResultCallback() {
            @Override
            public void onError(NetResponse.ResponseCode errorCode) {
                dispatch(10001001, errorCode);
            }

            @Override
            public void onSuccess(Object request, Object callbackObj) {
                // As in loadMyPractices, the criteria travels with the data, and failures send
                // errorMsg under 60001006.
                ResultMessageAction2 action = new ResultMessageAction2();
                action.setResultData(callbackObj);
                action.setCriteria(criteria);
                dispatch(60001005, action);
            }

            @Override
            public void onFailure(Object request, String errorCode, String errorMsg) {
                if ("2008".equals(errorCode)) {
                    dispatchEmpty(10001002);
                    return;
                }
                if ("2009".equals(errorCode)) {
                    dispatchEmpty(10001003);
                    return;
                }
                dispatch(60001006, errorMsg);
            }
        });
    }

    @Override
    public void uploadReportImage(final String photoFilePath) {
        //构造上传请求，类似web表单
        final File file = new File(photoFilePath);
        // OkHttp reads the file when the request is written, not here, and every file is declared
        // as image/png.
        RequestBody fileBody = RequestBody.create(MediaType.parse("image/png"), file);
        MultipartBody.Builder builder = new MultipartBody.Builder()
                .setType(MultipartBody.FORM);
        // The form has a single part named physicalexaminationreport, and it keeps the local
        // file's name as its filename.
        builder.addPart(Headers.of("Content-Disposition",
                "form-data; name=\"physicalexaminationreport\"; filename=\"" + file.getName() + "\""), fileBody);
        final MultipartBody requestBody = builder.build();
        // Expects a UserInfo stored under "userInfo"; its token is read straight from it.
        UserInfo userInfo = (UserInfo) StorageManager.getInstance().getStorage().get("userInfo");
        // A new random UUID is made for each upload. Its first 8 characters are passed to
        // AesCipher.encrypt as the second argument along with the token, and the whole UUID is
        // sent in the UNIQ header.
        String uniq = UUID.randomUUID().toString();
        Request request = new Request.Builder()
                .url(NetRequest.resolveUrl("https://api.service.example/s/appuc/healthbank/uploadReportImage"))
                .addHeader("TOKENID", AesCipher.encrypt(userInfo.getToken(), uniq.substring(0, 8)))
                .addHeader("UNIQ", uniq)
                .post(requestBody)
                .build();
        //发送请求获取响应
        new OkHttpClient().newBuilder().addNetworkInterceptor(new LoggingInterceptor(1)).build().newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                // Transport failures dispatch 60001029 with the file path, the same message used
                // below for bad or unparsable responses.
                dispatch(60001029, photoFilePath);
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                // string() consumes the whole body; it is read before the status check so it is
                // logged in both cases.
                String str = response.body().string();
                AppLog.debug(tag, "updateUserHeader" + str);
                // A response that is not a success status, or whose "data" field cannot be parsed,
                // dispatches the same failure message as onFailure, keyed by the path.
                if (response.isSuccessful()) {
                    try {
                        JSONObject object = new JSONObject(str);
                        // Only the "data" member is converted back to text and handed to Gson as
                        // an UploadReportImageReqBody.
                        String jsonObject = object.get("data").toString();
                        UploadReportImageReqBody imageInfo = new Gson().fromJson(jsonObject, UploadReportImageReqBody.class);
                        ResultMessageAction2 action = new ResultMessageAction2();
                        action.setResultData(imageInfo);
                        // The local path is stored as the criteria so the listener can match the
                        // returned image info to the file it sent.
                        action.setCriteria(photoFilePath);
                        dispatch(60001028, action);
                    } catch (Exception e) {
                        AppLog.debug(tag, "解析数据异常");
                        dispatch(60001029, photoFilePath);
                    }
                } else {
                    dispatch(60001029, photoFilePath);
                }
            }
        });

    }

    @Override
    public void loadAllPhysiologicalRecords() {
        new HealthHttpManager(getContext()).requestAllPhysioRecord(null, new ResultCallback() {
            @Override
            public void onError(NetResponse.ResponseCode errorCode) {
                dispatch(10001001, errorCode);
            }

            @Override
            public void onSuccess(Object request, Object callbackObj) {
                // Success and failure use 60001018 and 60001019, with the raw result and the code
                // string as payloads.
                dispatch(60001018, callbackObj);
            }

            @Override
            public void onFailure(Object request, String errorCode, String errorMsg) {
                if ("2008".equals(errorCode)) {
                    dispatchEmpty(10001002);
                    return;
                }
                if ("2009".equals(errorCode)) {
                    dispatchEmpty(10001003);
                    return;
                }
                dispatch(60001019, errorCode);
            }
        });
    }

    @Override
    public void loadExaminationReports() {
        // The cast on null fixes which requestExaminationReport overload is called, the one taking
        // an IDReqBody, and no body is given.
        new HealthHttpManager(getContext()).requestExaminationReport(null, (IDReqBody) null, new ResultCallback() {
            @Override
            public void onError(NetResponse.ResponseCode errorCode) {
                dispatch(10001001, errorCode);
            }

            @Override
            public void onSuccess(Object request, Object callbackObj) {
                dispatch(60001024, callbackObj);
            }

            @Override
            public void onFailure(Object request, String errorCode, String errorMsg) {
                if ("2008".equals(errorCode)) {
                    dispatchEmpty(10001002);
                    return;
                }
                if ("2009".equals(errorCode)) {
                    dispatchEmpty(10001003);
                    return;
                }
                dispatch(60001025, errorCode);
            }
        });
    }

    @Override
    public void loadBodyCompositionReports() {
        // The body-composition report; the ids 60001024 and 60001025 are the same ones
        // loadExaminationReports uses, so listeners on them receive both results.
        new HealthHttpManager(getContext()).requestHumanBodyReport(null, (IDReqBody) null, new ResultCallback() {
            @Override
            public void onError(NetResponse.ResponseCode errorCode) {
                dispatch(10001001, errorCode);
            }

            @Override
            public void onSuccess(Object request, Object callbackObj) {
                dispatch(60001024, callbackObj);
            }

            @Override
            public void onFailure(Object request, String errorCode, String errorMsg) {
                if ("2008".equals(errorCode)) {
                    dispatchEmpty(10001002);
                    return;
                }
                if ("2009".equals(errorCode)) {
                    dispatchEmpty(10001003);
                    return;
                }
                // The failure payload is the code string, matching loadExaminationReports under
                // the same id.
                dispatch(60001025, errorCode);
            }
        });
    }

    @Override
    public void loadHealthOverview() {
        new HealthHttpManager(getContext()).requestHealth(null, new ResultCallback() {
            @Override
            public void onError(NetResponse.ResponseCode errorCode) {
                dispatch(10001001, errorCode);
            }

            @Override
            public void onSuccess(Object request, Object callbackObj) {
                // Results go out under 60001001, and other failures send errorMsg under 60001002,
                // as in loadMyPractices.
                dispatch(60001001, callbackObj);
            }

            @Override
            public void onFailure(Object request, String errorCode, String errorMsg) {
                if ("2008".equals(errorCode)) {
                    dispatchEmpty(10001002);
                    return;
                }
                if ("2009".equals(errorCode)) {
                    dispatchEmpty(10001003);
                    return;
                }
                dispatch(60001002, errorMsg);
            }
        });
    }
}
