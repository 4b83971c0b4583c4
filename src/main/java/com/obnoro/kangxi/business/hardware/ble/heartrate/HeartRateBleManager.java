/*
 * Owns one GATT connection to a heart rate belt whose address is read from app storage, and turns
 * Bluetooth events into HeartRateListener calls. A connection starts in connectDevice and
 * continues in the GATT callback. There it discovers services, enables measurement notifications
 * by writing the client configuration descriptor, and only after that write reads the battery
 * level, so one GATT operation is in flight at a time. GATT callbacks arrive on a background
 * thread, so results are posted to the main handler. gatt and gattConnected are shared by the
 * callbacks, the state receiver and the public methods, and closeGatt is the one place that drops
 * the connection.
 */
package com.obnoro.kangxi.business.hardware.ble.heartrate;

import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.BluetoothManager;
import android.bluetooth.BluetoothProfile;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.os.Handler;
import android.os.Looper;

import com.obnoro.kangxi.framework.component.storage.StorageManager;
import com.obnoro.kangxi.framework.util.AppLog;

import java.util.UUID;

/**
 * 蓝牙心率带：连接保存的心率带（标准心率服务 0x180D），订阅心率测量值（0x2A37）并读取电量（0x180F/0x2A19）。
 * Every listener call is made on the main thread.
 */
public class HeartRateBleManager {

    private static final String TAG = "HeartRateBleManager";

    static final UUID HEART_RATE_SERVICE = uuid16(0x180D);
    static final UUID HEART_RATE_MEASUREMENT = uuid16(0x2A37);
    static final UUID BATTERY_SERVICE = uuid16(0x180F);
    static final UUID BATTERY_LEVEL = uuid16(0x2A19);
    /**
     * The descriptor a client writes to turn on notifications for a characteristic.
     */
    static final UUID CLIENT_CHARACTERISTIC_CONFIG = uuid16(0x2902);

    /**
     * Storage keys of the chosen device's address and of the user's default device; set per user
     * at login.
     */
    public static String primaryStoreKey = "health_rate_exist_result";
    /**
     * Mutable statics shared by every instance; reloadState reads whatever values they hold at the
     * moment it runs.
     */
    public static String fallbackStoreKey = "health_rate_my_default_device";

    private Activity activity;
    private HeartRateListener listener;
    private Handler mainHandler = new Handler(Looper.getMainLooper());
    private BluetoothAdapter adapter;
    private BluetoothGatt gatt;
    private String deviceAddress;
    private String deviceName;
    private boolean gattConnected;
    /**
     * Lets register and unregister be called more than once, since the system throws when a
     * receiver is unregistered without being registered.
     */
    private boolean receiverRegistered;

    public interface HeartRateListener {
        void onNoBluetoothFeature();

        void onBluetoothDisabled();

        void onBluetoothEnabled();

        void onServicesDiscoveryError();

        void onNoDeviceSaved();

        void onInitFailed();

        void onGattConnected();

        void onGattDisconnected();

        void showHeartRate(String heartRate);

        void onBatteryLevel(String level);
    }

    /**
     * Nothing is touched here: the activity may not be attached yet.
     */
    public HeartRateBleManager(Activity activity, HeartRateListener listener) {
        this.activity = activity;
        this.listener = listener;
    }

    static UUID uuid16(int shortUuid) {
        // Puts a 16-bit assigned number into the Bluetooth base UUID; for example 0x180D gives
        // 0000180d-0000-1000-8000-00805f9b34fb. %04x writes lowercase hex, which UUID.fromString
        // accepts.
        return UUID.fromString(String.format("0000%04x-0000-1000-8000-00805f9b34fb", shortUuid));
    }

