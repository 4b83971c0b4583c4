/*
 * Edits the blood-sugar value held by the GiBeforeSleep field of BioReq and saves it as the user
 * types, with no save button of its own. loadBioReq fetches today's record when the view is
 * created and on each resume, and fills the field from it. The text watcher validates each edit
 * and stores it in bioReq. It also copies the value into the shared "recordhistorysugarkey" BioReq
 * when one exists, then persists through RecordStorage.persistSugarRecord. BloodSugarFragment's
 * save reads that shared entry. Tapping the surrounding layout focuses the field and opens the
 * soft keyboard.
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
import android.widget.EditText;
import android.widget.LinearLayout;

import com.obnoro.kangxi.R;
import com.obnoro.kangxi.business.choice.RecordStorage;
import com.obnoro.kangxi.business.model.record.req.BioReq;
import com.obnoro.kangxi.business.ui.basic.BasicFragment;
import com.obnoro.kangxi.business.utils.CommonUtils;
import com.obnoro.kangxi.framework.component.storage.StorageManager;
import com.obnoro.kangxi.framework.util.AppLog;
import com.obnoro.kangxi.framework.util.StringUtils;

public class SugarFiveFragment extends BasicFragment implements View.OnClickListener {

    private boolean created;
    private View rootView;
    private EditText sugarEdit;
    private LinearLayout contentLayout;

    private BioReq bioReq;
    /**
     * The trimmed text of the latest edit, written by the watcher.
     */
    private String sugarText;
    public static SugarFiveFragment newInstance() {
        Bundle args = new Bundle();
        SugarFiveFragment fragment = new SugarFiveFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    protected void initData() {

    }

    @Override
    public void handleStateMessage(Message msg) {

        if (!created) {


        }
    }

    @Override
    public void handleMessage(Message msg) {

        if (!created) {


        }
    }

    private void initArguments() {

    }

    private void bindViews() {

        sugarEdit = (EditText) rootView.findViewById(R.id.sugar_num_one_tv);
        contentLayout = (LinearLayout) rootView.findViewById(R.id.ll_one);

        sugarEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // Each non-empty edit is checked against the 0 to 999 range before it is stored.
                // Clearing the field afterwards keeps the stored value, because an empty string is
                // never written.
                sugarText = sugarEdit.getText().toString().trim();
                if (!StringUtils.isEmpty(sugarText)) {
                    double number;
                    try {
                        number = Double.parseDouble(sugarText);
                    } catch (NumberFormatException e) {
                        // Text that fails to parse, such as ".", stays in the field and is not
                        // stored.
                        return;
                    }
                    if (number > 999 || number < 0) {
                        sugarEdit.setText("");
                        sugarEdit.selectAll();
                        showToast(R.string.examination_input_err, 1, null);
                        return;
                    }
                    bioReq.setGiBeforeSleep(number);
                    BioReq historyReq = (BioReq) StorageManager.getInstance().getStorage().get("recordhistorysugarkey");
                    if (historyReq != null) {
                        historyReq.setGiBeforeSleep(bioReq.getGiBeforeSleep());
                    }
                    // Persists the shared object when it exists, so the values it already holds
                    // are kept. Otherwise today's record is persisted.
                    RecordStorage.persistSugarRecord(getContext(), historyReq == null ? bioReq : historyReq);
                }
            }
        });
    }

    private void setListeners() {

        contentLayout.setOnClickListener(this);
    }

    /**
     * bioReq must be assigned before setText, because setText fires the watcher, which writes into
     * bioReq. A stored value of 0 leaves the field unchanged.
     */
    private void loadBioReq() {

        bioReq = RecordStorage.loadTodayRecord(getContext());
        if (bioReq != null) {
            if(bioReq.getGiBeforeSleep() != 0) {
                sugarEdit.setText(String.valueOf(bioReq.getGiBeforeSleep()));
            }
        } else {
            bioReq = new BioReq();
        }
    }

    @Override
    public void onClick(View view) {

        switch (view.getId()) {

            case R.id.ll_one:

                // Focus is requested before the keyboard is shown, so the keyboard types into this
                // field.
                sugarEdit.requestFocus();
                CommonUtils.showSoftInput(sugarEdit, getContext());
                break;
        }
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {

        rootView = inflater.inflate(R.layout.fragment_bio_sugar_five, container, false);
        AppLog.debug("BioFragment", "onCreateView");

        initArguments();
        bindViews();
        setListeners();

        created = true;

        // Runs after bindViews, so the watcher is already attached and fires for the loaded value.
        // onResume repeats the load, so the field is refreshed each time the page comes back.
        loadBioReq();

        return rootView;
    }

    @Override
    public void onResume() {
        super.onResume();

        loadBioReq();
    }
}
