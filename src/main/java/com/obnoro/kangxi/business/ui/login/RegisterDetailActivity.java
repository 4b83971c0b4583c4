/*
 * Collects gender, height, weight and birthday into a registration record received through the
 * intent, then hands that record to the LoginApi service. initData reads the record and seeds the
 * birthday picker. bindListeners keeps the sex value in step with the radio group and hides errors
 * as the user types. The next button validates the fields and submits. Replies arrive in
 * handleCommonMessage, which either opens the main screen or shows an error in the single error
 * text view. Every step reads or writes the shared firstStepInfo field, so initData must have
 * filled it before any listener or the submit runs.
 */
package com.obnoro.kangxi.business.ui.login;

import android.content.Intent;
import android.os.Message;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.obnoro.kangxi.R;
import com.obnoro.kangxi.business.login.LoginApi;
import com.obnoro.kangxi.business.model.login.req.RegisterFirstStepInfo;
import com.obnoro.kangxi.business.ui.basic.BasicActivity;
import com.obnoro.kangxi.business.ui.basic.view.MyDatePicker;
import com.obnoro.kangxi.business.ui.main.MainFragmentActivity;

import java.util.Calendar;

public class RegisterDetailActivity extends BasicActivity implements View.OnClickListener {
    private RadioGroup genderRadioGroup;
    private EditText heightEdit;
    private EditText weightEdit;
    private MyDatePicker birthdayPicker;
    private Button nextButton;

    private LoginApi registerPresenter;
    private TextView errorInfoView;
    /**
     * Id of the field whose validation message is showing, or 0 when none is; clearError uses it
     * to hide the message only when that same field is edited.
     */
    private int errorViewId;
    private RegisterFirstStepInfo firstStepInfo;
    /**
     * Set by showError for messages not tied to a field, such as a server failure; any later
     * clearError call hides such a message, whatever view it is given.
     */
    private boolean errorShown;

    /**
     * Builds the text as the error_mark string followed by the given resource, so every message
     * carries the same prefix.
     */
    private void showError(int errorRes) {
        errorInfoView.setText(this.getResources().getString(R.string.error_mark) + this.getResources().getString(errorRes));
        errorInfoView.setVisibility(View.VISIBLE);
        errorShown = true;
    }

    /**
     * Unlike showError, this leaves errorShown untouched and records the field's id, so only an
     * edit to that field hides the message.
     */
    private void showErrorForView(int errorRes, View view) {
        errorInfoView.setText(this.getResources().getString(R.string.error_mark) + this.getResources().getString(errorRes));
        errorInfoView.setVisibility(View.VISIBLE);
        errorViewId = view.getId();
    }

    /**
     * A null view skips the field check and only clears a general message. A real view clears a
     * field message when the ids match, and a general message in any case. Both blocks can run in
     * one call, and both leave the same hidden, empty state.
     */
    private void clearError(View view) {
        if (view != null && errorViewId == view.getId()) {
            errorViewId = 0;
            errorInfoView.setVisibility(View.INVISIBLE);
            errorInfoView.setText("");
        }

        if (errorShown) {
            errorShown = false;
            errorInfoView.setVisibility(View.INVISIBLE);
            errorInfoView.setText("");
        }
    }

    /**
     * Validates the form and submits the first registration step.
     */
    private void submitRegisterDetail() {

        // Checks run in screen order and stop at the first failure, so one message shows at a time
        // and focus lands on the field at fault.
        if (TextUtils.isEmpty(heightEdit.getText().toString())) {
            showErrorForView(R.string.height_null, heightEdit);
            heightEdit.requestFocus();
            return;
        }

        // The whole text is compared with "0", so only that exact string is rejected here.
        if ("0".equals(heightEdit.getText().toString())) {
            showErrorForView(R.string.height_zero, heightEdit);
            heightEdit.requestFocus();
            return;
        }

        if (TextUtils.isEmpty(weightEdit.getText().toString())) {
            showErrorForView(R.string.weight_null, weightEdit);
            weightEdit.requestFocus();
            return;
        }

        if ("0".equals(weightEdit.getText().toString())) {
            showErrorForView(R.string.weight_zero, weightEdit);
            weightEdit.requestFocus();
            return;
        }

        // The picker's month is zero-based, hence the +1, and no part is zero-padded; year 1990,
        // month index 2, day 5 gives "1990-3-5".
        firstStepInfo.setBirthday(birthdayPicker.getYear() + "-" + (birthdayPicker.getMonth() + 1) + "-" + birthdayPicker.getDayOfMonth());
        firstStepInfo.getPhysiology().setHeight(heightEdit.getText().toString());
        firstStepInfo.getPhysiology().setWeight(weightEdit.getText().toString());

        // Hides any general message still showing, such as an earlier server failure, before the
        // new request goes out.
        clearError(null);

        // The loading indicator stays up until handleCommonMessage receives one of the two reply
        // messages and hides it.
        super.showLoading();
        registerPresenter.submitRegisterFirstStep(firstStepInfo);
    }

