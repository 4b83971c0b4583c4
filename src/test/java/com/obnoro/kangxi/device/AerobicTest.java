package com.obnoro.kangxi.device;

import android.app.Dialog;
import android.bluetooth.BluetoothGatt;
import android.content.Context;
import android.content.Intent;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.os.Looper;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.obnoro.kangxi.R;
import com.obnoro.kangxi.ServerTest;
import com.obnoro.kangxi.business.hardware.ble.heartrate.HeartRateBleManager;
import com.obnoro.kangxi.business.ui.healthdevice.NewMorningPulseMonitorActivity;
import com.obnoro.kangxi.business.ui.healthdevice.NewMorningPulseMonitorResultActivity;
import com.obnoro.kangxi.business.ui.healthdevice.NewMorningPulseMonitorResultReportActivity;
import com.obnoro.kangxi.framework.component.storage.StorageManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowSensor;
import org.robolectric.util.ReflectionHelpers;

import java.time.Duration;

import static com.obnoro.kangxi.account.AccountTest.await;
import static com.obnoro.kangxi.account.AccountTest.awaitNext;
import static com.obnoro.kangxi.account.AccountTest.signUp;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The aerobic test (athletic ability): the phone check names whom it is for, and the saved test comes back evaluated.
 */
@RunWith(RobolectricTestRunner.class)
public class AerobicTest extends ServerTest {

    @Test
    public void phoneCheckStartsTheTestAndItsReportIsComputed() throws Exception {
        // The shown code uses a new DeviceTest instance only to turn Bluetooth on.
        new DeviceTest().bluetoothOn();
        String phone = "13900001404";
        signUp(RuntimeEnvironment.getApplication(), phone);
        // Stores the belt's address under the heart-rate manager's key in file storage, before the
        // monitor opens.
        StorageManager.getInstance().getStorage(RuntimeEnvironment.getApplication()).put(HeartRateBleManager.primaryStoreKey, DeviceTest.BELT);
        SensorManager sensors = (SensorManager) RuntimeEnvironment.getApplication().getSystemService(Context.SENSOR_SERVICE);
        Sensor counter = ShadowSensor.newInstance(Sensor.TYPE_STEP_COUNTER);
        // Adds a step counter to the shadow sensor manager so the monitor has one to register
        // with.
        shadowOf(sensors).addSensor(counter);
        NewMorningPulseMonitorActivity monitor = fromMeTab(R.id.line_heart_rate_monitor, NewMorningPulseMonitorActivity.class);
        await(() -> ((RadioGroup) monitor.findViewById(R.id.radioGroup_sport_item)).getChildCount() == 2);
        BluetoothGatt gatt = DeviceTest.connectBelt(true);
        // the first tap asks whose test it is: the phone and the code sent to it
        monitor.findViewById(R.id.btn_heart_monitor).performClick();
        Dialog check = ShadowDialog.getLatestDialog();
        ((TextView) check.findViewById(R.id.account_edit_tv)).setText(phone);
        // Removes any earlier code so the wait below only passes on one sent for this tap.
        CODES.remove(phone);
        check.findViewById(R.id.get_code_tv).performClick();
        await(() -> CODES.containsKey(phone));
        ((TextView) check.findViewById(R.id.code_edit_tv)).setText(CODES.get(phone));
        check.findViewById(R.id.positiveButton).performClick();
        await(() -> !check.isShowing());

        monitor.findViewById(R.id.btn_heart_monitor).performClick();
        // the phone's step counter: its first reading is the base, the minute's lead-in not counted
        shadowOf(sensors).sendSensorEventToListeners(SensorEventBuilder.newBuilder(counter, new float[]{5000}).build());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(61));
        // 6000 minus the base of 5000 gives the 1000 counted steps used below.
        shadowOf(sensors).sendSensorEventToListeners(SensorEventBuilder.newBuilder(counter, new float[]{6000}).build());
        // Beats 120 to 134: their mean is 127 and their maximum is 134, as the report checks.
        for (int i = 0; i < 15; i++) {
            DeviceTest.beat(gatt, 120 + i, false);
        }
        // the test's twelve minutes pass on its clock, and it ends itself
        ReflectionHelpers.setField(monitor, "minutes", 12);
        Intent result = awaitNext(monitor);
        assertEquals(NewMorningPulseMonitorResultActivity.class.getName(), result.getComponent().getClassName());

        NewMorningPulseMonitorResultActivity submit = open(result);
        // 1000 counted steps of a 76 cm stride (from the height)
        assertEquals("760.00", ((TextView) submit.findViewById(R.id.distance_edt)).getText().toString());
        ((TextView) submit.findViewById(R.id.distance_edt)).setText("1200");
        submit.findViewById(R.id.save_btn).performClick();
        Intent report = awaitNext(submit);
        assertEquals(NewMorningPulseMonitorResultReportActivity.class.getName(), report.getComponent().getClassName());
        NewMorningPulseMonitorResultReportActivity shown = open(report);
        assertEquals("127", ((TextView) shown.findViewById(R.id.avg_tv)).getText().toString());
        assertEquals("134", ((TextView) shown.findViewById(R.id.max_tv)).getText().toString());
        // Rockport walk, 1200 m in about 12 min at 127 bpm, a woman of 38 and 60 kg: about 35.5 ml/kg/min
        double vo2max = Double.parseDouble(((TextView) shown.findViewById(R.id.vomax_tv)).getText().toString());
        assertTrue(String.valueOf(vo2max), vo2max > 34.5 && vo2max < 36);
        assertEquals("中等", ((TextView) shown.findViewById(R.id.level_tv)).getText().toString());
        // 1200 m of 76 cm strides in 12:01: steps and metres a minute
        assertEquals("131", ((TextView) shown.findViewById(R.id.walk_tv)).getText().toString());
        // 1200 / 12.017 ≈ 99.86 metres a minute, shown as "99.9".
        assertEquals("99.9", ((TextView) shown.findViewById(R.id.speed_tv)).getText().toString());
    }
}
