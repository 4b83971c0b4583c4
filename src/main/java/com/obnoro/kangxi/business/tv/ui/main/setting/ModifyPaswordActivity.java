/*
 * A form screen that changes the password from the old password, a new one and its confirmation.
 * submitPasswordChange checks the fields in a fixed order, and the first failing check shows a
 * toast and focuses that field. When all checks pass, it shows a progress dialog and hands a
 * PasswordInfo to accountService.updatePassword. The result comes back as a state message:
 * 20001012 logs out, opens the login screen and closes this one, while 20001013 shows the text
 * carried in message.obj. initViews attaches listeners to views that initData binds, so it relies
 * on initData having run first.
 */
package com.obnoro.kangxi.business.tv.ui.main.setting;

import android.content.Intent;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;

import com.obnoro.kangxi.R;
import com.obnoro.kangxi.business.login.LoginApi;
import com.obnoro.kangxi.business.model.login.req.PasswordInfo;
import com.obnoro.kangxi.business.tv.ui.base.TvBasicActivity;
import com.obnoro.kangxi.business.tv.ui.login.LoginActivity;
import com.obnoro.kangxi.framework.util.StringUtils;

public class ModifyPaswordActivity extends TvBasicActivity implements View.OnClickListener{

  private EditText originalPwdEdit;
  private EditText newPwdEdit;
  private EditText confirmPwdEdit;
  private Button submitButton;
  private LinearLayout confirmLayout;
  private LoginApi accountService;

  @Override
  protected void initPresenter(){
    accountService =
            getService(LoginApi.class);
  }

  @Override
  protected void initViews(){
    // Both the confirm row and the submit button lead to the same submitPasswordChange call in
    // onClick.
    confirmLayout.setOnClickListener(this);
    submitButton.setOnClickListener(this);
  }

  /**
   * The checks run in order: old password present, new password present, confirmation present,
   * confirmation at least 6 characters, then new equals confirmation. Only the first failure is
   * reported.
   */
  private void submitPasswordChange(){
    String originalPwd = originalPwdEdit.getText().toString();

    if (TextUtils.isEmpty(originalPwd)){
      super.showToast(R.string.original_pwd_required, 0, null);
      originalPwdEdit.requestFocus();
      return;
    }

    String newPwd = newPwdEdit.getText().toString();

    if (TextUtils.isEmpty(newPwd)) {
      super.showToast(R.string.new_pwd_required, 0, null);
      newPwdEdit.requestFocus();
      return;
    }

    String confirmPwd = confirmPwdEdit.getText().toString();

    if (TextUtils.isEmpty(confirmPwd))
    {
      super.showToast(R.string.confirm_pwd_required, 0, null);
      confirmPwdEdit.requestFocus();
      return;
    }
    // The length limit is checked on the confirmation field and before the equality test. For
    // example, new "abcdef" with confirmation "abcde" gets the short-password hint rather than the
    // mismatch message. Once equality also passes, the new password is at least 6 characters too.
    if(confirmPwdEdit.getText().toString().length()<6){
      super.showToast(R.string.password_short_hint,0,null);
      confirmPwdEdit.requestFocus();
      return;
    }
    boolean isPwdMatched = StringUtils.isEqual(newPwd, confirmPwd);

    if (!isPwdMatched)
    {
      super.showToast(R.string.password_not_match, 0, null);
      confirmPwdEdit.requestFocus();
      return;
    }

    PasswordInfo passwordInfo = new PasswordInfo();
    passwordInfo.setOldpassword(originalPwd);
    passwordInfo.setNewpassword(newPwd);
    // The progress dialog stays up until one of the two result messages dismisses it.
    super.showProgressDialog();
    accountService.updatePassword(passwordInfo);

  }


  @Override
  protected void handleStateMessage(Message message){
    super.handleStateMessage(message);
    switch (message.what)
    {
      case 20001012:// 修改密码结果通知
        super.dismissProgressDialog();
        super.showToast(R.string.update_password_success,0,null);
        // After a successful change, the user is logged out and sent to log in again, and this
        // screen closes.
        accountService.logout();
        Intent intent = new Intent(this, LoginActivity.class);
        startActivity(intent);
        recordActivityName(LoginActivity.class.getName());
        finish();
        break;

      case 20001013:// 修改密码失败通知
        super.dismissProgressDialog();
        // This expects message.obj to be non-null, since its toString() is shown directly as the
        // failure text.
        super.showToast(message.obj.toString(),0,null);
        break;
    }
  }

  @Override
  protected void initListeners()
  {

  }

  @Override
  protected void initData(){
    originalPwdEdit =
            (EditText)findViewById(R.id.original_pwd_edit_tx);

    newPwdEdit =
            (EditText)findViewById(R.id.new_pwd_edit_tx);

    confirmPwdEdit =
            (EditText)findViewById(R.id.confirm_pwd_edit_tx);

    submitButton =
            (Button)findViewById(R.id.submit_action_button);
    confirmLayout=(LinearLayout)findViewById(R.id.tv_ll_confirm);
  }

  @Override
  protected void loadData(){

  }

  @Override
  protected int getLayoutResId(){
    return R.layout.activity_tv_update_password;
  }

  @Override
  public void onClick(View view){
    switch (view.getId()){
      case R.id.tv_ll_confirm:
      case R.id.submit_action_button:
        submitPasswordChange();
        break;

      case R.id.backLayout:
        finish();
        break;
    }
  }
}
