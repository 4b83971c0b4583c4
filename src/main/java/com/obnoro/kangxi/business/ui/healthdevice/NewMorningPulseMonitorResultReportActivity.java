/*
 * Shows the figures returned by the morning-pulse upload: initData reads each value from the
 * Intent extras put by NewMorningPulseMonitorResultActivity and writes it into its TextView.
 * Nothing is fetched or edited here, so the screen shows only what was passed in.
 */
package com.obnoro.kangxi.business.ui.healthdevice;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.obnoro.kangxi.R;
import com.obnoro.kangxi.business.ui.basic.BasicActivity;
import com.obnoro.kangxi.business.ui.basic.view.HeaderView;

/**
 * <p>
 * Title: NewMorningPulseMonitorResultReportActivity.java
 * </p>
 * <p>
 * Description: 显示完成晨脉监测的结果报告
 * </p>
 * 
 */
public class NewMorningPulseMonitorResultReportActivity extends BasicActivity {
	
	private HeaderView headerView;
	
	private TextView distanceView;
	private TextView timeView;
	private TextView avgView;
	private TextView maxView;
	private TextView walkView;
	private TextView speedView;
	private TextView levelView;
	private TextView vomaxView;

	@Override
	protected int getLayoutId() {
		return R.layout.activity_new_morning_pulse_monitor_result_report;
	}

	@Override
	protected void findViews() {
		headerView = (HeaderView) findViewById(R.id.headView);
		headerView.titleView.setText(R.string.morning_pulse_monitor_result_report);
		headerView.backImage.setImageResource(R.mipmap.back);
		headerView.backLayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});

		distanceView = (TextView) findViewById(R.id.distance_tv);
		timeView = (TextView) findViewById(R.id.time_tv);
		avgView = (TextView) findViewById(R.id.avg_tv);
		maxView = (TextView) findViewById(R.id.max_tv);
		walkView = (TextView) findViewById(R.id.walk_tv);
		speedView = (TextView) findViewById(R.id.speed_tv);
		levelView = (TextView) findViewById(R.id.level_tv);
		vomaxView = (TextView) findViewById(R.id.vomax_tv);
	}

	@Override
	protected void initData() {
		// Keys must match those put in handleCommonMessage. A missing key reads as 0 or null.
		Bundle bundle = getIntent().getExtras();

		// Doubles appear as String.valueOf prints them, so a distance of 1520 shows as "1520.0".
		double distance = bundle.getDouble("distance");
		int time = bundle.getInt("time");
		int avg = bundle.getInt("avg");
		int max = bundle.getInt("max");
		double walk = bundle.getDouble("walk");
		double speed = bundle.getDouble("speed");
		String level = bundle.getString("level");
		double vomax = bundle.getDouble("vomax");

		distanceView.setText(String.valueOf(distance));
		
		timeView.setText(String.valueOf(time));
		avgView.setText(String.valueOf(avg));
		maxView.setText(String.valueOf(max));
		
		// Step frequency is truncated to a whole number, e.g. 112.8 shows as "112".
		walkView.setText(String.valueOf((int) walk));
		speedView.setText(String.valueOf(speed));
		levelView.setText(level);
		vomaxView.setText(String.valueOf(vomax));
	}

	/**
	 * No listeners or services are needed because the screen only displays values passed in by the
	 * Intent.
	 */
	@Override
	protected void bindListeners() {
	}

	@Override
	protected void initPresenter() {
	}

}
