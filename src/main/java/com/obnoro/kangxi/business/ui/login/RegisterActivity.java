/*
 * Collects the first registration step (phone number, SMS code, password and nickname) and hands
 * it to RegisterDetailActivity once the server accepts the code. sendVerifyCode checks the number,
 * starts a RegisterCountDownTimer that locks the send button, and requests a code.
 * submitRegisterInfo validates every field but submits only the phone and code.
 * handleCommonMessage resets the button on failures and builds a RegisterFirstStepInfo on success.
 * One errorInfoText line shows either a local field error tracked by errorViewId or a server error
 * tracked by two flags, and clearFieldError hides it when the matching input is edited.
 */
package com.obnoro.kangxi.business.ui.login;

import android.content.Intent;
import android.os.Message;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.obnoro.kangxi.R;
import com.obnoro.kangxi.business.login.LoginApi;
import com.obnoro.kangxi.business.model.login.req.RegisterFirstStepInfo;
import com.obnoro.kangxi.business.model.login.req.VerifyInfo;
import com.obnoro.kangxi.business.ui.basic.BasicActivity;
import com.obnoro.kangxi.business.ui.basic.TimeoutCountDown;
import com.obnoro.kangxi.business.ui.basic.view.HeaderView;
import com.obnoro.kangxi.business.ui.serviceAgreement.ServiceAgreementActivity;
import com.obnoro.kangxi.framework.component.storage.StorageManager;
import com.obnoro.kangxi.framework.util.StringUtils;

/**
 * Description 注册第一步
 */
public class RegisterActivity extends BasicActivity implements View.OnClickListener {

    /**
     * header view
     */
    private HeaderView header;
    /**
     * 账号输入框
     */
    private EditText accountEdit;
    /**
     * 密码输入框
     */
    private EditText passwordEdit;
    /**
     * 验证码输入框
     */
    private EditText verifyCodeEdit;
    /**
     * 昵称输入框
     */
    private EditText nicknameEdit;
    /**
     * 发送验证码
     */
    private Button sendCodeButton;
    /**
     * 下一步按钮
     */
    private Button nextButton;
    /**
     * 用户账户接口服务
     */
    private LoginApi userAccountService;
    /**
     * 验证码倒计时
     */
    private RegisterCountDownTimer countDownTimer;
    /**
     * Single error line shared by all inputs; it is hidden with INVISIBLE, so the layout keeps its
     * space.
     */
    private TextView errorInfoText;
    /**
     * 业务类型显示标识，用于与出错空间id比对 0:不显示 其他值：当前出错的组件R.id值
     */
    private int errorViewId;
    /**
     * 账户错误标识 true:错误
     */
    private boolean accountErrorFlag;
    /**
     * 验证码错误标识 true:错误
     */
    private boolean codeErrorFlag;
    /**
     * Tapping it opens ServiceAgreementActivity.
     */
    private TextView serviceDescText;
    /**
     * 恢复时间标量
     */
    private boolean timerRestored;

    /**
     * Local validation error. It stores the failing view's id so editing that view clears it, and
     * drops both server flags so only one error source is live; a short password, for example,
     * sets errorViewId to passwordEdit's id.
     */
    private void showFieldError(int resId, View view) {
        errorInfoText.setText(getResources().getString(R.string.error_mark)
                + getResources().getString(resId));
        errorInfoText.setVisibility(View.VISIBLE);
        errorViewId = view.getId();
        accountErrorFlag = false;
        codeErrorFlag = false;
    }

    /**
     * Server error: it is tied to no view (errorViewId 0), and exactly one of the two flags is
     * set, which decides which inputs can clear it.
     */
    private void showServerError(int resId, boolean isAccountError) {
        errorInfoText.setText(getResources().getString(R.string.error_mark)
                + getResources().getString(resId));
        errorInfoText.setVisibility(View.VISIBLE);
        errorViewId = 0;
        if (isAccountError) {
            accountErrorFlag = true;
            codeErrorFlag = false;
        } else {
            accountErrorFlag = false;
            codeErrorFlag = true;
        }
    }

