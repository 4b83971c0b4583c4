/*
 * Shows the outcome of a heart-rate exercise test passed in from SportHeartRateGrapherActivity and
 * submits it with the user's self-assessment. initData reads the bundle, fills the time and
 * heart-rate texts and hands the record JSON to a local report page in the web view. findViews
 * requests the user's base info through presenter, so initPresenter must have run first; the reply
 * fills the height and a derived stride length. On submit the Borg rating, distance and stride are
 * checked and a SportHeartRateReq is sent. handleStateMessage then clears the stored pending
 * result on success.
 */
package com.obnoro.kangxi.business.ui.healthdevice;

import android.graphics.Color;
import android.os.Bundle;
import android.os.Message;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.beardedhen.androidbootstrap.BootstrapButton;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonParser;
import com.obnoro.kangxi.R;
import com.obnoro.kangxi.business.component.h5.MyWebView;
import com.obnoro.kangxi.business.healthdevice.HealthDeviceApi;
import com.obnoro.kangxi.business.model.healthDevice.req.SportHeartRateReq;
import com.obnoro.kangxi.business.model.login.BaseUser;
import com.obnoro.kangxi.business.ui.basic.BasicActivity;
import com.obnoro.kangxi.business.ui.basic.view.HeaderView;
import com.obnoro.kangxi.business.utils.DateUtils;
import com.obnoro.kangxi.business.utils.GsonUtils;
import com.obnoro.kangxi.framework.component.storage.StorageManager;
import com.obnoro.kangxi.framework.util.StringUtils;

import java.util.ArrayList;
import java.util.List;

public class SportHeartRateGrapherResultActivity extends BasicActivity implements View.OnClickListener {

    private HeaderView headerView;
    private TextView timeText;
    private TextView resultText;
    private MyWebView webView;
    private BootstrapButton checkedButton1;
    private BootstrapButton checkedButton2;
    private BootstrapButton checkedButton3;
    private BootstrapButton checkedButton4;
    private BootstrapButton checkedButton5;
    private EditText distanceEdit;
    private TextView heightText;
    private EditText stepEdit;
    private BootstrapButton submitButton;
    private HealthDeviceApi presenter;
    // 运动强度Borg评分
    private int borgAnswer = 0;
    private int monitorType; // 1：健身走，2：健身跑
    private int actionId;
    private String monitorTime;
    private String monitorData;
    /**
     * JSON array of two-element arrays serialized from the previous screen's records; it also goes
     * to the web page.
     */
    private String monitorDataDetail;
    /**
     * Set in submitResult just before buildAerobicInfos, which prefixes each record time with it.
     */
    private String testDate;
    private BaseUser user;

    @Override
    protected void initData() {
        Bundle bundle = getIntent().getExtras();
        monitorType = bundle.getInt("monitorType");
        actionId = bundle.getInt("monitorActionId");
        monitorTime = bundle.getString("monitorTime");
        monitorData = bundle.getString("monitorData");
        monitorDataDetail = bundle.getString("monitorDataDetail");
        timeText.setText(monitorTime);
        resultText.setText(monitorData);
        webView.setShareToPageJson(monitorDataDetail);
        webView.setHorizontalScrollBarEnabled(false);
        webView.setVerticalScrollBarEnabled(false);
        webView.loadUrl("file:///android_asset/app-h5/reports/sportHeartRateGrapherResult.html");
        checkedButton1.setOnClickListener(this);
        checkedButton2.setOnClickListener(this);
        checkedButton3.setOnClickListener(this);
        checkedButton4.setOnClickListener(this);
        checkedButton5.setOnClickListener(this);
        submitButton.setOnClickListener(this);
    }

