/*
 * Runs a timed exercise heart-rate test against a connected heart-rate device, then uploads the
 * readings and opens a result screen. findViews fetches the list of test actions (reply code 262)
 * and either re-sends a cached unsent result (264) or moves on to device selection. The start
 * button calls onReconnected, which starts a 60-second countdown with sound cues;
 * startMeasureRunnable then starts the base-class timer. onTick calls finishMeasure when the
 * minute count reaches durationMinutes, and checkDeviceConnected builds the JSON payload and posts
 * it (263). The reply leads to saveAndOpenResult, which caches the payload if the save failed. The
 * records list, the monitoring and recording flags and the minutes counter are shared with the
 * base class.
 */
package com.obnoro.kangxi.business.ui.healthdevice;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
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
import android.widget.Toast;

import com.beardedhen.androidbootstrap.AwesomeTextView;
import com.beardedhen.androidbootstrap.BootstrapButton;
import com.beardedhen.androidbootstrap.BootstrapLabel;
import com.beardedhen.androidbootstrap.api.defaults.DefaultBootstrapBrand;
import com.google.gson.internal.LinkedTreeMap;
import com.obnoro.kangxi.R;
import com.obnoro.kangxi.business.healthdevice.HealthDeviceApi;
import com.obnoro.kangxi.business.model.RequestResult;
import com.obnoro.kangxi.business.model.login.UserTemp;
import com.obnoro.kangxi.business.net.HttpClient;
import com.obnoro.kangxi.business.ui.basic.view.CustomDialog;
import com.obnoro.kangxi.business.ui.basic.view.HeaderView;
import com.obnoro.kangxi.business.ui.basic.view.PhoneCheckDialog;
import com.obnoro.kangxi.business.utils.DateUtils;
import com.obnoro.kangxi.business.utils.GsonUtils;
import com.obnoro.kangxi.framework.component.storage.StorageManager;
import com.obnoro.kangxi.framework.util.StringUtils;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class NewMorningPulseMonitorActivity extends HeartMonitorBaseActivity {

    private static final String TAG = SportHeartRateGrapherActivity.class.getSimpleName();

    HeaderView headerView;

    BootstrapButton startButton;

    private AwesomeTextView sportItemButton;

    private LinearLayout sportItemList;

    private RadioGroup sportItemGroup;

    private LinearLayout timeLayout;

    private TextView timeText;

    /**
     * Holds the checked radio button's id as text, which is the server's action id. It stays null
     * until a button is checked, and the start button refuses to begin while it is null.
     */
    private String actionId = null;

    /**
     * Built once at field initialisation from the base-class serviceUrl; the reply to a post here
     * comes back as message 262.
     */
    private String listActionsUrl = serviceUrl + "/s/appuc/dailyActivitiesActionInfos";

    /**
     * Both the live save (263) and the re-send of a cached result (264) post here.
     */
    private String saveActionsUrl = serviceUrl + "/s/appuc/saveDailyActivitiesActionInfos";

    /**
     * Payload that the server has not yet confirmed. The handler clears it on a successful reply,
     * and saveAndOpenResult persists whatever is still left so the next launch can re-send it.
     */
    private String resultJson = null;

    /**
     * Set when the start button begins a test; checkDeviceConnected uses it for practiceTime and
     * practiceStartDate.
     */
    private Date startTime = null;

    private HealthDeviceApi phoneCheckPresenter;

    private UserTemp userTemp;

    /**
     * Kept so that a successful user-info reply (140001012) can close it.
     */
    private Dialog phoneCheckDialog;

    @Override
    protected void initData() {
    }

    /**
     * Receives network replies by msg.what: 262 is the action list, 263 the save reply and 264 the
     * reply to a cached-result upload. initHandler also installs it as the base-class handler.
     */
    Handler uiHandler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            String errorMsg = (String) msg.obj;
            // A null or empty reply string ends handling here, so no case runs and
            // super.handleMessage is not called.
            if (StringUtils.isEmpty(errorMsg)) {
                return;
            }
            RequestResult result = HttpClient.parseResult(msg);
            switch (msg.what) {
                case 262:
                    if (result.getResultCode() == 1 && result.getData() != null) {
                        // Gson's untyped parsing gives each JSON object as a LinkedTreeMap and
                        // each number as a Double, which is why the id is cast to Double below.
                        List<LinkedTreeMap> data = (List<LinkedTreeMap>) result.getData();
                        for (int i = 0; i < data.size(); i++) {
                            LinkedTreeMap item = data.get(i);
                            RadioButton radioButton = new RadioButton(NewMorningPulseMonitorActivity.this);
                            radioButton.setText((String) item.get("title"));
                            RadioGroup.LayoutParams lp = new RadioGroup.LayoutParams(
                                    RadioGroup.LayoutParams.MATCH_PARENT,
                                    RadioGroup.LayoutParams.MATCH_PARENT);
                            lp.setMargins(10, 10, 10, 10);
                            radioButton.setLayoutParams(lp);
                            try {
                                // The server id becomes the view id, so the id reported by
                                // onCheckedChanged is the action id. A non-Double id falls into
                                // the catch, which shows a toast, and the button is still added
                                // with no id set.
                                radioButton.setId(((Double) item.get("id")).intValue());
                                radioButton.setOnClickListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        // Clicking the already-checked item fires no check change,
                                        // so this closes the list in that case. Any other click is
                                        // handled by onCheckedChanged.
                                        if (selectedIndex == v.getId()) {
                                            sportItemList.setVisibility(View.GONE);
                                        }
                                    }
                                });
                            } catch (Exception e) {
                                showShortToast("动作数据类型错误");
                                e.printStackTrace();
                            }
                            sportItemGroup.addView(radioButton);
                            // Checking the first button fires onCheckedChanged, so a non-empty
                            // list always leaves an action chosen and actionId set.
                            if (i == 0) {
                                radioButton.setChecked(true);
                            }
                        }
                    } else {
                        statusLabel.setText(result.getResultMsg());
                    }
                    break;
                case 263:
                    // On success the pending payload is dropped. On failure resultJson stays set,
                    // so saveAndOpenResult writes it to storage for uploadSavedResult to retry on
                    // a later launch.
                    if (result.getResultCode() == 1) {
                        resultJson = null;
                    }
                    saveAndOpenResult();
                    break;
                case 264:
                    // This is the reply to re-sending a cached result, so any unfinished
                    // monitoring state and records are reset first.
                    monitoring = false;
                    records.clear();
                    if (result.getResultCode() == 1) {
                        resultJson = null;
                        // Only after the server accepts the cached result is the stored copy
                        // replaced and device selection allowed to continue.
                        saveLastResult(null);
                        onDeviceSelected();
                    } else {
                        showLongToast(result.getResultMsg());
                        // On failure the cache stays in storage and the screen closes after 3000
                        // ms, once the message has been shown.
                        uiHandler.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                finish();
                            }
                        }, 3000);
                    }
                    break;
                default:
                    break;
            }
            super.handleMessage(msg);
        }

    };

    @Override
    protected void handleCommonMessage(Message msg) {
        // Every common message hides the loading indicator, whatever its code.
        hideLoading();
        switch (msg.what) {
            case 140001010:
                // For code 140001010 msg.obj is a JSONObject; a resultCode of 1 needs no action,
                // and any other code shows the server's resultMsg.
                JSONObject codeReply = (JSONObject) msg.obj;
                try {
                    if (codeReply.getInt("resultCode") == 1) {

                    } else {
                        showToast(codeReply.getString("resultMsg"), Toast.LENGTH_SHORT, null);
                    }
                } catch (JSONException e1) {
                    e1.printStackTrace();
                }
                break;
            case 140001011:
                // For this code msg.obj carries a message, which is shown as a toast.
                showToast(msg.obj.toString() + "", Toast.LENGTH_SHORT, null);
                break;
            case 140001012:
                // Reply carrying the user profile. On success it fills userTemp and sets
                // userInfoLoaded, which the start button requires, and closes the phone-check
                // dialog. Any exception in parsing leaves userInfoLoaded unchanged.
                JSONObject obj = (JSONObject) msg.obj;
                try {
                    if (obj.getInt("resultCode") == 1) {
                        JSONObject data = obj.getJSONObject("data");
                        userTemp = new UserTemp();
                        userTemp.setUserid(data.getString("userid"));
                        userTemp.setSex(data.getString("sex"));
                        userTemp.setHeight(data.getString("height"));
                        userTemp.setWeight(data.getString("weight"));
                        userTemp.setAge(data.getString("age"));
                        userInfoLoaded = true;
                        if (phoneCheckDialog != null) {
                            phoneCheckDialog.dismiss();
                        }
                    } else {
                        userInfoLoaded = false;
                        showToast(obj.getString("resultMsg"), Toast.LENGTH_SHORT, null);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                break;
            case 140001013:
                showToast(msg.obj.toString() + "", Toast.LENGTH_SHORT, null);
                break;
        }
    }

    @Override
    protected void bindListeners() {
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_new_morning_pulse_monitor;
    }

    @Override
    protected void findViews() {
        // The action list is requested first; its reply arrives later on uiHandler as code 262 and
        // fills sportItemGroup.
        HttpClient.postJson(listActionsUrl, "{}", uiHandler, 262);
        heartRateDevice.registerReceiver();
        loadSounds();
        statusLabel = (BootstrapLabel) findViewById(R.id.tv_device_state);
        statusLabel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openDeviceList();
            }
        });
        headerView = (HeaderView) findViewById(R.id.headView);
        headerView.headerLayout.setBackgroundColor(Color.parseColor("#ffa63e"));
        headerView.titleView.setText(R.string.heart_rate_monitor_device);
        headerView.backImage.setImageResource(R.mipmap.back);
        headerView.backLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        startButton = (BootstrapButton) findViewById(R.id.btn_heart_monitor);
        heartRateText = (TextView) findViewById(R.id.tv_heart_rate_now);
        timerText = (TextView) findViewById(R.id.tv_monitor_time);
        sportItemButton = (AwesomeTextView) findViewById(R.id.btn_sport_heart_rate_item);
        sportItemList = (LinearLayout) findViewById(R.id.ll_sport_heart_rate_item_list);
        timeLayout = (LinearLayout) findViewById(R.id.ll_time);
        timeText = (TextView) findViewById(R.id.tv_time);
        // Shows the default of 12 minutes until the user sets another value.
        timeText.setText(durationMinutes + "");
        timeLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                CustomDialog.Builder builder = new CustomDialog.Builder(NewMorningPulseMonitorActivity.this);
                builder.setCancelable(true);
                builder.setTitle("设置运动试验时间（3-120分钟）");
                builder.setContentLayout(R.layout.dialog_input_minute);
                // A one-element array lets the listener below read the EditText, which is only
                // assigned after build().
                final EditText[] inputs = new EditText[1];
                builder.setPositiveButton(R.string.physical_data_tizhi_confirm_to_modify,
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                try {
                                    // Non-numeric input throws and is caught, so the dialog closes
                                    // with the old value kept. An out-of-range value such as 2
                                    // returns before dismiss, so the dialog stays open.
                                    int d = Integer.parseInt(inputs[0].getText().toString());
                                    if (d < 3 || d > 120) {
                                        showLongToast("设置的时间须在3-120分钟内");
                                        return;
                                    } else {
                                        timeText.setText(d + "");
                                        durationMinutes = d;
                                    }
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                                dialog.dismiss();
                            }
                        });
                builder.setNegativeButton(R.string.cancel,
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                            }
                        });
                Dialog dia = builder.build();
                // The input field is looked up on the built dialog and stored for the confirm
                // listener before the dialog is shown.
                inputs[0] = (EditText) dia.findViewById(R.id.dialog_et_time);
                dia.show();
            }
        });

        startButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // An action must be chosen and user info loaded, otherwise the phone-check dialog
                // opens instead. After that the button toggles between stopping through
                // finishMeasure and starting a new countdown.
                if (actionId == null) {
                    showLongToast("请选择一个运动试验");
                    return;
                }
                if (userInfoLoaded) {
                    if (monitoring) {
                        finishMeasure();
                    } else {
                        onReconnected();
                        // startTime is set even when onReconnected found the device disconnected
                        // and started nothing.
                        startTime = new Date();
                    }
                } else {
                    showPhoneCheckDialog();
                }
            }
        });

        sportItemGroup = (RadioGroup) findViewById(R.id.radioGroup_sport_item);
        sportItemGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                Log.e("XXX", "=====" + group.getCheckedRadioButtonId() + "===" + checkedId);
                // selectedIndex is what the radio buttons' click listener compares against to
                // close the list on a repeat click.
                selectedIndex = checkedId;
                int radioButtonId = group.getCheckedRadioButtonId();
                RadioButton rbt = (RadioButton) findViewById(radioButtonId);
                actionId = rbt.getId() + "";
                // Once an action is chosen its title replaces the placeholder, so the toggle below
                // leaves the text alone.
                sportItemButton.setText(rbt.getText() + " ▼");
                sportItemList.setVisibility(View.GONE);
            }
        });

        sportItemList.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (!hasFocus) {
                    v.setVisibility(View.GONE);
                }
            }
        });

        sportItemButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Toggles the list. The arrow placeholder is only rewritten while no action is
                // chosen, because otherwise the label shows the chosen title.
                if (sportItemList.getVisibility() == View.GONE) {
                    sportItemList.setVisibility(View.VISIBLE);
                    if (actionId != null)
                        return;
                    sportItemButton.setText("运动试验▲");
                } else {
                    sportItemList.setVisibility(View.GONE);
                    if (actionId != null)
                        return;
                    sportItemButton.setText("运动试验▼");
                }
            }
        });

        sensorManager = (SensorManager) getSystemService(Context.SENSOR_SERVICE);
        // The step counter is looked up here. On devices without
        // one, hasSensor stays false and steps remain 0.
        stepCounterSensor = sensorManager.getDefaultSensor(Sensor.TYPE_STEP_COUNTER);
        if (stepCounterSensor != null) {
            hasSensor = true;
        }

        // Runs before the device connection so that a cached result is sent first; when there is
        // none, device selection starts at once.
        uploadSavedResult();

        initHandler();
        connectDevice();
    }

    private SensorManager sensorManager;

    private SensorEventListener sensorListener;

    Sensor stepCounterSensor;

    /**
     * Stores the pending payload under one fixed key; after a successful upload it is called with
     * null to replace the cached value.
     */
    protected void saveLastResult(String json) {
        StorageManager.getInstance().getStorage(this).put(CACHE_KEY_LAST_RESULT, json);
    }

    protected String readLastResult() {
        return StorageManager.getInstance().getStorage(this).getString(CACHE_KEY_LAST_RESULT);
    }

    private boolean isSaving = false;

    protected void uploadSavedResult() {
        // 若有上次未上传的结果，先上传
        resultJson = readLastResult();
        if (!StringUtils.isEmpty(resultJson)) {
            HttpClient.postJson(saveActionsUrl, resultJson, uiHandler, 264);
        } else {
            onDeviceSelected();
        }
    }

    /**
     * 离线测试缓存key
     */
    private static final String CACHE_KEY_LAST_RESULT = "MorningPulseMonitor_LastResultData";

    /**
     * Test length in minutes; the duration dialog keeps user-set values within 3–120.
     */
    private int durationMinutes = 12;

    private int minDurationMinutes = 3;

    /**
     * Installed by initResetRunnable as the base-class reset action, so resets do nothing.
     */
    Runnable emptyRunnable = new Runnable() {
        @Override
        public void run() {
        }
    };

    /**
     * Closes out a test. It persists any unconfirmed payload, passes the readings to the result
     * screen and finishes this activity.
     */
    private void saveAndOpenResult() {
        monitoring = false;
        if (!StringUtils.isEmpty(resultJson)) {
            saveLastResult(resultJson);
        }
        resultJson = null;
        Intent intent = new Intent(this, NewMorningPulseMonitorResultActivity.class);
        Bundle data = new Bundle();
        // The type is 1 only when "走" appears after the first character of the label. For example
        // "快走 ▼" has it at index 1 and gives 1, while a label starting with "走" gives index 0 and
        // therefore 2.
        data.putInt("monitorType", sportItemButton.getText().toString().indexOf("走") > 0 ? 1 : 2);
        data.putInt("monitorStep", stepDelta);
        // actionId is non-null here because the start button will not begin a test without it.
        data.putInt("monitorActionId", Integer.valueOf(actionId));
        data.putString("monitorTime", timerText.getText().toString());
        data.putString("monitorData", heartRateText.getText().toString());
        // Each record is a [time-of-day, heart-rate] string pair, serialised as a list.
        data.putString("monitorDataDetail", GsonUtils.toJson(records));
        data.putSerializable("usertemp", userTemp);
        intent.putExtras(data);
        startActivity(intent);
        finish();
        // Runs after finish(); onDestroy may already have released and nulled the pool, hence the
        // null check.
        uiHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (soundPool != null) {
                    soundPool.autoPause();
                }
            }
        }, 2000);
        records.clear();
        startButton.setBootstrapBrand(DefaultBootstrapBrand.WARNING);
    }

    private boolean userInfoLoaded = false;

    private void showPhoneCheckDialog() {
        final PhoneCheckDialog.Builder builder = new PhoneCheckDialog.Builder(this, phoneCheckPresenter);
        builder.setTitle("提示");
        builder.setCancelable(true);
        phoneCheckDialog = builder.create();
        phoneCheckDialog.show();
    }

    /**
     * Stops the test and decides whether it was long enough. The base-class minutes counter is
     * compared with durationMinutes. For example, with 12 set and 5 reached, checkDeviceConnected
     * restores the start button and the dialog offers to continue.
     */
    private void finishMeasure() {
        if (!records.isEmpty()) {
            SimpleDateFormat df = new SimpleDateFormat("hh:mm:ss");
            // Each record's first element is its time-of-day string in the same format as df.
            String startTime = records.get(0)[0];
            String endTime = records.get(records.size() - 1)[0];
            try {
                Date start = df.parse(startTime);
                Date end = df.parse(endTime);
                elapsedMinutes = (int) ((end.getTime() - start.getTime()) / (60 * 1000));
            } catch (ParseException e) {
                e.printStackTrace();
            }
            if (minutes < durationMinutes) {
                checkDeviceConnected();
                showShortTestDialog();
            } else {
                checkDeviceConnected();
            }
        } else {
            checkDeviceConnected();
        }
    }

    private void resetAndStartSensor() {
        if (hasSensor) {
            // Resetting the baseline to 0 makes the next sensor reading the new baseline.
            baseValue = 0f;
            registerStepSensor();
        }
    }

    private void registerStepSensor() {
        // The previous listener is removed first so that repeated starts do not leave two
        // listeners updating stepDelta.
        if (sensorListener != null) {
            sensorManager.unregisterListener(sensorListener);
        }
        sensorListener = new SensorEventListener() {
            @Override
            public void onSensorChanged(SensorEvent event) {
                if (event.sensor.getType() == Sensor.TYPE_STEP_COUNTER) {
                    // The step counter reports a running total, so steps are measured against the
                    // first reading. A baseline of 5000 and a later reading of 5120 give a
                    // stepDelta of 120.
                    float value = event.values[0];
                    // 首个读数作为计步基准
                    if (baseValue == 0) {
                        baseValue = value;
                    }
                    stepDelta = (int) (value - baseValue);
                }
            }

            @Override
            public void onAccuracyChanged(Sensor event, int accuracy) {

            }
        };
        sensorManager.registerListener(sensorListener,
                sensorManager.getDefaultSensor(Sensor.TYPE_STEP_COUNTER),
                SensorManager.SENSOR_DELAY_FASTEST);
    }

    private float baseValue = 0f;

    private int stepDelta = 0;

    private int elapsedMinutes = 0;

    private boolean hasSensor = false;

    /**
     * Continue resumes the same test through toggleConnection, keeping the records so far. Cancel
     * only re-enables the duration and action controls that onReconnected locked.
     */
    private void showShortTestDialog() {
        CustomDialog.Builder builder = new CustomDialog.Builder(NewMorningPulseMonitorActivity.this);
        builder.setCancelable(false);
        builder.setTitle("提示");
        builder.setMessage("监测不足" + durationMinutes + "分钟，是否继续？");
        builder.setPositiveButton(R.string.bt_go_on, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                toggleConnection();
                dialog.dismiss();
            }
        });
        builder.setNegativeButton(R.string.permission_cancel, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                timeLayout.setClickable(true);
                sportItemButton.setClickable(true);
            }
        });
        Dialog dialog = builder.build();
        dialog.show();
    }

    /**
     * Maps each raw-resource id to its pool sound id for playSound. The begin cue is stored under
     * the long key but loads the short file. onReconnected calls this again on every start.
     */
    public void loadSounds() {
        initSoundPool();
        soundIds.put(R.raw.heart_monitor_prepare, soundPool.load(this, R.raw.heart_monitor_prepare, 1));
        soundIds.put(R.raw.heart_monitor_begin, soundPool.load(this, R.raw.heart_monitor_begin_short, 1));
        soundIds.put(R.raw.heart_monitor_notconnect, soundPool.load(this, R.raw.heart_monitor_notconnect, 1));
        soundIds.put(R.raw.heart_monitor_over, soundPool.load(this, R.raw.heart_monitor_over, 1));
        soundIds.put(R.raw.heart_monitor_save_fail, soundPool.load(this, R.raw.heart_monitor_save_fail, 1));
        soundIds.put(R.raw.heart_monitor_1_5, soundPool.load(this, R.raw.heart_monitor_1_5, 1));
        soundIds.put(R.raw.heart_monitor_one_minute, soundPool.load(this, R.raw.heart_monitor_one_minute, 1));
        soundIds.put(R.raw.heart_monitor_30seconds, soundPool.load(this, R.raw.heart_monitor_30seconds, 1));
        soundIds.put(R.raw.heart_monitor_morning_pulse_over, soundPool.load(this, R.raw.heart_monitor_morning_pulse_over, 0));
    }

    int selectedIndex = 0;

    /**
     * 运动时间为30秒时
     */
    Runnable sound30sRunnable = new Runnable() {

        @Override
        public void run() {
            // Posted 30 s after the countdown starts.
            playSound(R.raw.heart_monitor_30seconds);
        }

    };

    /**
     * 运动时间为50秒时
     */
    Runnable soundBeginRunnable = new Runnable() {

        @Override
        public void run() {
            // Posted 50 s after the countdown starts.
            playSound(R.raw.heart_monitor_will_begin);
        }

    };

    /**
     * 运动时间到1分
     */
    Runnable startMeasureRunnable = new Runnable() {

        @Override
        public void run() {
            // Posted 60 s after the countdown starts. From this point recording is on and the
            // timer restarts from zero, so minutes counts only measured time.
            recording = true;
            // Moves the baseline past the steps taken during the countdown. With a baseline of
            // 5000 and 40 warm-up steps the baseline becomes 5040, and stepDelta is recomputed
            // from it on the next sensor event.
            baseValue += stepDelta;
            resetTimer();
            startTimer();
            //开始
            playSound(R.raw.heart_monitor_begin);
        }

    };

    /**
     * Must run before the timer is used, since the base class sends its timer messages through
     * handler.
     */
    public void initHandler() {
        // Timer messages from the base class are sent to uiHandler, so that they share one handler
        // with the network replies.
        handler = uiHandler;
    }

    /**
     * Resumes after the short-test dialog. Unlike onReconnected there is no countdown: recording
     * turns on at once and the timer continues from where it stopped.
     */
    public void toggleConnection() {
        if (!heartRateDevice.isGattConnected()) {
            showLongToast("设备已断开！");
            return;
        }
        monitoring = true;
        recording = true;
        startButton.setText("停止");
        startButton.setBootstrapBrand(DefaultBootstrapBrand.SUCCESS);
        statusLabel.setText("设备已连接");
        statusLabel.setBootstrapBrand(DefaultBootstrapBrand.SUCCESS);
        resumeTimer();
    }

    /**
     * Stops the test, cancelling the timer and every pending countdown cue. There are three
     * outcomes: with no records the controls are reset and a no-data toast is shown; when the set
     * minutes are reached the payload is built and posted; otherwise only the start button is
     * restored.
     */
    public void checkDeviceConnected() {
        uiHandler.removeCallbacks(startMeasureRunnable);
        monitoring = false;
        recording = false;
        stopTimer();
        uiHandler.removeCallbacks(startMeasureRunnable);
        uiHandler.removeCallbacks(soundBeginRunnable);
        uiHandler.removeCallbacks(sound30sRunnable);
        if (records.isEmpty()) {
            timeLayout.setClickable(true);
            sportItemButton.setClickable(true);
            startButton.setText("开始");
            startButton.setBootstrapBrand(DefaultBootstrapBrand.WARNING);
            showLongToast("监测不足" + durationMinutes + "分钟，本次采集无数据");
        } else {
            if (minutes >= durationMinutes) {
                if (sensorManager != null)
                    sensorManager.unregisterListener(sensorListener);
                startButton.setText("正在保存");
                // The figure shown and sent is the base-class average over the last 15 records.
                int averageHeartRate = averageLast15(records);
                statusLabel.setText("您的平均心率为：" + averageHeartRate);
                heartRateText.setText(String.valueOf(averageHeartRate));
                Date curTime = new Date();
                // Counts seconds from the start press, countdown included. For example, 08:00:00
                // to 08:13:05 gives 785.
                long practiceTime = (curTime.getTime() - startTime.getTime()) / 1000;
                List<Map<String, Object>> dataList = new ArrayList<>();
                String pattern = "yyyy-MM-dd";
                String today = DateUtils.formatDateWithPattern(curTime, pattern);
                for (String[] record : records) {
                    Map<String, Object> detail = new LinkedTreeMap<>();
                    // Records hold only a time of day, so today's date is joined to each to form a
                    // full recordDate.
                    detail.put("recordDate", today + " " + record[0]);
                    detail.put("actualHeartRate", record[1]);
                    dataList.add(detail);
                }
                Map<String, Object> post = new LinkedTreeMap<>();
                post.put("actionid", actionId);
                post.put("practiceStartDate", DateUtils.formatDateByType(startTime, 12));
                post.put("practiceEndDate", DateUtils.formatDateByType(curTime, 12));
                post.put("usignid", userTemp.getUserid());
                post.put("practiceTime", practiceTime);
                post.put("losefat", 0);
                post.put("userDailyActivitiesActionHeartRateList", dataList);
                // Kept in the field so that a failed save is cached by saveAndOpenResult; the
                // method returns here, leaving the sound running until that point.
                resultJson = GsonUtils.toJson(post);
                HttpClient.postJson(saveActionsUrl, resultJson, uiHandler, 263);
                return;
            } else {
                startButton.setText("开始");
                startButton.setBootstrapBrand(DefaultBootstrapBrand.WARNING);
            }
        }
        soundPool.autoPause();
    }

    @Override
    public void initResetRunnable() {
        // Any reset that comes after a device is selected is turned into a no-op.
        resetRunnable = emptyRunnable;
    }

    @Override
    protected void initPresenter() {
        // The presenter is handed to the phone-check dialog, which uses it to load the user
        // profile.
        phoneCheckPresenter = getService(HealthDeviceApi.class);
    }

    @Override
    public void onReconnected() {
        // With the device connected, this starts the 60-second countdown with recording off, and
        // stops any running timer. startMeasureRunnable later turns recording on.
        if (!heartRateDevice.isGattConnected()) {
            showLongToast("设备已断开！");
        } else {
            stopTimer();
            monitoring = true;
            recording = false;
            startButton.setText("停止");
            startButton.setBootstrapBrand(DefaultBootstrapBrand.SUCCESS);
            statusLabel.setText("设备已连接");
            statusLabel.setBootstrapBrand(DefaultBootstrapBrand.SUCCESS);
            startCountdown();
            loadSounds();
            long uptime = SystemClock.uptimeMillis();
            // Cue times are measured from one uptime reading so they stay 30, 50 and 60 s apart;
            // checkDeviceConnected removes them if the test is stopped early.
            uiHandler.postAtTime(sound30sRunnable, uptime + 30 * 1000);
            uiHandler.postAtTime(soundBeginRunnable, uptime + 50 * 1000);
            uiHandler.postAtTime(startMeasureRunnable, uptime + 60 * 1000);
            resetAndStartSensor();
            // Duration and action are locked for the rest of the test; they are unlocked by
            // checkDeviceConnected or the short-test dialog's cancel.
            timeLayout.setClickable(false);
            sportItemButton.setClickable(false);
        }
    }

    @Override
    public void onTick() {
        // The equality check fires on the tick where minutes reaches the set duration, for example
        // 12, and finishMeasure then runs on the UI thread.
        if (durationMinutes == minutes) {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    finishMeasure();
                }
            });
        }
    }

    @Override
    protected void onDestroy() {
        // Unregisters the step listener. The pool is nulled after release so that the delayed
        // pause posted by saveAndOpenResult skips it.
        if (sensorManager != null && sensorListener != null) {
            sensorManager.unregisterListener(sensorListener);
        }
        soundPool.release();
        soundPool = null;
        super.onDestroy();
    }
}
