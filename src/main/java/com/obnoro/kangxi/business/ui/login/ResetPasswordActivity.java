/*
 * Resets a password in two stages: first request a verification code, then submit a new password
 * together with that code through LoginApi. Four edit fields share one error text view.
 * showErrorForView, showError and showAccountOrCodeError each record which kind of message is
 * showing, and clearError hides the message only when the edit relates to that kind. clearError is
 * called from each field's text watcher and before each request. The send-code button is driven by
 * a VerifyCodeCountdown. findViews reads a remaining time through a static TimeoutCountDown method
 * and, if it is nonzero, resumes the countdown from it. Server replies arrive in
 * handleCommonMessage, which shows toasts or messages, or unlocks the button.
 */
package com.obnoro.kangxi.business.ui.login;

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
import com.obnoro.kangxi.business.model.login.req.ResetPwdInfo;
import com.obnoro.kangxi.business.ui.basic.BasicActivity;
import com.obnoro.kangxi.business.ui.basic.TimeoutCountDown;
import com.obnoro.kangxi.business.ui.basic.view.HeaderView;
import com.obnoro.kangxi.framework.util.StringUtils;

public class ResetPasswordActivity extends BasicActivity implements View.OnClickListener {
    private HeaderView headerView;
    private EditText phoneEdit;
    private EditText verifyCodeEdit;
    private EditText newPasswordEdit;
    private EditText repeatPasswordEdit;
    private Button submitButton;
    /**
     * True after findViews resumed a leftover countdown; the next send then replaces that
     * shortened timer with a full-length one.
     */
    private boolean countdownPending;

    private TextView errorInfoView;
    /**
     * Mark which non-field message is showing: account and code messages come from server replies,
     * and the password flag from the mismatch check. At most one flag is true, and all three are
     * false while errorViewId names a field.
     */
    private boolean accountErrorFlag;
    private boolean codeErrorFlag;
    private boolean passwordErrorFlag;
    private int errorViewId;

    private Button sendCodeButton;

    private VerifyCodeCountdown countdownTimer;
    private LoginApi resetPresenter;

    /**
     * Used for the password mismatch. It sets passwordErrorFlag and drops any field id, so a later
     * edit to either password field hides the message.
     */
    private void showError(int errorRes) {
        errorInfoView.setText(this.getResources().getString(R.string.error_mark) + this.getResources().getString(errorRes));
        errorInfoView.setVisibility(View.VISIBLE);

        errorViewId = 0;
        passwordErrorFlag = true;
        accountErrorFlag = false;
        codeErrorFlag = false;
    }

    private void showErrorForView(int errorRes, View view) {
        errorInfoView.setText(this.getResources().getString(R.string.error_mark) + this.getResources().getString(errorRes));
        errorInfoView.setVisibility(View.VISIBLE);
        errorViewId = view.getId();

        accountErrorFlag = false;
        codeErrorFlag = false;
        passwordErrorFlag = false;
    }

    /**
     * Pass true for messages about the phone number and false for a rejected code; the flag chosen
     * decides which edits can hide the message.
     */
    private void showAccountOrCodeError(int errorRes, boolean isAccount) {
        errorInfoView.setText(this.getResources().getString(R.string.error_mark) + this.getResources().getString(errorRes));
        errorInfoView.setVisibility(View.VISIBLE);

        errorViewId = 0;
        passwordErrorFlag = false;

        if (isAccount) {
            accountErrorFlag = true;
            codeErrorFlag = false;
        } else {
            accountErrorFlag = false;
            codeErrorFlag = true;
        }

    }

    /**
     * Tries the cases in order and acts on the first that matches; if none matches, it returns and
     * leaves the view as it is. The last branch accepts any view, so a code message hides on any
     * edit. Example: a code message is showing and the phone is edited. The field id does not
     * match, accountErrorFlag is false, the password branch does not apply, and codeErrorFlag is
     * true, so the message is cleared.
     */
    private void clearError(View view) {
        if (view != null && errorViewId == view.getId()) {
            errorViewId = 0;
        } else if ((view == null || view.getId() == phoneEdit.getId()) && accountErrorFlag) {
            accountErrorFlag = false;
        } else if (view != null && (view.getId() == newPasswordEdit.getId() || view.getId() == repeatPasswordEdit.getId()) && passwordErrorFlag) {
            passwordErrorFlag = false;
        } else if (codeErrorFlag) {
            codeErrorFlag = false;
        } else {
            return;
        }

        errorInfoView.setVisibility(View.INVISIBLE);
        errorInfoView.setText("");
    }