    @Override
    protected void findViews() {
        headerView = (HeaderView) findViewById(R.id.headView);
        headerView.headerLayout.setBackgroundColor(Color.parseColor("#ffa63e"));
        headerView.titleView.setText(R.string.heart_rate_monitor_result);
        headerView.backImage.setImageResource(R.mipmap.back);
        headerView.backLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
        timeText = (TextView) findViewById(R.id.tv_monitor_time);
        resultText = (TextView) findViewById(R.id.tv_monitor_result);
        webView = (MyWebView) findViewById(R.id.myWebView1);
        checkedButton1 = (BootstrapButton) findViewById(R.id.btn_group_checked1);
        checkedButton2 = (BootstrapButton) findViewById(R.id.btn_group_checked2);
        checkedButton3 = (BootstrapButton) findViewById(R.id.btn_group_checked3);
        checkedButton4 = (BootstrapButton) findViewById(R.id.btn_group_checked4);
        checkedButton5 = (BootstrapButton) findViewById(R.id.btn_group_checked5);
        distanceEdit = (EditText) findViewById(R.id.bedit_text_distance);
        heightText = (TextView) findViewById(R.id.bedit_text_height);
        stepEdit = (EditText) findViewById(R.id.bedit_text_step);
        submitButton = (BootstrapButton) findViewById(R.id.btn_heart_monitor);
        // The reply reaches handleStateMessage; 140001006 carries a BaseUser and 140001007 shows
        // the fetch-failure toast.
        presenter.loadUserBaseInfo(); //用户基本信息
    }

    @Override
    protected void initPresenter() {
        presenter = getService(HealthDeviceApi.class);
    }

    @Override
    protected void bindListeners() {

    }

    @Override
    protected void handleStateMessage(Message inputMessage) {
        super.handleStateMessage(inputMessage);
        super.hideLoading();
        int messageId;
        switch (inputMessage.what) {
            // Ignored, with no toast.
            case 140001005:
                return;
            case 140001006:
                if (inputMessage.obj != null) {
                    user = (BaseUser) inputMessage.obj;
                    // Height is text parsed as a number, and the stride is truncated to an int.
                    // For height 170 that gives 76 for walking (76.5) and 105 for running
                    // (105.06); any other monitorType leaves 0.
                    String height = user.getPhysiology().getHeight();
                    heightText.setText(height);
                    int heightValue = 0;
                    if (monitorType == 1) {
                        // 健身走专用：身高 * 0.45 = 步长
                        heightValue = (int) ((Double.parseDouble(height)) * 0.45);
                    } else if (monitorType == 2) {
                        // 健身跑专用：身高 * 0.618
                        heightValue = (int) ((Double.parseDouble(height)) * 0.618);
                    }
                    stepEdit.setText(String.valueOf(heightValue));
                }
                return;
            case 140001007:
                messageId = R.string.get_user_base_info_fail;
                break;
            case 140001008:
                showToast(R.string.put_sport_heart_success);
                // Clears the key SportHeartRateGrapherActivity reads at start, so that screen does
                // not post its stored payload again.
                StorageManager.getInstance().getStorage(SportHeartRateGrapherResultActivity.this).put("MorningPulseMonitor_LastResultData", null);
                finish();
                return;
            case 140001009:
                messageId = R.string.put_sport_heart_fail;
                break;

            // Unknown codes only hide the loading indicator again and show nothing.
            default:
                super.hideLoading();
                return;
        }
        showToast(messageId);
    }

    public void showToast(int id) {
        Toast toast = Toast.makeText(this, id, Toast.LENGTH_SHORT);
        toast.setGravity(Gravity.CENTER, 0, 0);
        toast.show();
    }

