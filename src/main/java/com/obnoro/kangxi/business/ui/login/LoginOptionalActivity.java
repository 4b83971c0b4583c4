/*
 * Lets a new user optionally enter seven blood test values and submit them, or skip straight to
 * the main screen. submitOptional turns each blank field into 0, parses every value as a double
 * and sends an OptionalInfo for the stored user through LoginApi. The reply arrives in
 * handleStateMessage: one message code opens the main screen, another shows an error on the first
 * field.
 */
package com.obnoro.kangxi.business.ui.login;

import android.content.Intent;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.obnoro.kangxi.R;
import com.obnoro.kangxi.business.login.LoginApi;
import com.obnoro.kangxi.business.model.login.UserInfo;
import com.obnoro.kangxi.business.model.login.req.OptionalInfo;
import com.obnoro.kangxi.business.ui.basic.BasicActivity;
import com.obnoro.kangxi.business.ui.main.MainFragmentActivity;
import com.obnoro.kangxi.framework.component.storage.StorageManager;
import com.obnoro.kangxi.framework.util.SnackbarUtil;

public class LoginOptionalActivity extends BasicActivity implements View.OnClickListener {

    private TextView skipText;
    private EditText hba1cEdit;
    private EditText giEdit;
    private EditText postMealGiEdit;
    private EditText tcEdit;
    private EditText tgEdit;
    private EditText hdlcEdit;
    private EditText ldlcEdit;
    private Button submitButton;

    private LoginApi optionalService;

    @Override
    protected void initData() {

    }

    @Override
    protected void handleStateMessage(Message msg) {
        super.handleStateMessage(msg);
        hideLoading();

        switch (msg.what) {
            case 20001031:
                // Neither this branch nor the skip link finishes the activity, so both open the
                // main screen on top of it.
                startActivity(new Intent(this, MainFragmentActivity.class));
                setActivityName(MainFragmentActivity.class.getName());
                break;
            case 20001032:
                // The failure message is anchored to the first field, the same as a parse failure
                // in submitOptional.
                SnackbarUtil.showError(hba1cEdit, R.string.put_detail_fail);
                break;
        }
    }

    private void submitOptional() {
        // showLoading runs before parsing; on NumberFormatException nothing is sent, so the catch
        // hides the loading indicator itself.
        try {

            showLoading();
            // A field left blank, or holding only spaces, is sent as "0", so an empty hba1cEdit
            // becomes 0.0 rather than being left out. Text such as "5,6" fails to parse and lands
            // in the catch below.
            String hba1cStr = hba1cEdit.getText().toString().trim().equals("") ? "0":hba1cEdit.getText().toString().trim();
            String giStr = giEdit.getText().toString().trim().equals("") ? "0":giEdit.getText().toString().trim();
            String postMealGistr = postMealGiEdit.getText().toString().trim().equals("") ? "0":postMealGiEdit.getText().toString().trim();
            String tcStr = tcEdit.getText().toString().trim().equals("") ? "0":tcEdit.getText().toString().trim();
            String tgStr = tgEdit.getText().toString().trim().equals("") ? "0":tgEdit.getText().toString().trim();
            String hdlcStr = hdlcEdit.getText().toString().trim().equals("") ? "0":hdlcEdit.getText().toString().trim();
            String ldlcStr = ldlcEdit.getText().toString().trim().equals("") ? "0":ldlcEdit.getText().toString().trim();


            // Reads the same "userInfo" object that LoginDetailActivity reads. Its id must be a
            // decimal integer string, and a non-numeric id is also caught below as
            // NumberFormatException.
            UserInfo userInfo = (UserInfo) StorageManager.getInstance().getStorage().get("userInfo");
            OptionalInfo optionalInfo = new OptionalInfo();
            optionalInfo.setId(Integer.valueOf(userInfo.getId()));


            OptionalInfo.BiochemicalIndicatorsInfosBean bean = new OptionalInfo.BiochemicalIndicatorsInfosBean();
            bean.setHba1C(Double.valueOf(hba1cStr));
            bean.setGi(Double.valueOf(giStr));
            bean.setGiAfterMeal2H(Double.valueOf(postMealGistr));
            bean.setTc(Double.valueOf(tcStr));
            bean.setTg(Double.valueOf(tgStr));
            bean.setHdlC(Double.valueOf(hdlcStr));
            bean.setLdlC(Double.valueOf(ldlcStr));

            optionalInfo.setBiochemicalIndicatorsInfos(bean);
            // Loading stays up until the reply message reaches handleStateMessage, which hides it
            // for any code.
            optionalService.submitOptionalInfo(optionalInfo);

        } catch (NumberFormatException e) {
            e.printStackTrace();
            hideLoading();
            SnackbarUtil.showError(hba1cEdit, R.string.put_detail_fail);
        }
    }

    @Override
    protected void bindListeners() {

        skipText.setOnClickListener(this);
        submitButton.setOnClickListener(this);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_login_optional;
    }

    @Override
    protected void findViews() {

        // Each layout id is paired with the field named for its indicator, and this pairing
        // decides which entered value is sent as which indicator.
        skipText = (TextView) findViewById(R.id.break_tv);
        hba1cEdit = (EditText) findViewById(R.id.thxhdb_tv);
        giEdit = (EditText) findViewById(R.id.kfxt_tv);
        postMealGiEdit = (EditText) findViewById(R.id.ptt120fz_tv);
        tcEdit = (EditText) findViewById(R.id.xz_tv);
        tgEdit = (EditText) findViewById(R.id.zdgc_tv);
        hdlcEdit = (EditText) findViewById(R.id.gmdzdb_tv);
        ldlcEdit = (EditText) findViewById(R.id.dmdzdb_tv);
        submitButton = (Button) findViewById(R.id.submit_btn);
    }

    @Override
    protected void initPresenter() {

        optionalService = getService(LoginApi.class);
    }

    @Override
    public void onClick(View v) {

        switch (v.getId()) {
            case R.id.submit_btn:
                submitOptional();
                break;
            case R.id.break_tv:
                startActivity(new Intent(this, MainFragmentActivity.class));
                setActivityName(MainFragmentActivity.class.getName());
                break;
        }


    }
}
