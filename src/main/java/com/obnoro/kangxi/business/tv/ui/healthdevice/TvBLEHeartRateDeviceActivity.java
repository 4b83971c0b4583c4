package com.obnoro.kangxi.business.tv.ui.healthdevice;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.obnoro.kangxi.R;
import com.obnoro.kangxi.business.hardware.ble.heartrate.HeartRateBleManager;
import com.obnoro.kangxi.business.tv.ui.base.TvBasicActivity;
import com.obnoro.kangxi.business.ui.basic.view.HeaderView;
import com.obnoro.kangxi.framework.component.storage.StorageManager;

import java.util.ArrayList;
import java.util.List;

/**
 * Lists the Bluetooth LE devices found nearby; the one picked becomes the heart-rate belt that
 * HeartRateBleManager connects to (its address is stored under HeartRateBleManager.primaryStoreKey)
 * and the screen closes with RESULT_OK.
 */
public class TvBLEHeartRateDeviceActivity extends TvBasicActivity implements View.OnClickListener {

    private HeaderView headerView;
    private ListView deviceList;
    private TextView scanText;
    private ArrayAdapter<String> deviceAdapter;
    private List<BluetoothDevice> devices = new ArrayList<>();
    private BluetoothAdapter bluetoothAdapter;
    private boolean scanning;

    private BluetoothAdapter.LeScanCallback scanCallback = new BluetoothAdapter.LeScanCallback() {
        @Override
        public void onLeScan(final BluetoothDevice device, int rssi, byte[] scanRecord) {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (!devices.contains(device)) {
                        devices.add(device);
                        deviceAdapter.add((device.getName() == null ? "" : device.getName()) + "\n" + device.getAddress());
                    }
                }
            });
        }
    };

    private void startScan() {
        if (bluetoothAdapter == null || !bluetoothAdapter.isEnabled()) {
            scanText.setText(R.string.heart_rate_device_disconnected);
            return;
        }
        devices.clear();
        deviceAdapter.clear();
        scanning = bluetoothAdapter.startLeScan(scanCallback);
    }

    private void stopScan() {
        if (scanning) {
            bluetoothAdapter.stopLeScan(scanCallback);
            scanning = false;
        }
    }

    @Override
    protected int getLayoutResId() {
        return R.layout.activity_ble_heart_rate_device;
    }

    @Override
    protected void initViews() {
        headerView = (HeaderView) findViewById(R.id.headView);
        headerView.titleView.setText(R.string.heart_rate_monitor_device);
        headerView.backImage.setImageResource(R.mipmap.back);
        deviceList = (ListView) findViewById(R.id.ble_device_lv);
        scanText = (TextView) findViewById(R.id.ble_scan_tv);
    }

    @Override
    protected void initData() {
        bluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
        deviceAdapter = new ArrayAdapter<>(this, android.R.layout.simple_list_item_1);
    }

    @Override
    protected void initListeners() {
        headerView.backLayout.setOnClickListener(this);
        scanText.setOnClickListener(this);
        deviceList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                stopScan();
                StorageManager.getInstance().getStorage(TvBLEHeartRateDeviceActivity.this)
                        .put(HeartRateBleManager.primaryStoreKey, devices.get(position).getAddress());
                setResult(RESULT_OK);
                finish();
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
        startScan();
    }

    @Override
    protected void onPause() {
        super.onPause();
        stopScan();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.backLayout:
                finish();
                break;
            case R.id.ble_scan_tv:
                stopScan();
                startScan();
                break;
        }
    }

    @Override
    protected void loadData() {
        deviceList.setAdapter(deviceAdapter);
    }
}
