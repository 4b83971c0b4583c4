/*
 * Lets a TV user sign in with a phone number and password. Text watchers copy both fields into
 * account and password and tint the sign-in button. A click checks those values and hands a
 * LoginInfo to the LoginApi service, and the outcome comes back in handleMessage as a code. A
 * plain success opens the TV main screen, 20001028 first registers the push alias and then opens
 * LoginDetailActivity, and a failure shows an error. Every successful move to another screen
 * finishes this activity, so back does not return to the form.
 */
package com.obnoro.kangxi.business.tv.ui.login;

import android.content.Intent;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.obnoro.kangxi.R;
import com.obnoro.kangxi.business.login.LoginApi;
import com.obnoro.kangxi.business.model.login.req.LoginInfo;
import com.obnoro.kangxi.business.tv.ui.base.TvBasicActivity;
import com.obnoro.kangxi.business.tv.ui.main.TvMainFragmentActivity;
import com.obnoro.kangxi.business.utils.CommonUtils;
import com.obnoro.kangxi.framework.util.SnackbarUtil;
import com.obnoro.kangxi.framework.util.StringUtils;

/**
 * TV account and password login; the result arrives as a message like on the phone.
 */
public class LoginActivity extends TvBasicActivity implements View.OnClickListener {

    private LoginApi loginPresenter;
    private EditText accountEdit;
    private EditText passwordEdit;
    private Button signInButton;
    private TextView registerText;
    private TextView registerSecondText;

    private String account;
    private String password;

    /**
     * The only place account and password are set, run after every text change; the values are
     * trimmed, so spaces alone count as empty and grey the button.
     */
    private void updateSignInButton() {
        account = accountEdit.getText().toString().trim();
        password = passwordEdit.getText().toString().trim();
        if (StringUtils.isEmpty(account) || StringUtils.isEmpty(password)) {
            signInButton.setBackgroundResource(R.drawable.common_btn_gray_selector);
        } else {
            signInButton.setBackgroundResource(R.drawable.common_btn_yellow_selector);
        }
    }

    /**
     * Uses the values last cached by updateSignInButton, not the edit texts. The checks run in
     * order: empty account, empty password, then phone number format. The first failure stops the
     * login and focuses the field concerned.
     */
    private void attemptLogin() {
        if (StringUtils.isEmpty(account)) {
            SnackbarUtil.showError(accountEdit, R.string.account_null);
            accountEdit.requestFocus();
            return;
        }
        if (StringUtils.isEmpty(password)) {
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
        // Shown before the request; each handled result code in handleMessage dismisses it.
        super.showProgressDialog();
        loginPresenter.login(loginInfo);
    }

    @Override
    protected void handleMessage(Message msg) {
        // super runs first, so the base activity sees every message too.
        super.handleMessage(msg);
        switch (msg.what) {
            case 20001010:
                super.dismissProgressDialog();
                startActivity(new Intent(this, TvMainFragmentActivity.class));
                // Recorded after the main screen is started; the register links record their
                // screen the same way.
                recordActivityName(TvMainFragmentActivity.class.getName());
                finish();
                break;
            case 20001011:
                super.dismissProgressDialog();
                SnackbarUtil.showError(accountEdit, getResources().getString(R.string.error_mark) + getResources().getString(R.string.login_failed));
                accountEdit.requestFocus();
                break;
            case 20001028:
                super.dismissProgressDialog();
                // Only this path registers the push alias before leaving.
                CommonUtils.registerPushAlias(this);
                startActivity(new Intent(this, LoginDetailActivity.class));
                finish();
                break;
            default:
                break;
        }
    }

    @Override
    protected int getLayoutResId() {
        return R.layout.activity_login;
    }

    @Override
    protected void initViews() {
        accountEdit = (EditText) findViewById(R.id.account_edit_tv);
        passwordEdit = (EditText) findViewById(R.id.password_edit_tv);
        signInButton = (Button) findViewById(R.id.sign_in_btn);
        registerText = (TextView) findViewById(R.id.register_tv);
        registerSecondText = (TextView) findViewById(R.id.register2_tv);
        // 密码框向下移到登录按钮
        passwordEdit.setNextFocusDownId(R.id.sign_in_btn);
        // Focus starts on the account field, so the remote's direction keys begin there.
        accountEdit.requestFocus();
    }

    @Override
    protected void initListeners() {
        TextWatcher watcher = new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // One watcher serves both fields, so a change to either one reads both values
                // again.
                updateSignInButton();
            }
        };
        accountEdit.addTextChangedListener(watcher);
        passwordEdit.addTextChangedListener(watcher);
        signInButton.setOnClickListener(this);
        registerText.setOnClickListener(this);
        registerSecondText.setOnClickListener(this);
    }

    @Override
    protected void initData() {
    }

    @Override
    protected void loadData() {
    }

    @Override
    protected void initPresenter() {
        // attemptLogin relies on this having run before any click.
        loginPresenter = getService(LoginApi.class);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.sign_in_btn:
                attemptLogin();
                break;
            case R.id.register_tv:
            case R.id.register2_tv:
                startActivity(new Intent(this, LoginWithCodeActivity.class));
                recordActivityName(LoginWithCodeActivity.class.getName());
                // Finished after the switch, so back from the code login screen does not return
                // here.
                finish();
                break;
        }
    }
}
