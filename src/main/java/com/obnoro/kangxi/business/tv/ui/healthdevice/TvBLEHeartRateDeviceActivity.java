/*
 * Runs the heart rate device scanner only while the screen is in the foreground: it starts in
 * onResume and stops in onPause.
 */
package com.obnoro.kangxi.business.tv.ui.healthdevice;

import com.obnoro.kangxi.R;
import com.obnoro.kangxi.business.tv.ui.base.TvBasicActivity;
import com.obnoro.kangxi.business.ui.setting.healthDevice.ble.BLEHeartRateDeviceActivity;

/**
 * The TV form of BLEHeartRateDeviceActivity, on the same views and its DeviceScanner.
 */
public class TvBLEHeartRateDeviceActivity extends TvBasicActivity {

    private BLEHeartRateDeviceActivity.DeviceScanner scanner;

    @Override
    protected int getLayoutResId() {
        return R.layout.activity_ble_heart_rate_device;
    }

    @Override
    protected void initViews() {
        // The scanner is created here, so initViews must run before the first onResume; otherwise
        // startScan would be called on null.
        scanner = new BLEHeartRateDeviceActivity.DeviceScanner(this);
    }

    @Override
    protected void initData() {
    }

    @Override
    protected void initListeners() {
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
    protected void loadData() {
    }
}
