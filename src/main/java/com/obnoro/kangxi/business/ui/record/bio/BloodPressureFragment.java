/*
 * Collects a high and a low blood-pressure reading for today's BioReq and saves it both locally
 * through RecordStorage and through RecordRepository. onCreateView binds the views and attaches
 * text watchers that clear out-of-range input and enable the save button only when both fields
 * have text. onResume loads today's stored record into bioReq and fills the fields from it.
 * Tapping save shows loading and copies the cached strings into bioReq as integers before handing
 * it to both stores. Loading is hidden when a state message arrives or when validation fails.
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
import android.widget.LinearLayout;

import com.obnoro.kangxi.R;
import com.obnoro.kangxi.business.choice.RecordStorage;
import com.obnoro.kangxi.business.data.record.RecordRepository;
import com.obnoro.kangxi.business.model.record.req.BioReq;
import com.obnoro.kangxi.business.ui.basic.BasicFragment;
import com.obnoro.kangxi.framework.util.AppLog;
import com.obnoro.kangxi.framework.util.SnackbarUtil;
import com.obnoro.kangxi.framework.util.StringUtils;

/**
 * 血压页面
 */
public class BloodPressureFragment extends BasicFragment implements View.OnClickListener {

    /**
     * Set only at the end of onCreateView, so handleStateMessage ignores messages that arrive
     * before the views exist.
     */
    private boolean created;
    private View rootView;
    private LinearLayout highPressureLayout;
    private EditText highPressureEdit;
    private EditText lowPressureEdit;
    private Button saveButton;

    /**
     * Trimmed field texts cached by updateSaveButton. saveReading uses these cached values rather
     * than reading the EditTexts again.
     */
    private String highPressure;
    private String lowPressure;

    private RecordRepository recordPresenter;

    /**
     * Today's record, loaded or newly created in onResume. saveReading writes into it, so onResume
     * must run before a save.
     */
    private BioReq bioReq;

    public static BloodPressureFragment newInstance() {

        Bundle args = new Bundle();
        BloodPressureFragment fragment = new BloodPressureFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    protected void initData() {

        recordPresenter = getService(RecordRepository.class);
    }

    /**
     * Any state message ends the loading indicator shown by the save click, but only once the view
     * has been created.
     */
    @Override
    public void handleStateMessage(Message msg) {

        if (!created) {

            return;
        }

        hideLoading();
    }

    @Override
    public void handleMessage(Message msg) {

        if (!created) {


        }
    }

    private void initArguments() {


    }

    private void bindViews() {

        highPressureEdit = (EditText) rootView.findViewById(R.id.high_pressure_tv);
        highPressureLayout = (LinearLayout) rootView.findViewById(R.id.high_pressure_lin_lay);
        lowPressureEdit = (EditText) rootView.findViewById(R.id.low_pressure_tv);
        saveButton = (Button) rootView.findViewById(R.id.save_btn);

        highPressureEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            // Parses the text as a double, so "120.5" passes here. A value above 999 or below 0,
            // such as 1200, clears the field; this re-enters the watcher with empty text, which
            // disables saving. Text that fails to parse, such as "-", only refreshes the button
            // state.
            @Override
            public void afterTextChanged(Editable s) {
                String editString = highPressureEdit.getText().toString().trim();
                if (!StringUtils.isEmpty(editString)) {
                    double number;
                    try {
                        number = Double.parseDouble(editString);
                    } catch (NumberFormatException e) {
                        updateSaveButton();
                        return;
                    }
                    if (number > 999 || number < 0) {
                        highPressureEdit.setText("");
                        highPressureEdit.selectAll();
                        showToast(R.string.examination_input_err, 1, null);
                    }
                }

                updateSaveButton();
            }
        });

        lowPressureEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            // Applies the same range check and button refresh as the high-pressure watcher, to the
            // low field.
            @Override
            public void afterTextChanged(Editable s) {
                String editString = lowPressureEdit.getText().toString().trim();
                if (!StringUtils.isEmpty(editString)) {
                    double number;
                    try {
                        number = Double.parseDouble(editString);
                    } catch (NumberFormatException e) {
                        updateSaveButton();
                        return;
                    }
                    if (number > 999 || number < 0) {
                        lowPressureEdit.setText("");
                        lowPressureEdit.selectAll();
                        showToast(R.string.examination_input_err, 1, null);
                    }
                }

                updateSaveButton();
            }
        });
    }

    /**
     * Both fields must be non-empty. For example, "120" and "" give a disabled button with the
     * gray background. The method also refreshes the cached strings that saveReading reads.
     */
    private void updateSaveButton() {

        highPressure = highPressureEdit.getText().toString().trim();
        lowPressure = lowPressureEdit.getText().toString().trim();

        if (StringUtils.isEmpty(highPressure) || StringUtils.isEmpty(lowPressure)) {

            saveButton.setEnabled(false);
            saveButton.setBackgroundResource(R.drawable.common_btn_gray_selector);
        } else {

            saveButton.setEnabled(true);
            saveButton.setBackgroundResource(R.drawable.common_btn_yellow_selector);
        }
    }

    private void setListeners() {

        // The button starts disabled until both watchers have seen text. onClick has no case for
        // highPressureLayout, so a click on that layout does nothing.
        saveButton.setEnabled(false);
        highPressureLayout.setOnClickListener(this);
        saveButton.setOnClickListener(this);
    }

    /**
     * Checks the cached strings again because they may be empty. In that case it shows the
     * print_doing error and hides the loading started by onClick.
     */
    private void saveReading() {

        if (StringUtils.isEmpty(highPressure) || StringUtils.isEmpty(lowPressure)) {

            SnackbarUtil.showError(saveButton, R.string.print_doing);
            hideLoading();
            return;
        }

        // Integer.valueOf throws on decimal input such as "120.5", even though the watcher accepts
        // it through parseDouble, and on text like "." that is not a number yet. Then the input
        // error is shown and nothing is saved.
        try {
            bioReq.setHighBloodPressure(Integer.valueOf(highPressure));
            bioReq.setLowBloodPressure(Integer.valueOf(lowPressure));
        } catch (NumberFormatException e) {
            showToast(R.string.examination_input_err, 1, null);
            hideLoading();
            return;
        }

        // The merged record is stored locally before it is sent through the repository.
        RecordStorage.saveRecord(getContext(), bioReq);

        recordPresenter.saveBioRecord(bioReq);
    }

    @Override
    public void onClick(View view) {

        switch (view.getId()) {


            case R.id.save_btn:

                showLoading();
                saveReading();
                break;
        }
    }

    /**
     * bindViews must run before setListeners, because both use the looked-up views. created is set
     * only after both have run.
     */
    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {

        rootView = inflater.inflate(R.layout.fragment_bio_pressure, container, false);
        AppLog.debug("BioFragment", "onCreateView");

        initArguments();
        bindViews();
        setListeners();

        created = true;

        return rootView;
    }

    /**
     * Loads today's record each time the fragment resumes. setText fires the watchers, which
     * refresh the cached strings and the button. A stored value of 0 counts as no reading, so that
     * field is left untouched. When there is no stored record, a new BioReq is used.
     */
    @Override
    public void onResume() {
        super.onResume();

        bioReq = RecordStorage.loadTodayRecord(getContext());
        if (bioReq != null) {
            if(bioReq.getHighBloodPressure() != 0) {
                highPressureEdit.setText(String.valueOf(bioReq.getHighBloodPressure()));
            }
            if(bioReq.getLowBloodPressure() != 0) {
                lowPressureEdit.setText(String.valueOf(bioReq.getLowBloodPressure()));
            }
        } else {
            bioReq = new BioReq();
        }
    }
}
