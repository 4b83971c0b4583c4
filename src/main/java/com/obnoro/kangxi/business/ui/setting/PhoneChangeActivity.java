/*
 * Runs the first step of changing the phone number. The user enters a phone number, requests a
 * verification code and submits it; a successful check opens PhoneChangeDetailActivity and closes
 * this screen. Replies from the LoginApi service arrive as messages in handleCommonMessage, which
 * update the error line, the send button or the loading state. One error line serves every check,
 * and errorViewId, accountError and verifyCodeError record its cause so that clearError hides it
 * only when the relevant input changes. A ResendCountDownTimer locks the send button, and
 * findViews resumes a countdown that TimeoutCountDown still reports as running.
 */
package com.obnoro.kangxi.business.ui.setting;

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
import com.obnoro.kangxi.business.model.login.req.VerifyInfo;
import com.obnoro.kangxi.business.ui.basic.BasicActivity;
import com.obnoro.kangxi.business.ui.basic.TimeoutCountDown;
import com.obnoro.kangxi.business.ui.basic.view.HeaderView;
import com.obnoro.kangxi.framework.util.StringUtils;

/**
 * 功能描述: 手机号修改页面
 */

public class PhoneChangeActivity extends BasicActivity implements View.OnClickListener {

    private HeaderView headerView;
    private EditText accountEdit;
    private Button sendCodeButton;
    private EditText verifyCodeEdit;
    private Button nextButton;
    private TextView errorInfoText;
    /**
     * Id of the field behind an error shown by showErrorForView, or 0 when the error came from
     * showError or has been cleared.
     */
    private int errorViewId;
    /**
     * Set by showError from a service reply; at most one of the two flags is true at a time.
     */
    private boolean accountError;
    private boolean verifyCodeError;

    private ResendCountDownTimer resendTimer;
    /**
     * True when findViews built the current timer from leftover time, so the next send builds a
     * fresh full-length timer instead of reusing it.
     */
    private boolean needNewTimer;

    //账户服务
    private LoginApi accountService;

    /**
     * 功能描述:显示错误提示给指定View
     *
     * @param errorStringId 错误提示文字ID
     * @param view          显示指定的View
     */
    private void showErrorForView(int errorStringId, View view) {
        // Binds the error to this view and clears both reply flags, so only an edit of that view
        // hides it again.
        errorInfoText.setText(getResources().getString(
                R.string.error_mark)
                + getResources().getString(errorStringId));
        errorInfoText.setVisibility(View.VISIBLE);
        errorViewId = view.getId();
        accountError = false;
        verifyCodeError = false;
    }

    /**
     * 功能描述: 显示错误
     *
     * @param errorStringId 错误提示文字ID
     * @param isAccount     是否是账号错误,否则为验证码错误
     */
    private void showError(int errorStringId, boolean isAccount) {
        errorInfoText.setText(getResources().getString(
                R.string.error_mark)
                + getResources().getString(errorStringId));
        errorInfoText.setVisibility(View.VISIBLE);
        // Reply errors are not tied to a view; the flags decide which edits hide them.
        errorViewId = 0;
        if (isAccount) {
            accountError = true;
            verifyCodeError = false;
        } else {
            accountError = false;
            verifyCodeError = true;
        }
    }

    /**
     * 功能描述: 清除错误
     *
     * @param view 焦点控件
     */
    private void clearError(View view) {
        // A view-bound error clears only when that same view changes. An account reply error
        // clears on an account edit or a null view, and a code reply error clears on an edit of
        // either field or a null view. For example, after showError(id, false), typing in
        // accountEdit reaches the third branch and hides the text. With a null view, an error
        // bound by showErrorForView stays visible.
        if (view != null && errorViewId == view.getId()) {
            errorViewId = 0;
        } else if ((view == null || view.getId() == accountEdit.getId()) && accountError) {
            accountError = false;
        } else if ((view == null || view.getId() == accountEdit.getId() || view.getId() == verifyCodeEdit.getId()) && verifyCodeError) {
            verifyCodeError = false;
        } else {
            return;
        }
        this.errorInfoText.setVisibility(View.INVISIBLE);
        this.errorInfoText.setText("");
    }

