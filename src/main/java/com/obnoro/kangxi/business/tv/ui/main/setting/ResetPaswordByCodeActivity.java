/*
 * Resets the password using a phone number, a verification code and a new password entered twice.
 * One action requests a code: it checks the phone number, starts a countdown that disables the
 * send button, and calls requestPasswordCode. The other submits: it checks every field and sends a
 * ResetPwdInfo. A single error TextView serves all messages, and errorViewId plus three flags
 * record which kind of error is showing, so that clearFieldError hides it only when a relevant
 * input is edited. Server results arrive as state messages, and the countdown resumes from the
 * shared remaining time when the screen is reopened.
 */
package com.obnoro.kangxi.business.tv.ui.main.setting;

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
import com.obnoro.kangxi.business.model.login.req.ResetPwdInfo;
import com.obnoro.kangxi.business.tv.ui.base.TvBasicActivity;
import com.obnoro.kangxi.business.ui.basic.TimeoutCountDown;
import com.obnoro.kangxi.framework.util.StringUtils;

public class ResetPaswordByCodeActivity extends TvBasicActivity implements View.OnClickListener
{
  private LoginApi accountService;
  private EditText phoneEdit;
  private EditText verifyCodeEdit;
  private EditText newPasswordEdit;
  private EditText repeatPasswordEdit;
  private Button sendCodeButton;
  private Button submitButton;
  private TextView errorInfoView;
  /**
   * Holds the id of the input whose local check failed, or 0 when the shown error is not tied to
   * one field.
   */
  private int errorViewId;
  /**
   * After any show* call, at most one of these three flags is true. A field-tied error sets all
   * three false and uses errorViewId instead.
   */
  private boolean hasGlobalError;
  private boolean hasFieldError;
  private boolean hasFormError;
  private ResendCountdownTimer codeTimer;
  /**
   * Set when codeTimer was built from leftover time in initData, so that the next code request
   * builds a fresh full-length timer instead of reusing the short one.
   */
  private boolean timerNeedsRestart;

  @Override
  protected void initViews()
  {
    submitButton.setOnClickListener(this);
    sendCodeButton.setOnClickListener(this);
    // Each of the four watchers calls clearFieldError with its own field after every edit, so
    // typing may hide the current error.
    phoneEdit.addTextChangedListener(new TextWatcher()
    {
      @Override
      public void beforeTextChanged(CharSequence charSequence, int i, int i2, int i3)
      {
      }

      @Override
      public void onTextChanged(CharSequence charSequence, int i, int i2, int i3)
      {
      }

      @Override
      public void afterTextChanged(Editable editable)
      {
        clearFieldError(phoneEdit);
      }
    });

    verifyCodeEdit.addTextChangedListener(new TextWatcher()
    {
      @Override
      public void beforeTextChanged(CharSequence charSequence, int i, int i2, int i3)
      {
      }

      @Override
      public void onTextChanged(CharSequence charSequence, int i, int i2, int i3)
      {
      }

      @Override
      public void afterTextChanged(Editable editable)
      {
        clearFieldError(verifyCodeEdit);
      }
    });

    newPasswordEdit.addTextChangedListener(new TextWatcher()
    {
      @Override
      public void beforeTextChanged(CharSequence charSequence, int i, int i2, int i3)
      {
      }

      @Override
      public void onTextChanged(CharSequence charSequence, int i, int i2, int i3)
      {
      }

      @Override
      public void afterTextChanged(Editable editable)
      {
        clearFieldError(newPasswordEdit);
      }
    });

    repeatPasswordEdit.addTextChangedListener(new TextWatcher()
    {
      @Override
      public void beforeTextChanged(CharSequence charSequence, int i, int i2, int i3)
      {
      }

      @Override
      public void onTextChanged(CharSequence charSequence, int i, int i2, int i3)
      {
      }

      @Override
      public void afterTextChanged(Editable editable)
      {
        clearFieldError(repeatPasswordEdit);
      }
    });
  }

  @Override
  protected void initPresenter()
  {
    accountService = getService(LoginApi.class);
  }

  /**
   * Used for a password mismatch. It is cleared by the third branch of clearFieldError, that is,
   * by editing either password field.
   */
  private void showError(int errorInfoId)
  {
    errorInfoView.setText(getResources().getString(R.string.error_mark) + getResources().getString(errorInfoId));
    errorInfoView.setVisibility(View.VISIBLE);

    errorViewId = 0;

    hasGlobalError = true;
    hasFieldError = false;
    hasFormError = false;
  }

  /**
   * The error is cleared only when this same view is edited, through the first branch of
   * clearFieldError.
   */
  private void showFieldError(int errorInfoId, View errorFieldView)
  {
    errorInfoView.setText(getResources().getString(R.string.error_mark) + getResources().getString(errorInfoId));
    errorInfoView.setVisibility(View.VISIBLE);

    errorViewId = errorFieldView.getId();

    hasFieldError = false;
    hasFormError = false;
    hasGlobalError = false;
  }

