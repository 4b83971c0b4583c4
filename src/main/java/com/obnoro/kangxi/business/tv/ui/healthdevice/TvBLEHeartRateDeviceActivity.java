package com.obnoro.kangxi.business.tv.ui.healthdevice;

import android.view.View;

import com.obnoro.kangxi.R;
import com.obnoro.kangxi.business.tv.ui.base.TvBasicActivity;
import com.obnoro.kangxi.business.ui.basic.view.HeaderView;
import com.obnoro.kangxi.business.ui.setting.healthDevice.ble.BLEHeartRateDeviceActivity;

/**
 * Lists the Bluetooth LE devices found nearby; the one picked becomes the heart-rate belt that
 * HeartRateBleManager connects to (its address is stored under HeartRateBleManager.primaryStoreKey)
 * and the screen closes with RESULT_OK.
 */
public class TvBLEHeartRateDeviceActivity extends TvBasicActivity implements View.OnClickListener {

    private HeaderView headerView;
    private BLEHeartRateDeviceActivity.DeviceScanner scanner;

    @Override
    protected int getLayoutResId() {
        return R.layout.activity_ble_heart_rate_device;
    }

    @Override
    protected void initViews() {
        headerView = (HeaderView) findViewById(R.id.headView);
        headerView.titleView.setText(R.string.heart_rate_monitor_device);
        headerView.backImage.setImageResource(R.mipmap.back);
        scanner = new BLEHeartRateDeviceActivity.DeviceScanner(this);
    }

    @Override
    protected void initData() {
    }

    @Override
    protected void initListeners() {
        headerView.backLayout.setOnClickListener(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        scanner.startScan();
    }

    @Override
    protected void onPause() {
        super.onPause();
        scanner.stopScan();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.backLayout:
                finish();
                break;
        }
    }

    @Override
    protected void loadData() {
    }
}
