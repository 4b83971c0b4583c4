/*
 * Collects required profile data after a first login (real name, birthday, sex, height and
 * weight), then submits it and continues to the first questionnaire step. initData prefills the
 * form from the UserInfo stored under "userInfo". findViews must already have run, since it
 * assigns both the views and the date popup that bindListeners attaches to. submitDetail validates
 * the four text fields in a fixed order, points a tip overlay at the first empty one, and sends a
 * MandatoryInfo through LoginApi. The result comes back through handleStateMessage, which saves
 * the info and moves on, or shows an error.
 */
package com.obnoro.kangxi.business.ui.login;

import android.content.Intent;
import android.os.Message;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.obnoro.kangxi.R;
import com.obnoro.kangxi.business.login.LoginApi;
import com.obnoro.kangxi.business.model.login.UserInfo;
import com.obnoro.kangxi.business.model.login.req.MandatoryInfo;
import com.obnoro.kangxi.business.model.person.PhysiologyInfo;
import com.obnoro.kangxi.business.ui.basic.BasicActivity;
import com.obnoro.kangxi.business.ui.basic.view.HeaderView;
import com.obnoro.kangxi.business.ui.basic.view.popup.TimePopupWindow;
import com.obnoro.kangxi.framework.component.storage.StorageManager;
import com.obnoro.kangxi.framework.util.SnackbarUtil;
import com.obnoro.kangxi.framework.util.StringUtils;

import java.util.Calendar;
import java.util.Date;

public class LoginDetailActivity extends BasicActivity implements View.OnClickListener {


    private RadioButton femaleButton;
    private LinearLayout birthLayout;
    private LinearLayout heightLayout;
    private LinearLayout weightLayout;
    private Button nextButton;
    private RadioButton maleButton;
    private TextView birthText;
    private EditText heightEdit;
    private EditText weightEdit;
    private EditText realNameEdit;
    private LinearLayout realNameLayout;
    private LinearLayout genderLayout;
    private RelativeLayout tipLayout;
    private HeaderView header;

    private TimePopupWindow timePopup;
    private LoginApi detailService;
    /**
     * Read from storage in initData and used again in submitDetail for the user id, so it must be
     * present in storage when this screen opens.
     */
    private UserInfo userInfo;

    @Override
    protected void initData() {

        userInfo = (UserInfo) StorageManager.getInstance().getStorage().get("userInfo");


        if (!StringUtils.isEmpty(userInfo.getBirthday())) {
            this.birthText.setText(userInfo.getBirthday());
        }

        if (!StringUtils.isEmpty(userInfo.getName())) {
            // The stored name is only a hint, not text, so submitDetail reads an empty name and
            // blocks submission until the user types one.
            this.realNameEdit.setHint(userInfo.getName());
        }


        // Sex code 1 checks male; any other value, including 0, checks female.
        if (userInfo.getSex() == 1) {
            this.maleButton.setChecked(true);
            this.femaleButton.setChecked(false);
        } else {

            this.maleButton.setChecked(false);
            this.femaleButton.setChecked(true);
        }

        PhysiologyInfo physiologyInfo = userInfo.getPhysiology();

        // A missing PhysiologyInfo, or an empty height or weight, leaves the matching field blank.
        if (physiologyInfo != null) {
            if (!StringUtils.isEmpty(physiologyInfo.getHeight())) {
                this.heightEdit.setText(physiologyInfo.getHeight());
            }
            if (!StringUtils.isEmpty(physiologyInfo.getWeight())) {
                this.weightEdit.setText(physiologyInfo.getWeight());
            }
        }


    }

    @Override
    protected void handleStateMessage(Message msg) {
        super.handleStateMessage(msg);

        // Hidden before the switch, so every message code, handled or not, ends the loading shown
        // by submitDetail.
        hideLoading();

        switch (msg.what) {

            case 20001029:
                // A message with this code but no MandatoryInfo payload does nothing and leaves
                // the user on this screen.
                if (msg.obj == null) {
                    return;
                }
                MandatoryInfo mandatoryInfo = (MandatoryInfo) msg.obj;


                // The returned info is saved through the service before the questionnaire opens;
                // this screen then finishes so that back cannot reopen it.
                detailService.saveMandatoryInfo(mandatoryInfo);
                startActivity(new Intent(this, LoginQuestionStep1Activity.class));
                finish();

                break;
            case 20001030:
                SnackbarUtil.showError(birthLayout, R.string.put_detail_fail);
                break;
        }
    }


