/*
 * Collects the profile fields a TV user must fill in after signing in, prefills them from the
 * stored UserInfo, and submits them. initData reads the stored user, and loadData copies its
 * birthday, sex, height and weight into the form but shows its name only as a hint. Pressing next
 * runs submitDetail, which checks name, birthday, height and weight in that order and stops at the
 * first empty one. It then shows a progress dialog and hands a MandatoryInfo to LoginApi. The
 * reply comes back through handleMessage, which either stores the info and moves on to the TV main
 * screen or shows a failure snackbar.
 */
package com.obnoro.kangxi.business.tv.ui.login;

import android.content.Intent;
import android.os.Message;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.TextView;

import com.obnoro.kangxi.R;
import com.obnoro.kangxi.business.login.LoginApi;
import com.obnoro.kangxi.business.model.login.UserInfo;
import com.obnoro.kangxi.business.model.login.req.MandatoryInfo;
import com.obnoro.kangxi.business.model.person.PhysiologyInfo;
import com.obnoro.kangxi.business.tv.ui.base.TvBasicActivity;
import com.obnoro.kangxi.business.tv.ui.main.TvMainFragmentActivity;
import com.obnoro.kangxi.business.ui.basic.view.popup.TimePopupWindow;
import com.obnoro.kangxi.framework.component.storage.StorageManager;
import com.obnoro.kangxi.framework.util.SnackbarUtil;
import com.obnoro.kangxi.framework.util.StringUtils;

import java.util.Calendar;
import java.util.Date;

/**
 * TV profile completion (name, gender, birthday, height, weight) after the first login. On
 * success the TV main screen opens.
 */
public class LoginDetailActivity extends TvBasicActivity implements View.OnClickListener {

    private RadioButton maleButton;
    private RadioButton femaleButton;
    private LinearLayout birthLayout;
    private TextView birthText;
    private EditText heightEdit;
    private EditText weightEdit;
    private EditText realNameEdit;
    private Button nextButton;

    /**
     * Built in initViews and given its select listener in initListeners, so initViews has to run
     * first; both a tap on the birthday row and a submit with an empty birthday open it.
     */
    private TimePopupWindow timePopup;
    private LoginApi detailPresenter;
    /**
     * Read from storage in initData; loadData and submitDetail both use it directly, so it must be
     * set before either of them runs.
     */
    private UserInfo userInfo;

