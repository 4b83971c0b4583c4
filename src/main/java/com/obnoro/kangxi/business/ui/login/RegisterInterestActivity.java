/*
 * Lets a newly registered user tick interest boxes and sends the chosen interest ids,
 * comma-joined, with the login id from the intent to LoginApi as the second registration step.
 * findViews loads the label and id arrays from resources and finds the seven boxes. The checkbox
 * listeners keep selectedInterests in step with the ticks, and the start button builds and sends
 * the request. Both handled reply messages, and the back key, lead to the main screen.
 */
package com.obnoro.kangxi.business.ui.login;

import android.content.Intent;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.TextView;

import com.obnoro.kangxi.R;
import com.obnoro.kangxi.business.login.LoginApi;
import com.obnoro.kangxi.business.model.login.req.RegisterSecondStepInfo;
import com.obnoro.kangxi.business.ui.basic.BasicActivity;
import com.obnoro.kangxi.business.ui.main.MainFragmentActivity;

import java.util.ArrayList;
import java.util.List;

public class RegisterInterestActivity extends BasicActivity implements View.OnClickListener {
    private CheckBox checkBoxes[];
    private int checkBoxIds[];
    private Button startButton;

    private String interestDescs[];
    private String interestIds[];

    /**
     * Holds interest ids in tick order; an untick removes the first equal entry.
     */
    private List<String> selectedInterests = new ArrayList<>();
    private LoginApi registerPresenter;
    private RegisterSecondStepInfo secondStepInfo;


    /**
     * Joins the selected ids with commas, e.g. ["2", "5"] gives "2,5". With nothing selected the
     * loop never runs and prefer keeps whatever value it already had.
     */
    private void submitInterests() {

        for (int i = 0; i < selectedInterests.size(); i++) {
            // The first id overwrites any earlier value, so a second submit does not append to the
            // previous list.
            if (i == 0) {
                secondStepInfo.setPrefer(selectedInterests.get(i));
            } else {
                secondStepInfo.setPrefer(secondStepInfo.getPrefer() + ',' + selectedInterests.get(i));
            }
        }

        super.showLoading();
        registerPresenter.submitRegisterSecondStep(secondStepInfo);
    }

    @Override
    protected void initData() {
        secondStepInfo = new RegisterSecondStepInfo();
        // The login id comes from the "registerLoginId" intent extra set by the previous screen.
        secondStepInfo.setLoginid(getIntent().getStringExtra("registerLoginId"));
    }

    @Override
    protected void handleCommonMessage(Message msg) {
        super.handleCommonMessage(msg);
        Intent intent = null;
        // Both reply codes take the same path: hide the loading indicator, then open the main
        // screen and finish below.
        switch (msg.what) {
            case 20001008:
                super.hideLoading();
                intent = new Intent(this, MainFragmentActivity.class);
                break;
            case 20001009:
                super.hideLoading();
                intent = new Intent(this, MainFragmentActivity.class);
                break;

        }

        // Only the two handled codes set intent, so any other message leaves this screen open.
        if (intent != null) {
            startActivity(intent);
            finish();
        }
    }

    @Override
    protected void bindListeners() {
        for (int i = 0; i < checkBoxes.length; i++) {
            // Each listener searches checkBoxIds for the changed box's id and uses that index into
            // interestIds, so the id array and the resource array must line up index by index.
            checkBoxes[i].setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
                    // This loop variable shadows the outer i; it runs over all seven ids on every
                    // change.
                    for (int i = 0; i < checkBoxIds.length; i++) {
                        if (compoundButton.getId() == checkBoxIds[i]) {
                            if (isChecked) {
                                selectedInterests.add(interestIds[i]);
                            } else {
                                selectedInterests.remove(interestIds[i]);
                            }
                        }
                    }
                }
            });
        }

        startButton.setOnClickListener(this);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_register_interest;
    }

    @Override
    protected void findViews() {
        interestDescs = getResources().getStringArray(R.array.interestDesc);
        interestIds = getResources().getStringArray(R.array.interestId);

        ((TextView)findViewById(R.id.headertitle)).setText(R.string.register_interest_title);
        checkBoxIds = new int[] {
            R.id.interest_checkBox1,
                R.id.interest_checkBox2,
                R.id.interest_checkBox3,
                R.id.interest_checkBox4,
                R.id.interest_checkBox5,
                R.id.interest_checkBox6,
                R.id.interest_checkBox7,
        };
        checkBoxes = new CheckBox[] {
            (CheckBox)findViewById(R.id.interest_checkBox1),
                (CheckBox)findViewById(R.id.interest_checkBox2),
                (CheckBox)findViewById(R.id.interest_checkBox3),
                (CheckBox)findViewById(R.id.interest_checkBox4),
                (CheckBox)findViewById(R.id.interest_checkBox5),
                (CheckBox)findViewById(R.id.interest_checkBox6),
                (CheckBox)findViewById(R.id.interest_checkBox7)
        };
        // Labels are applied by index from interestDescs, so that array may hold at most seven
        // entries; boxes beyond its length keep their layout text.
        for (int i = 0; i < interestDescs.length; i++) {
            checkBoxes[i].setText(interestDescs[i]);
        }

        startButton = (Button)findViewById(R.id.start_button);
    }

    @Override
    protected void initPresenter() {
        registerPresenter = getService(LoginApi.class);
    }

    /**
     * Starts the main screen, then lets the default back handling close this one, so skipping the
     * interest step still lands on the main screen.
     */
    @Override
    public void onBackPressed() {
        Intent intent = new Intent(this, MainFragmentActivity.class);
        startActivity(intent);
        super.onBackPressed();
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.start_button:
                submitInterests();
                break;
        }
    }
}
