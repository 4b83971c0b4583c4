/*
 * Drives the heart-rate features end to end under Robolectric, where the Bluetooth adapter, LE
 * scan callbacks and GATT connections are all shadows, so each test plays the belt's side by hand.
 * Before every test, Bluetooth, permissions, the saved belt address and the recorded server
 * requests are reset. A test opens screens and lets the app call connectGatt, then uses
 * connectBelt to find that connection, publish a service and report it connected. After that, beat
 * feeds measurement notifications through the app's own GATT callback. Results are checked on
 * screens, in the intents the app starts and in the inherited REQUESTS log.
 */
package com.obnoro.kangxi.device;

import android.Manifest;
import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattService;
import android.content.Intent;
import android.bluetooth.le.ScanCallback;
import android.bluetooth.le.ScanResult;
import android.content.pm.PackageManager;
import android.os.Looper;
import android.widget.ListView;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.google.gson.JsonParser;
import com.obnoro.kangxi.R;
import com.obnoro.kangxi.ServerTest;
import com.obnoro.kangxi.business.hardware.ble.heartrate.HeartRateBleHelper;
import com.obnoro.kangxi.business.hardware.ble.heartrate.HeartRateBleManager;
import com.obnoro.kangxi.business.ui.healthdevice.MorningPulseMonitorActivity;
import com.obnoro.kangxi.business.ui.healthdevice.MorningPulseMonitorResultActivity;
import com.obnoro.kangxi.business.ui.healthdevice.NewMorningPulseMonitorResultActivity;
import com.obnoro.kangxi.business.ui.healthdevice.OffLineHearRateMonitorActivity;
import com.obnoro.kangxi.business.ui.healthdevice.SportHeartRateGrapherActivity;
import com.obnoro.kangxi.business.ui.healthdevice.SportHeartRateGrapherResultActivity;
import com.obnoro.kangxi.business.ui.main.MainFragmentActivity;
import com.obnoro.kangxi.business.ui.setting.MyHealthDeviceActivity;
import com.obnoro.kangxi.business.ui.setting.healthDevice.ble.BLEHeartRateDeviceActivity;
import com.obnoro.kangxi.framework.component.storage.StorageManager;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.lang.reflect.Proxy;
import java.time.Duration;
import java.util.Arrays;
import java.util.List;
import java.util.UUID;
import java.util.Vector;

import static com.obnoro.kangxi.account.AccountTest.await;
import static com.obnoro.kangxi.account.AccountTest.awaitNext;
import static com.obnoro.kangxi.account.AccountTest.signUp;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Health devices: the BLE heart-rate belt under Robolectric's Bluetooth shadows, the device choice
 * screen, the monitors and the sport heart-rate grapher, against the backend stand-in.
 */
@RunWith(RobolectricTestRunner.class)
public class DeviceTest extends ServerTest {

    /**
     * Hardware address of the only belt the tests pair with; connectBelt always looks connections
     * up by this address, so the app must have connected to it.
     */
    static final String BELT = "00:11:22:33:44:55";

