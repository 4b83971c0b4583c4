/*
 * Collects one weight entry from the user and saves it. onCreateView builds the input and save
 * button, and onResume then loads today's stored record into bioReq, or a new one, and fills in
 * the field. The text watcher keeps weightText and the button state in step with what is typed. A
 * click shows loading and calls save, which writes the value locally and sends it through the
 * repository. Replies arrive in handleStateMessage, which ignores them until the view has been
 * built.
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
 * 体重记录Fragment.
 */
public class WeightFragment extends BasicFragment implements View.OnClickListener {
    private EditText weightInput;
    private Button saveButton;
    private RecordRepository bioService;
    /**
     * Today's record; it is only assigned in onResume, so save relies on onResume having run after
     * the view was built.
     */
    private BioReq bioReq;
    /**
     * Set at the end of onCreateView; both message handlers return early while it is false.
     */
    private boolean viewReady;
    private View rootView;
    /**
     * Trimmed field text, written by the text watcher and read by save; it stays null until the
     * first text change.
     */
    private String weightText;

    /**
     * Gets new instance.
     *
     * @return the new instance
     */
    public static WeightFragment newInstance() {
        Bundle args = new Bundle();

        WeightFragment fragment = new WeightFragment();
        fragment.setArguments(args);
        return fragment;
    }

    private void initDefaults() {

    }

    private void initWeightInput() {
        weightInput = (EditText) rootView.findViewById(R.id.weight_tv);
        saveButton = (Button) rootView.findViewById(R.id.save_btn);
        weightInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // Reads the field itself rather than the Editable passed in; both hold the same
                // text here.
                weightText = weightInput.getText().toString().trim();

                // The button is switched before the text is parsed, so non-numeric text such as
                // "abc" first turns it yellow and enabled, then the parse failure below turns it
                // gray and disabled again.
                if (StringUtils.isEmpty(weightText)) {
                    saveButton.setEnabled(false);
                    saveButton.setBackgroundResource(R.drawable.common_btn_gray_selector);
                } else {
                    saveButton.setEnabled(true);
                    saveButton.setBackgroundResource(R.drawable.common_btn_yellow_selector);
                }
                // Empty text stops here, so a cleared field never reaches the parse or the range
                // check.
                if (StringUtils.isEmpty(weightText)) return;
                double num;
                try {
                    num = Double.parseDouble(weightText);
                } catch (NumberFormatException e) {
                    saveButton.setEnabled(false);
                    saveButton.setBackgroundResource(R.drawable.common_btn_gray_selector);
                    return;
                }
                // Values outside 0 to 999 are rejected: 1000 or -1 clears the field and shows an
                // error toast, while 999 and 0 are kept.
                if (num > 999 || num < 0) {
                    // Clearing the text runs afterTextChanged again with empty text, which
                    // disables the button and returns early, so no save can go out with the
                    // rejected value.
                    weightInput.setText("");
                    weightInput.selectAll();
                    showToast(R.string.examination_input_err, 1, null);
                }

            }
        });
    }

    private void initSaveButton() {
        // Starts disabled until the watcher sees text; the setText in onResume fires the watcher
        // and enables it when a stored weight exists.
        saveButton.setEnabled(false);
        saveButton.setOnClickListener(this);
    }

    private void save() {

        // Reached only if the click comes with no text; it must hide the loading that onClick
        // showed, because no request goes out to end it.
        if (StringUtils.isEmpty(weightText)) {
            SnackbarUtil.showError(saveButton, R.string.print_doing);
            hideLoading();
            return;
        }

        //当前体重
        bioReq.setWeight(Double.valueOf(weightText));
        //保存到本地
        RecordStorage.saveRecord(getContext(), bioReq);
        //发送请求
        bioService.saveBioRecord(bioReq);
    }

    @Override
    protected void initData() {
        bioService = getService(RecordRepository.class);
    }

    @Override
    public void handleStateMessage(Message requestAction) {
        if (!viewReady)
            return;

        // Ends the loading started in onClick, whichever reply code arrives.
        hideLoading();
        switch (requestAction.what) {
            case 170001001:
                showToast(R.string.person_information_modify_success, 1, null);//修改成功
                break;

            // The failure code falls through into default, which does nothing more.
            case 170001002:
                showToast(R.string.person_information_modify_fail, 1, null);//修改失败
            default:
                break;
        }
    }

    @Override
    public void handleMessage(Message requestAction) {
        if (!viewReady)
            return;

        // No message codes are handled here; only the viewReady guard runs.
        switch (requestAction.what) {
            default:
                break;
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {

            case R.id.save_btn:
                // Loading is shown before save; it is hidden in save on the empty path, or
                // otherwise when handleStateMessage receives the reply.
                showLoading();
                save();
                break;

            default:
                break;
        }
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_bio_weight, container, false);
        AppLog.debug("BioFragment", "onCreateView");
        // initWeightInput must run before initSaveButton, because it is what assigns saveButton.
        initDefaults();
        initWeightInput();
        initSaveButton();

        // Marked ready only after every view is wired, so replies that come earlier cannot touch
        // null views.
        viewReady = true;
        return rootView;
    }

    @Override
    public void onResume() {
        super.onResume();

        // A stored weight of 0 is treated as not entered and leaves the field empty; 65.5 is shown
        // as "65.5".
        bioReq = RecordStorage.loadTodayRecord(getContext());
        if (bioReq != null) {
            if (bioReq.getWeight() != 0)
                weightInput.setText(String.valueOf(bioReq.getWeight()));
        } else {
            // With no record for today, a blank request is used, so save always has a bioReq once
            // the fragment has resumed.
            bioReq = new BioReq();
        }
    }
}
