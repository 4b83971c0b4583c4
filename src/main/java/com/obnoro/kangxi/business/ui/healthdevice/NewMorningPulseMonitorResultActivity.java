/*
 * Shows the result of a finished morning-pulse measurement passed in the launching Intent,
 * pre-fills the user's age, sex, height, weight and an estimated stride, distance and step count,
 * and lets the user pick a Borg rating and save. initData reads the extras and, unless "resultT"
 * is 1, asks morningPulsePresenter for history; that reply comes back to handleCommonMessage as
 * 140001005 and is drawn in the second web view. Saving checks the three edit fields, builds a
 * request with one heart-rate sample per entry of monitorDataDetail and sends it through
 * sportHeartRatePresenter. On reply 140001008 the report screen is opened with the returned
 * figures and this one closes; on 140001009 an error is shown.
 */
package com.obnoro.kangxi.business.ui.healthdevice;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Message;
import android.support.annotation.IdRes;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonParser;
import com.obnoro.kangxi.R;
import com.obnoro.kangxi.business.healthdevice.DeviceListApi;
import com.obnoro.kangxi.business.healthdevice.HealthDeviceApi;
import com.obnoro.kangxi.business.component.h5.MyWebView;
import com.obnoro.kangxi.business.model.healthBank.PhysiologicalInfo;
import com.obnoro.kangxi.business.model.healthBank.PhysiologicalRecordInfo;
import com.obnoro.kangxi.business.model.healthDevice.SportResult;
import com.obnoro.kangxi.business.model.healthDevice.req.SportHeartRateReq;
import com.obnoro.kangxi.business.model.healthDevice.req.SportHeartRateReq.UserPrescriptionAerobicTestHeartRateInfosBean;
import com.obnoro.kangxi.business.model.login.UserInfo;
import com.obnoro.kangxi.business.model.login.UserTemp;
import com.obnoro.kangxi.business.model.person.PhysiologyInfo;
import com.obnoro.kangxi.business.ui.basic.BasicActivity;
import com.obnoro.kangxi.business.ui.basic.view.HeaderView;
import com.obnoro.kangxi.business.utils.DateUtils;
import com.obnoro.kangxi.business.utils.GsonUtils;
import com.obnoro.kangxi.framework.component.storage.StorageManager;
import com.obnoro.kangxi.framework.util.SnackbarUtil;
import com.obnoro.kangxi.framework.util.StringUtils;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * <p>
 * Title: NewMorningPulseMonitorResultActivity.java
 * </p>
 * <p>
 * Description: 完成晨脉监测后结果显示并补充填写相关数据
 * </p>
 * 
 */
public class NewMorningPulseMonitorResultActivity extends BasicActivity implements View.OnClickListener {

	/**
	 * Set in initPresenter and used by initData to request history, so initData depends on it
	 * being set first.
	 */
	DeviceListApi morningPulsePresenter;

	private HeaderView headerView;

	// 监测项目名称、时间及结果
	private TextView monitorTimeView;//监测时间
	private TextView monitorResultView;//监测结果
	// 报告、历史
	private MyWebView reportWebView;//晨脉监测今日结果
	private MyWebView historyWebView;//历史晨脉监测结果

	private LinearLayout historyTopLayout;
	private LinearLayout sportFeelLayout;
	// borg选择结果
	private int borgAnswer = 15;
	/**
	 * The checked button sets borgAnswer in bindListeners; borgAnswer starts at 15, the same value
	 * as three_btn, so that value is sent if the group is never touched.
	 */
	private RadioGroup radioGroup;//Borg主观疲劳量表
	
	// 性别、年龄、身高、体重、距离、步频、总步数
	private TextView ageView;
	private TextView sexView;
	private TextView heightView;
	private TextView weightView;

	private EditText distanceEdit;
	private EditText stepEdit;
	private EditText totalStepEdit;

	private Button saveButton;

	// 运动类型与监测时长、监测类型、监测记录时间、结果与详情
	private int monitorType;
	/**
	 * Step count from the measurement; multiplied by the stride in centimetres to estimate the
	 * distance.
	 */
	private int monitorStep;
	private int monitorActionId;
	/**
	 * Shown as the measurement time and converted to seconds with DateUtils.parseTimeToSeconds
	 * when saving.
	 */
	private String monitorTime;
	/**
	 * Heart rate shown as the result; submitResult parses it with Integer.parseInt, so it must be
	 * integer text.
	 */
	private String monitorData;
	/**
	 * JSON array of [time, heartRate] pairs, handed raw to the report page and parsed again in
	 * buildHeartRateInfos.
	 */
	private String monitorDataDetail;
	/**
	 * Set in submitResult just before buildHeartRateInfos, which prefixes every sample time with
	 * it.
	 */
	private String testDate;
	// 用户临时信息
	private UserTemp userTemp;