    /**
     * Runs before every test, so no test sees a session token, a saved belt or an earlier morning
     * pulse result left by another, and each starts with BLE declared, the adapter on and location
     * and Bluetooth permissions granted.
     */
    @Before
    public void bluetoothOn() {
        StorageManager.getInstance().getStorage().remove("userInfo", "token_data");
        StorageManager.getInstance().getStorage(RuntimeEnvironment.getApplication()).put(HeartRateBleManager.primaryStoreKey, null);
        StorageManager.getInstance().getStorage(RuntimeEnvironment.getApplication()).put("MorningPulseMonitor_LastResultData", null);
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).setSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE, true);
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(true);
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_COARSE_LOCATION,
                Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.BLUETOOTH, Manifest.permission.BLUETOOTH_ADMIN);
        // REQUESTS is shared through ServerTest and keeps growing across tests; clearing it keeps
        // each test's contains checks about its own requests only.
        REQUESTS.clear();
    }

    static UUID uuid(int id) {
        // Expands a 16-bit Bluetooth SIG number onto the Bluetooth base UUID; %04x pads to four
        // lowercase hex digits, so 0x180D gives 0000180d-0000-1000-8000-00805f9b34fb.
        return UUID.fromString(String.format("0000%04x-0000-1000-8000-00805f9b34fb", id));
    }

    /** The belt's last GATT connection, brought up with the heart-rate service or only a battery service. */
    static BluetoothGatt connectBelt(boolean heartRateService) {
        // The device's shadow keeps every BluetoothGatt the app opened on this address with
        // connectGatt.
        BluetoothDevice device = BluetoothAdapter.getDefaultAdapter().getRemoteDevice(BELT);
        List<BluetoothGatt> gatts = shadowOf(device).getBluetoothGatts();
        // Takes the newest connection, so after a reconnect the test talks to the live one; if the
        // app never called connectGatt the list is empty and get(-1) throws.
        BluetoothGatt gatt = gatts.get(gatts.size() - 1);
        // 0x180D with 0x2A37 is the heart-rate service and measurement; 0x180F with 0x2A19 is the
        // battery service and level, which presents a belt that connects but offers no heart rate.
        BluetoothGattService service = new BluetoothGattService(uuid(heartRateService ? 0x180D : 0x180F),
                BluetoothGattService.SERVICE_TYPE_PRIMARY);
        service.addCharacteristic(new BluetoothGattCharacteristic(uuid(heartRateService ? 0x2A37 : 0x2A19),
                BluetoothGattCharacteristic.PROPERTY_NOTIFY, 0));
        // Registered before notifyConnection, so the service is already there for any discovery
        // the app starts when the connection comes up.
        shadowOf(gatt).addDiscoverableService(service);
        shadowOf(gatt).notifyConnection(BELT);
        // The GATT callbacks are posted to the main looper; idling runs them so the app has
        // handled the connection before this method returns.
        shadowOf(Looper.getMainLooper()).idle();
        return gatt;
    }

    /** The belt notifies a measurement: flags byte, then the rate in 8 or 16 bits (little-endian). */
    static void beat(BluetoothGatt gatt, int rate, boolean sixteenBit) {
        // getService returns null unless the connection was brought up with the heart-rate
        // service, so calling beat after connectBelt(false) throws NullPointerException.
        BluetoothGattCharacteristic measurement = gatt.getService(uuid(0x180D)).getCharacteristic(uuid(0x2A37));
        // Bit 0 of the flags byte selects the 16-bit format. For example, rate 300 in 16 bits
        // gives {1, 44, 1}, since 300 = 1*256 + 44, and rate 70 in 8 bits gives {0, 70}. Rates
        // above 255 need sixteenBit, because the byte cast keeps only the low 8 bits.
        measurement.setValue(sixteenBit ? new byte[]{1, (byte) rate, (byte) (rate >> 8)} : new byte[]{0, (byte) rate});
        // Calls the app's registered BluetoothGattCallback directly, as a real notification from
        // the belt would.
        shadowOf(gatt).getGattCallback().onCharacteristicChanged(gatt, measurement);
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void beltChosenOnDeviceScreenMeasuresMorningPulseAndSavesIt() throws Exception {
        signUp(RuntimeEnvironment.getApplication(), "13900000101");
        MyHealthDeviceActivity devices = fromMeTab(R.id.line_my_heath_device, MyHealthDeviceActivity.class);
        devices.findViewById(R.id.line_ble_heart_rate_device).performClick();
        BLEHeartRateDeviceActivity choice = open(shadowOf(devices).getNextStartedActivity());
        BluetoothDevice belt = BluetoothAdapter.getDefaultAdapter().getRemoteDevice(BELT);
        shadowOf(belt).setName("HRM belt");
        // The device screen scans with the older startLeScan API, whose single callback the
        // adapter shadow holds; one result with an empty scan record is enough to list the belt.
        shadowOf(BluetoothAdapter.getDefaultAdapter()).getSingleLeScanCallback().onLeScan(belt, -50, new byte[0]);
        shadowOf(Looper.getMainLooper()).idle();
        ListView list = (ListView) choice.findViewById(R.id.ble_device_lv);
        // Each list entry is the device name, a newline, then the address.
        assertEquals("HRM belt\n" + BELT, list.getAdapter().getItem(0));
        // Choosing the entry finishes the screen with RESULT_OK. Afterwards the monitor connects
        // to BELT without asking again, which connectBelt below relies on.
        list.performItemClick(null, 0, 0);
        assertTrue(choice.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(choice).getResultCode());

        devices.findViewById(R.id.line_morning_pulse_monitor).performClick();
        MorningPulseMonitorActivity monitor = open(shadowOf(devices).getNextStartedActivity());
        BluetoothGatt gatt = connectBelt(true);
        beat(gatt, 70, false);
        // A reading sent before measuring starts is already shown live.
        assertEquals("70", ((TextView) monitor.findViewById(R.id.tv_heart_rate_now)).getText().toString());
        monitor.findViewById(R.id.btn_heart_monitor).performClick();
        // Moves the main looper's clock 61 seconds on after the start click, before any of the
        // readings below are sent.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(61));
        for (int i = 0; i < 15; i++) {
            // Odd i uses the 16-bit format, so both encodings get parsed. The rates run from 60 to
            // 74, and their mean (60+74)/2 = 67 is the value expected in the result intent and in
            // the saved request.
            beat(gatt, 60 + i, i % 2 == 1);
        }
        // Another 30 seconds on the clock; with no further click the monitor then starts its
        // result screen.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(30));
        Intent result = awaitNext(monitor);
        assertEquals(MorningPulseMonitorResultActivity.class.getName(), result.getComponent().getClassName());
        assertEquals("67", result.getStringExtra("monitorData"));
        // The message prints every recorded request if the check fails.
        assertTrue(String.valueOf(REQUESTS), REQUESTS.toString().contains("\"value\":67"));
        open(result);
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void monitorWithoutSavedBeltAsksForOneAndConnectsToTheChoice() throws Exception {
        signUp(RuntimeEnvironment.getApplication(), "13900000103");
        MainFragmentActivity main = open(MainFragmentActivity.class, null);
        main.findViewById(R.id.setting_layout).performClick();
        // The Me tab's rows appear only after some work on the looper, so the test waits for the
        // row to exist before clicking it.
        await(() -> main.findViewById(R.id.line_morning_pulse_monitor) != null);
        main.findViewById(R.id.line_morning_pulse_monitor).performClick();
        // no shortcut asked for
        ShadowDialog.getLatestDialog().findViewById(R.id.negativeButton).performClick();
        MorningPulseMonitorActivity monitor = open(MorningPulseMonitorActivity.class, next(main, MorningPulseMonitorActivity.class));
        // With no belt saved, after 6 seconds on the clock the monitor has started the device
        // choice screen for a result.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(6));
        Intent ask = shadowOf(monitor).getNextStartedActivityForResult().intent;
        assertEquals(BLEHeartRateDeviceActivity.class.getName(), ask.getComponent().getClassName());
        // Plays the choice screen's part by writing the address and returning RESULT_OK; the
        // monitor answers by connecting to the saved address, which connectBelt then finds.
        StorageManager.getInstance().getStorage(monitor).put(HeartRateBleManager.primaryStoreKey, BELT);
        shadowOf(monitor).receiveResult(ask, Activity.RESULT_OK, null);
        beat(connectBelt(true), 90, false);
        assertEquals("90", ((TextView) monitor.findViewById(R.id.tv_heart_rate_now)).getText().toString());
    }

    @Test
    public void helperConnectsOnlyTheSavedBeltAndReportsFailures() throws Exception {
        // Each listener call is recorded as its method name, followed by its arguments when there
        // are any, for example onDeviceName[HRM belt].
        final List<String> events = new Vector<String>();
        Activity activity = open(Activity.class, null);
        StorageManager.getInstance().getStorage(activity).put(HeartRateBleManager.primaryStoreKey, BELT);
        // The dynamic proxy implements every Listener method by recording it, so the expected
        // lists below fix both which callbacks fire and their order.
        HeartRateBleHelper helper = new HeartRateBleHelper(activity, (HeartRateBleHelper.Listener) Proxy.newProxyInstance(
                getClass().getClassLoader(), new Class<?>[]{HeartRateBleHelper.Listener.class},
                (proxy, method, args) -> events.add(method.getName() + (args == null ? "" : Arrays.toString(args)))));
        helper.init();
        helper.connect();
        // connect() scans through BluetoothLeScanner, unlike the device screen; the first
        // registered callback is the helper's.
        ScanCallback scan = shadowOf(BluetoothAdapter.getDefaultAdapter().getBluetoothLeScanner()).getScanCallbacks().iterator().next();
        // A result from an address other than the saved one must neither stop the scan nor be
        // reported.
        scan.onScanResult(0, new ScanResult(BluetoothAdapter.getDefaultAdapter().getRemoteDevice("66:77:88:99:AA:BB"), null, -40, 0));
        BluetoothDevice belt = BluetoothAdapter.getDefaultAdapter().getRemoteDevice(BELT);
        shadowOf(belt).setName("HRM belt");
        scan.onScanResult(0, new ScanResult(belt, null, -60, 0));
        // Only the battery service is offered, so the link comes up but no heart rate is found;
        // this is why onConnected is followed by onConnectFailed in the list below.
        BluetoothGatt gatt = connectBelt(false);
        assertEquals(Arrays.asList("onBluetoothEnabled", "onScanStarted", "onScanStopped", "onDeviceName[HRM belt]",
                "onConnected", "onConnectFailed"), events);

        events.clear();
        // In the second phase the belt drops, and the next connect never gets a matching scan
        // result.
        shadowOf(gatt).notifyDisconnection(BELT);
        shadowOf(Looper.getMainLooper()).idle();
        helper.connect();
        // After 11 seconds without a match, the scan is stopped and the attempt is reported as
        // failed.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(11));
        // The helper listens for the adapter state broadcast, and STATE_OFF produces
        // onBluetoothDisabled.
        activity.sendBroadcast(new Intent(BluetoothAdapter.ACTION_STATE_CHANGED).putExtra(BluetoothAdapter.EXTRA_STATE, BluetoothAdapter.STATE_OFF));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(Arrays.asList("onDisconnected", "onScanStarted", "onScanStopped", "onConnectFailed", "onBluetoothDisabled"), events);
        helper.close();
    }

    @Test
    public void offlineClassResultOffersNoAerobicTestSave() throws Exception {
        signUp(RuntimeEnvironment.getApplication(), "13900000104");
        // The belt is saved before the screen opens, so the monitor connects without asking for a
        // choice.
        StorageManager.getInstance().getStorage(RuntimeEnvironment.getApplication()).put(HeartRateBleManager.primaryStoreKey, BELT);
        OffLineHearRateMonitorActivity monitor = fromMeTab(R.id.off_line_heart_rate_monitor, OffLineHearRateMonitorActivity.class);
        BluetoothGatt gatt = connectBelt(true);
        monitor.findViewById(R.id.btn_heart_monitor).performClick();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(61));
        for (int i = 0; i < 15; i++) {
            // Rates 100 to 114 in 8 bits have the mean (100+114)/2 = 107, which the result screen
            // shows.
            beat(gatt, 100 + i, false);
        }
        // stopped early: the class does not go on, and its result shows
        monitor.findViewById(R.id.btn_heart_monitor).performClick();
        // Declining the dialog shown on the early stop leads the monitor to start the result
        // screen.
        ShadowDialog.getLatestDialog().findViewById(R.id.negativeButton).performClick();
        NewMorningPulseMonitorResultActivity result = open(NewMorningPulseMonitorResultActivity.class, awaitNext(monitor));
        assertEquals("107", ((TextView) result.findViewById(R.id.tv_monitor_result)).getText().toString());
        // On this path the result screen keeps its save button hidden.
        assertFalse(result.findViewById(R.id.save_btn).isShown());
    }

    /** Nothing opens the grapher: the job starts on it. */
    @Test
    public void sportGrapherRecordsReadingsAndResultIsSubmitted() throws Exception {
        signUp(RuntimeEnvironment.getApplication(), "13900000102");
        StorageManager.getInstance().getStorage(RuntimeEnvironment.getApplication()).put(HeartRateBleManager.primaryStoreKey, BELT);
        final SportHeartRateGrapherActivity grapher = open(SportHeartRateGrapherActivity.class, null);
        // The sport items are filled in after the screen opens; two radio buttons mean the list
        // has loaded before measuring starts.
        await(() -> ((RadioGroup) grapher.findViewById(R.id.radioGroup_sport_item)).getChildCount() == 2);
        BluetoothGatt gatt = connectBelt(true);
        grapher.findViewById(R.id.btn_heart_monitor).performClick();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(61));
        for (int i = 0; i < 15; i++) {
            // Rates 300 to 314 do not fit in 8 bits and need the 16-bit format; their mean is
            // (300+314)/2 = 307.
            beat(gatt, 300 + i, true);
        }
        // The second click on the same button ends the recording and starts the result screen at
        // once.
        grapher.findViewById(R.id.btn_heart_monitor).performClick();
        Intent result = shadowOf(grapher).getNextStartedActivity();
        // 0 is only getIntExtra's default, so this check also fails when the extra is missing.
        assertEquals(1, result.getIntExtra("monitorType", 0));
        assertEquals("307", result.getStringExtra("monitorData"));
        // monitorDataDetail is a JSON array with one entry per reading, 15 here.
        assertEquals(15, new JsonParser().parse(result.getStringExtra("monitorDataDetail")).getAsJsonArray().size());

        final SportHeartRateGrapherResultActivity submit = open(result);
        // Waits until the step field has been filled before editing the form.
        await(() -> ((TextView) submit.findViewById(R.id.bedit_text_step)).getText().length() > 0);
        submit.findViewById(R.id.btn_group_checked3).performClick();
        ((TextView) submit.findViewById(R.id.bedit_text_distance)).setText("1200");
        submit.findViewById(R.id.btn_heart_monitor).performClick();
        // The screen finishes once the submission is done, and by then the recorded request
        // carries the chosen answer.
        await(submit::isFinishing);
        assertTrue(String.valueOf(REQUESTS), REQUESTS.toString().contains("\"borgAnswer\":15"));
    }

    @Test
    public void morningPulseWithFewerThan15ReadingsSavesTheirAverage() throws Exception {
        signUp(RuntimeEnvironment.getApplication(), "13900000105");
        StorageManager.getInstance().getStorage(RuntimeEnvironment.getApplication()).put(HeartRateBleManager.primaryStoreKey, BELT);
        MyHealthDeviceActivity devices = fromMeTab(R.id.line_my_heath_device, MyHealthDeviceActivity.class);
        devices.findViewById(R.id.line_morning_pulse_monitor).performClick();
        MorningPulseMonitorActivity monitor = open(shadowOf(devices).getNextStartedActivity());
        BluetoothGatt gatt = connectBelt(true);
        monitor.findViewById(R.id.btn_heart_monitor).performClick();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(61));
        // Only 5 readings, 60 to 64; their mean (60+64)/2 = 62 is still saved, so fewer than 15
        // readings give a result.
        for (int i = 0; i < 5; i++) {
            beat(gatt, 60 + i, false);
        }
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(30));
        assertEquals("62", awaitNext(monitor).getStringExtra("monitorData"));
        assertTrue(String.valueOf(REQUESTS), REQUESTS.toString().contains("\"value\":62"));
    }
}
