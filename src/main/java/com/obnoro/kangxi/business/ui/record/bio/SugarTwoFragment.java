/*
 * Lets the user type two readings, kept through BioReq's setGiBeforeBreakfast and
 * setGiAfterBreakfast, and stores every valid edit the moment it is made. onCreateView inflates
 * the layout, hooks a text watcher to each input and a tap handler to each row, then fillInputs
 * loads today's record into the shared bioReq field and puts its non-zero readings into the
 * inputs, which onResume repeats. A watcher accepts numbers from 0 to 999, writes them into
 * bioReq, copies them into the history record from StorageManager when there is one, and persists
 * that record or else bioReq.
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

public class SugarTwoFragment extends BasicFragment implements View.OnClickListener {

    private View rootView;

    /**
     * Switched on in onCreateView after the views and listeners exist; the message handlers return
     * early until then, and this class never switches it off.
     */
    private boolean viewReady;

    private EditText inputOne;
    private EditText inputTwo;
    private LinearLayout layoutOne;
    private LinearLayout layoutTwo;
    /**
     * Today's record from fillInputs, or a new BioReq when storage has none; the watchers write
     * readings into it, so it must be set before they fire.
     */
    private BioReq bioReq;

    /**
     * Trimmed text from the latest change to each input, used only within the watcher that assigns
     * it.
     */
    private String textOne;
    private String textTwo;

    /**
     * Gives the fragment an empty argument Bundle that nothing in this class reads.
     */
    public static SugarTwoFragment newInstance()
    {
        Bundle args = new Bundle();
        SugarTwoFragment fragment = new SugarTwoFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    protected void initData()
    {

    }

    private void initParams() {
    }

    private void initViews()
    {
        inputOne = (EditText) rootView.findViewById(R.id.sugar_num_one_tv);
        inputTwo = (EditText) rootView.findViewById(R.id.sugar_num_two_tv);

        layoutOne = (LinearLayout) rootView.findViewById(R.id.ll_one);
        layoutTwo = (LinearLayout) rootView.findViewById(R.id.ll_two);
        // Registered ahead of fillInputs, so the setText calls there run the watchers and store
        // the loaded readings again.
        inputOne.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // Every non-empty edit that parses within range is persisted straight away, so
                // partial input such as "1" on the way to "12" is saved.
                textOne = inputOne.getText().toString().trim();
                if (!StringUtils.isEmpty(textOne)) {
                    // Double.parseDouble throws NumberFormatException on text like "." or "-", so
                    // such partial input is skipped until it forms a number.
                    double sugar;
                    try {
                        sugar = Double.parseDouble(textOne);
                    } catch (NumberFormatException e) {
                        return;
                    }
                    // The range check runs before anything is persisted, so 1000 is cleared
                    // without being written.
                    if (sugar > 999 || sugar < 0) {
                        inputOne.setText("");
                        inputOne.selectAll();
                        showToast(R.string.examination_input_err, 0x01, null);
                        return;
                    }
                    // The reading is stored in bioReq first and then copied into the history
                    // record if one is found.
                    bioReq.setGiBeforeBreakfast(sugar);
                    // Fetched again on each edit, so the record under this key at that moment is
                    // updated; it is cast directly to BioReq.
                    BioReq sugarHistoryRecord = (BioReq) StorageManager.getInstance().getStorage().get("recordhistorysugarkey");
                    if(sugarHistoryRecord != null)
                        sugarHistoryRecord.setGiBeforeBreakfast(bioReq.getGiBeforeBreakfast());
                    // Only one record is saved: the history record when present, else bioReq,
                    // which otherwise keeps the value just in memory.
                    RecordStorage.persistSugarRecord(getContext(), sugarHistoryRecord == null ? bioReq : sugarHistoryRecord);
                }
            }
        });

        // Mirrors the first watcher for the after-breakfast reading: empty or unparsable text is
        // skipped, out-of-range values such as 1200 clear the field with the error toast, and a
        // value such as 150 is saved.
        inputTwo.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                textTwo = inputTwo.getText().toString().trim();
                if (!StringUtils.isEmpty(textTwo)) {
                    double sugar;
                    try {
                        sugar = Double.parseDouble(textTwo);
                    } catch (NumberFormatException e) {
                        return;
                    }
                    // 0 and 999 are both accepted; the emptied field triggers this watcher once
                    // more with blank text, which saves nothing.
                    if (sugar > 999 || sugar < 0) {
                        inputTwo.setText("");
                        inputTwo.selectAll();
                        showToast(R.string.examination_input_err, 0x01, null);
                        return;
                    }
                    bioReq.setGiAfterBreakfast(sugar);
                    BioReq sugarHistoryRecord = (BioReq) StorageManager.getInstance().getStorage().get("recordhistorysugarkey");
                    if(sugarHistoryRecord != null)
                        sugarHistoryRecord.setGiAfterBreakfast(bioReq.getGiAfterBreakfast());
                    RecordStorage.persistSugarRecord(getContext(), sugarHistoryRecord == null ? bioReq : sugarHistoryRecord);
                }
            }
        });
    }

    /**
     * Lets taps on the row containers reach onClick.
     */
    private void bindClickListeners()
    {
        layoutTwo.setOnClickListener(this);
        layoutOne.setOnClickListener(this);
    }
    @Override
    public void handleMessage(Message msg) {
        if(!viewReady)
            return;

    }
    @Override
    public void handleStateMessage(Message msg) {
        if(!viewReady)
            return;

    }
    /**
     * Turns a tapped row into focus on its input and opens the soft keyboard; unknown ids return
     * before the keyboard is requested.
     */
    @Override
    public void onClick(View v) {
        EditText view;
        switch (v.getId())
        {
            case R.id.ll_one:
                inputOne.requestFocus();
                view = inputOne;
                break;
            case R.id.ll_two:
                inputTwo.requestFocus();
                view = inputTwo;
                break;
            default:
                return;
        }
        CommonUtils.showSoftInput(view, getContext());
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState)
    {
        // attachToRoot is false because the fragment manager attaches the returned view to the
        // container.
        rootView = inflater.inflate(R.layout.fragment_bio_sugar_two,container,false);

        AppLog.debug("BioFragment", "onCreateView");
        initParams();
        initViews();
        bindClickListeners();
        // Set once the view fields are assigned, ahead of filling the inputs.
        viewReady = true;
        fillInputs();
        return rootView;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Reloads today's record on each resume, so bioReq reflects storage again; on first
        // display the load in onCreateView runs just before this one.
        fillInputs();
    }

    private void fillInputs(){
        // Set before any setText below, because setText fires the watchers, which write into
        // bioReq.
        bioReq = RecordStorage.loadTodayRecord(getContext());
        if(bioReq != null){
            // Zero is treated as no reading and leaves the input unchanged; 95 would appear as
            // "95.0", the String.valueOf form of a double.
            if(bioReq.getGiBeforeBreakfast() != 0)
                inputOne.setText(String.valueOf(bioReq.getGiBeforeBreakfast()));
            if(bioReq.getGiAfterBreakfast() != 0)
                inputTwo.setText(String.valueOf(bioReq.getGiAfterBreakfast()));
        }else{
            // With nothing stored, a blank BioReq collects the first edits and the inputs are left
            // unchanged.
            bioReq = new BioReq();
        }
    }
}