    /**
     * Branches are tried in order. A view matching errorViewId clears a local error; otherwise an
     * account server error clears on an account edit or a null view, and a code server error
     * clears on an account or code edit or a null view. Anything else returns and leaves the text
     * shown. After reply code 3001 sets accountErrorFlag, typing in the password field keeps the
     * message while typing in the account field hides it.
     */
    private void clearFieldError(View view) {
        if (view != null && errorViewId == view.getId()) {
            errorViewId = 0;
        } else if ((view == null || view.getId() == accountEdit.getId()) && accountErrorFlag) {
            accountErrorFlag = false;
        } else if ((view == null || view.getId() == accountEdit.getId() ||
                view.getId() == verifyCodeEdit.getId()) && codeErrorFlag) {
            codeErrorFlag = false;
        } else {
            return;
        }
        errorInfoText.setVisibility(View.INVISIBLE);
        errorInfoText.setText("");
    }

    /**
     * 发送注册验证码
     */
    private void sendVerifyCode() {
        // Only the account is validated before a code is requested.
        String account = accountEdit.getText().toString();
        if (TextUtils.isEmpty(account)) {
            showFieldError(R.string.account_null, accountEdit);
            accountEdit.requestFocus();
            return;
        }
        if (!StringUtils.isPhoneNumber(account)) {
            showFieldError(R.string.account_illegal, accountEdit);
            accountEdit.requestFocus();
            return;
        }

        // After findViews restores a countdown, that timer was built with the leftover span, so
        // the next send replaces it with one built on DEFAULT_TOTAL_MILLIS. Otherwise the existing
        // timer is restarted.
        if (countDownTimer == null || timerRestored) {
            countDownTimer = new RegisterCountDownTimer(TimeoutCountDown.DEFAULT_TOTAL_MILLIS);
            timerRestored = false;
        }
        // The countdown starts before the request goes out; replies 20001002 and 20001003 cancel
        // it and re-enable the button.
        countDownTimer.start();

        // Clears a pending server error; a local error tied to a view is left for that view's
        // watcher.
        clearFieldError(null);
        userAccountService.sendRegisterCode(account);
    }

    /**
     * 校验注册信息并提交验证码
     */
    private void submitRegisterInfo() {
        // Fields are checked in order: account, code, password, nickname. The first failure shows
        // its message, focuses that input and stops.
        String username = accountEdit.getText().toString();
        if (TextUtils.isEmpty(username)) {
            showFieldError(R.string.account_null, accountEdit);
            accountEdit.requestFocus();
            return;
        }
        if (!StringUtils.isPhoneNumber(username)) {
            showFieldError(R.string.account_illegal, accountEdit);
            accountEdit.requestFocus();
            return;
        }

        String validateCode = verifyCodeEdit.getText().toString();
        if (TextUtils.isEmpty(validateCode)) {
            showFieldError(R.string.verify_code_null, verifyCodeEdit);
            verifyCodeEdit.requestFocus();
            return;
        }

        if (TextUtils.isEmpty(passwordEdit.getText().toString())) {
            showFieldError(R.string.password_null, passwordEdit);
            passwordEdit.requestFocus();
            return;
        }
        // A five-character password is rejected and a six-character one passes; no other strength
        // rule is applied here.
        if (passwordEdit.getText().toString().length() < 6) {
            showFieldError(R.string.password_short_hint, passwordEdit);
            passwordEdit.requestFocus();
            return;
        }
        if (TextUtils.isEmpty(nicknameEdit.getText().toString())) {
            showFieldError(R.string.nick_name_null, nicknameEdit);
            nicknameEdit.requestFocus();
            return;
        }

        // Only the phone and code are sent now; the password and nickname are read again from the
        // inputs when reply 20001004 arrives.
        VerifyInfo info = new VerifyInfo();
        info.setPhone(username);
        info.setVerifyCode(validateCode);

        clearFieldError(null);
        // The loading shown here is hidden only in the 20001004 and 20001005 branches below.
        super.showLoading();
        userAccountService.submitVerifyInfo(info);
    }

