/*
 * Runs a 90-second morning-pulse session against a heart-rate device, plays voice prompts on a
 * fixed timeline, and submits the result as a physiological record. findViews connects the device,
 * loads the prompts, first resends any result left in local storage, and then wires the
 * start/cancel button to onReconnected and toggleConnection. overTask computes the value, builds
 * the record JSON and sends it with request code 258. A stored result is resent with code 259.
 * handleCommonMessage uses that code to decide the next step: open the result page, retry on the
 * next visit, start a new session or close.
 */
package com.obnoro.kangxi.business.ui.healthdevice;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.SystemClock;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.beardedhen.androidbootstrap.BootstrapButton;
import com.beardedhen.androidbootstrap.BootstrapLabel;
import com.beardedhen.androidbootstrap.api.defaults.DefaultBootstrapBrand;
import com.obnoro.kangxi.R;
import com.obnoro.kangxi.business.api.HealthContract;
import com.obnoro.kangxi.business.login.LoginApi;
import com.obnoro.kangxi.business.model.healthBank.req.AddMyTodayPhysiologicalRecordReq;
import com.obnoro.kangxi.business.ui.basic.view.HeaderView;
import com.obnoro.kangxi.business.utils.GsonUtils;
import com.obnoro.kangxi.framework.component.storage.StorageManager;
import com.obnoro.kangxi.framework.util.StringUtils;

/**
 * 晨脉检测 
 */
public class MorningPulseMonitorActivity extends HeartMonitorBaseActivity {

    private static final String TAG2 = "MorningPulseMonitorActivity";
    BootstrapButton btnMonitor;
    HeaderView headerView;
    private LoginApi healthBankService;
    private HealthContract recordService;

    /**
     * JSON body of the latest result that has not yet been confirmed as saved. restoreLastResult
     * or overTask fill it, and both success branches set it back to null.
     */
    private String lastResultData = null;

    /**
     * Maps each raw resource id to the sample id that SoundPool returns, so playSound can look a
     * prompt up by resource id; it is called again at every session start.
     */
    public void loadSounds() {
        initSoundPool();
        // 准备
        soundIds.put(R.raw.heart_monitor_prepare, soundPool.load(this, R.raw.heart_monitor_prepare, 1));
        // 开始
        soundIds.put(R.raw.heart_monitor_begin, soundPool.load(this, R.raw.heart_monitor_begin_short, 1));
        // 未连接
        soundIds.put(R.raw.heart_monitor_notconnect, soundPool.load(this, R.raw.heart_monitor_notconnect, 1));
        // 检测结束
        soundIds.put(R.raw.heart_monitor_over, soundPool.load(this, R.raw.heart_monitor_over, 1));
        // 保存失败
        soundIds.put(R.raw.heart_monitor_save_fail, soundPool.load(this, R.raw.heart_monitor_save_fail, 1));
        soundIds.put(R.raw.heart_monitor_1_5, soundPool.load(this, R.raw.heart_monitor_1_5, 1));
        soundIds.put(R.raw.heart_monitor_one_minute, soundPool.load(this, R.raw.heart_monitor_one_minute, 1));
        soundIds.put(R.raw.heart_monitor_30seconds, soundPool.load(this, R.raw.heart_monitor_30seconds, 1));
        // 晨脉检测结束
        soundIds.put(R.raw.heart_monitor_morning_pulse_over, soundPool.load(this, R.raw.heart_monitor_morning_pulse_over, 0));
    }

    @Override
    protected void initData() {
    }