    @Override
    protected void initData() {
        try {
            // The previous screen must supply the record under "registerFirstInfo". If it is
            // absent, setSex throws a NullPointerException, the catch below prints it, and the
            // picker's init call is never reached.
            firstStepInfo = getIntent().getParcelableExtra("registerFirstInfo");
            // Matches the value the radio listener sets for any choice other than the female
            // button, so the record has a sex even if the group is never touched.
            firstStepInfo.setSex("1"); // 设置默认性别为男

            // The default birthday is today's date moved back 36 years in the device locale's
            // calendar. Calendar.add clamps a day that does not exist in the target year, so 29
            // February becomes 28 February.
            Calendar minCalendar = Calendar.getInstance(getResources().getConfiguration().locale);
            minCalendar.setTimeInMillis(System.currentTimeMillis());
            minCalendar.add(Calendar.YEAR, -36);

            int year = minCalendar.get(Calendar.YEAR);
            int month = minCalendar.get(Calendar.MONTH);
            int dayOfMonth  = minCalendar.get(Calendar.DAY_OF_MONTH);

            // The change listener is empty; the chosen date is read from the picker only at submit
            // time.
            birthdayPicker.init(year, month, dayOfMonth, new MyDatePicker.OnDateChangedListener() {
                @Override
                public void onDateChanged(MyDatePicker view, int year, int month, int day) {
                }
            });

        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    @Override
    protected void handleCommonMessage(Message msg) {
        super.handleCommonMessage(msg);
        switch (msg.what) {
            // Hides the loading indicator, starts the main screen and passes its class name to the
            // base class's setActivityName. This activity does not call finish here.
            case 20001006:
                super.hideLoading();
                Intent loginIntent = new Intent(this, MainFragmentActivity.class);
                startActivity(loginIntent);
                setActivityName(MainFragmentActivity.class.getName());
                break;
            case 20001007:
                super.hideLoading();
                // The reply's obj is cast to String when present; when absent, the empty code
                // falls through to the generic message.
                String errorCode = "";
                if (msg.obj != null) {
                    errorCode = (String)msg.obj;
                }

                // Server code "3001" selects has_registered and "3002" selects
                // has_registered_forbidden; any other code, or none, keeps register_fail.
                int errorId = R.string.register_fail;
                if ("3001".equals(errorCode)) {
                    errorId = R.string.has_registered;
                } else if ("3002".equals(errorCode)) {
                    errorId = R.string.has_registered_forbidden;
                }

                showError(errorId);
                break;
        }
    }

    @Override
    protected void bindListeners() {
        nextButton.setOnClickListener(this);
        // Only the female button yields "0"; every other checked id, including -1 when the
        // selection is cleared, yields "1".
        genderRadioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                if (checkedId == R.id.female_radio_button) {
                    firstStepInfo.setSex("0");
                } else {
                    firstStepInfo.setSex("1");
                }
            }
        });

        // Editing a field hides only its own validation message and any general message; a message
        // belonging to the other field stays visible.
        heightEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i2, int i3) {
            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i2, int i3) {
            }

            @Override
            public void afterTextChanged(Editable editable) {
                clearError(heightEdit);
            }
        });

        weightEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i2, int i3) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i2, int i3) {

            }

            @Override
            public void afterTextChanged(Editable editable) {
                clearError(weightEdit);
            }
        });
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_register_detail;
    }

    @Override
    protected void findViews() {
        ((TextView)findViewById(R.id.headertitle)).setText(R.string.register_detail_title);

        genderRadioGroup = (RadioGroup)findViewById(R.id.gender_radio_group);
        heightEdit = (EditText)findViewById(R.id.height_edit_tx);
        weightEdit = (EditText)findViewById(R.id.weight_edit_tx);
        birthdayPicker = (MyDatePicker) findViewById(R.id.birthday_date);
        nextButton = (Button)findViewById(R.id.next_action_button);
        errorInfoView = (TextView)findViewById(R.id.error_info_tv);
    }

    @Override
    protected void initPresenter() {
        // submitRegisterDetail calls this service, so it must be set before the next button can be
        // clicked.
        registerPresenter = getService(LoginApi.class);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.next_action_button:
                submitRegisterDetail();
                break;
        }
    }
}
