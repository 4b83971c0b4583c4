/*
 * Logs a user in with a phone number and an SMS code, gated by an image code drawn by a LocalView.
 * Text watchers on the three inputs copy their trimmed text into account, code and localCode and
 * recolour the sign-in button. validateInput reads those copies to check the number and compare
 * the image code. Requesting a code starts a LoginCountDownTimer that disables the request button
 * while it runs, then calls sendSmsCode; signing in calls loginWithCode. Replies arrive in
 * handleCommonMessage, which hides loading and either routes to LoginDetailActivity or
 * MainFragmentActivity or shows an error.
 */
package com.obnoro.kangxi.business.ui.login;

import android.Manifest;
import android.content.Intent;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.obnoro.kangxi.R;
import com.obnoro.kangxi.business.component.localauth.LocalView;
import com.obnoro.kangxi.business.login.LoginApi;
import com.obnoro.kangxi.business.ui.basic.BasicActivity;
import com.obnoro.kangxi.business.ui.basic.TimeoutCountDown;
import com.obnoro.kangxi.business.ui.main.MainFragmentActivity;
import com.obnoro.kangxi.business.utils.CommonUtils;
import com.obnoro.kangxi.framework.util.SnackbarUtil;
import com.obnoro.kangxi.framework.util.StringUtils;

/**
 * Description 验证码登录
 */
public class LoginWithCodeActivity extends BasicActivity implements View.OnClickListener {
    /**
     * Storage permissions checked each time the screen resumes.
     */
    static final String[] storagePermissions = {Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest
            .permission.READ_EXTERNAL_STORAGE};
    /**
     * local auth image validate code
     */
    private String[] localAuthCodes = new String[4];
    /**
     * 账号输入框
     */
    private EditText accountEdit;
    /**
     * 验证码输入框
     */
    private EditText codeEdit;
    /**
     * 获取验证码按钮
     */
    private TextView getCodeText;
    /**
     * 本地认证码输入框
     */
    private EditText localCodeEdit;
    /**
     * 本地认证验证码显示框
     */
    private LocalView codeCheckView;
    /**
     * 刷新图片按钮
     */
    private ImageView refreshImage;
    /**
     * 登录按钮
     */
    private Button signInButton;
    /**
     * 密码登录
     */
    private TextView backToPasswordLoginText;

    /**
     * Created on the first send and reused for later sends unless timerReset is set.
     */
    private LoginCountDownTimer countDownTimer;
    /**
     * 账号
     */
    private String account;
    /**
     * 验证码
     */
    private String code;
    /**
     * 本地认证码
     */
    private String localCode;

    /**
     * 用户账户接口服务
     */
    private LoginApi userAccountService;
    /**
     * 倒计时获取标量
     */
    private boolean timerReset;

    /**
     * 根据输入内容更新登录按钮状态
     */
    private void updateSignInButton() {
        // This is the only place account, code and localCode are refreshed, so validateInput sees
        // the trimmed text as of the last edit.
        account = accountEdit.getText().toString().trim();
        code = codeEdit.getText().toString().trim();
        localCode = localCodeEdit.getText().toString().trim();
        // Gray when any of the three trimmed fields is empty, yellow otherwise. Only the
        // background changes, so the button stays clickable either way and login() runs its own
        // checks.
        if (StringUtils.isEmpty(account) || StringUtils.isEmpty(code) ||
                StringUtils.isEmpty(localCode)) {
            signInButton.setBackgroundResource(R.drawable
                    .common_btn_gray_selector);
        } else {
            signInButton.setBackgroundResource(R.drawable.common_btn_yellow_selector);
        }
    }

    /**
     * 校验输入后获取验证码
     */
    private void checkAndSendVerifyCode() {
        // Sending needs a valid phone number and a matching image code; the SMS code field is not
        // required yet.
        if (validateInput()) {
            sendVerifyCode();
        }
    }

    private void sendVerifyCode() {
        // A new timer is built on the first send or after timerReset is raised; otherwise the
        // existing one is restarted. The countdown starts before the request is made, so the
        // button is locked right away.
        if (countDownTimer == null || timerReset) {
            countDownTimer = new LoginCountDownTimer(TimeoutCountDown.DEFAULT_TOTAL_MILLIS);
            timerReset = false;
        }
        countDownTimer.start();

        //		在此调用发送验证码接口
        userAccountService.sendSmsCode(account);
    }

    private void login() {
        if (validateInput()) {
            // validateInput does not look at the SMS code, so its emptiness is checked here after
            // the account and image code pass.
            if (StringUtils.isEmpty(code)) {
                SnackbarUtil.showError(codeEdit, R.string.code_null);
                codeEdit.requestFocus();
            } else {
                // Loading is hidden again in handleCommonMessage when any reply arrives.
                super.showLoading();
                userAccountService.loginWithCode(account, code);
            }
        }
    }

    private class LoginCountDownTimer extends TimeoutCountDown {
        public LoginCountDownTimer(long totalMillis) {
            super(totalMillis);
        }

        @Override
        public void onFinish() {
            super.onFinish();
            getCodeText.setEnabled(true);
            getCodeText.setText(R.string.resend_verify_code);
        }

        @Override
        public void onTick(long millisUntilFinished) {
            super.onTick(millisUntilFinished);
            getCodeText.setEnabled(false);
            // Whole seconds via integer division, so 59,400 ms left shows 59 followed by the unit
            // string.
            getCodeText.setText(
                    millisUntilFinished / 1000 +
                            getResources().getString(R.string.resend_verify_code_unit));
        }
    }

