/*
 * Lets the user tick interests and returns them to the caller. findViews loads the parallel id and
 * name arrays and labels the seven check boxes, and initData ticks the boxes whose ids appear in
 * the incoming extra. The save button collects the ticked positions into two comma-joined extras.
 * Position i links interestIds[i], interestDescs[i] and checkBoxes[i] throughout, so the two
 * arrays must stay in the same order.
 */
package com.obnoro.kangxi.business.ui.person;

import android.content.Intent;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.TextView;

import com.obnoro.kangxi.R;
import com.obnoro.kangxi.business.ui.basic.BasicActivity;
import com.obnoro.kangxi.framework.util.StringUtils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * 喜好选择: the interests of the registration screen, preselected from the comma-separated ids in
 * "checkedPreferIds"; the ticked ids go back under the same extra, their names under "checkedPrefers", with RESULT_OK.
 */
public class ChoosePreferActivity extends BasicActivity implements View.OnClickListener {

    private CheckBox checkBoxes[];
    private Button saveButton;
    private String interestDescs[];
    private String interestIds[];

    @Override
    protected int getLayoutId() {
        return R.layout.activity_register_interest;
    }

    @Override
    protected void findViews() {
        interestDescs = getResources().getStringArray(R.array.interestDesc);
        interestIds = getResources().getStringArray(R.array.interestId);
        ((TextView) findViewById(R.id.headertitle)).setText(R.string.register_interest_title);
        checkBoxes = new CheckBox[]{
                (CheckBox) findViewById(R.id.interest_checkBox1),
                (CheckBox) findViewById(R.id.interest_checkBox2),
                (CheckBox) findViewById(R.id.interest_checkBox3),
                (CheckBox) findViewById(R.id.interest_checkBox4),
                (CheckBox) findViewById(R.id.interest_checkBox5),
                (CheckBox) findViewById(R.id.interest_checkBox6),
                (CheckBox) findViewById(R.id.interest_checkBox7)
        };
        // Labels come from interestDescs by position; the number of boxes is fixed at seven by the
        // layout.
        for (int i = 0; i < interestDescs.length; i++) {
            checkBoxes[i].setText(interestDescs[i]);
        }
        saveButton = (Button) findViewById(R.id.start_button);
    }

    @Override
    protected void initData() {
        String checkedIds = getIntent().getStringExtra("checkedPreferIds");
        // With no ids passed in, the boxes keep the state set in the layout.
        if (StringUtils.isEmpty(checkedIds)) {
            return;
        }
        // Matching is on exact strings: "2,5" ticks the boxes whose ids are "2" and "5" and
        // unticks the rest, while " 5" with a space matches nothing.
        List<String> checked = Arrays.asList(checkedIds.split(","));
        for (int i = 0; i < interestIds.length; i++) {
            checkBoxes[i].setChecked(checked.contains(interestIds[i]));
        }
    }

    @Override
    protected void bindListeners() {
        saveButton.setOnClickListener(this);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.start_button:
                List<String> selected = new ArrayList<>();
                List<String> names = new ArrayList<>();
                // Selections follow array order, not the order of the incoming extra.
                for (int i = 0; i < interestIds.length; i++) {
                    if (checkBoxes[i].isChecked()) {
                        selected.add(interestIds[i]);
                        names.add(interestDescs[i]);
                    }
                }
                // E.g. ticks at ids "1" and "3" give "1,3"; with nothing ticked both extras are
                // empty strings.
                StringBuilder ids = new StringBuilder();
                for (String id : selected) {
                    if (ids.length() > 0) {
                        ids.append(',');
                    }
                    ids.append(id);
                }
                Intent data = new Intent();
                data.putExtra("checkedPreferIds", ids.toString());
                data.putExtra("checkedPrefers", TextUtils.join(",", names));
                setResult(RESULT_OK, data);
                finish();
                break;
        }
    }
}
