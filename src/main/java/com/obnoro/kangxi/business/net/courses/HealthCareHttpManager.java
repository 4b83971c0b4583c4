/*
 * Sends the rehabilitation practice calls, from the introduction page through joining, plan
 * detail, practice, Borg and evaluation submission to action-download records, via a
 * CommonParamRequest subclass. Each public method records a kind and a BodyProvider in fields
 * before calling the inherited request. getUrl, getBody and parseResponse read those fields, while
 * getMethod is POST for every kind. A response is parsed only when its result code is "1" and its
 * envelope has a "data" key; each kind then uses its model class's parseToObj.
 */
package com.obnoro.kangxi.business.net.courses;

import android.content.Context;

import com.obnoro.kangxi.business.model.courses.download.NewCourseDownloadInfo;
import com.obnoro.kangxi.business.model.courses.practice.BorgResult;
import com.obnoro.kangxi.business.model.courses.practice.NewPracticePlanDetail;
import com.obnoro.kangxi.business.model.courses.practice.NewPracticeResult;
import com.obnoro.kangxi.business.model.courses.practice.PracticeIntroduceInfo;
import com.obnoro.kangxi.business.model.courses.practice.newmodel.UserPracticeRecordRegBody;
import com.obnoro.kangxi.business.model.courses.practice.req.BorgReqBody;
import com.obnoro.kangxi.business.model.courses.practice.req.DownloadReqBody;
import com.obnoro.kangxi.business.model.courses.practice.req.JoinBody;
import com.obnoro.kangxi.business.model.courses.practice.req.PracticeReqBody;
import com.obnoro.kangxi.business.net.BodyProvider;
import com.obnoro.kangxi.business.net.CommonParamRequest;
import com.obnoro.kangxi.business.net.ResultCallback;
import com.obnoro.kangxi.business.net.StringMapRequestBody;
import com.obnoro.kangxi.framework.component.net.NetRequest;
import com.obnoro.kangxi.framework.component.net.NetResponse;
import com.obnoro.kangxi.framework.util.AppLog;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 【康复】httpmanager
 */

public class HealthCareHttpManager extends CommonParamRequest {

    private BodyProvider body;
    /**
     * Starts at 0 (kindUnset), for which getUrl and parseResponse return null while getMethod
     * still gives POST.
     */
    private int requestType;

    private Context context;
    private final int kindUnset = 0;
    private final int kindIntroduction = 1;
    private final int kindJoin = 2;
    private final int kindPlan = 3;
    private final int kindPractice = 4;
    private final int kindBorg = 5;
    private final int kindEvaluation = 6;
    private final int kindActionDownload = 7;


    public HealthCareHttpManager(Context context) {
        super();
        this.context = context;
    }

    @Override
    protected Object parseResponse(NetResponse response) {
        if ("1".equals(response.getResultCode())) {
            try {
                JSONObject object = new JSONObject(response.getData());

                // A missing "data" key returns null before object.get can throw, so an envelope
                // holding only a result code ends as null without a log entry.
                if (!object.has("data")) {
                    return null;
                }
                String data = object.get("data").toString();

                switch (requestType) {
                    //康复首页 开始体验介绍页数据
                    case kindIntroduction:
                        return PracticeIntroduceInfo.parseToObj(data);
                    // 参加训练计划或者开始锻炼（下载动作音频）
                    case kindJoin:
                    // Joining and loading a plan share one response shape, so both return a
                    // NewPracticePlanDetail.
                    case kindPlan:
                        return NewPracticePlanDetail.parseToObj(data);
                    // 提交练习
                    case kindPractice:
                        return NewPracticeResult.parseToObj(data);
                    // Borg
                    case kindBorg:
                        return BorgResult.parseToObj(data);
                    // 提交评估
                    case kindEvaluation:
                        // An evaluation yields no object: success and failure both give null here.
                        return null;
                    // 保存视频下载信息
                    case kindActionDownload:
                        return NewCourseDownloadInfo.parseToObj(data);

                }

            } catch (JSONException e) {
                // The log tag is "PracticeHttpManager", so parse errors from this class appear
                // under that name.
                AppLog.error("PracticeHttpManager", e.toString());
                return null;
            }
        }
        return null;
    }