    /**
     * Validates the phone number, starts the resend countdown and requests
     * a verification code.
     */
    private void sendVerifyCode() {
        // Applies the same phone checks as submitReset, so an empty or malformed number never
        // starts the countdown.
        String phone = phoneEdit.getText().toString();
        if (TextUtils.isEmpty(phone)) {
            showErrorForView(R.string.account_null, phoneEdit);
            phoneEdit.requestFocus();
            return;
        }

        if (!StringUtils.isPhoneNumber(phone)) {
            showErrorForView(R.string.account_illegal, phoneEdit);
            phoneEdit.requestFocus();
            return;
        }

        // Reuses the existing timer unless there is none yet or it is the shortened one resumed in
        // findViews; a new timer runs the full DEFAULT_TOTAL_MILLIS.
        if (countdownTimer == null || countdownPending) {
            countdownTimer = new VerifyCodeCountdown(TimeoutCountDown.DEFAULT_TOTAL_MILLIS);
            countdownPending = false;
        }

        // The timer starts before the request so the button locks at once; the failure branches of
        // handleCommonMessage cancel it and unlock the button again.
        countdownTimer.start();
        clearError(null);

        resetPresenter.requestPasswordCode();
    }

    /**
     * Validates the whole form and submits the reset.
     */
    private void submitReset() {
        // Checks run in screen order and stop at the first failure, moving focus to the field at
        // fault.
        String phone = phoneEdit.getText().toString();
        if (TextUtils.isEmpty(phone)) {
            showErrorForView(R.string.account_null, phoneEdit);
            phoneEdit.requestFocus();
            return;
        }

        if (!StringUtils.isPhoneNumber(phone)) {
            showErrorForView(R.string.account_illegal, phoneEdit);
            phoneEdit.requestFocus();
            return;
        }

        String verifyCode =  verifyCodeEdit.getText().toString();
        if (TextUtils.isEmpty(verifyCode)) {
            showErrorForView(R.string.verify_code_null, verifyCodeEdit);
            verifyCodeEdit.requestFocus();
            return;
        }

        if (TextUtils.isEmpty(newPasswordEdit.getText().toString())) {
            showErrorForView(R.string.password_null, newPasswordEdit);
            newPasswordEdit.requestFocus();
            return;
        }

        // Counts characters: "abc12" (5) is rejected and "abc123" (6) passes; the repeat field
        // gets no length check of its own because it must equal this one.
        if (newPasswordEdit.getText().toString().length() < 6) {
            showErrorForView(R.string.password_short_hint, newPasswordEdit);
            newPasswordEdit.requestFocus();
            return;
        }

        if (TextUtils.isEmpty(repeatPasswordEdit.getText().toString())) {
            showErrorForView(R.string.password_null, repeatPasswordEdit);
            repeatPasswordEdit.requestFocus();
            return;
        }

        // Reported through showError rather than as a field message, so an edit to either password
        // field hides it.
        if (!(newPasswordEdit.getText().toString().equals(repeatPasswordEdit.getText().toString()))) {
            showError(R.string.password_not_match);
            repeatPasswordEdit.requestFocus();
            return;
        }

        // Hides any account message still showing before the request goes out.
        clearError(null);

        super.showLoading();

        // The request carries the new password and the code entered above.
        ResetPwdInfo resetPwdInfo = new ResetPwdInfo();
        resetPwdInfo.setPwd(newPasswordEdit.getText().toString());
        resetPwdInfo.setVerifyCode(verifyCode);

        resetPresenter.resetPassword(resetPwdInfo);
    }

    @Override
    protected void initData() {

    }

    @Override
    protected void handleCommonMessage(Message msg) {
        super.handleCommonMessage(msg);
        switch (msg.what) {
            // Confirms with a short toast only; the countdown keeps running.
            case 20001016:
                super.showToast(R.string.get_verify_code_success, Toast.LENGTH_SHORT, null);
                break;
            // Shown as an account message: code "3003" selects has_not_registered and anything
            // else verify_other_error. The countdown then stops so the user can ask again at once.
            case 20001017:
                String errorCode = "";
                if (msg.obj != null) {
                    errorCode = (String)msg.obj;
                }

                int errorId = R.string.verify_other_error;
                if ("3003".equals(errorCode)) {
                    errorId = R.string.has_not_registered;
                }
                showAccountOrCodeError(errorId, true);
                // Guarded because a timer exists only after a send or a resumed countdown.
                if (countdownTimer != null) {
                    countdownTimer.cancelCurrent();
                    sendCodeButton.setEnabled(true);
                    sendCodeButton.setText(R.string.resend_verify_code);
                }
                break;
            // Stops the countdown and unlocks the button without showing any message.
            case 20001018:
                if (countdownTimer != null) {
                    countdownTimer.cancelCurrent();
                    sendCodeButton.setEnabled(true);
                    sendCodeButton.setText(R.string.resend_verify_code);
                }
                break;
            // Code "3006" selects check_verify_code_disable, otherwise check_verify_code_diff. It
            // is shown as a code message, so the next edit to any field hides it.
            case 20001020:
                super.hideLoading();
                String code = "";
                if (msg.obj != null) {
                    code = (String)msg.obj;
                }
                int resId = R.string.check_verify_code_diff;
                if ("3006".equals(code)) {
                    resId = R.string.check_verify_code_disable;
                }
                showAccountOrCodeError(resId, false);
                break;
            // Hides the loading indicator, shows a toast and closes the screen.
            case 20001019:
                super.hideLoading();
                super.showToast(R.string.reset_success, Toast.LENGTH_SHORT, null);
                finish();
                break;
        }
    }