    /**
     * 功能描述: 发送验证码
     */
    private void sendVerifyCode() {
        String account = accountEdit.getText().toString();
        // Empty and malformed numbers are rejected before the timer starts, so no countdown runs
        // for a request that was not sent.
        if (TextUtils.isEmpty(account)) {
            showErrorForView(R.string.account_null, accountEdit);
            accountEdit.requestFocus();
            return;
        } else if (!StringUtils.isPhoneNumber(account)) {
            showErrorForView(R.string.account_illegal, accountEdit);
            accountEdit.requestFocus();
            return;
        }

        // Reuses the existing timer unless there is none or findViews built it from leftover time.
        // For example, after the screen reopens with 30 seconds left, the next send starts a new
        // timer of TimeoutCountDown.DEFAULT_TOTAL_MILLIS.
        if (resendTimer == null || needNewTimer) {
            resendTimer = new ResendCountDownTimer(TimeoutCountDown.DEFAULT_TOTAL_MILLIS);
            needNewTimer = false;
        }
        // The countdown starts before the request is sent; an error reply in handleCommonMessage
        // cancels it and re-enables the button.
        resendTimer.start();
        clearError(null);
        VerifyInfo verifyInfo = new VerifyInfo();
        // The request carries the phone number that was just checked.
        verifyInfo.setPhone(account);
        accountService.sendUserVerifyCode(verifyInfo);
    }

    /**
     * 功能描述: 获取验证码后显示新手机号录入页面
     */
    private void submitVerifyCode() {
        String account = accountEdit.getText().toString();
        if (TextUtils.isEmpty(account)) {
            showErrorForView(R.string.account_null, accountEdit);
            accountEdit.requestFocus();
            return;
        } else if (!StringUtils.isPhoneNumber(account)) {
            showErrorForView(R.string.account_illegal, accountEdit);
            accountEdit.requestFocus();
            return;
        }

        // Only emptiness is checked here; whether the code matches is decided by the validatePhone
        // reply.
        String verifyCode = verifyCodeEdit.getText().toString();
        if (TextUtils.isEmpty(verifyCode)) {
            showErrorForView(R.string.verify_code_null, verifyCodeEdit);
            verifyCodeEdit.requestFocus();
            return;
        }

        VerifyInfo verifyInfo = new VerifyInfo();
        verifyInfo.setPhone(account);
        verifyInfo.setVerifyCode(verifyCode);
        clearError(null);
        // The loading indicator stays up until the validation reply, success or failure, hides it
        // in handleCommonMessage.
        super.showLoading();
        accountService.validatePhone(verifyInfo);
    }


    @Override
    protected void initData() {
    }

    @Override
    protected void handleCommonMessage(Message msg) {
        super.handleCommonMessage(msg);
        // The base class handles the message first; each case number then selects one kind of
        // reply.
        switch (msg.what) {
            case 20001021:
                //成功显示验证码发送
                super.showToast(R.string.get_verify_code_success, Toast.LENGTH_SHORT, null);
                break;
            // Shows the generic error flagged as an account error, so editing the phone field
            // clears it. It also stops the countdown so the user can request a code again at once.
            case 20001022:
                String reason = msg.obj != null ? (String) msg.obj : "";
                showError(R.string.verify_other_error, true);
                if (resendTimer != null) {
                    resendTimer.cancelCurrent();
                    sendCodeButton.setEnabled(true);
                    sendCodeButton.setText(R.string.resend_verify_code);
                }
                break;
            // Stops the countdown and re-enables the button without showing an error.
            case 20001023:
                if (resendTimer != null) {
                    resendTimer.cancelCurrent();
                    sendCodeButton.setEnabled(true);
                    sendCodeButton.setText(R.string.resend_verify_code);
                }
                break;
            // Hides the loading, cancels the countdown, then replaces this screen with
            // PhoneChangeDetailActivity.
            case 20001024:
                super.hideLoading();
                if (resendTimer != null) {
                    resendTimer.cancelCurrent();
                }
                Intent intent = new Intent(this, PhoneChangeDetailActivity.class);
                startActivity(intent);
                finish();
                break;
            case 20001025:
                super.hideLoading();
                String code = msg.obj != null ? (String) msg.obj : "";
                // Reply code "3006" selects the disabled-code message. Any other code, including a
                // missing one read as "", selects the mismatch message, flagged as a code error.
                int showReason = "3006".equals(code) ? R.string.check_verify_code_disable : R.string.check_verify_code_diff;
                showError(showReason, false);
                break;
        }
    }

