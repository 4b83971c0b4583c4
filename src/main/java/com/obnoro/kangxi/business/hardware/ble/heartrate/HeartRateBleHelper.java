/*
 * Drives one heart rate belt for an activity. It scans for devices that advertise the heart rate
 * service, takes the address HeartRateBleManager has saved or else the first result, and hands
 * that device to the manager to connect. Manager callbacks are forwarded to a single Listener,
 * with several of them folded into onBleUnsupported or onConnectFailed. The expected order is
 * init, then connect or resume as needed, and close at the end. After close, resume starts no scan
 * until init runs again.
 */
package com.obnoro.kangxi.business.hardware.ble.heartrate;

import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothManager;
import android.bluetooth.le.BluetoothLeScanner;
import android.bluetooth.le.ScanCallback;
import android.bluetooth.le.ScanFilter;
import android.bluetooth.le.ScanResult;
import android.bluetooth.le.ScanSettings;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.ParcelUuid;

import java.util.Collections;

/**
 * 练习中的心率带：扫描心率带（保存过的那条，未保存时取第一条），找到后用 HeartRateBleManager 连接。
 */
public class HeartRateBleHelper {

    /**
     * A scan that finds no belt stops after this long.
     */
    private static final long SCAN_PERIOD = 10000L;

    private Activity activity;
    private Listener listener;
    private HeartRateBleManager manager;
    private BluetoothLeScanner scanner;
    private boolean scanning;
    private boolean closed;
    /**
     * Bound to the main looper, so the scan timeout runs on the main thread.
     */
    private Handler handler = new Handler(Looper.getMainLooper());

    public interface Listener {
        void onScanStarted();

        void onScanStopped();

        void onHeartRate(String heartRateText);

        void onBleUnsupported();

        void onDeviceName(String name);

        void onBluetoothDisabled();

        void onBluetoothEnabled();

        void onConnected();

        void onDisconnected();

        void onConnectFailed();
    }

    public HeartRateBleHelper(Activity activity, final Listener listener) {
        this.activity = activity;
        this.listener = listener;
        // onNoBluetoothFeature and onInitFailed both become onBleUnsupported, and a service
        // discovery error becomes onConnectFailed; "no device saved" and battery levels are not
        // passed on.
        manager = new HeartRateBleManager(activity, new HeartRateBleManager.HeartRateListener() {
            @Override
            public void onNoBluetoothFeature() {
                listener.onBleUnsupported();
            }

            @Override
            public void onBluetoothDisabled() {
                listener.onBluetoothDisabled();
            }

            @Override
            public void onBluetoothEnabled() {
                listener.onBluetoothEnabled();
            }

            @Override
            public void onServicesDiscoveryError() {
                listener.onConnectFailed();
            }

            @Override
            public void onNoDeviceSaved() {
            }

            @Override
            public void onInitFailed() {
                listener.onBleUnsupported();
            }

            @Override
            public void onGattConnected() {
                listener.onConnected();
            }

            @Override
            public void onGattDisconnected() {
                listener.onDisconnected();
            }

            @Override
            public void showHeartRate(String params) {
                listener.onHeartRate(params);
            }

            @Override
            public void onBatteryLevel(String level) {
            }
        });
    }

    /**
     * Watches the Bluetooth switch and reports whether the belt can be used now.
     */
    public void init() {
        closed = false;
        manager.registerReceiver();
        manager.checkAdapterState();
    }

    /**
     * Called after the user switched Bluetooth on: the saved device is read again.
     */
    public void reinit() {
        manager.reloadState();
    }

    /**
     * Scans for the belt; it is connected as soon as it is found.
     */
    public void connect() {
        BluetoothAdapter adapter = ((BluetoothManager) activity.getSystemService(Context.BLUETOOTH_SERVICE)).getAdapter();
        // Returns quietly when there is no adapter, Bluetooth is off, or a scan is already
        // running, so repeated calls from resume never stack scans or timeouts.
        if (adapter == null || !adapter.isEnabled() || scanning) {
            return;
        }
        scanner = adapter.getBluetoothLeScanner();
        if (scanner == null) {
            listener.onConnectFailed();
            return;
        }
        // The filter limits results to devices advertising the heart rate service; a belt that
        // does not advertise it is never reported.
        ScanFilter filter = new ScanFilter.Builder()
                .setServiceUuid(new ParcelUuid(HeartRateBleManager.HEART_RATE_SERVICE)).build();
        // Set before startScan, so a result delivered straight away is not dropped by the scanning
        // check in the callback.
        scanning = true;
        scanner.startScan(Collections.singletonList(filter), new ScanSettings.Builder().build(), scanCallback);
        listener.onScanStarted();
        // stopScan removes this timeout, so a scan that finds the belt never reports a failure
        // afterwards.
        handler.postDelayed(scanTimeout, SCAN_PERIOD);
    }

    public void stopScan() {
        // The timeout is removed even when no scan is running, so calls from the timeout itself or
        // from close leave nothing pending.
        handler.removeCallbacks(scanTimeout);
        if (scanning) {
            scanning = false;
            if (scanner != null) {
                scanner.stopScan(scanCallback);
            }
            listener.onScanStopped();
        }
    }

    public boolean isConnected() {
        return manager.isGattConnected();
    }

    /**
     * Back in the foreground, a belt that was lost is looked for again.
     */
    public void resume() {
        // closed stops a screen that has been closed from scanning again, and isToggleEnabled
        // skips the scan while Bluetooth is off.
        if (!closed && !manager.isGattConnected() && manager.isToggleEnabled()) {
            connect();
        }
    }

    public void close() {
        // The scan stops before the receiver and the GATT are released; with scanning false, late
        // scan results are dropped before they reach the manager.
        closed = true;
        stopScan();
        manager.unregisterReceiver();
        manager.release();
    }

    private final Runnable scanTimeout = new Runnable() {
        @Override
        public void run() {
            stopScan();
            // stopScan runs first, so onScanStopped is always reported before onConnectFailed.
            listener.onConnectFailed();
        }
    };

    private final ScanCallback scanCallback = new ScanCallback() {
        @Override
        public void onScanResult(int callbackType, ScanResult result) {
            String address = result.getDevice().getAddress();
            // With a saved address, only that device is taken, compared without regard to case;
            // without one, the first device found is used. The scanning check drops results that
            // arrive after the scan was stopped.
            if (!scanning || manager.hasDeviceAddress() && !address.equalsIgnoreCase(manager.getDeviceAddress())) {
                return;
            }
            // The scan is stopped before connecting, so later results for the same belt are
            // ignored and the timeout is removed.
            stopScan();
            listener.onDeviceName(result.getDevice().getName());
            manager.connectDevice(result.getDevice());
        }

        @Override
        public void onScanFailed(int errorCode) {
            stopScan();
            listener.onConnectFailed();
        }
    };
}
