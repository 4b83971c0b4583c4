/*
 * Connects a BLE heart-rate strap through HeartRateBleManager and shows its state in a label. It
 * keeps timestamped readings while recording, plays prompt sounds from a SoundPool, and drives an
 * elapsed-time or countdown clock for subclasses. connectDevice starts the flow: it waits for a
 * connection behind a progress dialog and falls back to the device list on timeout; the listener
 * callbacks then update the label and feed showHeartRate. This class reads the monitoring and mode
 * flags but never sets them, and it clears recording only on a disconnect. handler, statusLabel
 * and timerText are dereferenced but never assigned here, so they must be set before
 * connectDevice, the listener callbacks or the timer methods run.
 */
package com.obnoro.kangxi.business.ui.healthdevice;

import android.Manifest.permission;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.ProgressDialog;
import android.bluetooth.BluetoothAdapter;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.media.AudioAttributes;
import android.media.AudioManager;
import android.media.SoundPool;
import android.os.Build;
import android.os.Handler;
import android.os.SystemClock;
import android.util.Log;
import android.view.Gravity;
import android.widget.TextView;
import android.widget.Toast;

import com.beardedhen.androidbootstrap.AwesomeTextView;
import com.beardedhen.androidbootstrap.BootstrapLabel;
import com.beardedhen.androidbootstrap.api.defaults.DefaultBootstrapBrand;
import com.obnoro.kangxi.R;
import com.obnoro.kangxi.business.hardware.ble.heartrate.HeartRateBleManager;
import com.obnoro.kangxi.business.ui.basic.BasicActivity;
import com.obnoro.kangxi.business.ui.setting.healthDevice.ble.BLEHeartRateDeviceActivity;
import com.obnoro.kangxi.business.utils.DateUtils;
import com.obnoro.kangxi.framework.util.StringUtils;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

