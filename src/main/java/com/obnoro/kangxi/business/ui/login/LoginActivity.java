/*
 * Signs a user in with a phone number and password, and routes to the next screen from the result
 * message. Text watchers on both fields copy the trimmed input into account and password and
 * recolour the sign-in button. attemptLogin validates those cached values and hands a LoginInfo to
 * LoginApi. The outcome returns later through handleStateMessage, keyed by msg.what, which hides
 * the loading indicator and then opens the main screen, shows an error, or registers the push
 * alias and opens LoginDetailActivity. The two register links leave for LoginWithCodeActivity.
 */
package com.obnoro.kangxi.business.ui.login;

import android.Manifest;
import android.content.Intent;
import android.os.Message;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.obnoro.kangxi.R;
import com.obnoro.kangxi.business.login.LoginApi;
import com.obnoro.kangxi.business.model.login.req.LoginInfo;
import com.obnoro.kangxi.business.ui.basic.BasicActivity;
import com.obnoro.kangxi.business.ui.main.MainFragmentActivity;
import com.obnoro.kangxi.business.utils.CommonUtils;
import com.obnoro.kangxi.framework.util.SnackbarUtil;
import com.obnoro.kangxi.framework.util.StringUtils;

public class LoginActivity extends BasicActivity implements View.OnClickListener {

    private EditText accountEdit;
    private EditText passwordEdit;
    private Button signInButton;
    private TextView registerText;
    private TextView registerSecondText;
    private LoginApi loginService;

    private String account;
    private String password;

    /**
     * Storage permissions, checked each time the screen resumes.
     */
    static final String[] permissions = new String[]{
            Manifest.permission.WRITE_EXTERNAL_STORAGE,
            Manifest.permission.READ_EXTERNAL_STORAGE};

    @Override
    protected void initData() {
    }

    @Override
    protected void handleStateMessage(Message msg) {
        super.handleStateMessage(msg);
        // Called before the switch, so the indicator is hidden for every message code, including
        // codes not handled below.
        hideLoading();

        switch (msg.what) {
            case 20001010:

                super.hideLoading();
                // This branch starts the main screen but does not finish this activity, unlike the
                // 20001028 branch.
                startActivity(new Intent(this, MainFragmentActivity.class));
                setActivityName(MainFragmentActivity.class.getName());
                break;
            case 20001011:

                super.hideLoading();

                SnackbarUtil.showError(accountEdit, getResources().getString(R.string.error_mark) + getResources().getString(R.string.login_failed));
                accountEdit.requestFocus();
                break;

            // After the push alias is registered, LoginDetailActivity collects the user's profile;
            // this activity finishes so that back does not return to it.
            case 20001028:
                CommonUtils.registerPushAlias(this);

                startActivity(new Intent(this, LoginDetailActivity.class));
                finish();
                break;
        }
    }

    /**
     * Runs after every edit of either field and is the only place account and password are
     * assigned, so attemptLogin sees them as null until the user has typed in a field. The button
     * is grey while either trimmed value is empty and yellow otherwise. Only its background
     * changes; the button is not disabled.
     */
    private void updateSignInButton() {
        this.account = accountEdit.getText().toString().trim();
        this.password = passwordEdit.getText().toString().trim();

        if (StringUtils.isEmpty(account) || StringUtils.isEmpty(password)) {
            signInButton.setBackgroundResource(R.drawable.common_btn_gray_selector);
        } else {
            signInButton.setBackgroundResource(R.drawable.common_btn_yellow_selector);
        }

    }

    @Override
    protected void bindListeners() {

        accountEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start,
                                          int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start,
                                      int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {

                updateSignInButton();
            }
        });

        passwordEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start,
                                          int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start,
                                      int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {

                updateSignInButton();
            }
        });

        signInButton.setOnClickListener(this);
        registerText.setOnClickListener(this);
        registerSecondText.setOnClickListener(this);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_login;
    }

    @Override
    protected void findViews() {

        accountEdit = (EditText) findViewById(R.id.account_edit_tv);
        passwordEdit = (EditText) findViewById(R.id.password_edit_tv);
        signInButton = (Button) findViewById(R.id.sign_in_btn);
        registerText = (TextView) findViewById(R.id.register_tv);
        registerSecondText = (TextView) findViewById(R.id.register2_tv);

        CommonUtils.requestFocusIfNeeded(accountEdit);
        CommonUtils.requestFocusIfNeeded(passwordEdit);
        CommonUtils.requestFocusIfNeeded(signInButton);

        // Moving focus down from the password field goes to the sign-in button.
        passwordEdit.setNextFocusDownId(R.id.sign_in_btn);

    }

    @Override
    protected void initPresenter() {
        // loginService must be set here before attemptLogin calls login on it.
        this.loginService = getService(LoginApi.class);
    }

    @Override
    public void onClick(View v) {

        switch (v.getId()) {
            case R.id.sign_in_btn:

                attemptLogin();
                break;
            case R.id.register_tv:
            case R.id.register2_tv:
                // Both register links lead to the same code-login screen and close this one.
                Intent intent = new Intent(this, LoginWithCodeActivity.class);
                startActivity(intent);
                setActivityName(LoginWithCodeActivity.class.getName());
                finish();
                break;
        }
    }

    /**
     * Checks, in order, that the account is non-empty, that the password is non-empty and that the
     * account passes StringUtils.isPhoneNumber. The first failure shows a snackbar on its field,
     * focuses that field and returns without sending a request. Because it reads the cached
     * fields, whitespace-only input counts as empty: "  " was already trimmed to "" by
     * updateSignInButton.
     */
    private void attemptLogin() {

        if (TextUtils.isEmpty(account)) {

            SnackbarUtil.showError(accountEdit, R.string.account_null);
            accountEdit.requestFocus();
            return;
        }
        if (TextUtils.isEmpty(password)) {
            SnackbarUtil.showError(passwordEdit, R.string.password_null);
            passwordEdit.requestFocus();
            return;
        }


        if (!StringUtils.isPhoneNumber(account)) {

            SnackbarUtil.showError(accountEdit, R.string.account_illegal);
            accountEdit.requestFocus();
            return;

        }


        LoginInfo loginInfo = new LoginInfo();
        loginInfo.setLoginid(account);
        loginInfo.setPwd(password);
        // Loading stays visible until a result message reaches handleStateMessage.
        super.showLoading();

        loginService.login(loginInfo);


    }

    @Override
    protected void onResume() {
        super.onResume();
        if (!super.checkPermissions(permissions, false)) {

        }
    }
}