  /**
   * Used for server replies. With isFieldError true, the error is cleared by a phone edit or a
   * null argument; with false, it is cleared by an edit the earlier branches of clearFieldError do
   * not match.
   */
  private void showErrorWithStatus(int errorInfoId, boolean isFieldError)
  {
    errorInfoView.setText(getResources().getString(R.string.error_mark) + getResources().getString(errorInfoId));
    errorInfoView.setVisibility(View.VISIBLE);

    errorViewId = 0;
    hasGlobalError = false;
    if (isFieldError)
    {
      hasFieldError = true;
      hasFormError = false;
    }
    else
    {
      hasFieldError = false;
      hasFormError = true;
    }
  }

  /**
   * Branches are tried in order, and the error is hidden only when one of them matches. Example:
   * after showErrorWithStatus(id, true), editing the verify code field matches nothing and
   * returns, but editing the phone field clears hasFieldError and hides the text. A null argument
   * can clear only hasFieldError or hasFormError.
   */
  private void clearFieldError(View errorFieldView)
  {
    if (errorFieldView != null && errorViewId == errorFieldView.getId())
    {
      errorViewId = 0;
    }
    else if ((errorFieldView == null || errorFieldView.getId() == phoneEdit.getId()) && hasFieldError)
    {
      hasFieldError = false;
    }
    else if (errorFieldView != null && (errorFieldView.getId() == newPasswordEdit.getId() || errorFieldView.getId() == repeatPasswordEdit.getId()) && hasGlobalError)
    {
      hasGlobalError = false;
    }
    else if (hasFormError)
    {
      hasFormError = false;
    }
    else
    {
      return;
    }

    // INVISIBLE keeps the space the error text takes in the layout.
    errorInfoView.setVisibility(View.INVISIBLE);
    errorInfoView.setText("");
  }

  private void requestVerifyCode()
  {
    String phoneNo = phoneEdit.getText().toString();

    if (TextUtils.isEmpty(phoneNo))
    {
      showFieldError(R.string.account_null, phoneEdit);
      phoneEdit.requestFocus();
      return;
    }

    if (!StringUtils.isPhoneNumber(phoneNo))
    {
      showFieldError(R.string.account_illegal, phoneEdit);
      phoneEdit.requestFocus();
      return;
    }

    // A new full-length timer is built when none exists or when the current one came from leftover
    // time; otherwise the existing timer gets start() again.
    if (codeTimer == null || timerNeedsRestart)
    {
      codeTimer = new ResendCountdownTimer(TimeoutCountDown.DEFAULT_TOTAL_MILLIS);
      timerNeedsRestart = false;
    }

    codeTimer.start();
    // Hides a server-reported phone error or a form error left over from an earlier request.
    clearFieldError(null);

    accountService.requestPasswordCode();
  }

  private void submitPasswordReset()
  {
    String phoneNo = phoneEdit.getText().toString();

    if (TextUtils.isEmpty(phoneNo))
    {
      showFieldError(R.string.account_null, phoneEdit);
      phoneEdit.requestFocus();
      return;
    }

    if (!StringUtils.isPhoneNumber(phoneNo))
    {
      showFieldError(R.string.account_illegal, phoneEdit);
      phoneEdit.requestFocus();
      return;
    }

    String verifyCode = verifyCodeEdit.getText().toString();

    if (TextUtils.isEmpty(verifyCode))
    {
      showFieldError(R.string.verify_code_null, verifyCodeEdit);
      verifyCodeEdit.requestFocus();
      return;
    }

    if (TextUtils.isEmpty(newPasswordEdit.getText().toString()))
    {
      showFieldError(R.string.password_null, newPasswordEdit);
      newPasswordEdit.requestFocus();
      return;
    }
    // Minimum of 6 characters, checked before the repeat field, so "12345" gets the short-password
    // hint even when the repeat field is empty.
    if(newPasswordEdit.getText().toString().length()<6){
      showFieldError(R.string.password_short_hint,newPasswordEdit);
      newPasswordEdit.requestFocus();
      return;
    }

    if (TextUtils.isEmpty(repeatPasswordEdit.getText().toString()))
    {
      showFieldError(R.string.password_null, repeatPasswordEdit);
      repeatPasswordEdit.requestFocus();
      return;
    }

    if (!newPasswordEdit.getText().toString().equals(repeatPasswordEdit.getText().toString()))
    {
      // A mismatch uses the global error kind rather than one tied to a field, so editing either
      // password field hides it.
      showError(R.string.password_not_match);
      repeatPasswordEdit.requestFocus();
      return;
    }

    clearFieldError(null);
    super.showProgressDialog();

    ResetPwdInfo resetPwdInfo = new ResetPwdInfo();
    resetPwdInfo.setPwd(newPasswordEdit.getText().toString());
    resetPwdInfo.setVerifyCode(verifyCode);
    accountService.resetPassword(resetPwdInfo);
  }