    @Override
    protected void bindListeners() {
        headerView.backLayout.setOnClickListener(this);
        submitButton.setOnClickListener(this);
        sendCodeButton.setOnClickListener(this);

        // Each watcher passes its own field so clearError can match it against the kind of message
        // showing.
        phoneEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i2, int i3) {
            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i2, int i3) {
            }

            @Override
            public void afterTextChanged(Editable editable) {
                clearError(phoneEdit);
            }
        });

        verifyCodeEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i2, int i3) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i2, int i3) {

            }

            @Override
            public void afterTextChanged(Editable editable) {
                clearError(verifyCodeEdit);
            }
        });

        newPasswordEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i2, int i3) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i2, int i3) {

            }

            @Override
            public void afterTextChanged(Editable editable) {
                clearError(newPasswordEdit);
            }
        });

        repeatPasswordEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i2, int i3) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i2, int i3) {

            }

            @Override
            public void afterTextChanged(Editable editable) {
                clearError(repeatPasswordEdit);
            }
        });
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_reset_password;
    }

    @Override
    protected void findViews() {
        headerView = (HeaderView)findViewById(R.id.header_view);
        headerView.titleView.setText(R.string.reset_password_title);
        headerView.backImage.setImageResource(R.mipmap.back);

        phoneEdit = (EditText)findViewById(R.id.phone_no_edit_tx);
        verifyCodeEdit = (EditText)findViewById(R.id.verify_code_edit_tx);
        newPasswordEdit = (EditText)findViewById(R.id.new_password_edit_tx);
        repeatPasswordEdit = (EditText)findViewById(R.id.repeat_password_edit_tx);
        sendCodeButton = (Button)findViewById(R.id.send_verify_code_button);

        submitButton = (Button)findViewById(R.id.submit_action_button);

        errorInfoView = (TextView)findViewById(R.id.error_info_tv);

        // A nonzero remaining time means an earlier countdown is still running. The button locks
        // and shows whole seconds, e.g. 42,500 ms shows 42 plus the unit text. A timer for just
        // that time starts and is marked pending, so the next send uses a full one.
        if (TimeoutCountDown.getCurrentRemaining() != 0) {
            sendCodeButton.setEnabled(false);
            sendCodeButton.setText(TimeoutCountDown.getCurrentRemaining() / 1000 + getResources().getString(R.string.resend_verify_code_unit));
            countdownTimer = new VerifyCodeCountdown(TimeoutCountDown.getCurrentRemaining());
            countdownTimer.start();
            countdownPending = true;
        }
    }

    @Override
    protected void initPresenter() {
        resetPresenter = getService(LoginApi.class);
    }

    @Override
    public void onClick(View view) {
        int id = view.getId();
        // backLayout is the HeaderView's back area; it closes the screen without sending anything.
        if (id == R.id.backLayout) {
            ResetPasswordActivity.this.finish();
        } else if (id == R.id.send_verify_code_button) {
            sendVerifyCode();
        } else if (id == R.id.submit_action_button) {
            submitReset();
        }
    }

    /**
     * Drives the send button from the shared countdown; each callback calls the base version
     * before updating the button.
     */
    private class VerifyCodeCountdown extends TimeoutCountDown {

        public VerifyCodeCountdown(long time) {
            super(time);
        }

        @Override
        public void onFinish() {
            super.onFinish();
            // Unlocks the button and restores the resend label once the time runs out.
            sendCodeButton.setEnabled(true);
            sendCodeButton.setText(R.string.resend_verify_code);
        }

        @Override
        public void onTick(long millisUntilFinished) {
            super.onTick(millisUntilFinished);
            // Integer division drops the fraction, so 59,999 ms shows 59.
            sendCodeButton.setEnabled(false);
            sendCodeButton.setText(millisUntilFinished / 1000 + getResources().getString(R.string.resend_verify_code_unit));
        }
    }
}
