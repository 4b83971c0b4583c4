/*
 * Screen for physical data: initData asks the presenter for physiology data, and
 * handleCommonMessage fills the height, weight, blood fat and glucose fields from it or reports
 * the save result. The header's right button checks height and weight, builds a PhysiologyInfo
 * from the four fields and sends it through the presenter. On a reported success, the message's
 * PhysiologyInfo is posted on the bus as a PhysiologyEvent before the toast. The activity
 * registers on the bus in getLayoutId and unregisters in onDestroy.
 */
package com.obnoro.kangxi.business.ui.person;

import android.graphics.Color;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.obnoro.kangxi.R;
import com.obnoro.kangxi.business.data.person.IndexPresenter;
import com.obnoro.kangxi.business.model.event.PhysiologyEvent;
import com.obnoro.kangxi.business.model.person.PhysiologyInfo;
import com.obnoro.kangxi.business.ui.basic.BasicActivity;
import com.obnoro.kangxi.business.ui.basic.view.DecimalEditText;
import com.obnoro.kangxi.business.ui.basic.view.HeaderView;
import com.obnoro.kangxi.business.utils.BusHolder;
import com.obnoro.kangxi.framework.util.StringUtils;

public class PhysiologyActivity extends BasicActivity {
    private HeaderView headerView;
    private EditText heightInput;
    private EditText bloodFatInput, giInput;//血脂,血糖
    private EditText weightInput;
    private Button confirmButton;

    /**
     * 生理数据相关请求
     */
    private IndexPresenter presenter;

    private void fillForm(final PhysiologyInfo physiologyInfo) {
        if (physiologyInfo != null) {
            // A missing height or weight is shown as "0", and the cursor is placed after the
            // height text.
            heightInput.setText(String.valueOf(physiologyInfo.getHeight() != null ? physiologyInfo.getHeight() : 0));
            heightInput.setSelection(heightInput.getText().length());
            weightInput.setText(String.valueOf(physiologyInfo.getWeight() != null ? physiologyInfo.getWeight() : 0));
            // Blood fat and glucose pass through DecimalEditText.formatDecimal with the arguments
            // 4 and 2; a missing value shows "0.0".
            bloodFatInput.setText((physiologyInfo.getBloodFat() != null ? DecimalEditText.formatDecimal(String.valueOf(physiologyInfo.getBloodFat()), 4, 2) : "0.0"));
            giInput.setText((physiologyInfo.getGi() != null ? DecimalEditText.formatDecimal(String.valueOf(physiologyInfo.getGi()), 4, 2) : "0.0"));

        }
    }

    @Override
    protected void initData() {
        presenter.loadPhysiologyInfo();
    }

    @Override
    protected void handleCommonMessage(Message msg) {
        super.handleCommonMessage(msg);
        switch (msg.what) {
            case 90001004:
                // The form is filled only when the message carries a PhysiologyInfo.
                if (msg.obj != null) {
                    fillForm((PhysiologyInfo) msg.obj);
                }
                break;
            case 90001005:
                // This code needs no action beyond what the base class does.
                break;
            case 90001009:
                PhysiologyEvent physiologyEvent = new PhysiologyEvent();
                // The event carries the message object as sent, and it is posted before the
                // success toast is shown.
                physiologyEvent.setPhysiologyInfo((PhysiologyInfo) msg.obj);
                BusHolder.getBus().post(physiologyEvent);
                showToast(R.string.physical_data_change_success, Toast.LENGTH_SHORT, null);
                break;
            case 90001010:
                showToast(R.string.physical_data_change_fail, Toast.LENGTH_SHORT, null);
                break;
        }
    }

    @Override
    protected void bindListeners() {
        headerView.backLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        headerView.rightBtnLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Height and weight are rejected when empty or exactly "0", each with its own
                // message; since only the exact text "0" is matched, "0.0" or "00" gets past this
                // check.
                if (TextUtils.isEmpty(heightInput.getText().toString())) {
                    showToast(R.string.height_null, Toast.LENGTH_SHORT, null);
                    return;
                } else if ("0".equals(heightInput.getText().toString())) {
                    showToast(R.string.height_zero, Toast.LENGTH_SHORT, null);
                    return;
                }
                if (TextUtils.isEmpty(weightInput.getText().toString())) {
                    showToast(R.string.weight_null, Toast.LENGTH_SHORT, null);
                    return;
                } else if ("0".equals(weightInput.getText().toString())) {
                    showToast(R.string.weight_zero, Toast.LENGTH_SHORT, null);
                    return;
                }
                PhysiologyInfo param = new PhysiologyInfo();
                // Trimmed height and weight are sent as strings, and "0" replaces text that is
                // only whitespace.
                param.setHeight(StringUtils.isEmpty(heightInput.getText().toString().trim()) ? "0" : heightInput.getText()
                        .toString().trim());
                param.setWeight(StringUtils.isEmpty(weightInput.getText().toString().trim()) ? "0" : weightInput.getText()
                        .toString().trim());
                // Blood fat and glucose are parsed without trimming; non-numeric text leaves the
                // form unsubmitted.
                try {
                    // Empty blood fat or glucose fields are sent as 0.
                    param.setBloodFat(StringUtils.isEmpty(bloodFatInput.getText().toString().trim()) ? 0 :
                            Double.parseDouble(bloodFatInput.getText()
                                    .toString()));
                    param.setGi(StringUtils.isEmpty(giInput.getText().toString().trim()) ? 0 :
                            Double.parseDouble(giInput.getText()
                                    .toString()));
                } catch (NumberFormatException e) {
                    return;
                }
                // The outcome comes back as a message handled in handleCommonMessage.
                presenter.updatePhysiologyInfo(param);
            }
        });
    }

    @Override
    protected int getLayoutId() {
        // Bus registration here is undone in onDestroy.
        BusHolder.getBus().register(this);
        return R.layout.activity_physiological_data;
    }

    @Override
    protected void findViews() {
        headerView = (HeaderView) findViewById(R.id.header_view);
        headerView.titleView.setText(R.string.physical_data);
        headerView.backImage.setImageResource(R.mipmap.back);

        heightInput = (EditText) findViewById(R.id.tv_height);
        bloodFatInput = (EditText) findViewById(R.id.tv_danguc);
        giInput = (EditText) findViewById(R.id.tv_xietang);
        weightInput = (EditText) findViewById(R.id.tv_weight);
        confirmButton = (Button) findViewById(R.id.right_btn);
        confirmButton.setTextColor(Color.WHITE);

        confirmButton.setText(R.string.physical_data_tizhi_confirm_to_modify);
    }

    @Override
    protected void initPresenter() {
        presenter = getService(IndexPresenter.class);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        BusHolder.getBus().unregister(this);
    }
}
