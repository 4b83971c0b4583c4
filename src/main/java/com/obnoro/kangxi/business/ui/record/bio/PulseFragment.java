/*
 * Collects a pulse reading for today's BioReq and saves it locally and through RecordRepository. A
 * text watcher keeps the trimmed text in pulse, toggles the save button and clears values outside
 * 0 to 999. onResume loads today's record and fills the field from it. Tapping save shows loading,
 * writes the pulse into bioReq and stores it. handleStateMessage hides loading and shows a success
 * or failure toast for two message codes.
 */
package com.obnoro.kangxi.business.ui.record.bio;

import android.os.Bundle;
import android.os.Message;
import android.support.annotation.Nullable;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;

import com.obnoro.kangxi.R;
import com.obnoro.kangxi.business.choice.RecordStorage;
import com.obnoro.kangxi.business.data.record.RecordRepository;
import com.obnoro.kangxi.business.model.record.req.BioReq;
import com.obnoro.kangxi.business.ui.basic.BasicFragment;
import com.obnoro.kangxi.framework.util.AppLog;
import com.obnoro.kangxi.framework.util.SnackbarUtil;
import com.obnoro.kangxi.framework.util.StringUtils;

/**
 * 脉搏页面
 */
public class PulseFragment extends BasicFragment implements View.OnClickListener {

    private boolean created;
    private View rootView;
    private EditText pulseEdit;
    private Button saveButton;

    /**
     * The trimmed text cached by the watcher. savePulse reads this value rather than reading the
     * field again.
     */
    private String pulse;

    private RecordRepository recordPresenter;

    private BioReq bioReq;

    public static PulseFragment newInstance() {

        Bundle args = new Bundle();
        PulseFragment fragment = new PulseFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    protected void initData() {

        recordPresenter = getService(RecordRepository.class);
    }

    @Override
    public void handleStateMessage(Message msg) {

        if (!created) {

            return;
        }

        hideLoading();

        // A resId of 0 means no toast. A message code other than the two cases keeps 0, so the
        // method returns right after hiding loading.
        int resId = 0;

        switch (msg.what) {

            case 170001001:

                resId = R.string.person_information_modify_success;
                break;
            case 170001002:

                resId = R.string.person_information_modify_fail;
                break;
        }

        if (resId < 1) {

            return;
        }

        showToast(resId, 1, null);
    }

    @Override
    public void handleMessage(Message msg) {

        if (!created) {


        }
    }

    private void initArguments() {

    }

    private void bindViews() {

        pulseEdit = (EditText) rootView.findViewById(R.id.pulse_tv);
        saveButton = (Button) rootView.findViewById(R.id.save_btn);

        pulseEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            // Button state is first set from whether the text is empty. It is then forced to
            // disabled when the text fails to parse, such as "-". An out-of-range value such as
            // 1000 clears the field, which re-enters the watcher with empty text and disables the
            // button.
            @Override
            public void afterTextChanged(Editable s) {

                pulse = pulseEdit.getText().toString().trim();

                if (StringUtils.isEmpty(pulse)) {

                    saveButton.setEnabled(false);
                    saveButton.setBackgroundResource(R.drawable.common_btn_gray_selector);
                } else {

                    saveButton.setEnabled(true);
                    saveButton.setBackgroundResource(R.drawable.common_btn_yellow_selector);
                }

                if (!StringUtils.isEmpty(pulse)) {
                    double number;
                    try {
                        number = Double.parseDouble(pulse);
                    } catch (NumberFormatException e) {
                        saveButton.setEnabled(false);
                        saveButton.setBackgroundResource(R.drawable.common_btn_gray_selector);
                        return;
                    }
                    if (number > 999 || number < 0) {
                        pulseEdit.setText("");
                        pulseEdit.selectAll();
                        showToast(R.string.examination_input_err, 1, null);
                    }
                }
            }
        });
    }

    private void initSaveButton() {

        // The button starts disabled until the watcher sees non-empty text.
        saveButton.setEnabled(false);
        saveButton.setOnClickListener(this);
    }

    /**
     * Checks pulse again because it may be empty. In that case it shows the print_doing error and
     * hides the loading started by onClick.
     */
    private void savePulse() {

        if (StringUtils.isEmpty(pulse)) {

            SnackbarUtil.showError(saveButton, R.string.print_doing);
            hideLoading();
            return;
        }

        bioReq.setHeartRate(Integer.valueOf(pulse));
        // Stores the record locally before sending it through the repository.
        RecordStorage.saveRecord(getContext(), bioReq);

        recordPresenter.saveBioRecord(bioReq);
    }

    @Override
    public void onClick(View view) {

        switch (view.getId()) {

            case R.id.save_btn:

                showLoading();
                savePulse();
                break;
        }
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {

        rootView = inflater.inflate(R.layout.fragment_bio_pulse, container, false);
        AppLog.debug("BioFragment", "onCreateView");

        initArguments();
        bindViews();
        initSaveButton();

        created = true;

        return rootView;
    }

    /**
     * A stored heart rate of 0 counts as no reading. setText fires the watcher, which refreshes
     * pulse and the button state.
     */
    @Override
    public void onResume() {
        super.onResume();

        bioReq = RecordStorage.loadTodayRecord(getContext());
        if (bioReq != null) {
            if(bioReq.getHeartRate() != 0) {
                pulseEdit.setText(String.valueOf(bioReq.getHeartRate()));
            }
        } else {
            bioReq = new BioReq();
        }
    }
}