    /**
     * Init data
     */
    @Override
    protected void initData() {
    }

    /**
     * 进行消息的处理
     */
    @Override
    protected void handleCommonMessage(Message msg) {
        super.handleCommonMessage(msg);
        switch (msg.what) {
            case 20001001:
                super.showToast(R.string.get_verify_code_success, Toast.LENGTH_SHORT, null);
                break;
            case 20001002:
                // The reply object, when present, is taken as a String error code. 3001 selects
                // has_registered and anything else verify_other_error, both shown as an account
                // error.
                String accountErrorCode = msg.obj != null ? (String) msg.obj : "";

                showServerError(("3001".equals(accountErrorCode)) ? R.string.has_registered
                        : R.string.verify_other_error, true);
                // With no timer there is nothing to cancel, and the method returns before touching
                // the button.
                if (countDownTimer == null) {
                    return;
                }
                countDownTimer.cancelCurrent();
                sendCodeButton.setEnabled(true);
                sendCodeButton.setText(R.string.resend_verify_code);
                break;
            case 20001003:
                if (countDownTimer == null) {
                    return;
                }
                countDownTimer.cancelCurrent();
                sendCodeButton.setEnabled(true);
                sendCodeButton.setText(R.string.resend_verify_code);
                break;
            // Cancels the countdown, frees the send button and builds the step-one data from the
            // current inputs, using the account as both login id and phone. This activity is not
            // finished, so it stays beneath RegisterDetailActivity.
            case 20001004:
                super.hideLoading();
                if (countDownTimer != null) {
                    countDownTimer.cancelCurrent();
                }
                sendCodeButton.setEnabled(true);
                sendCodeButton.setText(R.string.resend_verify_code);

                RegisterFirstStepInfo firstStepInfo = new RegisterFirstStepInfo();
                firstStepInfo.setName(nicknameEdit.getText().toString());
                firstStepInfo.setLoginid(accountEdit.getText().toString());
                firstStepInfo.setPwd(passwordEdit.getText().toString());
                firstStepInfo.setPhone(accountEdit.getText().toString());
                Intent intent = new Intent(this, RegisterDetailActivity.class);
                intent.putExtra("registerFirstInfo", firstStepInfo);
                //标识已经展示过一次注册引导页
                StorageManager.getInstance().getStorage(this).put("open_intro", true);
                startActivity(intent);
                break;
            case 20001005:
                super.hideLoading();
                // 3006 selects check_verify_code_disable and any other code
                // check_verify_code_diff. It is flagged as a code error, so editing the account or
                // code field clears it.
                String verifyErrorCode = msg.obj != null ? (String) msg.obj : "";
                showServerError(("3006".equals(verifyErrorCode)) ? R.string
                        .check_verify_code_disable : R.string.check_verify_code_diff, false);
                break;
        }
    }

    /**
     * Binds listeners
     */
    @Override
    protected void bindListeners() {
        header.backLayout.setOnClickListener(this);
        sendCodeButton.setOnClickListener(this);
        nextButton.setOnClickListener(this);
        // 账号输入框变更监听
        accountEdit.addTextChangedListener(new TextWatcher() {

            @Override
            public void afterTextChanged(Editable s) {
                // Each watcher passes its own field, so only an error belonging to that field is
                // cleared.
                clearFieldError(accountEdit);
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count,
                                          int after) {
                // Do nothing
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before,
                                      int count) {
                // Do nothing
            }
        });
        // 密码输入框变更监听
        passwordEdit.addTextChangedListener(new TextWatcher() {

            @Override
            public void afterTextChanged(Editable s) {
                clearFieldError(passwordEdit);
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count,
                                          int after) {
                // Do nothing
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before,
                                      int count) {
                // Do nothing
            }
        });
        // 验证码输入框变更监听
        verifyCodeEdit.addTextChangedListener(new TextWatcher() {

            @Override
            public void afterTextChanged(Editable s) {
                clearFieldError(verifyCodeEdit);
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count,
                                          int after) {
                // Do nothing
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before,
                                      int count) {
                // Do nothing
            }
        });
        // 昵称输入框变更监听
        nicknameEdit.addTextChangedListener(new TextWatcher() {

            @Override
            public void afterTextChanged(Editable s) {
                clearFieldError(nicknameEdit);
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count,
                                          int after) {
                // Do nothing
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before,
                                      int count) {
                // Do nothing
            }
        });
        serviceDescText.setOnClickListener(this);
    }