public abstract class HeartMonitorBaseActivity extends BasicActivity {
    private static final String TAG = HeartMonitorBaseActivity.class
	    .getSimpleName();
    /** 服务URL地址 */
    String serviceUrl = "https://service2.example";
    /** 心率带连接状态显示标签 */
    BootstrapLabel statusLabel = null;
    /** 心率数显示标签 */
    TextView heartRateText = null;
    /** 用于显示计时器 */
    TextView timerText = null;
    /** 线程处理 */
    android.os.Handler handler = null;
    /** 进度条对话框 */
    private ProgressDialog progressDialog = null;
    /** 用于保存心率数值的集合,String[]数组的第一个元素是时间，第二个为心率值 */
    List<String[]> records = new ArrayList<String[]>();
    /** 时，分，秒 */
    int hours = 0, minutes = 0, seconds = 0;
    /** 计时器 */
    Timer timer;
    /** 计时任务 */
    TimerTask timerTask;
    /** Activity 是否已暂停 */
    private boolean paused = false;
    /** 为 true 时按系统音量播放提示音，为 false 时音量为 0 */
    protected boolean soundOn = false;
    /**
     * BLE是否被支持
     */
    boolean bleSupported = true;
    /** 测试是已否开始测试 */
    boolean monitoring = false;
    /** 当前是否正在记录心率数值 */
    boolean recording = false;
    /** 已断开 */
    boolean disconnected = false;
    /** 打开设备列表页面的请求码 */
    private final int requestCodeDevice = 1002;
    /** 测量模式 */
    int mode = 0;
    /** 声音池 **/
    SoundPool soundPool = null;
    /** 保存已加载的音频对像ID **/
    HashMap<Integer, Integer> soundIds = new HashMap<Integer, Integer>();
    /** 系统服务 **/
    AudioManager audioManager = null;
    /** 正在播放的音频Id, 可用于暂停播放或停止播放 **/
    int streamId = 0;
    /**
     * 权限
     */
    static final String[] permissions = new String[] { permission.ACCESS_COARSE_LOCATION, permission.ACCESS_FINE_LOCATION, permission.BLUETOOTH, permission.BLUETOOTH_ADMIN };
    /**
	 * 心率带设置
	 */
    @SuppressLint("NewApi")
    HeartRateBleManager heartRateDevice = new HeartRateBleManager(this, new HeartRateBleManager.HeartRateListener() {

        // Clearing bleSupported makes toggleConnection do nothing until onBluetoothEnabled sets it
        // again.
        @Override
        public void onNoBluetoothFeature() {
	    bleSupported = false;
	    Toast.makeText(getApplicationContext(), R.string.unsupport_ble,
		    Toast.LENGTH_SHORT).show();
        }

        // Request code 1 is answered in onActivityResult, where a cancel finishes the activity and
        // an OK re-checks the adapter.
        @Override
        public void onBluetoothDisabled() {
	    Intent enableBtIntent = new Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE);
	    startActivityForResult(enableBtIntent, 1);
        }

        // Once Bluetooth is on, toggleConnection either restarts an existing GATT connection or
        // opens a new one.
        @Override
        public void onBluetoothEnabled() {
	    bleSupported = true;
	    toggleConnection();
        }

        // Only rewrites the message of a dialog already on screen; no dialog is opened if none is
        // showing.
        @Override
        public void onServicesDiscoveryError() {
	    if ((progressDialog != null) && progressDialog.isShowing()) {
		showProgress(null, "设备断开，正在重新连接。");
	    }
        }

        // With no saved strap, the user is sent to the device list, whose result arrives under
        // requestCodeDevice.
        @Override
        public void onNoDeviceSaved() {
	    Log.w(TAG, "没有设备，心率带不能连接");
	    playSound(R.raw.heart_monitor_notconnect);
	    openDeviceList();
        }

        @Override
        public void onInitFailed() {
	    Log.e(TAG, "初始化错误：心率带不能连接");
        }

        // The prepare prompt is skipped while paused, so a connection that completes in the
        // background stays silent.
        @Override
        public void onGattConnected() {
	    if ((progressDialog != null) && progressDialog.isShowing()) {
		progressDialog.dismiss();
	    }

	    StringUtils.isEmpty(heartRateDevice.getDeviceName());

	    statusLabel.setText("设备已连接");
	    statusLabel.getBackground().setAlpha(200);
	    statusLabel.setBootstrapBrand(DefaultBootstrapBrand.SUCCESS);
	    if (!paused) {
		handler.postAtTime(new Runnable() {
		    @Override
		    public void run() {
			playSound(R.raw.heart_monitor_prepare);
		    }
		}, SystemClock.uptimeMillis() + 600);
	    }
        }

        // In mode 1 a disconnect hands control to the subclass's resetRunnable; other modes only
        // update the label and show a toast.
        @Override
        public void onGattDisconnected() {
	    if ((progressDialog != null) && progressDialog.isShowing()) {
		progressDialog.dismiss();
	    }
	    showLongToast("设备已断开");
	    if (mode == 1) {
		handler.post(resetRunnable);
	    }
	    statusLabel.setText("设备已断开");
        }

        // The text view always shows the raw value, but parsing, disconnect handling and recording
        // happen only while monitoring is true.
        @Override
        public void showHeartRate(String params) {
	    if (heartRateText != null) {
		heartRateText.setText(params);
	    }

	    if (monitoring) {
		if (heartRateDevice.isGattConnected() && !StringUtils.isEmpty(params)) {
		    // 已连接，并读取到正确的数字，则获取心率值
		    if (disconnected) {
			disconnected = false;
			onReconnected();
			statusLabel.startFlashing(false,
				AwesomeTextView.AnimationSpeed.SLOW);
		    }
		    try {
			// Non-numeric text yields 0, and that 0 is still stored if recording is on.
			heartRate = Integer.parseInt(params);
		    } catch (NumberFormatException e) {
			heartRate = 0;
		    }
		} else {
		    // This branch also runs when the value is empty while still connected, which is
		    // treated as a disconnect.
		    heartRate = 0;
		    statusLabel.setText("设备已断开！");
		    statusLabel.setBootstrapBrand(DefaultBootstrapBrand.DANGER);
		    statusLabel.startFlashing(true,
			    AwesomeTextView.AnimationSpeed.FAST);
                    recording = false;
		    disconnected = true;
		    if (mode == 1) {
			// The pool is released and a new one is built, so later sounds load into a working
			// pool.
			releaseSoundPool();
			stopTimer();
			handler.post(resetRunnable);
		    } else {
			// Outside mode 1 the session's readings are dropped and any pending resetRunnable is
			// cancelled rather than run.
			records.clear();
			releaseSoundPool();
			stopTimer();
			handler.removeCallbacks(resetRunnable);
		    }
                }
		// After the disconnect branch recording is false, so no entry is added for that reading;
		// for example, a reading of 72 becomes the entry {"14:05:09", "72"}.
		if (recording) {
		    records.add(new String[] {
		            DateUtils.formatDateWithPattern(new Date(), "HH:mm:ss"),
		            String.valueOf(heartRate) });
		}
	    }
        }

        @Override
        public void onBatteryLevel(String level) {

        }
    });
    private boolean deviceSelected = false;

    /**
     * soundIds is cleared together with the pool because its sample ids belong to the released
     * pool; keeping them would make playSoundLoop play stale ids instead of loading again.
     */
    private void releaseSoundPool() {
	if (soundPool != null) {
	    soundPool.release();
	    soundPool = null;
	}
	soundIds.clear();
	createSoundPool();
    }

    /**
	 * 计算数据集合中最后有效个15个数据的平均值.
	 *
	 * @param records
	 *                心率数据集合.
	 * @return int 计算结果.
	 */
    public static int averageLast15(List<String[]> records) {
	if (records != null) {
	    if (records.isEmpty()) {
		return 0;
	    }

	    int total = 0;
	    int size = records.size();
	    int start = Math.max(0, size - 15);
	    // Reads at most the last 15 entries and divides by their count; with 40 records it sums
	    // indexes 25 to 39.
	    for (int i = start; i < size; i++) {
		total += Integer.parseInt(records.get(i)[1]);
	    }

	    // Integer division truncates: readings of 70 and 71 give 141 / 2 = 70. Entries written by
	    // showHeartRate always hold String.valueOf(int); any other text would throw
	    // NumberFormatException.
	    return total / (size - start);
	} else {
	    return 0;
	}
    }

    /**
	 * 计算数据集合平均值.
	 *
	 * @param records
	 *                数据集合.
	 * @return int 平均值.
	 */
    public static int average(List<String[]> records) {
	if (records != null) {
	    if (records.isEmpty()) {
		return 0;
	    }

	    int total = 0;
	    for (int i = 0; i < records.size(); i++) {
		total += Integer.parseInt(records.get(i)[1]);
	    }

	    // Like averageLast15, this truncates and parses element 1 of every entry; an empty or null
	    // list returns 0 instead of dividing by zero.
	    return total / records.size();
	} else {
	    return 0;
	}
    }

    public static String padTwoDigits(int value) {
	// Only values 0 to 9 are padded: 7 becomes "07", while 12 stays "12" and -3 stays "-3".
	if ((value >= 0) && (value < 10)) {
	    return "0" + Integer.toString(value);
	} else {
	    return "" + value;
	}
    }

    /**
     * 建立声音池
     */
    @SuppressWarnings("deprecation")
    @SuppressLint("NewApi")
    private void createSoundPool() {
        // This does nothing while a pool exists, so a new pool is built only after
        // releaseSoundPool or before first use.
        if (soundPool == null) {
            // On API 21 and later the pool holds up to 4 streams tagged as music, matching the
            // music-stream volume read in playSoundLoop.
            if (Build.VERSION.SDK_INT >= 21) {// 5.0 以上版本用下面的方法创建SoundPool
                SoundPool.Builder builder = new SoundPool.Builder();
                builder.setMaxStreams(4);
                AudioAttributes.Builder attrBuilder = new AudioAttributes.Builder();
                attrBuilder.setLegacyStreamType(AudioManager.STREAM_MUSIC);
                builder.setAudioAttributes(attrBuilder.build());
                soundPool = builder.build();
            } else {/** 版本兼容 */
                // Older devices use the constructor with 4 streams on the system stream.
                soundPool = new SoundPool(4, AudioManager.STREAM_SYSTEM, 5);
            }
        }
    }

    /**
     * 显示进度条对话框 会要求开启蓝牙等操作
     *
     * */
    private void checkDeviceConnected() {
	showProgress(null, "请稍候，正在检测设备连接......");
	handler.post(new Runnable() {
	    @Override
	    public void run() {
		// The check runs once on the handler; when it is not connected, the label changes after 2
		// seconds and the device list opens 3 seconds later, about 5 seconds in total.
		if (heartRateDevice.isGattConnected()) {
		    progressDialog.dismiss();
		    StringUtils.isEmpty(heartRateDevice.getDeviceName());
		    statusLabel.setText("设备已连接");
		    statusLabel.getBackground().setAlpha(200);
		    statusLabel.setBootstrapBrand(DefaultBootstrapBrand.SUCCESS);
		    handler.postAtTime(new Runnable() {
			@Override
			public void run() {
			    playSound(R.raw.heart_monitor_prepare);
			}
		    }, SystemClock.uptimeMillis() + 600);
		} else {
		    handler.postDelayed(new Runnable() {
			@Override
			public void run() {
			    statusLabel.setText("设备未连接");
			    statusLabel.setBootstrapBrand(DefaultBootstrapBrand.REGULAR);
			    statusLabel.getBackground().setAlpha(150);
			    playSound(R.raw.heart_monitor_notconnect);
			    // 准备，提示：请开启蓝牙，连接心率带。
			    showProgress(null, "请开启蓝牙，连接心率带......");
			    handler.postAtTime(new Runnable() {
				@Override
				public void run() {
				    progressDialog.dismiss();
				    openDeviceList();
				}
			    }, SystemClock.uptimeMillis() + 3000);
			}
		    }, 2000);
		}
	    }
	});
    }

    /**
     * 播放声音文件
     *
     */
    protected int playSound(int soundIndex) {
        // initSoundPool must come first, because playSoundLoop dereferences both audioManager and
        // soundPool without checking them.
        initSoundPool();
	return playSoundLoop(soundIndex, 0);
    }

    /****
     * 循环播放
     *
     * */
    public int playSoundLoop(int soundIndex, int loop) {
        // Volume is the current music level over its maximum, for example 6 of 15 gives 0.4; when
        // soundOn is false, 0 is used instead.
        float streamVolume = (float) audioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
        float volume = streamVolume / audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
        int sound = 0;
        // The first request for a resource only loads it and returns 0; playback then happens in
        // the load listener, and later requests play at once and return the stream id.
        if (soundIds.get(soundIndex) == null) {
            final int loopCount = loop;
            final float playVolume = !soundOn ? 0 : volume;
            final int soundRes = soundIndex;
            soundPool.setOnLoadCompleteListener(new SoundPool.OnLoadCompleteListener() {
                @Override
                public void onLoadComplete(SoundPool pool, int sampleId, int status) {
                    // Status 0 means the load succeeded, and the sample id must match the one
                    // stored for this resource, so completions of other samples do not start this
                    // one.
                    if (status == 0 && Integer.valueOf(sampleId).equals(soundIds.get(soundRes))) {
                        streamId = pool.play(sampleId, playVolume, playVolume, loopCount, 0, 1f);
                    }
                }
            });
            // The id is stored right after load returns, so the listener can compare against it
            // when loading completes.
            sound = soundPool.load(this, soundIndex, loop);
            soundIds.put(soundIndex, sound);
            return 0;
        } else {
            sound = soundIds.get(soundIndex).intValue();
        }

        streamId = soundPool.play(sound, !soundOn ? 0 : volume, !soundOn ? 0 : volume, loop, 0, 1f);
        return streamId;
    }

    /**
     * 显示进度条对话框
     */
    public void showProgress(String title, String message) {
        // The dialog is created once, indeterminate and not cancelable. Its text changes only
        // while it is showing; a hidden dialog reappears with its previous title and message.
        if (null == progressDialog) {
            progressDialog = ProgressDialog.show(this, title, message, true, false);
        } else if (progressDialog.isShowing()) {
            progressDialog.setTitle(title);
            progressDialog.setMessage(message);
        }

        progressDialog.show();
    }

    /***
     * 显示长格式的Toast提示消息.
     **/
    public void showLongToast(String content) {
        Toast toast = Toast.makeText(this, content, Toast.LENGTH_LONG);
	toast.setGravity(Gravity.CENTER, 0, 0);
	toast.show();
    }

    /***
     * 初始化音频服务和声音池.
     **/
    protected void initSoundPool() {
        // The audio service is fetched only once, while createSoundPool runs on every call so a
        // released pool is rebuilt.
        if (audioManager == null) {
            audioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
            createSoundPool();
        } else {
            createSoundPool();
        }
    }

    /**
     * 显示短格式的Toast提示消息
     * 
     * @param content
     *                内容
     */
    public void showShortToast(String content) {
        Toast toast = Toast.makeText(this, content, Toast.LENGTH_SHORT);
	toast.setGravity(Gravity.CENTER, 0, 0);
	toast.show();
    }

    /**
     * Called from onDeviceSelected once the device list returns a selection; resetRunnable is what
     * mode 1 disconnects post to the handler.
     */
    public abstract void initResetRunnable();

    /**
     * Called from showHeartRate when valid readings resume after a disconnect, before the label
     * stops flashing.
     */
    public abstract void onReconnected();

    /**
     * Called on the Timer thread once per tick, not on the UI thread, after the display update has
     * been posted.
     */
    public abstract void onTick();

    /**
     * 开始检测数据的连接，如果有心率带即连接心率带
     *
     */
    protected void connectDevice() {
	// 判断是否已经有心率带设备了，如果有，直接连接
	if (heartRateDevice.isToggleEnabled() && heartRateDevice.hasDeviceAddress()) {
	    // 提示：请稍候，正在检测设备连接。
	    showProgress(null, "请稍候，正在检测设备连接......");
	    heartRateDevice.checkAdapterState();
	    // 开启15秒超时计时器，如果仍然没有连接上，则提示，连接失败
	    handler.postDelayed(new Runnable() {
		@Override
		public void run() {
		    // The fallback fires only if there is still no GATT link after 15 seconds: 2 seconds
		    // later the label changes, and 3 seconds after that the device list opens, about 20
		    // seconds from the start.
		    if (!heartRateDevice.isGattConnected()) {
			handler.postDelayed(new Runnable() {
			    @Override
			    public void run() {
				// （2秒后，如果没有设备连接，则提示）
				// 开启蓝牙超时!
				progressDialog.dismiss();
				statusLabel.setText("设备未连接");
				statusLabel.setBootstrapBrand(DefaultBootstrapBrand.REGULAR);
				statusLabel.getBackground().setAlpha(150);
				playSound(R.raw.heart_monitor_notconnect);
				// 准备，提示：请开启蓝牙，连接心率带。
				if (!isFinishing()) {
				    // The dialog is skipped when the activity is finishing, so none is opened for
				    // a closing activity.
				    showProgress(null, "请开启蓝牙，连接心率带......");
				}
				handler.postAtTime(new Runnable() {
				    @Override
				    public void run() {
					progressDialog.dismiss();
					openDeviceList();
				    }
				}, SystemClock.uptimeMillis() + 3000);
			    }
			},
				// 2 seconds
				2000);
		    }// 没有连接才进行连接提示，否则，不作提示
		}
	    },
		    // 15 seconds
		    15000);
	} else {
	    // Without an enabled strap with a saved address, the shorter check-and-prompt path is used
	    // instead.
	    checkDeviceConnected();
	}
    }

    /**
     * 打开心率带设备列表
     *
     */
    protected void openDeviceList() {
	Intent intent = new Intent();
	intent.setClass(this, BLEHeartRateDeviceActivity.class);
	startActivityForResult(intent, requestCodeDevice);
    }

    @Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
	// A confirmed selection reloads the manager's saved state before connecting, so the newly
	// chosen strap is used.
	if ((requestCode == requestCodeDevice) && (resultCode == Activity.RESULT_OK)) {
	    heartRateDevice.reloadState();
	    heartRateDevice.connect();
	    onDeviceSelected();
	    deviceSelected = true;
	} else if (requestCode == 1) {
	    if (resultCode == Activity.RESULT_CANCELED) {
		finish();
	    } else if (resultCode == Activity.RESULT_OK) {
		heartRateDevice.checkAdapterState();
	    }
	} else {
	    super.onActivityResult(requestCode, resultCode, data);
	}
    }

    /**
     * 切换到连接/断开 状态．已连接则重启连接，否则开始连接.
     */
    private void toggleConnection() {
	// Without BLE support neither a restart nor a connect is attempted.
	if (bleSupported) {
	    if (heartRateDevice.isGattConnected()) {
		heartRateDevice.restartConnection();
	    } else {
		heartRateDevice.connect();
	    }
	}
    }

    @Override
	protected void onDestroy() {
	super.onDestroy();
	Log.i(TAG, "onDestroy() " + "关闭心率带监测程序");
	if (progressDialog != null) {
	    progressDialog.dismiss();
	}
	if (soundPool != null) {
	    soundPool.release();
	}
	if (handler != null) {
	    // Removing all callbacks drops pending delayed runnables, such as the device-list openers,
	    // so they do not run after destruction.
	    handler.removeCallbacksAndMessages(null);
	}
	// The receiver is unregistered before the manager is released, and the timer is stopped last
	// so no further onTick calls follow.
	heartRateDevice.unregisterReceiver();
	heartRateDevice.release();
	stopTimer();
    }

    @Override
	protected void onPause() {
	super.onPause();
	// paused is read only by onGattConnected to suppress the prepare sound.
	paused = true;
    }

    @Override
	protected void onResume() {
	super.onResume();
	paused = false;
	// The listed location and Bluetooth permissions are checked again on every resume.
	if (!super.checkPermissions(permissions, false)) {}
    }

    void onDeviceSelected() {
	// Selecting a device is forwarded to the subclass through initResetRunnable.
	initResetRunnable();
    }
    /**
     * Posted on mode 1 disconnects and removed on other disconnects.
     */
    Runnable resetRunnable;
    /**
     * Holds the last parsed reading, or 0 after a disconnect or unparseable input.
     */
    int heartRate;

    /**
     * Always restarts from 00:00:00; the first tick fires after 1 second and then every second.
     */
    public void startTimer() {
	timerText.setText("00:00:00");
	hours = 0;
	minutes = 0;
	seconds = 0;
	timerText.setTextColor(Color.WHITE);
	timerTask = new TimerTask() {
	    @Override
	    public void run() {
		synchronized (this) {
		    seconds++;
		    // Carry example: 00:59:59 ticks to seconds 60, minutes 60, and then becomes 01:00:00.
		    if (seconds >= 60) {
			minutes++;// 60秒=1分钟
			if (minutes >= 60) {
			    hours++;// 60分钟=1小时
			    minutes = 0;
			}
			seconds = 0;
		    }
		    // The text is built on the UI thread from the fields as they are when that runnable
		    // runs.
		    runOnUiThread(new Runnable() {
			@Override
			public void run() {
			    timerText.setText(new StringBuilder()
				    .append((hours < 10) ? "0" + hours : hours).append(":")
				    .append((minutes < 10) ? "0" + minutes : minutes).append(":")
				    .append((seconds < 10) ? "0" + seconds : seconds).toString());
			}
		    });
		    onTick();
		}
	    }
	};
	timer = new Timer();
	// A new Timer is created on each call, so stopTimer should run before calling this or
	// resumeTimer again, or two timers tick the same fields.
	timer.schedule(timerTask, 1000, 1000);
    }

    public void resumeTimer() {
	// Continues from the stored hours, minutes and seconds instead of zeroing them, for example 1,
	// 5, 3 shows 01:05:03.
	timerText.setText(padTwoDigits(hours) + ":" + padTwoDigits(minutes) + ":"
		+ padTwoDigits(seconds));
	timerText.setTextColor(Color.WHITE);
	timerTask = new TimerTask() {
	    @Override
	    public void run() {
		synchronized (this) {
		    seconds++;
		    if (seconds >= 60) {
			minutes++;// 60秒=1分钟
			if (minutes >= 60) {
			    hours++;// 60分钟=1小时
			    minutes = 0;
			}
			seconds = 0;
		    }
		    runOnUiThread(new Runnable() {
			@Override
			public void run() {
			    timerText.setText(new StringBuilder()
				    .append((hours < 10) ? "0" + hours : hours).append(":")
				    .append((minutes < 10) ? "0" + minutes : minutes).append(":")
				    .append((seconds < 10) ? "0" + seconds : seconds).toString());
			}
		    });
		    onTick();
		}
	    }
	};
	timer = new Timer();
	timer.schedule(timerTask, 1000, 1000);
    }

    /**
     * Counts down from 60 seconds, shown in gray.
     */
    public void startCountdown() {
	hours = 0;
	minutes = 0;
	seconds = 60;
	timerText.setText("00:00:" + ((seconds > 9) ? seconds : ("0" + seconds)));
	timerText.setTextColor(Color.GRAY);
	timerTask = new TimerTask() {
	    @Override
	    public void run() {
		synchronized (this) {
		    seconds--;
		    // With minutes at 0 the value clamps at 00:00:00 after 60 ticks. The timer keeps
		    // firing and calling onTick until stopTimer is called.
		    if (seconds <= 0) {
			if (minutes <= 0) {// 已经下限为0
			    minutes = 0;
			    seconds = 0;
			} else {
			    minutes--;
			    seconds = 59;
			}
		    }
		    runOnUiThread(new Runnable() {
			@Override
			public void run() {
			    timerText.setText(new StringBuilder()
			    .append((hours < 10) ? "0" + hours : hours).append(":")
			    .append((minutes < 10) ? "0" + minutes : minutes).append(":")
			    .append((seconds < 10) ? "0" + seconds : seconds).toString());
			}
		    });
		    onTick();
		}
	    }
	};
	timer = new Timer();
	timer.schedule(timerTask, 1000, 1000);
    }

    /**
     * Cancels both the task and its Timer and nulls them; calling it when nothing runs does
     * nothing.
     */
    public void stopTimer() {
	if (null != timerTask) {
	    timerTask.cancel();
	    timerTask = null;
	}
	if (null != timer) {
	    timer.cancel();
	    timer = null;
	}
    }

    /**
     * The fields are zeroed before stopping, so a later resumeTimer starts from 00:00:00.
     */
    public void resetTimer() {
	hours = 0;
	minutes = 0;
	seconds = 0;
	timerText.setText("00:00:00");
	stopTimer();
    }
}