  @Override
  protected void handleStateMessage(Message msg)
  {
    super.handleStateMessage(msg);

    switch (msg.what)
    {
      case 20001016:
        super.showToast(R.string.get_verify_code_success, 0, null);
        break;

      case 20001017:
        // msg.obj is cast to String, so it must be a String or null; null is treated as an empty
        // code.
        String errorCode = msg.obj != null ? (String)msg.obj : "";
        // Code "3003" selects the has_not_registered text; any other code, including empty,
        // selects the generic text.
        int errorInfoId = "3003".equals(errorCode) ? R.string.has_not_registered : R.string.verify_other_error;
        showErrorWithStatus(errorInfoId, true);

        // Stops the countdown and re-enables the button at once, so the user can retry without
        // waiting.
        if (codeTimer != null)
        {
          codeTimer.cancelCurrent();
          sendCodeButton.setEnabled(true);
          sendCodeButton.setText(R.string.resend_verify_code);
        }
        break;

      // This reply resets the send button only; no message is shown.
      case 20001018:
        if (codeTimer != null)
        {
          codeTimer.cancelCurrent();
          sendCodeButton.setEnabled(true);
          sendCodeButton.setText(R.string.resend_verify_code);
        }
        break;

      // A successful reset closes this screen only; unlike the password change screen, it does not
      // log out.
      case 20001019:
        super.dismissProgressDialog();
        super.showToast(R.string.reset_success, 0, null);
        finish();
        break;

      case 20001020:
        super.dismissProgressDialog();

        String errorCode2 = msg.obj != null ? (String)msg.obj : "";
        // Code "3006" selects check_verify_code_disable and any other code selects
        // check_verify_code_diff. The error is form-level, so the next unmatched field edit clears
        // it.
        int errorInfoId2 = "3006".equals(errorCode2) ? R.string.check_verify_code_disable : R.string.check_verify_code_diff;
        showErrorWithStatus(errorInfoId2, false);

        break;



    }
  }

  /**
   * Drives the send button label. Each tick disables the button and shows whole seconds using
   * integer division, for example 59500 ms shows as 59 followed by the unit string. On finish the
   * button is re-enabled with the resend text.
   */
  private class ResendCountdownTimer extends TimeoutCountDown
  {

    public ResendCountdownTimer(long total)
    {
      super(total);
    }

    @Override
    public void onFinish()
    {
      super.onFinish();
      sendCodeButton.setEnabled(true);
      sendCodeButton.setText(R.string.resend_verify_code);
    }

    @Override
    public void onTick(long millisUntilFinished)
    {
      super.onTick(millisUntilFinished);
      sendCodeButton.setEnabled(false);
      sendCodeButton.setText((millisUntilFinished / 1000) + getResources().getString(R.string.resend_verify_code_unit));
    }
  }

  @Override
  protected void initListeners()
  {

  }

  @Override
  protected void initData()
  {
    phoneEdit = (EditText)findViewById(R.id.phone_no_edit_tx);
    verifyCodeEdit = (EditText)findViewById(R.id.verify_code_edit_tx);
    newPasswordEdit = (EditText)findViewById(R.id.new_password_edit_tx);
    repeatPasswordEdit = (EditText)findViewById(R.id.repeat_password_edit_tx);

    sendCodeButton = (Button)findViewById(R.id.send_verify_code_button);
    submitButton = (Button)findViewById(R.id.submit_action_button);

    errorInfoView = (TextView)findViewById(R.id.error_info_tv);

    // The remaining time is read from TimeoutCountDown rather than from this activity, so
    // reopening the screen mid-countdown keeps the button disabled. For example, 42000 ms left
    // gives the label "42" plus the unit and a timer of 42000 ms. The next code request then
    // replaces this timer with a full-length one.
    if (TimeoutCountDown.getCurrentRemaining() != 0){
      sendCodeButton.setEnabled(false);
      sendCodeButton.setText((TimeoutCountDown.getCurrentRemaining() / 1000) +getResources().getString(R.string.resend_verify_code_unit));
      codeTimer = new ResendCountdownTimer(TimeoutCountDown.getCurrentRemaining());

      codeTimer.start();
      timerNeedsRestart = true;
    }
  }

  @Override
  protected void loadData()
  {

  }

  @Override
  protected int getLayoutResId()
  {
    return R.layout.activity_tv_reset_password_bycode;
  }

  @Override
  public void onClick(View v)
  {
    switch (v.getId())
    {
      case R.id.submit_action_button:
        submitPasswordReset();
        break;

      case R.id.send_verify_code_button:
        requestVerifyCode();
        break;

      case R.id.backLayout:
        finish();
        break;

    }

  }
}