    /**
     * Checks run in order: account present, account a phone number, image code present, image code
     * matching. The first failure shows a snackbar and focuses a field, and the method returns
     * true only when all of them pass.
     */
    private boolean validateInput() {
        View focusView;
        if (StringUtils.isEmpty(account)) {
            SnackbarUtil.showError(accountEdit, R.string.account_null);
            focusView = accountEdit;
        } else if (!StringUtils.isPhoneNumber(account)) {
            SnackbarUtil.showError(accountEdit, R.string.account_illegal);
            focusView = accountEdit;
        } else {
            if (!StringUtils.isEmpty(localCode)) {
                boolean isDiff = false;
                // Re-reads the field instead of using localCode and lowercases both sides, so
                // letter case is ignored.
                String tempCode = localCodeEdit.getText().toString().toLowerCase().trim();
                // Walks the expected characters by position, and input shorter than the expected
                // code fails at the first missing position. Example: expected A,b,3,x with input
                // "AB3X" lowercases to a,b,3,x and passes; input "ab3" fails at position 3.
                for (int i = 0, n = localAuthCodes.length; i < n; i++) {
                    if (i >= tempCode.length()
                            || !localAuthCodes[i].toLowerCase().equals(tempCode.substring(i, i + 1))) {
                        isDiff = true;
                        break;
                    }
                }
                if (!isDiff) {
                    return true;
                }
                SnackbarUtil.showError(localCodeEdit, R.string.local_auth_error);
                focusView = localCodeEdit;
            } else {
                SnackbarUtil.showError(accountEdit, R.string.localcode_null);
                focusView = localCodeEdit;
            }
        }
        focusView.requestFocus();
        return false;
    }

    /**
     * Init data
     */
    @Override
    protected void initData() {
        // Draws a new image code and keeps its characters for validateInput; the refresh button
        // repeats this.
        localAuthCodes = codeCheckView.getValidataAndSetImage();
    }

    /**
     * 进行消息的处理
     */
    @Override
    protected void handleCommonMessage(Message msg) {
        super.handleCommonMessage(msg);
        super.hideLoading();
        // Codes not listed below are ignored, apart from the loading being hidden.
        switch (msg.what) {
            case 20001001:
                SnackbarUtil.showError(codeEdit, R.string.get_verify_code_success);
                break;
            case 20001002:
                SnackbarUtil.showError(codeEdit, R.string.verify_other_error);
                codeEdit.requestFocus();
                break;
            // Registers the push alias, then opens LoginDetailActivity, records its name and
            // finishes this screen.
            case 20001028:
                CommonUtils.registerPushAlias(this);
                startActivity(new Intent(this, LoginDetailActivity.class));
                setActivityName(LoginDetailActivity.class.getName());
                finish();
                break;
            case 20001011:
                SnackbarUtil.showError(accountEdit, R.string.login_with_code_failed);
                accountEdit.requestFocus();
                break;
            // Goes straight to the main screen and finishes this one, so back does not return to
            // code login.
            case 20001010:
                super.hideLoading();
                startActivity(new Intent(this, MainFragmentActivity.class));
                setActivityName(MainFragmentActivity.class.getName());
                finish();
                break;
        }
    }

    /**
     * Binds listeners
     */
    @Override
    protected void bindListeners() {
        // 账号输入框变更监听
        accountEdit.addTextChangedListener(new TextWatcher() {

            @Override
            public void afterTextChanged(Editable s) {
                // Each watcher recomputes the button from all three fields, which also keeps the
                // cached account, code and localCode current.
                updateSignInButton();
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
        codeEdit.addTextChangedListener(new TextWatcher() {

            @Override
            public void afterTextChanged(Editable s) {
                updateSignInButton();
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
        // 本地认证码输入框变更监听
        localCodeEdit.addTextChangedListener(new TextWatcher() {

            @Override
            public void afterTextChanged(Editable s) {
                updateSignInButton();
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
        refreshImage.setOnClickListener(this);
        getCodeText.setOnClickListener(this);
        signInButton.setOnClickListener(this);
        backToPasswordLoginText.setOnClickListener(this);
    }

    /**
     * @return layout id
     */
    @Override
    protected int getLayoutId() {
        return R.layout.activity_login_with_code;
    }

    /**
     * Find all views
     */
    @Override
    protected void findViews() {
        accountEdit = (EditText) findViewById(R.id.account_edit_tv);
        codeEdit = (EditText) findViewById(R.id.code_edit_tv);
        getCodeText = (TextView) findViewById(R.id.get_code_tv);
        localCodeEdit = (EditText) findViewById(R.id.local_code_edit_tv);
        codeCheckView = (LocalView) findViewById(R.id.code_check_lv);
        refreshImage = (ImageView) findViewById(R.id.refresh_iv);
        signInButton = (Button) findViewById(R.id.sign_in_btn);
        backToPasswordLoginText = (TextView) findViewById(R.id.back_to_password_login_tv);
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
     * @see View.OnClickListener#onClick(View)
     */
    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.get_code_tv:
                checkAndSendVerifyCode();
                break;
            case R.id.refresh_iv:
                // Refreshing replaces localAuthCodes, so an image code typed for the previous
                // picture no longer matches.
                localAuthCodes = codeCheckView.getValidataAndSetImage();
                break;
            case R.id.sign_in_btn:
                login();
                break;
            case R.id.back_to_password_login_tv:
                // Switches to password login and finishes this screen.
                startActivity(new Intent(this, LoginActivity.class));
                setActivityName(LoginActivity.class.getName());
                finish();
                break;
        }

    }

    @Override
    protected void onResume() {
        super.onResume();
        //检查存储权限
        if (!super.checkPermissions(storagePermissions, false)) {
        }
    }
}
