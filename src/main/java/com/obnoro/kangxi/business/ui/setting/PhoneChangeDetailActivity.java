/*
 * Second step of changing the phone number: the user enters the new number, requests an SMS code,
 * and confirms with that code. Both actions validate the number first. The code request starts a
 * resend countdown that keeps the send button disabled. The LoginApi service answers through
 * handleCommonMessage. On success, the cached user info is updated with the new number as both
 * phone and login id, and the screen closes.
 */
package com.obnoro.kangxi.business.ui.setting;

import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.obnoro.kangxi.R;
import com.obnoro.kangxi.business.choice.UserSessionStore;
import com.obnoro.kangxi.business.login.LoginApi;
import com.obnoro.kangxi.business.model.login.UserInfo;
import com.obnoro.kangxi.business.model.login.req.VerifyInfo;
import com.obnoro.kangxi.business.ui.basic.BasicActivity;
import com.obnoro.kangxi.business.ui.basic.TimeoutCountDown;
import com.obnoro.kangxi.business.ui.basic.view.HeaderView;
import com.obnoro.kangxi.framework.component.storage.StorageManager;
import com.obnoro.kangxi.framework.util.StringUtils;

/**
 * 功能描述: 手机号修改第二步, the new number with its SMS code. The old number was checked by
 * PhoneChangeActivity.
 */
public class PhoneChangeDetailActivity extends BasicActivity implements View.OnClickListener {

    private HeaderView headerView;
    private EditText accountEdit;
    private Button sendCodeButton;
    private EditText verifyCodeEdit;
    private Button nextButton;
    private TextView errorInfoText;

    private ResendCountDownTimer resendTimer;
    private LoginApi accountService;

    /**
     * Puts the error_mark text in front of the message and shows the error line. Success paths set
     * it INVISIBLE, so the layout keeps its space.
     */
    private void showError(int errorStringId) {
        errorInfoText.setText(getResources().getString(R.string.error_mark)
                + getResources().getString(errorStringId));
        errorInfoText.setVisibility(View.VISIBLE);
    }

    // 检查新手机号
    private boolean checkAccount(String account) {
        // Empty is checked before the format, so an empty field gets account_null, not
        // account_illegal.
        if (TextUtils.isEmpty(account)) {
            showError(R.string.account_null);
            accountEdit.requestFocus();
            return false;
        } else if (!StringUtils.isPhoneNumber(account)) {
            showError(R.string.account_illegal);
            accountEdit.requestFocus();
            return false;
        }
        return true;
    }

    private void sendVerifyCode() {
        String account = accountEdit.getText().toString().trim();
        if (!checkAccount(account)) {
            return;
        }
        // The countdown starts before the request is answered. A failure reply (20001022/20001023)
        // cancels it.
        resendTimer = new ResendCountDownTimer(TimeoutCountDown.DEFAULT_TOTAL_MILLIS);
        resendTimer.start();
        errorInfoText.setVisibility(View.INVISIBLE);
        VerifyInfo verifyInfo = new VerifyInfo();
        verifyInfo.setPhone(account);
        accountService.sendUserVerifyCode(verifyInfo);
    }

    private void confirmChange() {
        String account = accountEdit.getText().toString().trim();
        if (!checkAccount(account)) {
            return;
        }
        String verifyCode = verifyCodeEdit.getText().toString().trim();
        if (TextUtils.isEmpty(verifyCode)) {
            showError(R.string.verify_code_null);
            verifyCodeEdit.requestFocus();
            return;
        }
        VerifyInfo verifyInfo = new VerifyInfo();
        verifyInfo.setPhone(account);
        verifyInfo.setVerifyCode(verifyCode);
        // The loading indicator stays up until 20001026 or 20001027 hides it.
        errorInfoText.setVisibility(View.INVISIBLE);
        super.showLoading();
        accountService.changeLoginId(verifyInfo);
    }

    @Override
    protected void handleCommonMessage(Message msg) {
        super.handleCommonMessage(msg);
        switch (msg.what) {
            case 20001021:
                super.showToast(R.string.get_verify_code_success, Toast.LENGTH_SHORT, null);
                break;
            case 20001022:
            case 20001023:
                showError(R.string.verify_other_error);
                // Cancels the countdown and re-enables the button at once, so the user can ask for
                // a new code without waiting.
                if (resendTimer != null) {
                    resendTimer.cancelCurrent();
                    sendCodeButton.setEnabled(true);
                    sendCodeButton.setText(R.string.resend_verify_code);
                }
                break;
            // 修改成功
            case 20001026:
                super.hideLoading();
                if (resendTimer != null) {
                    resendTimer.cancelCurrent();
                }
                // 新手机号即登录账号, 存入缓存的用户信息, 登录时间不变
                UserInfo userInfo = (UserInfo) StorageManager.getInstance().getStorage().get("userInfo");
                userInfo.setPhone(accountEdit.getText().toString().trim());
                userInfo.setLoginid(userInfo.getPhone());
                // The session is saved again with the long stored under token_data, which the
                // comment above calls the unchanged login time.
                UserSessionStore.saveSession(this, userInfo, StorageManager.getInstance().getStorage(this).getLong("token_data"));
                errorInfoText.setText("");
                super.showToast("手机号修改成功", Toast.LENGTH_SHORT, null);
                finish();
                break;
            case 20001027:
                super.hideLoading();
                // A reply code of 3006 shows check_verify_code_disable. Any other code, or none,
                // shows check_verify_code_diff.
                String code = msg.obj != null ? (String) msg.obj : "";
                showError("3006".equals(code) ? R.string.check_verify_code_disable : R.string.check_verify_code_diff);
                break;
        }
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_phone_change;
    }

    @Override
    protected void findViews() {
        headerView = (HeaderView) findViewById(R.id.header_view);
        headerView.titleView.setText(R.string.phone_title);
        headerView.backImage.setImageResource(R.mipmap.back);
        accountEdit = (EditText) findViewById(R.id.account_edit_tx);
        sendCodeButton = (Button) findViewById(R.id.send_verify_code_button);
        verifyCodeEdit = (EditText) findViewById(R.id.verify_code_edit_tx);
        nextButton = (Button) findViewById(R.id.next_action_button);
        errorInfoText = (TextView) findViewById(R.id.error_info_tv);
    }

    @Override
    protected void bindListeners() {
        headerView.backLayout.setOnClickListener(this);
        sendCodeButton.setOnClickListener(this);
        nextButton.setOnClickListener(this);
    }

    @Override
    protected void initData() {
    }

    @Override
    protected void initPresenter() {
        accountService = getService(LoginApi.class);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.backLayout:
                finish();
                break;
            case R.id.send_verify_code_button:
                sendVerifyCode();
                break;
            case R.id.next_action_button:
                confirmChange();
                break;
        }
    }

    /**
     * Countdown for the send button: disabled with the seconds left while it ticks, re-enabled
     * with the resend text when done.
     */
    private class ResendCountDownTimer extends TimeoutCountDown {

        public ResendCountDownTimer(long millisInFuture) {
            super(millisInFuture);
        }

        @Override
        public void onFinish() {
            super.onFinish();
            sendCodeButton.setEnabled(true);
            sendCodeButton.setText(R.string.resend_verify_code);
        }

        @Override
        public void onTick(long millisUntilFinished) {
            super.onTick(millisUntilFinished);
            sendCodeButton.setEnabled(false);
            // Whole seconds by integer division. Example: 59999 ms left shows 59 followed by the
            // unit text.
            sendCodeButton.setText(millisUntilFinished / 1000 + getResources().getString(R.string.resend_verify_code_unit));
        }
    }
}