    /**
     * @return layout id
     */
    @Override
    protected int getLayoutId() {
        return R.layout.activity_register;
    }

    /**
     * Find all views
     */
    @Override
    protected void findViews() {
        header = (HeaderView) findViewById(R.id.header_view);
        header.titleView.setText(R.string.register_title);
        header.backImage.setImageResource(R.mipmap.back);
        accountEdit = (EditText) findViewById(R.id.account_edit_tx);
        passwordEdit = (EditText) findViewById(R.id.password_edit_tx);
        verifyCodeEdit = (EditText) findViewById(R.id.verify_code_edit_tx);
        nicknameEdit = (EditText) findViewById(R.id.nickname_edit_tx);
        sendCodeButton = (Button) findViewById(R.id.send_verify_code_button);
        nextButton = (Button) findViewById(R.id.next_action_button);
        errorInfoText = (TextView) findViewById(R.id.error_info_tv);
        serviceDescText = (TextView) findViewById(R.id.service_desc);
        // A nonzero remaining time in the shared TimeoutCountDown means a countdown is still
        // running. The button is locked and labelled at once and a timer restarted for the
        // remainder, so 42,300 ms remaining shows 42 plus the unit string.
        if (TimeoutCountDown.getCurrentRemaining() != 0) { // 正在倒计时
            sendCodeButton.setEnabled(false);
            sendCodeButton.setText(TimeoutCountDown.getCurrentRemaining() / 1000 +
                    getResources().getString(R.string.resend_verify_code_unit));
            countDownTimer = new RegisterCountDownTimer(TimeoutCountDown.getCurrentRemaining());
            countDownTimer.start();
            // Marks that countDownTimer holds only the leftover span, so sendVerifyCode builds a
            // full-length one next time.
            timerRestored = true;
        }
    }

    /**
     * Initializes rpcs
     */
    @Override
    protected void initPresenter() {
        userAccountService = getService(LoginApi.class);
    }

    /**
     * @param view the clicked view
     * @see android.view.View.OnClickListener#onClick(View)
     */
    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.send_verify_code_button:
                sendVerifyCode();
                break;
            case R.id.next_action_button:
                submitRegisterInfo();
                break;
            case R.id.backLayout:
                finish();
                break;
            case R.id.service_desc:
                startActivity(new Intent(this, ServiceAgreementActivity.class));
                break;
        }
    }

    private class RegisterCountDownTimer extends TimeoutCountDown {

        public RegisterCountDownTimer(long totalMillis) {
            super(totalMillis);
        }

        /**
         * When time runs out the send button is enabled again with the resend label.
         */
        @Override
        public void onFinish() {
            super.onFinish();
            sendCodeButton.setEnabled(true);
            sendCodeButton.setText(R.string.resend_verify_code);
        }

        @Override
        public void onTick(long millisUntilFinished) {
            // Each tick relocks the button and shows whole seconds left, so 9,900 ms shows 9.
            super.onTick(millisUntilFinished);
            sendCodeButton.setEnabled(false);
            sendCodeButton.setText(
                    millisUntilFinished / 1000
                            + getResources().getString(R.string.resend_verify_code_unit));
        }

    }
}