    /**
     * Each rating button sets its Borg score and outlines only itself, so exactly one choice is
     * marked.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_group_checked1: // 1
                borgAnswer = 11;
                checkedButton1.setShowOutline(true);
                checkedButton2.setShowOutline(false);
                checkedButton3.setShowOutline(false);
                checkedButton4.setShowOutline(false);
                checkedButton5.setShowOutline(false);
                break;
            case R.id.btn_group_checked2: // 2
                borgAnswer = 13;
                checkedButton1.setShowOutline(false);
                checkedButton2.setShowOutline(true);
                checkedButton3.setShowOutline(false);
                checkedButton4.setShowOutline(false);
                checkedButton5.setShowOutline(false);
                break;
            case R.id.btn_group_checked3:  // 3
                borgAnswer = 15;
                checkedButton1.setShowOutline(false);
                checkedButton2.setShowOutline(false);
                checkedButton3.setShowOutline(true);
                checkedButton4.setShowOutline(false);
                checkedButton5.setShowOutline(false);
                break;
            case R.id.btn_group_checked4: // 4
                borgAnswer = 17;
                checkedButton1.setShowOutline(false);
                checkedButton2.setShowOutline(false);
                checkedButton3.setShowOutline(false);
                checkedButton4.setShowOutline(true);
                checkedButton5.setShowOutline(false);
                break;
            case R.id.btn_group_checked5: // 5
                borgAnswer = 19;
                checkedButton1.setShowOutline(false);
                checkedButton2.setShowOutline(false);
                checkedButton3.setShowOutline(false);
                checkedButton4.setShowOutline(false);
                checkedButton5.setShowOutline(true);
                break;
            case R.id.btn_heart_monitor: {
                submitResult();
            }
            break;
        }

    }

    /**
     * Checks the rating, then distance, then stride, and shows the first failing field's message.
     * Only when all pass does it show loading and send the request.
     */
    private void submitResult() {
        // 运动强度自评
        if (borgAnswer == 0) {
            showToast(R.string.sport_heart_result_feel);
            return;
        }
            // 运动距离
        String distance = distanceEdit.getText().toString().trim();
        // Text that is not a whole number, such as a lone decimal point, is rejected below with
        // the same message as an empty field.
        if (StringUtils.isEmpty(distance)) {
            showToast(R.string.sport_heart_result_distance);
            return;
        }
        // 步长
        String step = stepEdit.getText().toString().trim();
        if (StringUtils.isEmpty(step)) {
            showToast(R.string.sport_heart_result_foot);
            return;
        }
        int distanceValue;
        int stepValue;
        try {
            distanceValue = Integer.parseInt(distance);
        } catch (NumberFormatException e) {
            showToast(R.string.sport_heart_result_distance);
            return;
        }
        try {
            stepValue = Integer.parseInt(step);
        } catch (NumberFormatException e) {
            showToast(R.string.sport_heart_result_foot);
            return;
        }
        // handleStateMessage hides this indicator when the reply arrives.
        super.showLoading();

        SportHeartRateReq req = new SportHeartRateReq();
        req.setTestcontentid(actionId); // 动作试验项id
        // 运动距离
        req.setDistance(distanceValue);
        // 运动时间，单位：秒
        int sec = DateUtils.parseTimeToSeconds(monitorTime);
        req.setMovementTime(sec);
        // 运动结束后心率
        req.setHeartRate(Integer.parseInt(monitorData));
        // 运动强度自评 , borgAnswer
        req.setBorgAnswer(borgAnswer);
        // 步长：不能空 , step
        req.setStrideLength(stepValue);
        // 测试时间
        testDate = DateUtils.getToday();
        req.setTestDate(testDate);
        // 说明：
        req.setIntro("");
        // 测试内容字符串：健身走 健身跑 monitorType
        req.setTestcontentstr(monitorType == 1 ? "健身走" : "健身跑");

        // UserPrescriptionAerobicTestHeartRateInfos-动作心率数组
        req.setUserPrescriptionAerobicTestHeartRateInfos(buildAerobicInfos());
        String json = GsonUtils.toJson(req);
        Log.i("测试结果数据", json);
        presenter.syncHeartRate(req);
    }

    /**
     * Turns the record JSON back into request beans, with element 1 as heart rate and element 0 as
     * the time suffix. For example, with testDate D and element [t, "96"], the bean gets heart
     * rate 96 and record date "D t".
     */
    private List<SportHeartRateReq.UserPrescriptionAerobicTestHeartRateInfosBean> buildAerobicInfos() {
        List<SportHeartRateReq.UserPrescriptionAerobicTestHeartRateInfosBean> aerobicTestHeartRateInfos = new ArrayList<>();
        JsonParser jsonParser = new JsonParser();
        JsonArray jsonElements = jsonParser.parse(monitorDataDetail).getAsJsonArray();
        for(JsonElement each: jsonElements) {
            SportHeartRateReq.UserPrescriptionAerobicTestHeartRateInfosBean item = new SportHeartRateReq.UserPrescriptionAerobicTestHeartRateInfosBean();
            JsonArray asJsonArray = (JsonArray) each;
            // getAsInt also parses the string form Gson wrote for each String[] entry, so "96"
            // becomes 96.
            item.setActualHeartRate(asJsonArray.get(1).getAsInt());
            item.setRecordDate(testDate + " " +asJsonArray.get(0).getAsString());
            aerobicTestHeartRateInfos.add(item);
        }
        return aerobicTestHeartRateInfos;
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_sport_heart_rate_grapher_result;
    }
}
