/*
 * Lists the user's health-device options and opens the matching screen when a row is tapped. On
 * data init it first checks the login state and the stored profile, and leaves for the welcome
 * screen or the profile-detail screen when something is missing. All taps go to one onClick: the
 * back header finishes, the physical-data row starts the QR scanner for a result, and the other
 * rows start device activities. Each resume also asks the AppMessageView service to load the about
 * info.
 */
package com.obnoro.kangxi.business.ui.setting;

import android.content.Intent;
import android.os.Message;
import android.view.View;
import android.widget.LinearLayout;

import com.obnoro.kangxi.R;
import com.obnoro.kangxi.business.cache.AppMessageView;
import com.obnoro.kangxi.business.login.LoginApi;
import com.obnoro.kangxi.business.model.login.UserInfo;
import com.obnoro.kangxi.business.model.person.PhysiologyInfo;
import com.obnoro.kangxi.business.ui.basic.BasicActivity;
import com.obnoro.kangxi.business.ui.basic.view.HeaderView;
import com.obnoro.kangxi.business.ui.healthdevice.MorningPulseMonitorActivity;
import com.obnoro.kangxi.business.ui.healthdevice.NewMorningPulseMonitorActivity;
import com.obnoro.kangxi.business.ui.login.LoginDetailActivity;
import com.obnoro.kangxi.business.ui.setting.healthDevice.antplug.ANTPlugHeartRateDeviceActivity;
import com.obnoro.kangxi.business.ui.setting.healthDevice.ble.BLEHeartRateDeviceActivity;
import com.obnoro.kangxi.business.ui.welcome.WelcomeActivity;
import com.obnoro.kangxi.framework.component.storage.StorageManager;
import com.obnoro.kangxi.framework.util.StringUtils;

public class MyHealthDeviceActivity extends BasicActivity implements View.OnClickListener {

    /**
     * Set in initPresenter and read by redirectIfProfileIncomplete, so it must be assigned before
     * initData runs.
     */
    private LoginApi accountService;
    private AppMessageView settingPresenter;

    //ANT+设备按钮
    private LinearLayout antPlugLayout;

    //BLE设备按钮
    private LinearLayout bleLayout;

    //心率仪按钮
    private LinearLayout heartRateMonitorLayout;

    //晨脉仪
    private LinearLayout morningPulseLayout;

    //体征采集按钮
    private LinearLayout physicalDataCaptureLayout;

    /**
     * Request code for the QR scan started from the physical-data row; onActivityResult only
     * passes results on to the base class.
     */
    private final int requestCode = 1000;

    //头视图
    private HeaderView headerView;

    /**
     * Returns without navigating only when the user is logged in and the stored UserInfo has a
     * name, a birthday, a physiology record, a height and a weight. The first missing item sends
     * the user to LoginDetailActivity, and a logged-out user goes to WelcomeActivity; in both
     * cases this screen finishes. It relies on the "userInfo" storage entry holding a UserInfo
     * whenever the user is logged in.
     */
    private void redirectIfProfileIncomplete() {
        UserInfo user;
        Intent intent = null;
        if (accountService.isLoggedIn()) {
            user = (UserInfo) StorageManager.getInstance().getStorage().get("userInfo");
            PhysiologyInfo physiologyInfo = user.getPhysiology();
            if (StringUtils.isEmpty(user.getName())) {
                intent = new Intent(MyHealthDeviceActivity.this, LoginDetailActivity.class);
            } else if (StringUtils.isEmpty(user.getBirthday())) {
                intent = new Intent(MyHealthDeviceActivity.this, LoginDetailActivity.class);
            } else if (physiologyInfo == null) {
                intent = new Intent(MyHealthDeviceActivity.this, LoginDetailActivity.class);
            } else if (StringUtils.isEmpty(physiologyInfo.getHeight())) {
                intent = new Intent(MyHealthDeviceActivity.this, LoginDetailActivity.class);
            } else if (StringUtils.isEmpty(physiologyInfo.getWeight())) {
                intent = new Intent(MyHealthDeviceActivity.this, LoginDetailActivity.class);
            } else {
                return;
            }
        } else {
            intent = new Intent(this, WelcomeActivity.class);
        }
        startActivity(intent);
        finish();
    }

    @Override
    protected void initData() {
        redirectIfProfileIncomplete();
    }

    @Override
    protected void handleCommonMessage(Message msg) {
        super.handleCommonMessage(msg);

    }

    @Override
    protected void bindListeners() {

        // Back is handled by the shared onClick through its backLayout id, alongside the row
        // clicks registered in findViews.
        headerView.backLayout.setOnClickListener(this);

    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_my_health_device;
    }

    @Override
    protected void findViews() {
        headerView = (HeaderView) findViewById(R.id.headView);
        headerView.titleView.setText(R.string.my_heath_device);
        headerView.backImage.setImageResource(R.mipmap.back);

        //体征采集
        physicalDataCaptureLayout = (LinearLayout) findViewById(R.id.line_physical_data_capture);
        //ant+心率仪
        antPlugLayout = (LinearLayout) findViewById(R.id.layout_div_ant_plug_heart_rate_device);
        //ble心率仪
        bleLayout = (LinearLayout) findViewById(R.id.line_ble_heart_rate_device);
        //移动心率仪
        heartRateMonitorLayout = (LinearLayout) findViewById(R.id.line_heart_rate_monitor);
        //晨脉仪
        morningPulseLayout = (LinearLayout) findViewById(R.id.line_morning_pulse_monitor);

        // All five rows share this activity's onClick, which tells them apart by view id.
        bleLayout.setOnClickListener(this);
        antPlugLayout.setOnClickListener(this);
        physicalDataCaptureLayout.setOnClickListener(this);
        heartRateMonitorLayout.setOnClickListener(this);
        morningPulseLayout.setOnClickListener(this);

    }

    @Override
    protected void initPresenter() {
        accountService = super.getService(LoginApi.class);
        settingPresenter = getService(AppMessageView.class);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onClick(View v) {
        Intent intent = null;
        // Unknown ids return before startActivity, so intent is never null when it is started
        // below.
        switch (v.getId()) {
            case R.id.backLayout:
                finish();
                return;
            // The scanner is started for a result and returns early, skipping the plain
            // startActivity at the end.
            case R.id.line_physical_data_capture:
                intent = new Intent(this, MipcaActivityCapture.class);
                startActivityForResult(intent, requestCode);
                return;
            case R.id.layout_div_ant_plug_heart_rate_device:
                intent = new Intent(this, ANTPlugHeartRateDeviceActivity.class);
                break;
            case R.id.line_ble_heart_rate_device:
                intent = new Intent(this, BLEHeartRateDeviceActivity.class);
                break;
            // This row opens NewMorningPulseMonitorActivity, while the morning-pulse row below
            // opens MorningPulseMonitorActivity.
            case R.id.line_heart_rate_monitor:
                intent = new Intent(this, NewMorningPulseMonitorActivity.class);
                break;
            case R.id.line_morning_pulse_monitor:
                intent = new Intent(this, MorningPulseMonitorActivity.class);
                break;
            default:
                return;
        }
        startActivity(intent);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The about info is loaded on every resume, including the first; this screen does not use
        // the reply.
        settingPresenter.loadAbout();
    }
}
