/*
 * Runs a timed heart-rate exercise test on a connected monitor and passes the readings to
 * SportHeartRateGrapherResultActivity. findViews loads the test items into a radio group, wires
 * the controls and re-posts any result left in storage by an earlier run. With an item chosen, the
 * button starts monitoring: onReconnected schedules voice prompts and, after a 60-second lead-in,
 * finishRunnable starts recording. A second press builds a JSON payload from the inherited
 * records. openResultPage stores that payload under the key the result screen clears after a
 * successful submit, then opens that screen.
 */
package com.obnoro.kangxi.business.ui.healthdevice;

import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.SystemClock;
import android.util.Log;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.beardedhen.androidbootstrap.AwesomeTextView;
import com.beardedhen.androidbootstrap.BootstrapButton;
import com.beardedhen.androidbootstrap.BootstrapLabel;
import com.beardedhen.androidbootstrap.api.defaults.DefaultBootstrapBrand;
import com.google.gson.internal.LinkedTreeMap;
import com.obnoro.kangxi.R;
import com.obnoro.kangxi.business.model.RequestResult;
import com.obnoro.kangxi.business.net.HttpClient;
import com.obnoro.kangxi.business.ui.basic.view.CustomDialog;
import com.obnoro.kangxi.business.ui.basic.view.HeaderView;
import com.obnoro.kangxi.business.utils.CommonUtils;
import com.obnoro.kangxi.business.utils.DateUtils;
import com.obnoro.kangxi.business.utils.GsonUtils;
import com.obnoro.kangxi.framework.component.storage.Storage;
import com.obnoro.kangxi.framework.component.storage.StorageManager;
import com.obnoro.kangxi.framework.util.StringUtils;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class SportHeartRateGrapherActivity extends HeartMonitorBaseActivity {

    private static final String TAG = SportHeartRateGrapherActivity.class.getSimpleName();
    HeaderView headerView;
    BootstrapButton monitorButton;
    private LinearLayout sportItemList;
    private TextView timeText;
    private LinearLayout timeLayout;
    private AwesomeTextView sportItemButton;
    private RadioGroup sportItemGroup;
    /**
     * Server id of the chosen test item as text. It is null until a radio button is checked, and
     * the monitor button refuses to start while it is null.
     */
    private String actionId = null;
    private String fetchItemsUrl = serviceUrl + "/s/appuc/dailyActivitiesActionInfos";
    private String saveResultUrl = serviceUrl + "/s/appuc/saveDailyActivitiesActionInfos";
    /**
     * JSON payload of the finished test, or of an unsent earlier one loaded by restoreSavedResult.
     * openResultPage persists it and resets it to null, and a successful 264 reply also resets it.
     */
    private String resultJson = null;

    /**
     * Stamped when monitoring starts; toggleConnection subtracts it from the finish time to get
     * practiceTime.
     */
    private Date startTime = null;



    /**
     * Points the inherited handler field at uiHandler; findViews calls this after
     * restoreSavedResult.
     */
    public void initHandler() {
        handler = uiHandler;
    }

    @Override
    protected void initPresenter() {

    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_sport_heart_rate_grapher;
    }

    @Override
    protected void initData() {

    }

    /**
     * 查找各种元素
     */
    @Override
    protected void findViews() {
        // Requests the test items; the reply reaches uiHandler as message 262 and fills
        // sportItemGroup.
        HttpClient.postJson(fetchItemsUrl, "{}", uiHandler, 262);
        heartRateDevice.connect(); // 连接到设备
        loadVoicePrompts();
        statusLabel = (BootstrapLabel) findViewById(R.id.tv_device_state);
        statusLabel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                openDeviceList();
            }
        });
        headerView = (HeaderView) findViewById(R.id.headView);
        headerView.headerLayout.setBackgroundColor(Color.parseColor("#ffa63e"));
        headerView.titleView.setText(R.string.heart_rate_monitor_device);
        headerView.backImage.setImageResource(R.mipmap.back);
        headerView.backLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
        monitorButton = (BootstrapButton) findViewById(R.id.btn_heart_monitor);
        heartRateText = (TextView) findViewById(R.id.tv_heart_rate_now);
        timerText = (TextView) findViewById(R.id.tv_monitor_time);
        sportItemButton = (AwesomeTextView) findViewById(R.id.btn_sport_heart_rate_item);
        sportItemList = (LinearLayout) findViewById(R.id.ll_sport_heart_rate_item_list);
        timeLayout = (LinearLayout) findViewById(R.id.ll_time);
        timeText = (TextView) findViewById(R.id.tv_time);
        timeLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // One-slot array so the dialog's click listener can read the EditText, which is
                // only looked up after the dialog is built with op.show() further down.
                final EditText[] inputHolder = new EditText[1];
                CustomDialog.Builder op = new CustomDialog.Builder(SportHeartRateGrapherActivity.this);

                op.setCancelable(true);
                op.setTitle("设置运动试验时间（3-120分钟）");
                op.setContentLayout(R.layout.dialog_input_heart_rate);
                op.setPositiveButton(R.string.physical_data_tizhi_confirm_to_modify,
                        new DialogInterface.OnClickListener() {

                            @Override
                            public void onClick(DialogInterface dialogInterface,
                                                int i) {
                                int time;
                                try {
                                    // Empty or non-numeric input becomes 0, so it fails the range
                                    // check below like any other bad value.
                                    time = Integer.parseInt(inputHolder[0].getText().toString());
                                } catch (NumberFormatException e) {
                                    time = 0;
                                }
                                // Values outside 3 to 120 keep the dialog open with a toast; e.g.
                                // 2 or 150 is rejected, while 3 and 120 pass.
                                if(time < 3 || time > 120){
                                    showLongToast("设置的时间须在3-120分钟内");
                                    return;
                                }

                                dialogInterface.dismiss();
                            }
                        });
                op.setNegativeButton(R.string.cancel,
                        new DialogInterface.OnClickListener() {

                            @Override
                            public void onClick(DialogInterface dialogInterface,
                                                int i) {
                                dialogInterface.dismiss();
                            }
                        });
                CustomDialog customDialog = op.show();
                inputHolder[0] = (EditText) customDialog.findViewById(R.id.dialog_et_time);
            }
        });
        monitorButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (actionId == null) {
                    showLongToast("请选择一个运动试验");
                    return;
                }
                // One button toggles the run: while monitoring it stops and saves through
                // toggleConnection, otherwise it starts through onReconnected.
                if (monitoring) {
                    toggleConnection();
                } else {
                    onReconnected();
                    // Stamped at the press, before the lead-in, so practiceTime includes the
                    // 60-second lead-in.
                    startTime = new Date();
                }
            }
        });
        sportItemGroup = (RadioGroup) findViewById(R.id.radioGroup_sport_item);
        sportItemGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup radioGroup, int i) {
                // The checked button's id is the server item id set in the 262 branch, e.g. an
                // item whose id arrives as 7.0 gives actionId "7". Choosing an item also collapses
                // the list.
                int radioButtonId = radioGroup.getCheckedRadioButtonId();
                RadioButton radioButton = (RadioButton) findViewById(radioButtonId);
                actionId = "" + radioButton.getId();
                sportItemButton.setText(radioButton.getText() + " ▼");
                sportItemList.setVisibility(View.GONE);
            }
        });
        sportItemButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Opens or closes the list. The arrow caption only changes while nothing is
                // chosen, because a picked item's title stays as the caption.
                if (sportItemList.getVisibility() == View.GONE) {
                    sportItemList.setVisibility(View.VISIBLE);
                    if (actionId != null) return;
                    sportItemButton.setText("运动试验▲");
                } else {
                    sportItemList.setVisibility(View.GONE);
                    if (actionId != null) return;
                    sportItemButton.setText("运动试验▼");
                }
            }
        });
        // A stored, unsent result is posted before the device flow continues.
        restoreSavedResult();
        initHandler();
        connectDevice();
    }

    /**
     * Pending result JSON, kept under a key that SportHeartRateGrapherResultActivity clears after
     * a successful submit.
     */
    protected String loadLastResult() {
        Storage manager = StorageManager.getInstance().getStorage(this);
        return manager.getString("MorningPulseMonitor_LastResultData");
    }

    /**
     * Passing null clears the stored value, as the 264 success branch does.
     */
    protected void saveLastResult(String json) {
        Storage manager = StorageManager.getInstance().getStorage(this);
        manager.put("MorningPulseMonitor_LastResultData", json);
    }

    @Override
    public void initResetRunnable() {
        // The inherited reset action is a no-op on this screen.
        resetRunnable = emptyRunnable;
    }

    /**
     * Handles server replies and internal messages by code; every message then goes on to the
     * default Handler processing.
     */
    Handler uiHandler = new Handler() {
        @Override
        public void handleMessage(Message inputMessage) {
            final RequestResult result = HttpClient.parseResult(inputMessage);
            switch (inputMessage.what) {
                case 262:
                    // Gson delivers the list as LinkedTreeMap objects with numbers as Double,
                    // hence the Double cast for the id below.
                    if (result.getResultCode() == 1 && result.getData() != null) {
                        List<LinkedTreeMap> items = (List<LinkedTreeMap>) result.getData();
                        RadioGroup.LayoutParams params;
                        for (int i = 0; i < items.size(); ++i) {
                            LinkedTreeMap treeMap = items.get(i);
                            RadioButton radioButton = new RadioButton(SportHeartRateGrapherActivity.this);
                            radioButton.setText((String) treeMap.get("title"));
                            params = new RadioGroup.LayoutParams(RadioGroup.LayoutParams.MATCH_PARENT, RadioGroup.LayoutParams.MATCH_PARENT);
                            params.setMargins(10, 10, 10, 10);
                            radioButton.setLayoutParams(params);
                            try {
                                // If the id is missing or not a number, only a toast follows and
                                // the button is still added, so selecting it yields an actionId
                                // that is not a server item id.
                                radioButton.setId(((Double) treeMap.get("id")).intValue());
                            } catch (Exception e) {
                                showShortToast("动作数据类型错误");
                                e.printStackTrace();
                            }
                            sportItemGroup.addView(radioButton);
                            // Checking the first item fires the change listener, so the first item
                            // is preselected and actionId is set without user action.
                            if (i == 0) radioButton.setChecked(true);
                        }
                    } else {
                        Log.e("服务端返回结果", result.getResultMsg());
                        statusLabel.setText(result.getResultMsg());
                    }
                    break;
                case 264:
                    // Reply to posting a stored result; monitoring and records are reset whichever
                    // way it went.
                    monitoring = false;
                    records.clear();
                    Log.e(TAG, resultJson);
                    if (result.getResultCode() == 1) {
                        resultJson = null;
                        saveLastResult(null);
                        // The normal device flow continues only after the stored result is saved,
                        // the same call restoreSavedResult makes when nothing is stored.
                        onDeviceSelected();
                    } else {
                        showLongToast(result.getResultMsg());
                        Log.e(TAG, result.getResultMsg());
                        // The stored JSON is left in place, so the next launch posts it again;
                        // this screen closes after 3 seconds.
                        uiHandler.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                finish();
                            }
                        }, 3000);
                    }
                    break;
                case 263:
                    openResultPage();
                    break;
            }
            super.handleMessage(inputMessage);
        }
    };

    /**
     * Runs at the end of the 60-second lead-in; it turns recording on and restarts the timer, so
     * measured time starts from that point.
     */
    Runnable finishRunnable = new Runnable() {
        @Override
        public void run() {
            recording = true;
            resetTimer();
            startTimer();
        }
    };

    Runnable emptyRunnable = new Runnable() {
        @Override
        public void run() {

        }
    };

    /**
     * Saves resultJson to storage before clearing it, so the payload outlives this screen and the
     * next launch posts it. It then passes the display values and raw records to the result screen
     * and closes this one.
     */
    private void openResultPage(){
        monitoring = false;
        Log.w(TAG, resultJson);

        saveLastResult(resultJson);
        resultJson = null;

        Intent intent = new Intent(this, SportHeartRateGrapherResultActivity.class);
        Bundle bundle = new Bundle();
        // Yields 1 when the caption has 走 after its first character, otherwise 2. For example,
        // "健身走 ▼" has 走 at index 2, giving 1, matching the 1/2 meaning of monitorType in the
        // result screen.
        bundle.putInt("monitorType", sportItemButton.getText().toString().indexOf("走") > 0 ? 1 : 2);
        // Non-null here because the monitor button will not start without a chosen item; it must
        // parse as an int.
        bundle.putInt("monitorActionId", Integer.valueOf(actionId));
        bundle.putString("monitorTime", timerText.getText().toString());
        bundle.putString("monitorData", heartRateText.getText().toString());
        // records is a list of String arrays, so this is a JSON array of two-element arrays, which
        // buildAerobicInfos reads back by index.
        String json = GsonUtils.toJson(records);
        Log.i(TAG, json);
        bundle.putString("monitorDataDetail", json);
        intent.putExtras(bundle);

        startActivity(intent);
        finish();

        uiHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                soundPool.release();
            }
        }, 2000);
        records.clear();

        monitorButton.setBootstrapBrand(DefaultBootstrapBrand.WARNING);
    }

    /**
     * Stops a run by cancelling a pending finishRunnable, so a stop during the lead-in never
     * starts recording. It then either reports no data or builds the save payload.
     */
    public void toggleConnection() {
        uiHandler.removeCallbacks(finishRunnable);
        monitoring = false;
        recording = false;

        // 试验结束
        stopTimer();
        // No records means nothing was captured, e.g. after a stop within the lead-in; the button
        // resets and nothing is stored.
        if(records.isEmpty()) {
            monitorButton.setText("开始");
            monitorButton.setBootstrapBrand(DefaultBootstrapBrand.WARNING);
            showLongToast("监测不足一分钟，本次采集无数据");
            soundPool.stop(streamId);
            return;
        }

        monitorButton.setText("正在保存");
        // This average is shown in the status label and the main reading; openResultPage passes
        // the reading on as monitorData.
        int lastHeartRate = averageLast15(records);

        statusLabel.setText("您的平均心率为："+lastHeartRate);
        heartRateText.setText(String.valueOf(lastHeartRate));

        Date finishDate = new Date();
        // Whole seconds, truncated; e.g. a run of 330,900 ms gives 330.
        long practiceTime = (finishDate.getTime() - startTime.getTime()) / 1000;
        List<LinkedTreeMap> list = new ArrayList<>();
        // Each record becomes a dated entry: today's date, a space and record[0], with record[1]
        // as the heart rate.
        String datePrefix = DateUtils.formatDateWithPattern(finishDate, "yyyy-MM-dd");
        for(String[] record: records) {
            LinkedTreeMap<String, String> income = new LinkedTreeMap<>();
            income.put("recordDate", datePrefix + " " + record[0]);
            income.put("actualHeartRate", record[1]);
            list.add(income);
        }

        LinkedTreeMap<String, Object> params = new LinkedTreeMap<>();
        params.put("actionid", actionId); // 动作试验id
        params.put("practiceStartDate", DateUtils.formatDateByType(startTime, 12)); // 试验开始时间
        params.put("practiceEndDate", DateUtils.formatDateByType(finishDate, 12)); // 试验结束时间
        params.put("usignid", CommonUtils.getUserInfo().getId()); // 当前用户id
        params.put("practiceTime", practiceTime); // 试验时间，单位秒
        params.put("losefat", 0); // 减脂或减重目标
        params.put("userDailyActivitiesActionHeartRateList", list); // 动作心率数组

        // The payload is only logged and kept here; openResultPage stores it and the next
        // restoreSavedResult posts it to saveResultUrl.
        resultJson = GsonUtils.toJson(params);
        Log.w(TAG, resultJson);

        openResultPage();
    }

    /**
     * Starts a run only when the GATT link is up; otherwise it shows a toast and changes no state.
     */
    @Override
    public void onReconnected() {
        heartRateDevice.connect();//再次连接...
        if (heartRateDevice.isGattConnected() == false) {
            showLongToast("设备已断开！");
            return;
        }
        monitoring = true;
        recording = false;
        monitorButton.setText("停止");
        monitorButton.setBootstrapBrand(DefaultBootstrapBrand.SUCCESS);
        statusLabel.setText("设备已连接");
        statusLabel.setBootstrapBrand(DefaultBootstrapBrand.SUCCESS);
        startCountdown();

        loadVoicePrompts();

        // All prompts are timed from one uptime base: 30 s, 50 s and 60 s after start.
        // finishRunnable also fires at 60 s, so recording begins at the one-minute mark.
        long past = SystemClock.uptimeMillis();
        uiHandler.postAtTime(new Runnable() {
            @Override
            public void run() {
                playSound(R.raw.heart_monitor_30seconds);
            }
        }, past + 30000);
        uiHandler.postAtTime(new Runnable() {
            @Override
            public void run() {
                playSound(R.raw.heart_monitor_will_begin);
            }
        }, past + 50000);
        uiHandler.postAtTime(new Runnable() {
            @Override
            public void run() {
                playSound(R.raw.heart_monitor_begin_short);
            }
        }, past + 60000);
        uiHandler.postAtTime(finishRunnable, past + 60000);

    }

    /**
     * Recreates the sound pool and loads each prompt into the inherited soundIds, keyed by raw
     * resource id, the same ids that are passed to playSound.
     */
    public void loadVoicePrompts() {
        int prepare = R.raw.heart_monitor_prepare;
        int notconnect = R.raw.heart_monitor_notconnect;
        int over = R.raw.heart_monitor_over;
        int saveFail = R.raw.heart_monitor_save_fail;
        int sec30 = R.raw.heart_monitor_30seconds;
        int beginFront = R.raw.heart_monitor_will_begin;
        int beginShort = R.raw.heart_monitor_begin_short;
        initSoundPool();
        soundIds.put(prepare, soundPool.load(this, prepare, 1));
        soundIds.put(notconnect, soundPool.load(this, notconnect, 1));
        soundIds.put(over, soundPool.load(this, over, 1));
        soundIds.put(saveFail, soundPool.load(this, saveFail, 1));
        soundIds.put(sec30, soundPool.load(this, sec30, 1));
        soundIds.put(beginFront, soundPool.load(this, beginFront, 1));
        soundIds.put(beginShort, soundPool.load(this, beginShort, 1));
    }

    @Override
    public void onTick() {

    }

    /**
     * A non-empty stored result is posted first, and its 264 reply decides what follows; only an
     * empty store goes straight to onDeviceSelected.
     */
    protected void restoreSavedResult() {
        resultJson = loadLastResult();
        if (!StringUtils.isEmpty(resultJson)) {
            HttpClient.postJson(saveResultUrl, resultJson, uiHandler, 264);
            return;
        }
        onDeviceSelected();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    protected void bindListeners() {

    }
}
