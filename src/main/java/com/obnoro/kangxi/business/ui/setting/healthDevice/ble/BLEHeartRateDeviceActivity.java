/*
 * Lets the user pick a Bluetooth LE heart-rate belt. The activity builds a DeviceScanner in
 * findViews; onResume starts a scan and onPause stops it, so no scan keeps running while the
 * screen is hidden. The scanner fills a list as devices are found, and a tap stores the chosen
 * address and closes the screen. DeviceScanner holds all the view wiring, which is why initData
 * and bindListeners are empty.
 */
package com.obnoro.kangxi.business.ui.setting.healthDevice.ble;

import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.obnoro.kangxi.R;
import com.obnoro.kangxi.business.hardware.ble.heartrate.HeartRateBleManager;
import com.obnoro.kangxi.business.ui.basic.BasicActivity;
import com.obnoro.kangxi.business.ui.basic.view.HeaderView;
import com.obnoro.kangxi.framework.component.storage.StorageManager;

import java.util.ArrayList;
import java.util.List;

/**
 * Lists the Bluetooth LE devices found nearby; the one picked becomes the heart-rate belt that
 * HeartRateBleManager connects to (its address is stored under HeartRateBleManager.primaryStoreKey)
 * and the screen closes with RESULT_OK.
 */
public class BLEHeartRateDeviceActivity extends BasicActivity {

    private DeviceScanner scanner;

    /**
     * The views of this screen and of the TV one: the device list is scanned for while the screen
     * is shown, the scan text starts the scan again, a picked device is stored and the screen closes.
     */
    public static class DeviceScanner implements View.OnClickListener, AdapterView.OnItemClickListener {

        private Activity activity;
        private TextView scanText;
        private ArrayAdapter<String> deviceAdapter;
        /**
         * Kept in step with deviceAdapter: both are cleared together and appended together, so a
         * list position indexes this list.
         */
        private List<BluetoothDevice> devices = new ArrayList<>();
        /**
         * getDefaultAdapter gives null on hardware without Bluetooth; startScan checks for that.
         */
        private BluetoothAdapter bluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
        /**
         * True only after startLeScan reported success, so stopScan never stops a scan that didn't
         * start.
         */
        private boolean scanning;

        private BluetoothAdapter.LeScanCallback scanCallback = new BluetoothAdapter.LeScanCallback() {
            @Override
            public void onLeScan(final BluetoothDevice device, int rssi, byte[] scanRecord) {
                // The scan callback can arrive off the main thread, and the adapter must be
                // changed on it.
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // A device reported again by the scan is added only once.
                        if (!devices.contains(device)) {
                            devices.add(device);
                            // Rows show the name, or an empty line when there is none, then the
                            // address.
                            deviceAdapter.add((device.getName() == null ? "" : device.getName()) + "\n" + device.getAddress());
                        }
                    }
                });
            }
        };

        public DeviceScanner(Activity activity) {
            this.activity = activity;
            // Views are looked up by id in the given activity, so any layout used with this class
            // needs these ids.
            HeaderView headerView = (HeaderView) activity.findViewById(R.id.headView);
            headerView.titleView.setText(R.string.heart_rate_monitor_device);
            headerView.backImage.setImageResource(R.mipmap.back);
            headerView.backLayout.setOnClickListener(this);
            ListView deviceList = (ListView) activity.findViewById(R.id.ble_device_lv);
            scanText = (TextView) activity.findViewById(R.id.ble_scan_tv);
            deviceAdapter = new ArrayAdapter<>(activity, android.R.layout.simple_list_item_1);
            deviceList.setAdapter(deviceAdapter);
            deviceList.setOnItemClickListener(this);
            scanText.setOnClickListener(this);
        }

        public void startScan() {
            // With Bluetooth missing or off, the text changes and the old list stays.
            if (bluetoothAdapter == null || !bluetoothAdapter.isEnabled()) {
                scanText.setText(R.string.heart_rate_device_disconnected);
                return;
            }
            devices.clear();
            deviceAdapter.clear();
            scanning = bluetoothAdapter.startLeScan(scanCallback);
        }

        public void stopScan() {
            if (scanning) {
                bluetoothAdapter.stopLeScan(scanCallback);
                scanning = false;
            }
        }

        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.backLayout:
                    activity.finish();
                    break;
                case R.id.ble_scan_tv:
                    // Stopping first lets the restart clear the list and begin a fresh scan.
                    stopScan();
                    startScan();
                    break;
            }
        }

        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            // The scan is stopped before the screen closes, so onPause has nothing left to stop.
            stopScan();
            StorageManager.getInstance().getStorage(activity)
                    .put(HeartRateBleManager.primaryStoreKey, devices.get(position).getAddress());
            activity.setResult(RESULT_OK);
            activity.finish();
        }
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_ble_heart_rate_device;
    }

    @Override
    protected void findViews() {
        scanner = new DeviceScanner(this);
    }

    @Override
    protected void initData() {
    }

    @Override
    protected void bindListeners() {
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
}
