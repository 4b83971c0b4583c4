/*
 * Shows and edits three server-side switches, opens the password change, and logs out. initData
 * asks AppMessageView for the settings, and the 80001011 reply fills the check boxes with the
 * binding flag raised. Any later user toggle sends all three switches to saveSettings. Logout
 * clears the task and restarts at the welcome screen.
 */
package com.obnoro.kangxi.business.ui.setting;

import android.content.Intent;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.obnoro.kangxi.R;
import com.obnoro.kangxi.business.cache.AppMessageView;
import com.obnoro.kangxi.business.login.LoginApi;
import com.obnoro.kangxi.business.model.setting.UserSettingInfo;
import com.obnoro.kangxi.business.ui.basic.BasicActivity;
import com.obnoro.kangxi.business.ui.basic.view.HeaderView;
import com.obnoro.kangxi.business.ui.login.UpdatePasswordActivity;
import com.obnoro.kangxi.business.ui.welcome.WelcomeActivity;

/**
 * 设置: the user settings kept on the server (download over WIFI only, coach voice, order
 * messages), the password change and the logout. A switch change is saved at once.
 */
public class SettingActivity extends BasicActivity implements View.OnClickListener {

    private HeaderView headerView;
    private CheckBox wifiDownloadCheck;
    private CheckBox coachCheck;
    private CheckBox orderMessageCheck;
    private LinearLayout passwordLayout;
    private Button logoutButton;

    private AppMessageView settingPresenter;
    private LoginApi loginService;
    // true while the switches are filled from the server, so that filling them saves nothing
    private boolean binding;

    /**
     * One listener serves all three boxes and saves the full set each time, not only the box that
     * changed. A checked box is sent as 1, an unchecked one as 0.
     */
    private CompoundButton.OnCheckedChangeListener checkListener = new CompoundButton.OnCheckedChangeListener() {
        @Override
        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
            if (binding) {
                return;
            }
            UserSettingInfo settingInfo = new UserSettingInfo();
            settingInfo.setAutoDownloadIfWIFI(wifiDownloadCheck.isChecked() ? 1 : 0);
            settingInfo.setCoach(coachCheck.isChecked() ? 1 : 0);
            settingInfo.setOrderMessage(orderMessageCheck.isChecked() ? 1 : 0);
            settingPresenter.saveSettings(settingInfo);
        }
    };

    private void showSetting(UserSettingInfo settingInfo) {
        // setChecked fires the change listener, so without this flag each filled box would send a
        // save.
        binding = true;
        // A server value that is null or anything other than 1 leaves the box unchecked.
        wifiDownloadCheck.setChecked(settingInfo.getAutoDownloadIfWIFI() != null && settingInfo.getAutoDownloadIfWIFI() == 1);
        coachCheck.setChecked(settingInfo.getCoach() != null && settingInfo.getCoach() == 1);
        orderMessageCheck.setChecked(settingInfo.getOrderMessage() != null && settingInfo.getOrderMessage() == 1);
        binding = false;
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_setting;
    }

    @Override
    protected void findViews() {
        headerView = (HeaderView) findViewById(R.id.header_view);
        headerView.titleView.setText("设置");
        headerView.backImage.setImageResource(R.mipmap.back);
        wifiDownloadCheck = (CheckBox) findViewById(R.id.setting_wifi_download_cb);
        coachCheck = (CheckBox) findViewById(R.id.setting_coach_cb);
        orderMessageCheck = (CheckBox) findViewById(R.id.setting_order_message_cb);
        passwordLayout = (LinearLayout) findViewById(R.id.setting_password_ll);
        logoutButton = (Button) findViewById(R.id.setting_logout_btn);
    }

    @Override
    protected void bindListeners() {
        headerView.backLayout.setOnClickListener(this);
        passwordLayout.setOnClickListener(this);
        logoutButton.setOnClickListener(this);
        wifiDownloadCheck.setOnCheckedChangeListener(checkListener);
        coachCheck.setOnCheckedChangeListener(checkListener);
        orderMessageCheck.setOnCheckedChangeListener(checkListener);
    }

    @Override
    protected void initPresenter() {
        settingPresenter = getService(AppMessageView.class);
        loginService = getService(LoginApi.class);
    }

    @Override
    protected void initData() {
        // loads the settings, answered with 80001011
        settingPresenter.loadSettings();
    }

    @Override
    protected void handleCommonMessage(Message msg) {
        super.handleCommonMessage(msg);
        switch (msg.what) {
            case 80001011:
                // A reply without settings leaves the boxes as the layout set them.
                if (msg.obj != null) {
                    showSetting((UserSettingInfo) msg.obj);
                }
                break;
            case 80001016:
                // On a failed save the box keeps the state the user chose. It is not turned back.
                showToast("设置保存失败", Toast.LENGTH_SHORT, null);
                break;
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.backLayout:
                finish();
                break;
            case R.id.setting_password_ll:
                startActivity(new Intent(this, UpdatePasswordActivity.class));
                break;
            case R.id.setting_logout_btn:
                // Logs out first, then loads the login history, then opens the welcome screen.
                loginService.logout();
                loginService.loadLoginHistory();
                Intent intent = new Intent(this, WelcomeActivity.class);
                // NEW_TASK with CLEAR_TASK drops every activity in the task, so back cannot return
                // to a logged-in screen.
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                startActivity(intent);
                finish();
                break;
        }
    }
}
