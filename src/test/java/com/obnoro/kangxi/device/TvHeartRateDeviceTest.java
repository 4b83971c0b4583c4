/*
 * Tests the TV settings' functions screen. functions() opens the TV main screen, taps its
 * functions row and opens the screen that row starts. The first test feeds one scanned belt to the
 * heart-rate device list, picks it, and expects its address in file storage under the manager's
 * key. The second checks the texts of the logout and password rows, that the password row starts
 * the reset screen, and that confirming logout starts the login screen.
 */
package com.obnoro.kangxi.device;

import android.Manifest;
import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.os.Looper;
import android.support.v4.app.FragmentActivity;
import android.widget.ListView;

import com.obnoro.kangxi.R;
import com.obnoro.kangxi.ServerTest;
import com.obnoro.kangxi.business.hardware.ble.heartrate.HeartRateBleManager;
import com.obnoro.kangxi.business.tv.ui.healthdevice.TvBLEHeartRateDeviceActivity;
import com.obnoro.kangxi.business.tv.ui.login.LoginActivity;
import com.obnoro.kangxi.business.tv.ui.main.TvMainFragmentActivity;
import com.obnoro.kangxi.business.tv.ui.main.setting.FunctionActivity;
import com.obnoro.kangxi.business.tv.ui.main.setting.ResetPaswordByCodeActivity;
import com.obnoro.kangxi.framework.component.storage.StorageManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import static com.obnoro.kangxi.account.AccountTest.await;
import static com.obnoro.kangxi.account.AccountTest.awaitNext;
import static com.obnoro.kangxi.account.AccountTest.signUp;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The TV heart-rate device screen, opened from the TV settings' functions screen.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "television")
public class TvHeartRateDeviceTest extends ServerTest {

    /** TV main → settings' functions row. */
    private Activity functions() throws Exception {
        FragmentActivity main = open(TvMainFragmentActivity.class, null);
        // The row exists only once the main screen has built its settings part, so the test waits
        // for it.
        await(() -> main.findViewById(R.id.tv_ly_function) != null);
        main.findViewById(R.id.tv_ly_function).performClick();
        return open(FunctionActivity.class, next(main, FunctionActivity.class));
    }

    @Test
    public void beltChosenOnTvDeviceScreenIsSaved() throws Exception {
        signUp(RuntimeEnvironment.getApplication(), "13900000111");
        // Bluetooth must be enabled and the location and Bluetooth permissions granted before the
        // device screen opens.
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(true);
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION,
                Manifest.permission.BLUETOOTH, Manifest.permission.BLUETOOTH_ADMIN);
        Activity functions = functions();
        functions.findViewById(R.id.tv_ll_ble).performClick();
        // The tap starts exactly the activity read back here, so there is no filtering by class.
        TvBLEHeartRateDeviceActivity choice = open(shadowOf(functions).getNextStartedActivity());
        BluetoothDevice belt = BluetoothAdapter.getDefaultAdapter().getRemoteDevice(DeviceTest.BELT);
        shadowOf(belt).setName("HRM belt");
        // Reports the belt to the screen's scan callback with a signal of -50 and an empty scan
        // record; the idle below lets the list update.
        shadowOf(BluetoothAdapter.getDefaultAdapter()).getSingleLeScanCallback().onLeScan(belt, -50, new byte[0]);
        shadowOf(Looper.getMainLooper()).idle();
        ListView list = (ListView) choice.findViewById(R.id.ble_device_lv);
        // Each list item is the device name and its address, separated by a newline.
        assertEquals("HRM belt\n" + DeviceTest.BELT, list.getAdapter().getItem(0));
        list.performItemClick(null, 0, 0);
        assertTrue(choice.isFinishing());
        // Reads through getStorage(Context), the file store, which is where the screen saves the
        // choice.
        assertEquals(DeviceTest.BELT, StorageManager.getInstance().getStorage(choice).get(HeartRateBleManager.primaryStoreKey));
    }

    @Test
    public void functionScreenNamesLogoutAndPasswordRowsAndLogsOut() throws Exception {
        signUp(RuntimeEnvironment.getApplication(), "13900000112");
        Activity functions = functions();
        // allTexts joins the view's texts through AccountTest.collect, which produces the trailing
        // "|".
        assertEquals("退出登录|", allTexts(functions.findViewById(R.id.tv_ll_logout)));
        assertEquals("重置密码|", allTexts(functions.findViewById(R.id.tv_ll_password)));
        functions.findViewById(R.id.tv_ll_password).performClick();
        assertEquals(ResetPaswordByCodeActivity.class.getName(), awaitNext(functions).getComponent().getClassName());
        functions.findViewById(R.id.tv_ll_logout).performClick();
        // Logging out needs the confirm dialog's positive button before the login screen starts.
        ShadowDialog.getLatestDialog().findViewById(R.id.positiveButton).performClick();
        assertEquals(LoginActivity.class.getName(), awaitNext(functions).getComponent().getClassName());
    }
}