    @Override
    protected void handleCommonMessage(Message message) {
        // 60001030 and 60001031 are the success and failure replies of
        // recordService.addTodayRecord. Any other code goes to the base class.
        switch (message.what) {
            // 保存成功
            case 60001030:
                // A null obj leaves the session state untouched and also skips
                // super.handleCommonMessage.
                if (message.obj == null) {
                    return;
                }

                // obj carries the request code given to addTodayRecord: 258 for the session that
                // just ended, 259 for a result resent from storage.
                switch ((Integer) message.obj) {
                    // 本次结果保存成功，跳转到结果页面
                    case 258:
                        monitoring = false;
                        btnMonitor.setText("开始");
                        btnMonitor.setBootstrapBrand(DefaultBootstrapBrand.WARNING);
                        lastResultData = null;
                        // Blanks the stored entry so the next restoreLastResult finds nothing to
                        // resend.
                        saveLastResult(null);
                        // 跳转到成功结果页面
                        Intent intent = new Intent(this, MorningPulseMonitorResultActivity.class);
                        Bundle bundle = new Bundle();
                        bundle.putString("monitorTime", timerText.getText().toString());
                        bundle.putString("monitorData", heartRateText.getText().toString());
                        // Serialised before records.clear() below, so the result page gets this
                        // session's readings rather than an empty list.
                        bundle.putString("monitorDataDetail", GsonUtils.toJson(records));
                        intent.putExtras(bundle);
                        startActivity(intent);

                        records.clear();
                        break;
                    // 上次未保存的结果补存成功
                    case 259:
                        monitoring = false;
                        records.clear();
                        lastResultData = null;
                        saveLastResult(null);
                        // Once the backlog is stored, continues the same way restoreLastResult
                        // does when nothing was pending.
                        onDeviceSelected();
                        break;
                }
                break;

            // 保存失败
            case 60001031:
                if (message.obj == null) {
                    return;
                }

                switch ((Integer) message.obj) {
                    // 本次结果保存失败
                    case 258:
                        monitoring = false;
                        btnMonitor.setText("开始");
                        btnMonitor.setBootstrapBrand(DefaultBootstrapBrand.WARNING);


                        // Two seconds after the failure reply, it stops the current prompt stream
                        // and plays the save-failure prompt.
                        uiHandler.postAtTime(new Runnable() {
                            @Override
                            public void run() {
                                soundPool.stop(streamId);
                                playSound(R.raw.heart_monitor_save_fail);
                            }
                        }, SystemClock.uptimeMillis() + 2000);
                        // 保存失败时存储结果，下次进入页面时补存
                        if (!StringUtils.isEmpty(lastResultData)) {
                            saveLastResult(lastResultData);
                        }
                        records.clear();
                        break;
                    // 上次结果补存失败，稍后关闭页面
                    case 259:
                        monitoring = false;
                        records.clear();
                        // The page closes three seconds after a failed resend, so a new session
                        // cannot start while a stored result is still unsent.
                        uiHandler.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                finish();
                            }
                        }, 3000);
                        break;
                }
                break;

            default:
                super.handleCommonMessage(message);
                break;
        }
    }

    @Override
    protected void bindListeners() {

    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_morning_pulse_monitor;
    }

    @Override
    protected void findViews() {
        // The device connect is requested before anything else in view setup, and onReconnected
        // asks again when a session starts.
        heartRateDevice.connect();

        loadSounds();

        statusLabel = (BootstrapLabel) findViewById(R.id.tv_device_state);

        headerView = (HeaderView) findViewById(R.id.headView);
        headerView.headerLayout.setBackgroundColor(Color.parseColor("#ffa63e"));
        headerView.titleView.setText(R.string.morning_pulse_monitor_device);
        headerView.backImage.setImageResource(R.mipmap.back);

        headerView.backLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        btnMonitor = (BootstrapButton) findViewById(R.id.btn_heart_monitor);
        heartRateText = (TextView) findViewById(R.id.tv_heart_rate_now);
        timerText = (TextView) findViewById(R.id.tv_monitor_time);
        final ImageView soundToggle = (ImageView) findViewById(R.id.iv_sound_toggle);

        soundToggle.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!soundOn) {
                    soundOn = true;
                    soundToggle.setImageResource(R.mipmap.ic_enable_sound);
                } else {
                    soundOn = false;
                    soundToggle.setImageResource(R.mipmap.ic_disable_sound);
                    soundPool.stop(streamId);
                }
            }
        });

        btnMonitor.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // One button both starts and cancels. The monitoring flag picks the action, and
                // each action sets the button's text and colour to match.
                if (monitoring) {
                    toggleConnection();
                } else {
                    onReconnected();
                }
            }
        });

        // Runs before initHandler and connectDevice and calls recordService, so initPresenter must
        // already have run. If a stored result exists, onDeviceSelected is called only once its
        // resend succeeds.
        restoreLastResult();

        initHandler();
        connectDevice();
    }

    /**
     * Persists a result under a fixed key so it survives the activity. Callers pass null after a
     * successful save.
     */
    protected void saveLastResult(String data) {
        StorageManager.getInstance().getStorage(this).put("MorningPulseMonitor_LastResultData", data);
    }

    @Override
    public void initResetRunnable() {
        // Gives overTask to the base class as its reset runnable, so whatever the base class
        // triggers through resetRunnable ends the session the same way the 90-second timeout does.
        resetRunnable = overTask;
    }

    @Override
    protected void initPresenter() {
        healthBankService = super.getService(LoginApi.class);
        recordService = super.getService(HealthContract.class);
    }

    /**
     * 当设备重连时
     */
    @Override
    public void onReconnected() {
        // Connects and checks isGattConnected at once. If it is not connected, only a toast is
        // shown and no state or timer changes.
        heartRateDevice.connect();
        // 如果重连不成功
        if (!heartRateDevice.isGattConnected()) {
            showLongToast("设备已断开！");
            return;
        }
        // 如果设备已连接
        monitoring = true;
        recording = false;
        btnMonitor.setText("取消");
        btnMonitor.setBootstrapBrand(DefaultBootstrapBrand.SUCCESS);

        statusLabel.setText("设备已连接");
        statusLabel.setBootstrapBrand(DefaultBootstrapBrand.SUCCESS);
        statusLabel.getBackground().setAlpha(200);
        // Resets and restarts the inherited timer and reloads the prompts for every new session.
        resetTimer();
        loadSounds();
        super.startTimer();
        // Single uptime baseline for the whole timeline: begin prompt at 0 s, a prompt at 29 s,
        // oneMinuteTask at 60 s, a prompt at 75 s and overTask at 90 s. postAtTime takes
        // uptimeMillis values, so they match this clock.
        final long now = SystemClock.uptimeMillis();

        playSound(R.raw.heart_monitor_begin);

        // 按时间节点播放提示音，90秒后结束检测
        uiHandler.postAtTime(new Runnable() {
            @Override
            public void run() {
                // 30秒提示
                playSound(R.raw.heart_monitor_30seconds);
            }
        }, now + 29000);
        uiHandler.postAtTime(oneMinuteTask, now + 60000);
        uiHandler.postAtTime(new Runnable() {
            @Override
            public void run() {
                // 15秒提示
                playSound(R.raw.heart_monitor_1_5);
            }
        }, now + 75000);
        uiHandler.postAtTime(overTask, now + 90000);
    }

    @Override
    public void onTick() {

    }

    /**
     * 计时结束后要执行的任务
     */
    Runnable overTask = new Runnable() {

        @Override
        public void run() {
            monitoring = false;
            recording = false;
            playSound(R.raw.heart_monitor_morning_pulse_over);
            btnMonitor.setText("正在保存");
            stopTimer();

            // With no readings, no request is sent and lastResultData stays unchanged.
            if (!records.isEmpty()) {
                int ave = averageLast15(records);

                statusLabel.setText("您的晨脉检测结果为：" + ave);
                heartRateText.setText(String.valueOf(ave));

                // The record JSON is built by hand from the integer average. For ave 62 it gives
                // {"records":[{"value":62,"field":"heart_rate","title":"晨脉"}]}, which is parsed
                // into the request type. If parsing yields null, nothing is sent.
                lastResultData = "{ \"records\":[ {\"value\":" + ave + ",\"field\":\"heart_rate\",\"title\":\"晨脉\"} ] }";
                AddMyTodayPhysiologicalRecordReq req = (AddMyTodayPhysiologicalRecordReq) AddMyTodayPhysiologicalRecordReq.parseToObj(lastResultData);
                if (req != null) {
                    recordService.addTodayRecord(req, 258);
                }
            }
        }
    };

    /**
     * At 60 s it turns recording on, which stayed false from the session start, and plays the
     * one-minute prompt.
     */
    Runnable oneMinuteTask = new Runnable() {

        @Override
        public void run() {
            recording = true;
            playSound(R.raw.heart_monitor_one_minute);
        }
    };

    /**
     * Built with the no-argument constructor, so it is bound to the Looper of the thread that
     * constructs the activity. Messages are only passed to super; it serves mainly to run the
     * posted session runnables.
     */
    Handler uiHandler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
        }
    };

    public void initHandler() {
        handler = uiHandler;
    }

    /**
     * Cancels the running session. Recording stops, all records are discarded, and any playing
     * prompt is stopped.
     */
    public void toggleConnection() {
        monitoring = false;
        recording = false;
        uiHandler.removeCallbacks(oneMinuteTask);
        uiHandler.removeCallbacks(overTask);
        statusLabel.setText("已取消晨脉测量");
        statusLabel.setBootstrapBrand(DefaultBootstrapBrand.DANGER);
        statusLabel.getBackground().setAlpha(150);
        records.clear();
        soundPool.stop(streamId);
        btnMonitor.setText("开始");
        btnMonitor.setBootstrapBrand(DefaultBootstrapBrand.WARNING);
        stopTimer();
    }

    /**
     * Despite its name, it reads back the pending result string that saveLastResult stored.
     */
    protected String checkDeviceConnected() {
        return StorageManager.getInstance().getStorage(this).getString("MorningPulseMonitor_LastResultData");
    }

    /**
     * A non-empty stored result is resent with code 259 and the reply is handled in
     * handleCommonMessage. Otherwise the normal device flow begins at once through
     * onDeviceSelected.
     */
    protected void restoreLastResult() {
        lastResultData = checkDeviceConnected();
        if (!StringUtils.isEmpty(lastResultData)) {
            AddMyTodayPhysiologicalRecordReq req = (AddMyTodayPhysiologicalRecordReq) AddMyTodayPhysiologicalRecordReq.parseToObj(lastResultData);
            if (req != null) {
                recordService.addTodayRecord(req, 259);
            }
        } else {
            onDeviceSelected();
        }

    }
}