    /**
     * The int code becomes the "id" parameter of a fresh StringMapRequestBody; for example, code
     * 12 sends id "12".
     */
    public void loadIntroduction(Object tag, int code, ResultCallback callback) {
        this.requestType = kindIntroduction;
        StringMapRequestBody body = new StringMapRequestBody();
        body.putParam("id", String.valueOf(code));
        this.body = body;
        this.request(tag, callback);
    }

    public void submitEvaluation(Object tag, UserPracticeRecordRegBody body, ResultCallback callback) {
        this.requestType = kindEvaluation;
        this.body = body;
        this.request(tag, callback);
    }

    public void submitBorg(Object tag, BorgReqBody body, ResultCallback callback) {
        this.requestType = kindBorg;
        this.body = body;
        this.request(tag, callback);
    }

    /**
     * Kind 7; the response is read as NewCourseDownloadInfo.
     */
    public void downloadActions(Object tag, DownloadReqBody body, ResultCallback callback) {
        requestType = kindActionDownload;
        this.body = body;
        this.request(tag, callback);
    }

    /**
     * 参加练习
     *
     * @param tag
     * @param body
     * @param callback
     */
    public void joinPractice(Object tag, JoinBody body, ResultCallback callback) {
        requestType = kindJoin;
        this.body = body;
        this.request(tag, callback);
    }

    /**
     * 提交练习
     *
     * @param tag
     * @param body
     * @param callback
     */
    public void submitPractice(Object tag, PracticeReqBody body, ResultCallback callback) {
        requestType = kindPractice;
        this.body = body;
        this.request(tag, callback);
    }

    /**
     * 获取康复详情
     *
     * @param tag
     * @param id
     * @param callback
     */
    public void loadPlan(Object tag, int id, ResultCallback callback) {
        // Uses the same id encoding as loadIntroduction: id 7 is sent as "7", and the plan
        // response is a NewPracticePlanDetail.
        this.requestType = kindPlan;
        StringMapRequestBody body = new StringMapRequestBody();
        body.putParam("id", String.valueOf(id));
        this.body = body;
        this.request(tag, callback);
    }

    //  包括参加计划
    @Override
    protected String getUrl() {
        switch (requestType) {


            // 康复页面引导文案
            case kindIntroduction:
                return "https://api.rehab-service.example/s/appuc/rehabilitation/introduction";

            // 康复页 参加计划
            case kindJoin:
                return "https://api.rehab-service.example/s/appuc/rehabilitation/join";

            // 训练计划--某个康复计划
            case kindPlan:
                return "https://api.rehab-service.example/s/appuc/rehabilitation/plan";

            // 提交练习
            case kindPractice:
                return "https://api.rehab-service.example/s/appuc/rehabilitation/practice";

            // 提交BORG
            case kindBorg:
                return "https://api.rehab-service.example/s/appuc/rehabilitation/borg";

            // 提交评估
            case kindEvaluation:
                return "https://api.rehab-service.example/s/appuc/rehabilitation/evaluation";

            // 提交下载的视频数据，用于文件管理
            case kindActionDownload:
                return "https://api.rehab-service.example/s/appuc/rehabilitation/actiondownload";

        }
        return null;
    }


    @Override
    protected String getBody() {
        // A null body gives a null request body; the two int-based loaders always build one, while
        // the others pass on what the caller gave.
        return body != null ? body.toBody() : null;
    }

    @Override
    protected NetRequest.RequestMethod getMethod() {
        // Every kind, including the unset one, is sent as POST, so no per-kind method switch is
        // needed here.
        return NetRequest.RequestMethod.POST;

    }

}
