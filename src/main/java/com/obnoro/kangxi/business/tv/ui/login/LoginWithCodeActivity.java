/*
 * Signs a user in with a phone number and a texted code, gated by an image code drawn on the
 * device. The base class's hooks find the views, attach the watchers and click handlers, fetch the
 * LoginApi service and draw the first image code, whose characters are kept in localAuthCodes.
 * Every edit to the three inputs recolors the sign-in button. Sending a code and submitting both
 * pass validateInputs first, and a countdown timer locks the send control between requests. Server
 * replies come back through handleMessage, which shows an error or moves on to the main or detail
 * screen.
 */
package com.obnoro.kangxi.business.tv.ui.login;

import android.content.Intent;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.obnoro.kangxi.R;
import com.obnoro.kangxi.business.component.localauth.LocalView;
import com.obnoro.kangxi.business.login.LoginApi;
import com.obnoro.kangxi.business.tv.ui.base.TvBasicActivity;
import com.obnoro.kangxi.business.tv.ui.main.TvMainFragmentActivity;
import com.obnoro.kangxi.business.ui.basic.TimeoutCountDown;
import com.obnoro.kangxi.business.utils.CommonUtils;
import com.obnoro.kangxi.framework.util.SnackbarUtil;
import com.obnoro.kangxi.framework.util.StringUtils;

public class LoginWithCodeActivity extends TvBasicActivity implements View.OnClickListener {

    private LoginApi loginPresenter;
    private EditText accountEdit;
    private EditText codeEdit;
    private TextView getCodeText;
    private EditText localCodeEdit;
    private LocalView codeCheckView;
    private ImageView refreshIcon;
    private Button signInButton;
    private TextView backToPasswordText;

    private String account;
    private String code;
    private String localCode;
    /**
     * Characters of the current image code, one per slot. Each call to getValidataAndSetImage
     * replaces the whole array, so this four-slot array only holds until loadData runs.
     */
    private String[] localAuthCodes = new String[4];
    private ResendCountDownTimer countDownTimer;
    /**
     * When true, the next send builds a new timer instead of restarting the old one.
     */
    private boolean timerNeedsReset;

    /**
     * Copies the trimmed text of the three inputs into account, code and localCode, which
     * validateInputs and submitLogin read, so those fields are only as current as the last text
     * change. It only swaps the button background: yellow when all three are non-empty, gray
     * otherwise. The button stays clickable either way, and submitLogin validates again.
     */
    private void updateSubmitButton() {
        account = accountEdit.getText().toString().trim();
        code = codeEdit.getText().toString().trim();
        localCode = localCodeEdit.getText().toString().trim();
        if (StringUtils.isEmpty(account) || StringUtils.isEmpty(code) || StringUtils.isEmpty(localCode)) {
            signInButton.setBackgroundResource(R.drawable.common_btn_gray_selector);
        } else {
            signInButton.setBackgroundResource(R.drawable.common_btn_yellow_selector);
        }
    }

    private void requestCode() {
        // The send control is disabled while the countdown ticks, so this check blocks repeat
        // requests until onFinish enables it again. A valid phone number and a matching image code
        // are also needed before any SMS is requested.
        if (getCodeText.isEnabled() && validateInputs()) {
            startCountDownAndSendCode();
        }
    }

    private void startCountDownAndSendCode() {
        // The timer is built once and reused on later sends unless timerNeedsReset asks for a new
        // one.
        if (countDownTimer == null || timerNeedsReset) {
            countDownTimer = new ResendCountDownTimer(TimeoutCountDown.DEFAULT_TOTAL_MILLIS);
            timerNeedsReset = false;
        }
        countDownTimer.start();
        // Uses the account captured by the last text change, which validateInputs has just checked
        // as a phone number.
        loginPresenter.sendSmsCode(account);
    }

    private void submitLogin() {
        if (validateInputs()) {
            // validateInputs never looks at the texted code, so an empty one is caught here,
            // before the progress dialog and the server call.
            if (StringUtils.isEmpty(code)) {
                SnackbarUtil.showError(codeEdit, R.string.code_null);
                codeEdit.requestFocus();
                return;
            }
            super.showProgressDialog();
            loginPresenter.loginWithCode(account, code);
        }
    }

    /**
     * Drives the send control's label: while ticking, the control is disabled and shows the
     * seconds left; on finish it is enabled again with the resend text.
     */
    private class ResendCountDownTimer extends TimeoutCountDown {

        public ResendCountDownTimer(long millisInFuture) {
            super(millisInFuture);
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
            // Integer division drops partial seconds, so 59500 ms left shows 59 followed by the
            // unit string.
            getCodeText.setText(millisUntilFinished / 1000 + getResources().getString(R.string.resend_verify_code_unit));
        }
    }

