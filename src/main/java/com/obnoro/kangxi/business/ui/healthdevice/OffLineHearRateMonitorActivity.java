/*
 * Runs a heart-rate monitoring session for an offline class, then uploads the result and opens a
 * result screen. Setup first re-sends any payload left in storage by an earlier failed upload,
 * then connects the device. The start button runs onReconnected, which arms a one-minute countdown
 * before startMeasureTask turns recording on. Stopping, by hand or from onTick when the set
 * duration is reached, goes through handleStopRequest. That either offers to continue or calls
 * checkDeviceConnected and saveMonitorResult, whose reply in uiHandler leads to showResult. The
 * monitoring, recording, records and timer state is shared with the base class, and these methods
 * switch it on and off.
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
import com.obnoro.kangxi.business.utils.DateUtils;
import com.obnoro.kangxi.business.utils.GsonUtils;
import com.obnoro.kangxi.framework.util.StringUtils;
import com.obnoro.kangxi.framework.component.storage.StorageManager;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * Screen for a timed offline-class session that records heart rate and, when a step counter
 * exists, counts steps during the measured period.
 */
public class OffLineHearRateMonitorActivity extends HeartMonitorBaseActivity {
	private static final String logTag = SportHeartRateGrapherActivity.class.getSimpleName();

	private LinearLayout timeLayout;
	private TextView timeText;
	BootstrapButton monitorButton;

	HeaderView headerView;
	private RadioGroup sportItemGroup;
	int selectedItemId = 0;

	private AwesomeTextView sportItemButton;
	private LinearLayout sportItemList;
	/**
	 * Holds the checked radio button's id as text, for example "4"; the start button refuses to
	 * run while it is null, and Integer.valueOf parses it when the payload and result bundle are
	 * built.
	 */
	private String movementTypeId = null;

	/**
	 * Built once at construction from the base class's serviceUrl; both the first-session upload
	 * and the re-upload of a stored payload post here.
	 */
	private String savePrescriptionUrl = serviceUrl + "/s/appuc/savePrescriptionOfflineAllActionInfos";
	/**
	 * The JSON payload of the last session; it stays non-null while the server has not accepted
	 * it, which is the signal for showResult to persist it.
	 */
	private String lastResultData = null;

	/**
	 * Set when the start button begins a session and read in saveMonitorResult for the practice
	 * start date and duration, so a save before any start has no start time to use.
	 */
	private Date startTime = null;

	private SensorEventListener sensorListener;
	private SensorManager sensorManager;
	Sensor stepCounterSensor;
	/**
	 * Step-counter reading taken as zero; 0 means no baseline yet, so the next sensor event
	 * becomes the baseline.
	 */
	private float sensorBaseValue = 0f;
	/**
	 * Steps since the baseline, recomputed on every step-counter event and passed to the result
	 * screen.
	 */
	private int monitorStep = 0;

	private boolean hasSensor = false;

	/**
	 * Receives HTTP replies: 264 is the re-upload of a stored payload, 263 the save of the session
	 * just measured; HttpClient.parseResult turns the message into a result code and text.
	 */
	Handler uiHandler = new Handler() {

		public void handleMessage(Message msg) {
			String result = (String) msg.obj;

			// An empty reply, as StringUtils.isEmpty judges it, is dropped here, so neither branch
			// nor super.handleMessage runs for it.
			if (StringUtils.isEmpty(result)) {
				return;
			}

			RequestResult rslt = HttpClient.parseResult(msg);

			switch (msg.what) {
			// Reply to re-sending a stored payload: on success the stored copy is cleared and
			// device selection goes ahead; on failure the message is shown and the screen closes
			// after 3000 ms, keeping the stored payload for a later launch.
			case 264:
				monitoring = false;
				records.clear();
				if (rslt.getResultCode() == 1) {
					lastResultData = null;
					saveLastResultData(null);
					onDeviceSelected();
				} else {
					showLongToast(rslt.getResultMsg());
					uiHandler.postDelayed(new Runnable() {
						@Override
						public void run() {
							finish();
						}
					}, 3000);
				}
				break;
			// This is the reply to saving the result. A result the server accepted is not stored
			// again; either way the result screen opens.
			case 263:
				if (rslt.getResultCode() == 1) {
					lastResultData = null;
				}
				showResult();
				break;
			}
			super.handleMessage(msg);
		}
	};