    @Override
    protected void bindListeners() {
        headerView.backLayout.setOnClickListener(this);
        sendCodeButton.setOnClickListener(this);
        nextButton.setOnClickListener(this);
        accountEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // Typing in the phone field can clear an error bound to that field or either reply
                // error.
                clearError(accountEdit);
            }
        });
        verifyCodeEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // Typing in the code field clears an error bound to it or a code reply error, but
                // not an account reply error.
                clearError(verifyCodeEdit);
            }
        });
    }


    @Override
    protected int getLayoutId() {
        return R.layout.activity_phone_change;
    }

    @Override
    protected void findViews() {
        //头标题
        headerView = (HeaderView) findViewById(R.id.header_view);
        headerView.titleView.setText(R.string.phone_title);
        headerView.backImage.setImageResource(R.mipmap.back);
        //手机号码输入框
        accountEdit = (EditText) findViewById(R.id.account_edit_tx);
        sendCodeButton = (Button) findViewById(R.id.send_verify_code_button);
        verifyCodeEdit = (EditText) findViewById(R.id.verify_code_edit_tx);
        nextButton = (Button) findViewById(R.id.next_action_button);
        errorInfoText = (TextView) findViewById(R.id.error_info_tv);

        // A nonzero remaining time means an earlier countdown is still running, so the button
        // starts disabled with the seconds shown. For example, 45300 ms left becomes "45" followed
        // by the unit string, through integer division.
        if (TimeoutCountDown.getCurrentRemaining() != 0) {
            sendCodeButton.setEnabled(false);
            String second = TimeoutCountDown.getCurrentRemaining() / 1000
                    + this.getResources().getString(
                    R.string.resend_verify_code_unit);
            sendCodeButton.setText(second);
            resendTimer = new ResendCountDownTimer(
                    TimeoutCountDown.getCurrentRemaining());
            resendTimer.start();
            // Marks this shortened timer so sendVerifyCode replaces it with a full-length one.
            needNewTimer = true;
        }
    }


    @Override
    protected void initPresenter() {
        accountService = getService(LoginApi.class);
    }


    @Override
    public void onClick(View v) {
        int id = v.getId();
        switch (id) {
            case R.id.backLayout:
                finish();
                break;
            case R.id.send_verify_code_button:
                sendVerifyCode();
                break;
            case R.id.next_action_button:
                submitVerifyCode();
                break;
        }
    }

    /**
     * Drives the send button from TimeoutCountDown callbacks; each override calls the base class
     * first and then updates the button.
     */
    private class ResendCountDownTimer extends TimeoutCountDown {

        public ResendCountDownTimer(long millisInFuture) {
            super(millisInFuture);
        }

        @Override
        public void onFinish() {
            super.onFinish();
            // When time runs out the button is enabled again and relabelled for resending.
            sendCodeButton.setEnabled(true);
            sendCodeButton.setText(R.string.resend_verify_code);
        }

        @Override
        public void onTick(long millisUntilFinished) {
            super.onTick(millisUntilFinished);
            sendCodeButton.setEnabled(false);
            // Shows whole seconds by integer division, so 9999 ms appears as 9.
            String second = millisUntilFinished / 1000
                    + PhoneChangeActivity.this.getResources().getString(
                    R.string.resend_verify_code_unit);
            sendCodeButton.setText(second);
        }
    }

}