    /**
     * Checks in order that the account is non-empty, that it is a phone number, that an image code
     * was typed and that it matches the generated one. The first failure shows its error, focuses
     * the related input and returns false. True is returned only from the match branch.
     */
    private boolean validateInputs() {
        EditText focusView = null;
        if (StringUtils.isEmpty(account)) {
            SnackbarUtil.showError(accountEdit, R.string.account_null);
            focusView = accountEdit;
        } else if (!StringUtils.isPhoneNumber(account)) {
            SnackbarUtil.showError(accountEdit, R.string.account_illegal);
            focusView = accountEdit;
        } else {
            if (!StringUtils.isEmpty(localCode)) {
                // Re-reads the field in lower case so the match ignores case: generated characters
                // A, b, 3, x accept a typed "aB3X".
                String inputCode = localCodeEdit.getText().toString().toLowerCase().trim();
                boolean changeCode = false;
                // compare the typed code character by character with the generated image code
                for (int index = 0; index < localAuthCodes.length; index++) {
                    // A typed code shorter than the generated one fails at the first missing
                    // position, before substring can run past the end.
                    if (index >= inputCode.length()
                            || !localAuthCodes[index].toLowerCase().equals(inputCode.substring(index, index + 1))) {
                        changeCode = true;
                        break;
                    }
                }
                if (changeCode) {
                    focusView = localCodeEdit;
                    SnackbarUtil.showError(localCodeEdit, R.string.local_auth_error);
                } else {
                    return true;
                }
            } else {
                focusView = localCodeEdit;
                SnackbarUtil.showError(accountEdit, R.string.localcode_null);
            }
        }
        // Each failing branch sets focusView, so it is not null here.
        focusView.requestFocus();
        return false;
    }

    @Override
    protected void handleMessage(Message msg) {
        super.handleMessage(msg);
        // Every reply closes the progress dialog opened by submitLogin, whatever its code.
        super.dismissProgressDialog();
        switch (msg.what) {
            case 20001001:
                SnackbarUtil.showError(codeEdit, R.string.get_verify_code_success);
                break;
            case 20001002:
                SnackbarUtil.showError(codeEdit, R.string.verify_other_error);
                codeEdit.requestFocus();
                break;
            // Opens the main screen, records its name through the base class and finishes this
            // screen, so going back does not return to this login form.
            case 20001010:
                super.dismissProgressDialog();
                startActivity(new Intent(this, TvMainFragmentActivity.class));
                recordActivityName(TvMainFragmentActivity.class.getName());
                finish();
                break;
            case 20001011:
                SnackbarUtil.showError(accountEdit, R.string.login_with_code_failed);
                accountEdit.requestFocus();
                break;
            // This outcome registers the push alias before handing over to LoginDetailActivity.
            case 20001028:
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
        return R.layout.activity_login_with_code;
    }

    @Override
    protected void initViews() {
        accountEdit = (EditText) findViewById(R.id.account_edit_tv);
        codeEdit = (EditText) findViewById(R.id.code_edit_tv);
        getCodeText = (TextView) findViewById(R.id.get_code_tv);
        localCodeEdit = (EditText) findViewById(R.id.local_code_edit_tv);
        codeCheckView = (LocalView) findViewById(R.id.code_check_lv);
        refreshIcon = (ImageView) findViewById(R.id.refresh_iv);
        signInButton = (Button) findViewById(R.id.sign_in_btn);
        backToPasswordText = (TextView) findViewById(R.id.back_to_password_login_tv);
    }

    @Override
    protected void initData() {
    }

    @Override
    protected void initListeners() {
        accountEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                updateSubmitButton();
            }
        });
        codeEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                updateSubmitButton();
            }
        });
        localCodeEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                updateSubmitButton();
            }
        });

        RelativeLayout rl_code = (RelativeLayout) findViewById(R.id.rl_get_code);
        RelativeLayout rl_back_to_password = (RelativeLayout) findViewById(R.id.rl_back_to_password);
        RelativeLayout rl_refresh = (RelativeLayout) findViewById(R.id.rl_refresh);
        rl_refresh.setOnClickListener(this);
        rl_back_to_password.setOnClickListener(this);
        rl_code.setOnClickListener(this);
        refreshIcon.setOnClickListener(this);
        getCodeText.setOnClickListener(this);
        signInButton.setOnClickListener(this);
        backToPasswordText.setOnClickListener(this);
    }

    @Override
    protected void loadData() {
        // Generates the local code and draws its image (after initViews has found the view). The
        // returned characters are what validateInputs compares against.
        localAuthCodes = codeCheckView.getValidataAndSetImage();
    }

    @Override
    protected void initPresenter() {
        loginPresenter = getService(LoginApi.class);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.rl_get_code:
            case R.id.get_code_tv:
                requestCode();
                break;
            case R.id.rl_refresh:
            case R.id.refresh_iv:
                // Draws a new image and replaces its characters; an image code typed for the old
                // image no longer matches in validateInputs.
                localAuthCodes = codeCheckView.getValidataAndSetImage();
                break;
            case R.id.sign_in_btn:
                submitLogin();
                break;
            case R.id.back_to_password_login_tv:
            case R.id.rl_back_to_password:
                // Switches to LoginActivity and finishes this screen, so the two login screens do
                // not stack.
                startActivity(new Intent(LoginWithCodeActivity.this, LoginActivity.class));
                finish();
        }
    }
}
