/*
 * Static helpers used across the app, with no state of their own. Some read the shared
 * StorageManager storage: the stored user, and a per-name shortcut flag that createShortcut writes
 * and hasShortcut reads under "shortcut_" + name. The rest wrap platform services for
 * connectivity, external storage, the soft keyboard, TV focus, launcher shortcuts and the
 * navigation bar. There is also a serialization-based list copy and a prescription cover lookup.
 */
package com.obnoro.kangxi.business.utils;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Environment;
import android.os.StatFs;
import android.support.v4.content.pm.ShortcutInfoCompat;
import android.support.v4.content.pm.ShortcutManagerCompat;
import android.support.v4.graphics.drawable.IconCompat;
import android.util.TypedValue;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

import com.obnoro.kangxi.R;
import com.obnoro.kangxi.business.model.login.UserInfo;
import com.obnoro.kangxi.business.ui.MainActivity;
import com.obnoro.kangxi.business.ui.healthdevice.MorningPulseMonitorActivity;
import com.obnoro.kangxi.framework.component.storage.StorageManager;
import com.obnoro.kangxi.framework.util.AppLog;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.List;

/**
 * 通用工具
 */
public class CommonUtils {

    /**
     * The signed-in user as stored at login.
     */
    public static UserInfo getUserInfo() {
        // The cast throws ClassCastException if another type is stored under the key.
        return (UserInfo) StorageManager.getInstance().getStorage().get("userInfo");
    }

    public static boolean isNetworkAvailable(Context context) {
        ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = manager.getActiveNetworkInfo();
        // No active network counts as unavailable.
        return info != null && info.isConnected();
    }

    public static boolean isWifiConnected(Context context) {
        ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = manager.getActiveNetworkInfo();
        // A connected mobile network returns false; only an active Wi-Fi network counts.
        return info != null && info.isConnected() && info.getType() == ConnectivityManager.TYPE_WIFI;
    }

    public static boolean isSdcardAvailable() {
        return Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState());
    }

    /**
     * Free bytes on external storage, where courses are downloaded.
     */
    public static long getAvailableStorage() {
        StatFs statFs = new StatFs(Environment.getExternalStorageDirectory().getPath());
        // Both factors are longs, so the product stays in long: 1,000,000 blocks of 4096 bytes is
        // 4,096,000,000 bytes, beyond int.
        return statFs.getAvailableBlocksLong() * statFs.getBlockSizeLong();
    }

    public static int dpToPx(Context context, float dp) {
        // The result is truncated: 3.5 dp at density 1.5 is 5.25 px and becomes 5.
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, context.getResources().getDisplayMetrics());
    }

    public static void showSoftInput(View view, Context context) {
        // Focus comes first because the input method opens for the focused view.
        view.requestFocus();
        InputMethodManager manager = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
        manager.showSoftInput(view, InputMethodManager.SHOW_IMPLICIT);
    }

    public static void hideSoftInput(View view, Context context) {
        InputMethodManager manager = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
        manager.hideSoftInputFromWindow(view.getWindowToken(), 0);
    }

    public static void hideKeyboard(Activity activity) {
        View view = activity.getCurrentFocus();
        // With nothing focused there is no window token to hide from, so nothing happens.
        if (view != null) {
            hideSoftInput(view, activity);
        }
    }

    /**
     * On a TV, a view must be focusable in touch mode before it can take the remote's focus.
     */
    public static void requestFocusIfNeeded(View view) {
        // Outside TV mode, or for a null view, nothing changes.
        if (MainActivity.isTvMode && view != null) {
            view.setFocusable(true);
            view.setFocusableInTouchMode(true);
        }
    }

    /**
     * A focused view is drawn slightly larger, so the remote's position can be seen.
     */
    public static void bindFocusEffect(View view) {
        view.setFocusable(true);
        view.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                // Gaining focus scales to 105% over 150 ms and losing it returns to 100%; setting
                // this listener replaces any focus listener the view already had.
                float scale = hasFocus ? 1.05f : 1.0f;
                v.animate().scaleX(scale).scaleY(scale).setDuration(150).start();
            }
        });
    }

    /**
     * A copy of the list whose elements are copied too (through serialization); null for null.
     */
    @SuppressWarnings("unchecked")
    public static <T> List<T> deepCopy(List<T> src) {
        if (src == null) {
            return null;
        }
        // The list and every element must be Serializable. Otherwise writeObject throws
        // NotSerializableException, which is an IOException, so it is logged and null is returned,
        // the same result as for a null list.
        try {
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            ObjectOutputStream out = new ObjectOutputStream(bytes);
            out.writeObject(src);
            out.close();
            ObjectInputStream in = new ObjectInputStream(new ByteArrayInputStream(bytes.toByteArray()));
            return (List<T>) in.readObject();
        } catch (IOException e) {
            AppLog.error("CommonUtils", e);
        } catch (ClassNotFoundException e) {
            AppLog.error("CommonUtils", e);
        }
        return null;
    }

    /**
     * 推送别名注册: no push service is part of this build, so there is nothing to register with.
     */
    public static void registerPushAlias(Activity activity) {
    }

    /**
     * Cover image for a prescription by movement type (4 heart and brain, 1 diabetes aerobic,
     * 2 diabetes resistance); the "d" style is the detail page variant. 0 for other types.
     */
    public static int getPrescriptionBackground(int movementType, String style) {
        // A null style is not "d", so it selects the plain variant; e.g. type 1 with "d" gives
        // bg_prescription_tnb_aerobic_d, and type 3 gives 0.
        boolean detail = "d".equals(style);
        switch (movementType) {
            case 4:
                return detail ? R.mipmap.bg_prescription_hbp_aerobic_d : R.mipmap.bg_prescription_hbp_aerobic;
            case 1:
                return detail ? R.mipmap.bg_prescription_tnb_aerobic_d : R.mipmap.bg_prescription_tnb_aerobic;
            case 2:
                return detail ? R.mipmap.bg_prescription_tnb_kz_d : R.mipmap.bg_prescription_tnb_kz;
            default:
                return 0;
        }
    }

    public static boolean hasNavigationBar(Context context) {
        Resources resources = context.getResources();
        // getIdentifier returns 0 when the platform has no such resource, which counts as no
        // navigation bar.
        int id = resources.getIdentifier("config_showNavigationBar", "bool", "android");
        return id > 0 && resources.getBoolean(id);
    }

    /**
     * Asks the launcher to pin a shortcut, named name, that opens the morning pulse monitor.
     */
    public static void createShortcut(Context context, String name) {
        // Shortcut intents need an action, so ACTION_MAIN is set.
        Intent intent = new Intent(context, MorningPulseMonitorActivity.class);
        intent.setAction(Intent.ACTION_MAIN);
        // name is both the shortcut id and its label, so creating the same name twice targets the
        // same shortcut.
        ShortcutInfoCompat shortcut = new ShortcutInfoCompat.Builder(context, name)
                .setShortLabel(name)
                .setIcon(IconCompat.createWithResource(context, R.mipmap.ic_launcher))
                .setIntent(intent)
                .build();
        // The flag is written only when requestPinShortcut returns true, which means the launcher
        // accepted the request, not that the user has confirmed the pin.
        if (ShortcutManagerCompat.requestPinShortcut(context, shortcut, null)) {
            StorageManager.getInstance().getStorage(context).put("shortcut_" + name, true);
        }
    }

    public static boolean hasShortcut(Context context, String name) {
        // Reads the flag that createShortcut recorded; the launcher itself is not asked.
        return StorageManager.getInstance().getStorage(context).getBoolean("shortcut_" + name);
    }
}
