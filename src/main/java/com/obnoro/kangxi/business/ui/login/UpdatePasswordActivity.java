/*
 * Changes a password. The button handler checks the old, new and confirm fields in order, toasting
 * the first problem and focusing that field, then sends the old and new passwords through
 * LoginApi. handleCommonMessage hides the loading indicator for either reply. Success shows a
 * toast and closes the screen; failure shows a toast with the text carried by the message.
 */
package com.obnoro.kangxi.business.ui.login;

import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.obnoro.kangxi.R;
import com.obnoro.kangxi.business.login.LoginApi;
import com.obnoro.kangxi.business.model.login.req.PasswordInfo;
import com.obnoro.kangxi.business.ui.basic.BasicActivity;
import com.obnoro.kangxi.business.ui.basic.view.HeaderView;
import com.obnoro.kangxi.framework.util.StringUtils;

public class UpdatePasswordActivity extends BasicActivity implements View.OnClickListener {
    private HeaderView headerView;
    private EditText originalPwdEdit;
    private EditText newPwdEdit;
    private EditText confirmPwdEdit;
    private Button submitButton;

    private LoginApi updatePresenter;

    /**
     * Validates the fields and submits the password change.
     */
    private void submitPasswordChange() {
        // Each check returns early, so one click shows at most one toast.
        String finalOldPwd = originalPwdEdit.getText().toString();
        if (TextUtils.isEmpty(finalOldPwd)) {
            showToast(R.string.original_pwd_required, Toast.LENGTH_SHORT, null);
            originalPwdEdit.requestFocus();
            return;
        }

        String finalNewPwd = newPwdEdit.getText().toString();
        if (TextUtils.isEmpty(finalNewPwd)) {
            showToast(R.string.new_pwd_required, Toast.LENGTH_SHORT, null);
            newPwdEdit.requestFocus();
            return;
        }

        String finalConfirmPwd = confirmPwdEdit.getText().toString();
        if (TextUtils.isEmpty(finalConfirmPwd)) {
            showToast(R.string.confirm_pwd_required, Toast.LENGTH_SHORT, null);
            confirmPwdEdit.requestFocus();
            return;
        }

        // The length rule is applied to the confirm text; because it must equal the new password
        // below, the new one also ends up at least 6 characters. "12345" in both fields fails
        // here, before the match check.
        if (confirmPwdEdit.getText().toString().length() < 6) {
            showToast(R.string.password_short_hint, Toast.LENGTH_SHORT, null);
            confirmPwdEdit.requestFocus();
            return;
        }

        // Only the old and new values go into the request; the confirm field serves only this
        // comparison.
        if (!StringUtils.isEqual(finalNewPwd, finalConfirmPwd)) {
            showToast(R.string.password_not_match, Toast.LENGTH_SHORT, null);
            confirmPwdEdit.requestFocus();
            return;
        }

        PasswordInfo pwdInfo = new PasswordInfo();

        pwdInfo.setOldpassword(finalOldPwd);
        pwdInfo.setNewpassword(finalNewPwd);

        // The loading indicator stays up until one of the two reply messages hides it.
        super.showLoading();
        updatePresenter.updatePassword(pwdInfo);
    }

    @Override
    protected void initData() {

    }

    @Override
    protected void handleCommonMessage(Message msg) {
        super.handleCommonMessage(msg);
        switch (msg.what) {
            case 20001012:
                super.hideLoading();
                super.showToast(R.string.update_password_success, Toast.LENGTH_SHORT, null);
                finish();
                break;
            case 20001013:
                super.hideLoading();
                // The message text comes from msg.obj.toString(), so this reply must carry a
                // non-null obj or a NullPointerException is thrown.
                super.showToast(msg.obj.toString(), Toast.LENGTH_SHORT, null);
                break;
        }
    }

    @Override
    protected void bindListeners() {
        headerView.backLayout.setOnClickListener(this);
        submitButton.setOnClickListener(this);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_update_password;
    }

    @Override
    protected void findViews() {
        headerView = (HeaderView)findViewById(R.id.header_view);
        headerView.titleView.setText(R.string.update_password_title);
        headerView.backImage.setImageResource(R.mipmap.back);

        originalPwdEdit = (EditText)findViewById(R.id.original_pwd_edit_tx);
        newPwdEdit = (EditText)findViewById(R.id.new_pwd_edit_tx);
        confirmPwdEdit = (EditText)findViewById(R.id.confirm_pwd_edit_tx);

        submitButton = (Button)findViewById(R.id.submit_action_button);
    }

    @Override
    protected void initPresenter() {
        updatePresenter = getService(LoginApi.class);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            // The header's back area closes the screen without sending anything.
            case R.id.backLayout:
                finish();
                break;
            case R.id.submit_action_button:
                submitPasswordChange();
                break;
        }
    }
}