	@Override
	protected void findViews() {
		sportItemGroup = (RadioGroup) findViewById(R.id.radioGroup_sport_item);

		heartRateDevice.registerReceiver();

		statusLabel = (BootstrapLabel) findViewById(R.id.tv_device_state);
		statusLabel.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				openDeviceList();
			}
		});

		headerView = (HeaderView) findViewById(R.id.headView);
		headerView.headerLayout.setBackgroundColor(Color.parseColor("#ffa63e"));
		headerView.titleView.setText("线下课运动心率");
		headerView.backImage.setImageResource(R.mipmap.back);

		headerView.backLayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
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
		timeText.setText("" + durationMinutes);
		timeLayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				CustomDialog.Builder builder = new CustomDialog.Builder(OffLineHearRateMonitorActivity.this);
				builder.setCancelable(true);
				builder.setTitle("设置运动试验时间（1-120分钟）");
				builder.setContentLayout(R.layout.dialog_input_minute);
				// A one-element array lets the listener, created before the dialog exists, read
				// the EditText that is looked up only after build().
				final EditText[] input = new EditText[1];
				builder.setPositiveButton(R.string.physical_data_tizhi_confirm_to_modify, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						try {
							int minuts = Integer.parseInt(input[0].getText().toString());
							// Out of range, the method returns before dismiss, so the dialog stays
							// open for another entry; a non-number throws, is caught, and the
							// dialog closes with the old duration kept.
							if (minuts < 1 || minuts > 120) {
								showLongToast("设置的时间须在1-120分钟内");
								return;
							}
							timeText.setText("" + minuts);
							durationMinutes = minuts;
						} catch (Exception e) {
							e.printStackTrace();
						}
						dialog.dismiss();
					}
				});

				builder.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
					}
				});

				Dialog alertDialog = builder.build();
				input[0] = (EditText) alertDialog.findViewById(R.id.dialog_et_time);

				alertDialog.show();
			}
		});

		monitorButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The ids come from initData, where the first option is checked; the null check
				// still stops a start with no type chosen.
				if (movementTypeId == null) {
					showLongToast("请选择线下课类型");
					return;
				}
				if (monitoring) {
					handleStopRequest();
				} else {
					// Starting sets startTime right after onReconnected, even when onReconnected
					// returns early because the device is disconnected.
					onReconnected();
					startTime = new Date();
				}

			}
		});

		sportItemGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
			public void onCheckedChanged(RadioGroup group, int i) {
				// 获取变更后的选中项的ID
				int radioButtonId = group.getCheckedRadioButtonId();
				// The group passes the newly checked id as i; for example, checking the running
				// option gives 4, which the buttons' own click handler compares against.
				selectedItemId = i;
				// 根据ID获取RadioButton的实例
				RadioButton rb = (RadioButton) OffLineHearRateMonitorActivity.this.findViewById(radioButtonId);

				// movementTypeId is taken from the button's id, so the radio ids double as the
				// movement type codes sent to the server.
				if (rb != null) {
					movementTypeId = rb.getId() + "";
					sportItemButton.setText(rb.getText() + " ▼");
					sportItemList.setVisibility(View.GONE);
				}
			}
		});

		sportItemButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Toggles the option list; the arrow in the label changes only while no type is
				// chosen, since choosing one writes the title plus "▼" instead.
				if (sportItemList.getVisibility() == View.GONE) {
					sportItemList.setVisibility(View.VISIBLE);

					if (movementTypeId == null) {
						sportItemButton.setText("线下课类型▲");
					}
				} else {
					sportItemList.setVisibility(View.GONE);

					if (movementTypeId == null) {
						sportItemButton.setText("线下课类型▼");
					}
				}
			}
		});

		sensorManager = (SensorManager) getSystemService(Context.SENSOR_SERVICE);
		// The step counter is looked up here. hasSensor only gates
		// step tracking, so heart-rate monitoring still runs on devices without it.
		stepCounterSensor = sensorManager.getDefaultSensor(Sensor.TYPE_STEP_COUNTER);
		if (stepCounterSensor != null) {
			// sensor available
			hasSensor = true;
		}

		// 把文件中的上次保存数据读出来，如果有，就上传一下
		uploadSavedResult();

		initHandler();

		connectDevice();
	}

	protected String loadLastResultData() {
		// The stored payload lives under a single key, so only the most recent unaccepted session
		// is kept.
		return StorageManager.getInstance().getStorage(this).getString("OffLineHeartRate_LastResultData");
	}

	protected void saveLastResultData(String data) {
		StorageManager.getInstance().getStorage(this).put("OffLineHeartRate_LastResultData", data);
	}

	/**
	 * Either re-sends a stored payload, whose reply in case 264 then calls onDeviceSelected or
	 * closes the screen, or calls onDeviceSelected at once; either way device selection does not
	 * run before the re-upload is settled.
	 */
	protected void uploadSavedResult() {
		lastResultData = loadLastResultData();
		if (!StringUtils.isEmpty(lastResultData)) {
			HttpClient.postJson(savePrescriptionUrl, lastResultData, uiHandler, 264);
		} else {
			onDeviceSelected();
		}
	}

	@Override
	protected int getLayoutId() {
		return R.layout.activity_new_morning_pulse_monitor;
	}

	@Override
	protected void initData() {
		// Three fixed types are built here with ids 1, 2 and 4, the ids being set on the radio
		// buttons themselves.
		mode = 1;
		sportItemButton.setText("线下课类型▼");

		List<LinkedTreeMap> list = new ArrayList<>();

		LinkedTreeMap point = new LinkedTreeMap();
		point.put("id", 1);
		point.put("title", "有氧走");
		list.add(point);
		point = new LinkedTreeMap();
		point.put("id", 2);
		point.put("title", "力量");
		list.add(point);
		point = new LinkedTreeMap();
		point.put("id", 4);
		point.put("title", "有氧跑");
		list.add(point);

		for (int i = 0; i < list.size(); i++) {
			final LinkedTreeMap item = list.get(i);
			final RadioButton rb = new RadioButton(OffLineHearRateMonitorActivity.this);
			rb.setText((String) item.get("title"));
			RadioGroup.LayoutParams params = new RadioGroup.LayoutParams(
					RadioGroup.LayoutParams.FILL_PARENT, RadioGroup.LayoutParams.FILL_PARENT);
			params.setMargins(10, 10, 10, 10);
			rb.setLayoutParams(params);

			try{
				// The id is stored as an Integer and unboxed by the cast; any failure only shows a
				// toast, and the button is still added with its default id.
				rb.setId((int) item.get("id"));
				// Clicking the already checked option fires no check change, so this handler
				// closes the list in that case.
				rb.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View view) {
						if (selectedItemId == view.getId()) {
							sportItemList.setVisibility(View.GONE);
						}
					}
				});
			} catch (Exception e) {
				showShortToast("动作数据类型错误");
				e.printStackTrace();
			}

			sportItemGroup.addView(rb);
			// Checking the first option makes it the default, which through the group listener
			// also sets movementTypeId and the label.
			if (i == 0) {
				sportItemGroup.check(rb.getId());
			}
		}
	}

	@Override
	protected void bindListeners() {
	}


	private boolean isMeasuring = false;

	private int durationMinutes = 120;// 默认2小时
	private int sampleCount = 3;
	private int elapsedMinutes = 0;

	private void handleStopRequest() {
		// With no records the stop goes straight to checkDeviceConnected, which reports that no
		// data was collected.
		if (!records.isEmpty()) {
			SimpleDateFormat sdf = new SimpleDateFormat("hh:mm:ss");
			String st = records.get(0)[0];
			String et = records.get(records.size() - 1)[0];

			Date sd;
			Date ed;
			try {
				sd = sdf.parse(st);
				ed = sdf.parse(et);
				// Records hold clock strings in record[0]; for example "09:10:00" to "09:40:30" is
				// 1,830,000 ms, which integer division by 60,000 turns into 30.
				elapsedMinutes = (int) ((ed.getTime() - sd.getTime()) / (1000 * 60));
			} catch (ParseException e) {
				e.printStackTrace();
			}

			// The check uses the base class's minutes counter, not elapsedMinutes; short of the
			// set duration, everything pauses and the user is asked whether to continue.
			if (minutes < durationMinutes) {
				uiHandler.removeCallbacks(startMeasureTask);
				monitoring = false;
				recording = false;
				stopTimer();

				uiHandler.removeCallbacks(startMeasureTask);
				uiHandler.removeCallbacks(beginSoonTask);
				uiHandler.removeCallbacks(warnThirtySecondsTask);

				this.monitorButton.setText("开始");
				monitorButton.setBootstrapBrand(DefaultBootstrapBrand.WARNING);
				if (this.soundPool != null)
					this.soundPool.autoPause();

				showContinueDialog();
				return;
			}
		}
		// Reached when the duration is met or nothing was recorded; this ends the session.
		checkDeviceConnected();
	}

	@Override
	protected void initPresenter() {
	}

	/**
	 * Plays a prompt sound when posted; it is removed along with the other tasks whenever a
	 * session stops.
	 */
	Runnable warnThirtySecondsTask = new Runnable() {
		@Override
		public void run() {
			playSound(R.raw.heart_monitor_30seconds);
		}
	};

	Runnable beginSoonTask = new Runnable() {
		@Override
		public void run() {
			playSound(R.raw.heart_monitor_will_begin);
		}
	};

	/**
	 * Without a step counter nothing is registered and monitorStep stays 0.
	 */
	private void resetAndRegisterSensor() {
		if (hasSensor) {
			// reset sensor values
			sensorBaseValue = 0f;

			registerSensorListener();
		}
	}

	private void registerSensorListener() {
		// The previous listener is dropped first, so repeated starts do not stack listeners
		// updating the same fields.
		if (sensorListener != null) {
			sensorManager.unregisterListener(sensorListener);
		}
		sensorListener = new SensorEventListener() {

			@Override
			public void onSensorChanged(SensorEvent event) {
				if (event.sensor.getType() == Sensor.TYPE_STEP_COUNTER) {
					float val = event.values[0];
					// Step counter values are cumulative, so the first event becomes the baseline:
					// a first reading of 5000 gives a base of 5000 and 0 steps.
					if (sensorBaseValue == 0f) {
						sensorBaseValue = val;
					}
					// With a base of 5000, a later reading of 5120 gives 120 steps.
					monitorStep = (int) (val - sensorBaseValue);
				}
			}

			@Override
			public void onAccuracyChanged(Sensor arg0, int accuracy) {
			}
		};

		sensorManager.registerListener(sensorListener, sensorManager.getDefaultSensor(Sensor.TYPE_STEP_COUNTER),
				SensorManager.SENSOR_DELAY_FASTEST);
	}


	/**
	 * Posted by onReconnected to run 60 s after start, it ends the countdown and starts the
	 * measured period.
	 */
	Runnable startMeasureTask = new Runnable() {
		@Override
		public void run() {
			// Adding the steps taken during the countdown to the base makes monitorStep count from
			// zero again: base 5000 with 120 steps becomes 5120.
			recording = true;
			// start recording heart rate data
			sensorBaseValue = sensorBaseValue + monitorStep;

			resetTimer();
			startTimer();
			playSound(R.raw.heart_monitor_begin_short);
		}
	};

	private void showResult() {
		monitoring = false;

		// A payload the server did not accept is written to storage before leaving the screen. The
		// next launch then uploads it through uploadSavedResult and clears it only after the
		// server accepts it.
		if (!StringUtils.isEmpty(lastResultData)) {
			saveLastResultData(lastResultData);
		}

		lastResultData = null;
		Intent intent = new Intent(this, NewMorningPulseMonitorResultActivity.class);
		Bundle bundle = new Bundle();
		int monitorType = 1;
		String str = sportItemButton.getText().toString();
		
		// The type is read back from the label text: "有氧走 ▼" has 走 at index 2 and gives 1, 跑 gives
		// 2, and anything else, such as 力量, gives 3.
		if (str.indexOf("走") > 0) {
			monitorType = 1;
		} else if (str.indexOf("跑") > 0) {
			monitorType = 2;
		} else {
			monitorType = 3;
		}
		bundle.putInt("resultT", 1);

		bundle.putInt("monitorType", monitorType);
		bundle.putInt("monitorStep", monitorStep);
		// Parsing movementTypeId throws if it is still null; this point is reached only after a
		// start, which requires a type.
		bundle.putInt("monitorActionId", Integer.valueOf(movementTypeId));
		bundle.putString("monitorTime", timerText.getText().toString());
		bundle.putString("monitorData", heartRateText.getText().toString());
		bundle.putString("monitorDataDetail", GsonUtils.toJson(records));
		intent.putExtras(bundle);
		startActivity(intent);
		finish();
		// The sound is paused 2 s after the screen has been asked to finish, unless onDestroy has
		// already released it and set it to null.
		uiHandler.postDelayed(new Runnable() {
			@Override
			public void run() {
				if (soundPool != null)
					soundPool.autoPause();
			}
		}, 2000);
		records.clear();

		monitorButton.setBootstrapBrand(DefaultBootstrapBrand.WARNING);
	}

	@Override
	protected void onDestroy() {
		if (sensorManager != null && sensorListener != null) {
			sensorManager.unregisterListener(sensorListener);
		}
		// A null token removes every pending task and message on this handler, so no delayed
		// finish, countdown or reply handling runs after destruction.
		uiHandler.removeCallbacksAndMessages(null);
		if (soundPool != null) {
			soundPool.release();
		}
		soundPool = null;
		super.onDestroy();
	}

	public void initHandler() {
		// Hands this activity's handler to the base class, so base-class posts reach the same
		// queue that onDestroy clears.
		handler = uiHandler;
	}

	@Override
	public void initResetRunnable() {
		// The base class's reset task is pollTask here.
		resetRunnable = pollTask;
	}

	Runnable pollTask = new Runnable() {
		@Override
		public void run() {

			// The poll does anything only during a session, and then ends it through
			// checkDeviceConnected.
			if (monitoring) {

				checkDeviceConnected();
			}
		}
	};

	public void toggleConnection() {
		if (!heartRateDevice.isGattConnected()) {
			showLongToast("设备已断开！");
			return;
		}

		// Resuming after the continue dialog skips the one-minute countdown that onReconnected
		// uses and restarts the paused timer with recording on.
		stopTimer();

		monitoring = true;
		recording = true;
		monitorButton.setText("停止");
		monitorButton.setBootstrapBrand(DefaultBootstrapBrand.SUCCESS);
		statusLabel.setText("设备已连接");
		statusLabel.setBootstrapBrand(DefaultBootstrapBrand.SUCCESS);

		resumeTimer();
	}

	@Override
	public void onTick() {
		// Compared for equality, so the stop fires on the tick where the minute count equals the
		// set duration; it is moved to the UI thread because it changes views.
		if (durationMinutes == minutes) {
			runOnUiThread(new Runnable() {

				@Override
				public void run() {
					handleStopRequest();
				}
			});
		}
	}

	public void checkDeviceConnected() {
		// Every pending session task, including pollTask, is removed so none can fire after the
		// session is ended.
		uiHandler.removeCallbacks(startMeasureTask);
		monitoring = false;
		recording = false;
		stopTimer();

		uiHandler.removeCallbacks(pollTask);
		uiHandler.removeCallbacks(startMeasureTask);
		uiHandler.removeCallbacks(beginSoonTask);
		uiHandler.removeCallbacks(warnThirtySecondsTask);
		// An empty session unlocks the duration and type controls and resets the button; nothing
		// is uploaded.
		if (records.isEmpty()) {
			timeLayout.setClickable(true);
			sportItemButton.setClickable(true);

			monitorButton.setText("开始");
			monitorButton.setBootstrapBrand(DefaultBootstrapBrand.WARNING);
			showLongToast("监测数据不足，本次采集无数据");
			if (this.soundPool != null)
				this.soundPool.autoPause();
			return;
		}
		// Recorded data goes on to be averaged, packed and posted.
		saveMonitorResult();
	}

	public void saveMonitorResult() {
		if (sensorManager != null) {
			// The step listener is dropped once the session is being saved.
			sensorManager.unregisterListener(sensorListener);
		}

		this.monitorButton.setText("正在保存");
		// average is not shown here; its result is shown both in the status label and as the
		// current heart rate, which showResult then passes on as monitorData.
		int hr = average(records);
		this.statusLabel.setText("您的平均心率为：" + hr);
		this.heartRateText.setText(String.valueOf(hr));
		Date endTime = new Date();

		// Duration in whole seconds from the start button to now; for example 10:00:00 to 10:45:30
		// gives 2730.
		long time = (endTime.getTime() - startTime.getTime()) / 1000;
		List<LinkedTreeMap> items = new ArrayList<>();
		String dateString = DateUtils.formatDateWithPattern(endTime, "yyyy-MM-dd");

		for (String[] record : records) {
			LinkedTreeMap dataItem = new LinkedTreeMap();
			// Each record's time string gets the end date prefixed, so a session that crosses
			// midnight dates every record with the end day.
			dataItem.put("recordDate", dateString + " " + record[0]);
			dataItem.put("actualHeartRate", record[1]);
			items.add(dataItem);
		}

		LinkedTreeMap realHeartRateData = new LinkedTreeMap();
		realHeartRateData.put("movementType", Integer.valueOf(movementTypeId));
		realHeartRateData.put("practiceStartDate", DateUtils.formatDateByType(startTime, 12));
		realHeartRateData.put("practiceEndDate", DateUtils.formatDateByType(endTime, 12));
		realHeartRateData.put("practiceTime", time);
		realHeartRateData.put("losefat", 0f);
		realHeartRateData.put("prescriptionOfflineAllActionHeartRateInfos", items);
		// Kept in the field before posting so that, if the server rejects it, showResult can
		// persist it for the next launch.
		lastResultData = GsonUtils.toJson(realHeartRateData);

		// The reply arrives in uiHandler as case 263, which opens the result screen whether or not
		// the save succeeded.
		HttpClient.postJson(savePrescriptionUrl, lastResultData, uiHandler, 263);
	}

	@Override
	public void onReconnected() {
		// With the device disconnected nothing changes but a toast; the caller still sets
		// startTime.
		if (!heartRateDevice.isGattConnected()) {
			showLongToast("设备已断开！");
			return;
		}

		monitoring = true;
		// Monitoring starts with recording off; startMeasureTask turns recording on once the
		// countdown ends.
		recording = false;
		monitorButton.setText("停止");
		monitorButton.setBootstrapBrand(DefaultBootstrapBrand.SUCCESS);
		statusLabel.setText("设备已连接");
		statusLabel.setBootstrapBrand(DefaultBootstrapBrand.SUCCESS);

		// 倒计时时候提醒
		startCountdown();
		long currentTime = SystemClock.uptimeMillis();
		// uptimeMillis is the clock postAtTime expects, so the measured period begins 60,000 ms
		// after pressing start.
		uiHandler.postAtTime(startMeasureTask, currentTime + 60000);

		resetAndRegisterSensor();

		// Duration and type are locked for the session; they are unlocked when an empty session
		// ends or the user declines to continue.
		timeLayout.setClickable(false);
		sportItemButton.setClickable(false);
	}



	private void showContinueDialog() {
		CustomDialog.Builder builder = new CustomDialog.Builder(OffLineHearRateMonitorActivity.this);
		builder.setCancelable(false);
		builder.setTitle("提示");
		builder.setMessage("监测不足" + durationMinutes + "分钟，是否继续？");
		builder.setPositiveButton(R.string.bt_go_on, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				// Continuing resumes the paused session with its records kept.
				toggleConnection();

				dialog.dismiss();
			}
		});

		builder.setNegativeButton(R.string.permission_cancel, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
				timeLayout.setClickable(true);
				sportItemButton.setClickable(true);
				// Declining saves what was recorded so far, through the same path as a finished
				// session.
				checkDeviceConnected();
			}
		});

		Dialog alertDialog = builder.build();
		alertDialog.show();
	}
}