    /**
     * Shows the tip overlay at the field layout's position for id 0 (name), 1 (birthday), 3
     * (height) or 4 (weight). There is no case 2, and any other id only makes the overlay visible
     * where it last was. Id 1 opens the date popup instead of focusing an edit.
     */
    private void showTipFor(int id) {
        tipLayout.setVisibility(View.VISIBLE);
        switch (id) {
            case 0:
                tipLayout.setX(realNameLayout.getX());
                tipLayout.setY(realNameLayout.getY());
                this.realNameEdit.requestFocus();

                tipLayout.setMinimumHeight(realNameLayout.getHeight());
                break;
            case 1:
                tipLayout.setX(birthLayout.getX());
                tipLayout.setY(birthLayout.getY());
                tipLayout.setMinimumHeight(birthLayout.getHeight());
                if (timePopup != null) {
                    timePopup.showAtLocation(birthLayout, Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
                }
                break;
            case 3:
                tipLayout.setX(heightLayout.getX());
                tipLayout.setY(heightLayout.getY());
                this.heightEdit.requestFocus();
                tipLayout.setMinimumHeight(heightLayout.getHeight());
                break;
            case 4:
                tipLayout.setX(weightLayout.getX());
                tipLayout.setY(weightLayout.getY());
                this.weightEdit.requestFocus();
                tipLayout.setMinimumHeight(birthLayout.getHeight());
                break;
        }
    }

    /**
     * Validation stops at the first empty field in the order name, birthday, height, weight. With
     * only the weight blank, for example, the user sees the weight error and the tip moves to the
     * weight row.
     */
    private void submitDetail() {
        String realName = realNameEdit.getText().toString().trim();
        if (StringUtils.isEmpty(realName)) {
            SnackbarUtil.showError(nextButton, getString(R.string.login_detail_name));
            showTipFor(0);
            return;
        }

        String birth = birthText.getText().toString().trim();
        if (StringUtils.isEmpty(birth)) {
            SnackbarUtil.showError(nextButton, getString(R.string.login_detail_birth));
            showTipFor(1);
            return;
        }


        String height = heightEdit.getText().toString().trim();
        if (StringUtils.isEmpty(height)) {
            SnackbarUtil.showError(nextButton, getString(R.string.login_detail_height));
            showTipFor(3);
            return;
        }
        String weight = weightEdit.getText().toString().trim();
        if (StringUtils.isEmpty(weight)) {
            SnackbarUtil.showError(nextButton, getString(R.string.login_detail_weight));
            showTipFor(4);
            return;
        }

        //关闭同时提交数据

        showLoading();
        MandatoryInfo mandatoryInfo = new MandatoryInfo();
        // The stored id must be a decimal integer string such as "42"; Integer.parseInt throws
        // NumberFormatException otherwise.
        mandatoryInfo.setId(Integer.parseInt(userInfo.getId()));
        mandatoryInfo.setBirthday(birth);
        // Male maps back to 1 and female to 0, matching the code read in initData.
        mandatoryInfo.setSex(maleButton.isChecked() ? 1 : 0);
        mandatoryInfo.setName(realName);

        MandatoryInfo.BodyCompositionInfosBean bodyCompositionInfos = new MandatoryInfo.BodyCompositionInfosBean();
        // Height and weight must parse as decimals; for example "172.5" becomes 172.5. Multiplying
        // by 1.0 leaves the value unchanged.
        bodyCompositionInfos.setHeight(Double.valueOf(height)*1.0);
        bodyCompositionInfos.setWeight(Double.valueOf(weight)*1.0);
        mandatoryInfo.setBodyCompositionInfos(bodyCompositionInfos);
        // The tip is hidden only once every field has passed.
        this.tipLayout.setVisibility(View.GONE);
        detailService.submitMandatoryInfo(mandatoryInfo);

    }

    @Override
    protected void bindListeners() {
        this.birthLayout.setOnClickListener(this);
        this.nextButton.setOnClickListener(this);

        timePopup.setOnTimeSelectListener(new TimePopupWindow.OnTimeSelectListener() {
            @Override
            public void onTimeSelect(Date date) {
                Calendar calendar = Calendar.getInstance();
                calendar.setTime(date);
                // Calendar months start at 0, hence the +1. The parts are not zero-padded, so 5
                // March 1990 gives "1990-3-5".
                String birthday = calendar.get(Calendar.YEAR) + "-" + (calendar.get(Calendar.MONTH) + 1) + "-" + calendar.get(Calendar.DAY_OF_MONTH);
                birthText.setText(birthday);
            }
        });
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_login_detail;
    }

    @Override
    protected void findViews() {

        genderLayout = (LinearLayout) findViewById(R.id.gender_ll);
        tipLayout = (RelativeLayout) findViewById(R.id.tip_rl);
        header = (HeaderView) findViewById(R.id.header_view);
        header.titleView.setText(R.string.login_question_title);

        // INVISIBLE hides the back icon but keeps its space in the header.
        header.backImage.setVisibility(View.INVISIBLE);
        birthLayout = (LinearLayout) findViewById(R.id.birth_lin_lay);
        birthText = (TextView) findViewById(R.id.birth_tv);
        maleButton = (RadioButton) findViewById(R.id.male_rdo_btn);
        femaleButton = (RadioButton) findViewById(R.id.female_rdo_btn);
        heightLayout = (LinearLayout) findViewById(R.id.height_lin_lay);
        heightEdit = (EditText) findViewById(R.id.height_tv);
        weightLayout = (LinearLayout) findViewById(R.id.weight_lin_lay);
        weightEdit = (EditText) findViewById(R.id.weight_tv);
        nextButton = (Button) findViewById(R.id.next_btn);
        realNameLayout = (LinearLayout) findViewById(R.id.real_name_lin_lay);
        realNameEdit = (EditText) findViewById(R.id.real_name_tv);

        // The popup is created once here; bindListeners sets its listener without a null check, so
        // this must run first.
        if (timePopup == null) {
            timePopup = new TimePopupWindow(this, TimePopupWindow.Type.YEAR_MONTH_DAY, false);
        }

    }

    @Override
    protected void initPresenter() {
        detailService = getService(LoginApi.class);
    }

    @Override
    public void onClick(View v) {

        switch (v.getId()) {
            case R.id.birth_lin_lay:
                if (timePopup != null) {
                    // Tapping the birthday row opens the year-month-day picker, and the chosen
                    // date reaches birthText through the listener set in bindListeners.
                    timePopup.showAtLocation(birthLayout, Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
                }
                break;
            case R.id.next_btn:
                submitDetail();
                break;
        }

    }


}