    /**
     * True when the device has Bluetooth LE but Bluetooth is switched off, so it should be
     * switched on before a practice with the belt.
     */
    public static boolean shouldEnableBluetooth(Activity activity) {
        BluetoothAdapter adapter = getAdapter(activity);
        return activity.getPackageManager().hasSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE)
                && adapter != null && !adapter.isEnabled();
    }

    private static BluetoothAdapter getAdapter(Context context) {
        BluetoothManager manager = (BluetoothManager) context.getSystemService(Context.BLUETOOTH_SERVICE);
        // Null when the Bluetooth system service is unavailable; getAdapter itself may also return
        // null on a device without Bluetooth.
        return manager == null ? null : manager.getAdapter();
    }

    /**
     * Listens for Bluetooth being switched on or off and reads the saved device.
     */
    public void registerReceiver() {
        if (!receiverRegistered) {
            activity.registerReceiver(stateReceiver, new IntentFilter(BluetoothAdapter.ACTION_STATE_CHANGED));
            receiverRegistered = true;
        }
        // The saved device is read again on every call, even when the receiver was already
        // registered.
        reloadState();
    }

    public void unregisterReceiver() {
        if (receiverRegistered) {
            activity.unregisterReceiver(stateReceiver);
            receiverRegistered = false;
        }
    }

    /**
     * Reads the chosen device's address, or else the user's default device.
     */
    public void reloadState() {
        deviceAddress = StorageManager.getInstance().getStorage(activity).getString(primaryStoreKey);
        // An empty string counts as unset, so the default device is tried next; that value may
        // also be empty, which hasDeviceAddress then reports.
        if (deviceAddress == null || deviceAddress.length() == 0) {
            deviceAddress = StorageManager.getInstance().getStorage(activity).getString(fallbackStoreKey);
        }
    }

    String getDeviceAddress() {
        return deviceAddress;
    }

    public boolean hasDeviceAddress() {
        return deviceAddress != null && deviceAddress.length() > 0;
    }

    /**
     * Whether Bluetooth is switched on.
     */
    public boolean isToggleEnabled() {
        BluetoothAdapter bluetoothAdapter = getAdapter(activity);
        return bluetoothAdapter != null && bluetoothAdapter.isEnabled();
    }

    /**
     * Reports whether Bluetooth LE can be used now: no feature, no adapter, switched off, or on.
     */
    public void checkAdapterState() {
        if (!activity.getPackageManager().hasSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE)) {
            listener.onNoBluetoothFeature();
            return;
        }
        // The adapter is kept here and reused by connect.
        adapter = getAdapter(activity);
        if (adapter == null) {
            listener.onInitFailed();
        } else if (!adapter.isEnabled()) {
            listener.onBluetoothDisabled();
        } else {
            listener.onBluetoothEnabled();
        }
    }

    /**
     * Connects to the saved device; a belt already connected stays connected.
     */
    public void connect() {
        // gattConnected turns true only once the GATT callback reports a connection, so a
        // connection still being set up does not block a second attempt; connectDevice closes the
        // earlier one first.
        if (gattConnected) {
            return;
        }
        if (!hasDeviceAddress()) {
            reloadState();
        }
        if (!hasDeviceAddress()) {
            listener.onNoDeviceSaved();
            return;
        }
        if (adapter == null) {
            adapter = getAdapter(activity);
        }
        // checkBluetoothAddress accepts only six colon-separated pairs of uppercase hex digits;
        // any other stored form reports onInitFailed.
        if (adapter == null || !BluetoothAdapter.checkBluetoothAddress(deviceAddress)) {
            listener.onInitFailed();
            return;
        }
        connectDevice(adapter.getRemoteDevice(deviceAddress));
    }

    void connectDevice(BluetoothDevice device) {
        // Any earlier connection is closed first, so at most one BluetoothGatt is held;
        // autoConnect false makes this a direct, one-time attempt.
        closeGatt();
        deviceName = device.getName();
        gatt = device.connectGatt(activity, false, gattCallback);
    }

    public void restartConnection() {
        // Closing first clears gattConnected, so connect does not return early for a belt that is
        // still linked.
        closeGatt();
        connect();
    }

    public void release() {
        closeGatt();
    }

    private void closeGatt() {
        if (gatt != null) {
            // Disconnect comes before close, and the field is cleared so a second call does
            // nothing. No state callback arrives after close, so gattConnected is reset here
            // directly, even when there was no GATT.
            gatt.disconnect();
            gatt.close();
            gatt = null;
        }
        gattConnected = false;
    }

    public boolean isGattConnected() {
        return gattConnected;
    }

    public String getDeviceName() {
        return deviceName;
    }

    /**
     * Heart rate from a measurement: bit 0 of the flags byte says whether the value is one byte
     * or two (little-endian) following the flags.
     */
    static int parseHeartRate(BluetoothGattCharacteristic characteristic) {
        // For example, flags 0x00 followed by 0x48 gives 72, and flags 0x01 followed by 0x2C 0x01
        // gives 0x012C, which is 300. The other flag bits are ignored, because the value always
        // starts at offset 1.
        int flags = characteristic.getIntValue(BluetoothGattCharacteristic.FORMAT_UINT8, 0);
        int format = (flags & 0x01) != 0 ? BluetoothGattCharacteristic.FORMAT_UINT16
                : BluetoothGattCharacteristic.FORMAT_UINT8;
        return characteristic.getIntValue(format, 1);
    }

    private final BroadcastReceiver stateReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // ERROR is the fallback when the extra is missing; it matches neither branch, so such
            // broadcasts and the turning-on and turning-off states are ignored.
            int state = intent.getIntExtra(BluetoothAdapter.EXTRA_STATE, BluetoothAdapter.ERROR);
            if (state == BluetoothAdapter.STATE_ON) {
                listener.onBluetoothEnabled();
            } else if (state == BluetoothAdapter.STATE_OFF) {
                // The GATT is closed and marked disconnected before the listener is told, so
                // isGattConnected is already false inside onBluetoothDisabled.
                closeGatt();
                listener.onBluetoothDisabled();
            }
        }
    };

    private final BluetoothGattCallback gattCallback = new BluetoothGattCallback() {
        @Override
        public void onConnectionStateChange(BluetoothGatt bluetoothGatt, int status, int newState) {
            if (newState == BluetoothProfile.STATE_CONNECTED) {
                // Set on the callback thread before the listener call is posted, so
                // isGattConnected is true by the time onGattConnected runs.
                gattConnected = true;
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        listener.onGattConnected();
                    }
                });
                // Discovery starts right away, and the rest of the setup continues in
                // onServicesDiscovered.
                bluetoothGatt.discoverServices();
            } else if (newState == BluetoothProfile.STATE_DISCONNECTED) {
                // The GATT object is not closed here; it stays in gatt until closeGatt runs.
                gattConnected = false;
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        listener.onGattDisconnected();
                    }
                });
            }
        }

        @Override
        public void onServicesDiscovered(BluetoothGatt bluetoothGatt, int status) {
            BluetoothGattService service = bluetoothGatt.getService(HEART_RATE_SERVICE);
            BluetoothGattCharacteristic measurement = service == null ? null
                    : service.getCharacteristic(HEART_RATE_MEASUREMENT);
            // A failed discovery and a belt without the measurement characteristic both end the
            // setup here, while the link itself stays open.
            if (status != BluetoothGatt.GATT_SUCCESS || measurement == null) {
                AppLog.error(TAG, "heart rate service not found, status " + status);
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        listener.onServicesDiscoveryError();
                    }
                });
                return;
            }
            // This only routes notifications locally; the descriptor write below is what makes the
            // belt start sending.
            bluetoothGatt.setCharacteristicNotification(measurement, true);
            BluetoothGattDescriptor descriptor = measurement.getDescriptor(CLIENT_CHARACTERISTIC_CONFIG);
            if (descriptor != null) {
                descriptor.setValue(BluetoothGattDescriptor.ENABLE_NOTIFICATION_VALUE);
                bluetoothGatt.writeDescriptor(descriptor);
            } else {
                // Without the descriptor there is no write to wait for, so the battery is read at
                // once.
                readBattery(bluetoothGatt);
            }
        }

        @Override
        public void onDescriptorWrite(BluetoothGatt bluetoothGatt, BluetoothGattDescriptor descriptor, int status) {
            // One GATT operation at a time: the battery is read once notifications are on.
            readBattery(bluetoothGatt);
        }

        @Override
        public void onCharacteristicRead(BluetoothGatt bluetoothGatt, BluetoothGattCharacteristic characteristic, int status) {
            // Only a successful battery level read is reported; a failed read is dropped without a
            // listener call.
            if (status == BluetoothGatt.GATT_SUCCESS && BATTERY_LEVEL.equals(characteristic.getUuid())) {
                // The level is one unsigned byte; for example 0x55 becomes "85".
                final String level = String.valueOf(characteristic.getIntValue(BluetoothGattCharacteristic.FORMAT_UINT8, 0));
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        listener.onBatteryLevel(level);
                    }
                });
            }
        }

        @Override
        public void onCharacteristicChanged(BluetoothGatt bluetoothGatt, BluetoothGattCharacteristic characteristic) {
            // Notifications of any other characteristic are ignored.
            if (HEART_RATE_MEASUREMENT.equals(characteristic.getUuid())) {
                final String heartRate = String.valueOf(parseHeartRate(characteristic));
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        listener.showHeartRate(heartRate);
                    }
                });
            }
        }
    };

    private static void readBattery(BluetoothGatt bluetoothGatt) {
        BluetoothGattService battery = bluetoothGatt.getService(BATTERY_SERVICE);
        if (battery != null && battery.getCharacteristic(BATTERY_LEVEL) != null) {
            // Does nothing when the belt has no battery service, so onBatteryLevel is never called
            // for such a belt.
            bluetoothGatt.readCharacteristic(battery.getCharacteristic(BATTERY_LEVEL));
        }
    }
}