    private void submitDetail() {
        // Only typed text counts: the stored name that loadData sets is a hint, which getText does
        // not return, so the user must type a name even when one is shown.
        String realName = realNameEdit.getText().toString().trim();
        if (StringUtils.isEmpty(realName)) {
            SnackbarUtil.showError(nextButton, getString(R.string.login_detail_name));
            realNameEdit.requestFocus();
            return;
        }
        String birth = birthText.getText().toString().trim();
        if (StringUtils.isEmpty(birth)) {
            SnackbarUtil.showError(nextButton, getString(R.string.login_detail_birth));
            // An empty birthday opens the date picker at the bottom of the screen instead of
            // focusing a field, because the birthday text is only set by picking a date or by
            // loadData.
            timePopup.showAtLocation(birthLayout, Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
            return;
        }
        String height = heightEdit.getText().toString().trim();
        if (StringUtils.isEmpty(height)) {
            SnackbarUtil.showError(nextButton, getString(R.string.login_detail_height));
            heightEdit.requestFocus();
            return;
        }
        String weight = weightEdit.getText().toString().trim();
        if (StringUtils.isEmpty(weight)) {
            SnackbarUtil.showError(nextButton, getString(R.string.login_detail_weight));
            weightEdit.requestFocus();
            return;
        }

        showProgressDialog();
        MandatoryInfo mandatoryInfo = new MandatoryInfo();
        // The stored user id is text and is parsed into the int that the request carries.
        mandatoryInfo.setId(Integer.parseInt(userInfo.getId()));
        mandatoryInfo.setBirthday(birth);
        // A checked male button maps to 1; anything else, including neither button checked, maps
        // to 0.
        mandatoryInfo.setSex(maleButton.isChecked() ? 1 : 0);
        mandatoryInfo.setName(realName);
        MandatoryInfo.BodyCompositionInfosBean bodyCompositionInfos = new MandatoryInfo.BodyCompositionInfosBean();
        // Height and weight are parsed from the trimmed text, so "170.5" becomes 170.5.
        bodyCompositionInfos.setHeight(Double.valueOf(height));
        bodyCompositionInfos.setWeight(Double.valueOf(weight));
        mandatoryInfo.setBodyCompositionInfos(bodyCompositionInfos);
        // The result arrives later through handleMessage, and the progress dialog stays up until
        // then.
        detailPresenter.submitMandatoryInfo(mandatoryInfo);
    }

    @Override
    protected void handleMessage(Message msg) {
        super.handleMessage(msg);
        switch (msg.what) {
            case 20001029:
                dismissProgressDialog();
                // A reply without a payload only closes the dialog and leaves the user on this
                // form.
                if (msg.obj == null) {
                    return;
                }
                detailPresenter.saveMandatoryInfo((MandatoryInfo) msg.obj);
                startActivity(new Intent(this, TvMainFragmentActivity.class));
                recordActivityName(TvMainFragmentActivity.class.getName());
                // Finishing takes this form off the back stack, so Back from the main screen does
                // not return to it.
                finish();
                break;
            case 20001030:
                dismissProgressDialog();
                // The snackbar is anchored on the birthday row; the user stays on the form and can
                // submit again.
                SnackbarUtil.showError(birthLayout, R.string.put_detail_fail);
                break;
        }
    }

    @Override
    protected int getLayoutResId() {
        return R.layout.activity_login_detail;
    }

    @Override
    protected void initViews() {
        birthLayout = (LinearLayout) findViewById(R.id.birth_lin_lay);
        birthText = (TextView) findViewById(R.id.birth_tv);
        maleButton = (RadioButton) findViewById(R.id.male_rdo_btn);
        femaleButton = (RadioButton) findViewById(R.id.female_rdo_btn);
        heightEdit = (EditText) findViewById(R.id.height_tv);
        weightEdit = (EditText) findViewById(R.id.weight_tv);
        nextButton = (Button) findViewById(R.id.next_btn);
        realNameEdit = (EditText) findViewById(R.id.real_name_tv);
        timePopup = new TimePopupWindow(this, TimePopupWindow.Type.YEAR_MONTH_DAY, false);
        realNameEdit.requestFocus();
    }

    @Override
    protected void initListeners() {
        birthLayout.setOnClickListener(this);
        nextButton.setOnClickListener(this);
        timePopup.setOnTimeSelectListener(new TimePopupWindow.OnTimeSelectListener() {
            @Override
            public void onTimeSelect(Date date) {
                Calendar calendar = Calendar.getInstance();
                calendar.setTime(date);
                // Calendar.MONTH counts from 0, hence the +1, and no field is zero-padded, so 5
                // March 1990 becomes "1990-3-5"; a birthday prefilled by loadData keeps whatever
                // format it was stored in.
                birthText.setText(calendar.get(Calendar.YEAR) + "-" + (calendar.get(Calendar.MONTH) + 1) + "-" + calendar.get(Calendar.DAY_OF_MONTH));
            }
        });
    }

    @Override
    protected void initData() {
        // Relies on a UserInfo having been saved under "userInfo"; the later methods use this
        // field directly.
        userInfo = (UserInfo) StorageManager.getInstance().getStorage().get("userInfo");
    }

    @Override
    protected void loadData() {
        if (!StringUtils.isEmpty(userInfo.getBirthday())) {
            birthText.setText(userInfo.getBirthday());
        }
        if (!StringUtils.isEmpty(userInfo.getName())) {
            realNameEdit.setHint(userInfo.getName());
        }
        maleButton.setChecked(userInfo.getSex() == 1);
        // Both buttons are set explicitly so that exactly one is checked: sex 1 checks male, and
        // any other value, such as 0 or 2, checks female.
        femaleButton.setChecked(userInfo.getSex() != 1);
        PhysiologyInfo physiologyInfo = userInfo.getPhysiology();
        // Height and weight are prefilled only when the physiology block and that value exist;
        // otherwise the field stays empty and must be typed.
        if (physiologyInfo != null) {
            if (!StringUtils.isEmpty(physiologyInfo.getHeight())) {
                heightEdit.setText(physiologyInfo.getHeight());
            }
            if (!StringUtils.isEmpty(physiologyInfo.getWeight())) {
                weightEdit.setText(physiologyInfo.getWeight());
            }
        }
    }

    @Override
    protected void initPresenter() {
        detailPresenter = getService(LoginApi.class);
    }

    @Override
    public void onClick(View v) {
        // One handler serves the birthday row and the next button and tells them apart by view id.
        switch (v.getId()) {
            case R.id.birth_lin_lay:
                timePopup.showAtLocation(birthLayout, Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
                break;
            case R.id.next_btn:
                submitDetail();
                break;
        }
    }
}