	/**
	 * Sends the save request; its outcome returns to handleCommonMessage as 140001008 or
	 * 140001009.
	 */
	private HealthDeviceApi sportHeartRatePresenter;

	@Override
	protected int getLayoutId() {
		return R.layout.activity_new_morning_pulse_monitor_result;
	}

	@Override
	protected void findViews() {
		headerView = (HeaderView) findViewById(R.id.headView);
		headerView.headerLayout.setBackgroundColor(Color.parseColor("#ffa63e"));
		headerView.titleView.setText(R.string.morning_pulse_monitor_result_report);
		headerView.backImage.setImageResource(R.mipmap.back);
		headerView.backLayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});

		monitorTimeView = (TextView) findViewById(R.id.tv_monitor_time);
		monitorResultView = (TextView) findViewById(R.id.tv_monitor_result);
		
		reportWebView = (MyWebView) findViewById(R.id.myWebView1);
		historyWebView = (MyWebView) findViewById(R.id.myWebView2);
		
		historyTopLayout = (LinearLayout) findViewById(R.id.history_top_layout);
		sportFeelLayout = (LinearLayout) findViewById(R.id.yun_dong_feel_layout);
		
		radioGroup = (RadioGroup) findViewById(R.id.rdo_group);
		ageView = (TextView) findViewById(R.id.age_txt);
		sexView = (TextView) findViewById(R.id.sex_txt);
		heightView = (TextView) findViewById(R.id.height_txt);
		weightView = (TextView) findViewById(R.id.weight_txt);

		distanceEdit = (EditText) findViewById(R.id.distance_edt);
		stepEdit = (EditText) findViewById(R.id.step_edt);
		totalStepEdit = (EditText) findViewById(R.id.total_step_edt);

		saveButton = (Button) findViewById(R.id.save_btn);
		saveButton.setOnClickListener(this);
	}

	@Override
	protected void initData() {
		reportWebView.setHorizontalScrollBarEnabled(false);
		reportWebView.setVerticalScrollBarEnabled(false);

		// Every input of this screen comes from these extras, so the activity must be started with
		// them.
		Bundle bundle = getIntent().getExtras();

		monitorType = bundle.getInt("monitorType");
		monitorStep = bundle.getInt("monitorStep");
		monitorActionId = bundle.getInt("monitorActionId");
		monitorTime = bundle.getString("monitorTime");
		monitorData = bundle.getString("monitorData");
		monitorDataDetail = bundle.getString("monitorDataDetail");

		userTemp = (UserTemp) bundle.getSerializable("usertemp");

		// 1 takes the user from the stored "userInfo" and switches to the offline-class layout
		// below; any other value builds the user from userTemp.
		int result = bundle.getInt("resultT", 0);

		UserInfo userInfo = null;

		if (result == 1) {
			userInfo = (UserInfo) StorageManager.getInstance().getStorage().get("userInfo");
		} else {
			// This branch needs userTemp from the extras, and its sex must be numeric text for
			// Integer.valueOf.
			userInfo = new UserInfo();
			userInfo.setId(userTemp.getUserid());
			userInfo.setSex(Integer.valueOf(userTemp.getSex()));
			PhysiologyInfo physiology = new PhysiologyInfo();
			physiology.setHeight(userTemp.getHeight());
			physiology.setWeight(userTemp.getWeight());
			userInfo.setPhysiology(physiology);
		}

		if (userInfo != null) {
			int age = userInfo.getAgeByBirth();
			ageView.setText(String.valueOf(age));

			// Sex 1 shows as 男; any other value shows as 女.
			String sex = userInfo.getSex() == 1 ? "男" : "女";
			sexView.setText(sex);

			PhysiologyInfo physiologyInfo = userInfo.getPhysiology();
			if (physiologyInfo != null) {
				String height = physiologyInfo.getHeight();
				heightView.setText(height);
				String weight = physiologyInfo.getWeight();
				weightView.setText(weight);
			}

			// The total field cannot be typed into; only monitorStep here and updateTotalStep
			// later fill it, always with integer text or blank.
			totalStepEdit.setEnabled(false);
			int collectStep = 0;

			boolean hasHeight = physiologyInfo != null && !StringUtils.isEmpty(physiologyInfo.getHeight());
			// Stride in centimetres is taken as a fraction of height: 0.45 for type 1 and 0.618
			// for type 2, so height 170 gives 76 or 105; any other type gives 0.
			if (monitorType == 1 && hasHeight) {
				// Without a stored height the stride stays 0, so distance stays blank.
				double height = Double.parseDouble(physiologyInfo.getHeight());
				collectStep = (int) (height * 0.45);
			} else if (monitorType == 2 && hasHeight) {
				double height = Double.parseDouble(physiologyInfo.getHeight());
				collectStep = (int) (height * 0.618);
			}
			stepEdit.setText(String.valueOf(collectStep));

			// Steps times stride gives centimetres; dividing by 100 gives metres, e.g. 2000 × 76 =
			// 152000 → "1520.00".
			int collectdistance = monitorStep * collectStep;
			// Zero means no height, another type or no steps; the fields stay blank so the save
			// checks make the user fill them in.
			if (collectdistance == 0) {
				distanceEdit.setText("");
				totalStepEdit.setText("");
			} else {
				DecimalFormat decimalFormat = new DecimalFormat("###.00");
				distanceEdit.setText(String.valueOf(decimalFormat.format((double) collectdistance / (double) 100)));
				totalStepEdit.setText(String.valueOf(monitorStep));
			}

			// The watchers are added only after the fields are pre-filled, so the initial setText
			// calls do not recompute the total from the rounded distance.
			distanceEdit.addTextChangedListener(new TextWatcher() {
				@Override
				public void onTextChanged(CharSequence s, int start, int before, int count) {
				}

				@Override
				public void beforeTextChanged(CharSequence s, int start, int count, int after) {
				}

				@Override
				public void afterTextChanged(Editable s) {
					updateTotalStep();
				}
			});

			stepEdit.addTextChangedListener(new TextWatcher() {
				@Override
				public void onTextChanged(CharSequence s, int start, int before, int count) {
				}

				@Override
				public void beforeTextChanged(CharSequence s, int start, int count, int after) {
				}

				@Override
				public void afterTextChanged(Editable s) {
					updateTotalStep();
				}
			});
		}

		monitorTimeView.setText(monitorTime);
		monitorResultView.setText(monitorData);

		// The page reads the raw detail JSON handed to it before loading.
		reportWebView.setShareToPageJson(monitorDataDetail);
		reportWebView.loadUrl("file:///android_asset/app-h5/reports/morningPulseTodayResult.html");

		// Offline-class results hide history and the Borg question with its save, and skip the
		// device refresh, so no history message is expected.
		if (result == 1) {
			headerView.titleView.setText("线下课运动结果");

			historyWebView.dismissProgressDialog();
			historyWebView.setVisibility(View.GONE);
			historyTopLayout.setVisibility(View.GONE);

			sportFeelLayout.setVisibility(View.GONE);
			return;
		}

		historyWebView.setHorizontalScrollBarEnabled(false);
		historyWebView.setVerticalScrollBarEnabled(false);

		// The reply arrives in handleCommonMessage as 140001005 and fills the history chart.
		morningPulsePresenter.loadHeartRateRecords();
	}

	@Override
	protected void bindListeners() {
		radioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(RadioGroup radioGroup, @IdRes int i) {
				// Maps each of the five buttons to an odd Borg value from 11 to 19; an id not
				// listed leaves borgAnswer as it was.
				RadioButton rButton = (RadioButton) findViewById(radioGroup.getCheckedRadioButtonId());

				switch (rButton.getId()) {
				case R.id.one_btn:
					borgAnswer = 11;
					break;
				case R.id.two_btn:
					borgAnswer = 13;
					break;
				case R.id.three_btn:
					borgAnswer = 15;
					break;
				case R.id.four_btn:
					borgAnswer = 17;
					break;
				case R.id.five_btn:
					borgAnswer = 19;
					break;
				}
			}
		});
	}

	@Override
	protected void initPresenter() {
		// Both services are fetched here; initData and submitResult call them.
		morningPulsePresenter = getService(DeviceListApi.class);
		sportHeartRatePresenter = getService(HealthDeviceApi.class);
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.save_btn) {
			submitResult();
		}
	}

	@Override
	protected void handleCommonMessage(Message msg) {
		super.handleCommonMessage(msg);
		// The loading indicator is hidden for every message, including codes not handled below.
		super.hideLoading();
		switch (msg.what) {
		case 140001008:
			SnackbarUtil.showError(saveButton, R.string.put_sport_heart_success);

			SportResult sportResult = (SportResult) msg.obj;

			// After a successful upload the stored last result is cleared by putting null under
			// its key.
			StorageManager.getInstance().getStorage(NewMorningPulseMonitorResultActivity.this).put("MorningPulseMonitor_LastResultData", null);

			// 完成数据上传服务器后，跳转到运动结果页
			Intent resultIntent = new Intent(NewMorningPulseMonitorResultActivity.this, NewMorningPulseMonitorResultReportActivity.class);

			// These keys must match those read by
			// NewMorningPulseMonitorResultReportActivity.initData.
			Bundle bundle = new Bundle();
			bundle.putDouble("distance", sportResult.getDistance());
			bundle.putInt("time", sportResult.getMovementTime());
			bundle.putInt("avg", sportResult.getAvgActualHeartRate());
			bundle.putInt("max", sportResult.getMaxActualHeartRate());
			bundle.putDouble("walk", sportResult.getTargetStepFrequency());
			bundle.putDouble("speed", sportResult.getTargetSpeed());
			bundle.putString("level", sportResult.getEvaluation());
			bundle.putDouble("vomax", sportResult.getVomax());

			resultIntent.putExtras(bundle);

			startActivity(resultIntent);

			finish();
			break;
		case 140001009:
			SnackbarUtil.showError(saveButton, R.string.put_sport_heart_fail);
			break;
		case 140001005:
			// Every record of every entry becomes a [createtime, value] pair, so an entry with
			// several records repeats its createtime; the whole list is then reversed so the chart
			// receives the points in the opposite order from the reply.
			if (msg.obj instanceof List) {
				List<PhysiologicalInfo> physiologicalInfos = (List<PhysiologicalInfo>) msg.obj;
				List<String[]> datas = new ArrayList<String[]>();
				for (PhysiologicalInfo physiologicalInfo : physiologicalInfos) {
					for (PhysiologicalRecordInfo physiologicalRecordInfo : physiologicalInfo.getRecords()) {
						String[] pointItem = new String[] { physiologicalInfo.getCreatetime(), String.valueOf(physiologicalRecordInfo.getValue()) };
						datas.add(pointItem);
					}
				}
				Collections.reverse(datas);
				String shareToPageJson = GsonUtils.toJson(datas);
				historyWebView.setShareToPageJson(shareToPageJson);
				historyWebView.loadUrl("file:///android_asset/app-h5/reports/morningPulseHistoryResult.html");
			}
			break;
		}
	}

	/**
	 * 
	* (修改总步数)
	 */
	private void updateTotalStep() {
		// Total = distance in metres / (stride in cm × 0.01), e.g. 1520 / 0.76 = 2000. Empty or
		// non-numeric input leaves the total as it was, and a zero stride is skipped to avoid
		// dividing by zero.
		try {
			String stepStr = stepEdit.getText().toString().trim();
			String distanceStr = distanceEdit.getText().toString().trim();

			if(StringUtils.isEmpty(stepStr)) {
				return ;
			}

			if(StringUtils.isEmpty(distanceStr)) {
				return;
			}

			double distance = Double.parseDouble(distanceStr);
			double stride = Double.parseDouble(stepStr);

			if (stride != 0) {
				int totalStep = (int) (distance / (stride * 0.01));
				totalStepEdit.setText(String.valueOf(totalStep));
			}
		} catch (NumberFormatException e) {
			e.printStackTrace();
		}
	}

	/**
	 * 
	* (上传运动数据到服务器)
	 */
	private void submitResult() {
		// Distance, stride and total are checked in that order; the first one that fails shows its
		// message and nothing is sent.
		String distanceStr = distanceEdit.getText().toString().trim();
		if (StringUtils.isEmpty(distanceStr)) {
			SnackbarUtil.showError(saveButton, R.string.sport_heart_result_distance);// "距离不能为空"
			return;
		}

		// Distance and stride could be non-numeric if typed freely; such input is rejected with
		// the same message as an empty field.
		double distance;
		try {
			distance = Double.parseDouble(distanceStr);
		} catch (NumberFormatException e) {
			SnackbarUtil.showError(saveButton, R.string.sport_heart_result_distance);
			return;
		}
		if (distance <= 0) {
			SnackbarUtil.showError(saveButton, R.string.sport_heart_result_distance);// "距离必须大于0"
			return;
		}

		String stepStr = stepEdit.getText().toString().trim();
		if (StringUtils.isEmpty(stepStr)) {
			SnackbarUtil.showError(saveButton, R.string.sport_heart_result_foot);
			return;
		}

		double stride;
		try {
			stride = Double.parseDouble(stepStr);
		} catch (NumberFormatException e) {
			SnackbarUtil.showError(saveButton, R.string.sport_heart_result_foot);
			return;
		}
		if (stride <= 0) {
			SnackbarUtil.showError(saveButton, R.string.sport_heart_result_foot);// "跨步必须大于0"
			return;
		}

		String totalStepStr = totalStepEdit.getText().toString().trim();
		if (StringUtils.isEmpty(totalStepStr)) {
			SnackbarUtil.showError(saveButton, R.string.sport_heart_result_total_step);
			return;
		}

		// Not wrapped like the others because only code fills this field, and blank was rejected
		// just above.
		double totalStep = Double.parseDouble(totalStepStr);
		if (totalStep <= 0) {
			SnackbarUtil.showError(saveButton, R.string.sport_heart_result_total_step);// "总步数必须大于0"
			return;
		}

		// Hidden again when the reply reaches handleCommonMessage.
		super.showLoading();
		SportHeartRateReq data = new SportHeartRateReq();

		data.setTestcontentid(monitorActionId);
		data.setUserid(Integer.valueOf(userTemp.getUserid()));
		// Distance and stride are truncated to whole numbers, e.g. 1520.75 m → 1520 and 76.9 cm →
		// 76.
		data.setDistance((int) Double.parseDouble(distanceStr));
		data.setMovementTime(DateUtils.parseTimeToSeconds(monitorTime));
		data.setHeartRate(Integer.parseInt(monitorData));
		data.setBorgAnswer(borgAnswer);
		data.setStrideLength((int) Double.parseDouble(stepStr));

		// Must be set before buildHeartRateInfos, which reads testDate.
		testDate = DateUtils.getToday();
		data.setTestDate(testDate);
		data.setIntro("");
		// Type 1 is sent as 健身走, 2 as 健身跑, 3 as 力量, anything else as an empty string.
		data.setTestcontentstr(monitorType == 1 ? "健身走" : monitorType == 2 ? "健身跑" : monitorType == 3 ? "力量" : "");

		List<UserPrescriptionAerobicTestHeartRateInfosBean> userPrescriptionAerobicTestHeartRateInfosBeans = buildHeartRateInfos();

		data.setUserPrescriptionAerobicTestHeartRateInfos(userPrescriptionAerobicTestHeartRateInfosBeans);

		sportHeartRatePresenter.syncHeartRate(data);
	}

	/**
	 * @Title buildHeartRateInfos
	 * @return List<UserPrescriptionAerobicTestHeartRateInfosBean>
	 */
	private List<UserPrescriptionAerobicTestHeartRateInfosBean> buildHeartRateInfos() {
		// Each element of monitorDataDetail must be an array with the time text at index 0 and an
		// integer heart rate at index 1; the record date becomes testDate, a space and that time.
		// An empty array gives an empty list.
		List<UserPrescriptionAerobicTestHeartRateInfosBean> userPrescriptionAerobicTestHeartRateInfosBeans = new ArrayList<UserPrescriptionAerobicTestHeartRateInfosBean>();

		JsonParser parser = new JsonParser();
		JsonArray array = parser.parse(monitorDataDetail).getAsJsonArray();

		for (JsonElement jsonElement : array) {
			JsonArray inArray = (JsonArray) jsonElement;

			UserPrescriptionAerobicTestHeartRateInfosBean detailsBean = new UserPrescriptionAerobicTestHeartRateInfosBean();
			detailsBean.setActualHeartRate(inArray.get(1).getAsInt());
			detailsBean.setRecordDate(testDate + " " + inArray.get(0).getAsString());

			userPrescriptionAerobicTestHeartRateInfosBeans.add(detailsBean);
		}

		return userPrescriptionAerobicTestHeartRateInfosBeans;
	}

}
