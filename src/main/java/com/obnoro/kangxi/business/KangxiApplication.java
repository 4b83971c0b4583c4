/*
 * Starts the app process: it records whether the device is a TV or a large screen and which
 * channel the manifest names, sets up logging, storage and the device id, and loads the presenter
 * registry. It then listens to every activity's start and stop. A count of started activities
 * drives three public static flags, which are all raised together when the count falls back to
 * zero, that is, when no activity of the app is visible.
 */
package com.obnoro.kangxi.business;

import android.app.Activity;
import android.app.Application;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.os.Bundle;

import com.obnoro.kangxi.business.data.PresenterRegistry;
import com.obnoro.kangxi.business.ui.MainActivity;
import com.obnoro.kangxi.business.utils.DeviceInfo;
import com.obnoro.kangxi.framework.component.storage.StorageManager;
import com.obnoro.kangxi.framework.util.AppLog;

/**
 * 应用程序入口: 设置运行模式和渠道, 初始化日志、存储和数据加载, 并记录应用是否进入过后台
 */
public class KangxiApplication extends Application implements Application.ActivityLifecycleCallbacks {

    /**
     * 应用进入过后台
     */
    public static boolean appWasBackgrounded;

    /**
     * 心率带需要重新连接(应用从后台回来)
     */
    public static boolean heartRateDeviceReset;

    /**
     * 需要刷新心率带状态(应用从后台回来)
     */
    public static boolean needRefreshHeartState;

    private int startedActivities;

    @Override
    public void onCreate() {
        super.onCreate();
        // The mask keeps only the device-type bits of uiMode, so the test holds only on a
        // television.
        MainActivity.isTvMode = (getResources().getConfiguration().uiMode
                & Configuration.UI_MODE_TYPE_MASK) == Configuration.UI_MODE_TYPE_TELEVISION;
        // Size classes are ordered small, normal, large, xlarge, so >= LARGE counts both large and
        // xlarge screens.
        MainActivity.isLargeScreen = (getResources().getConfiguration().screenLayout
                & Configuration.SCREENLAYOUT_SIZE_MASK) >= Configuration.SCREENLAYOUT_SIZE_LARGE;
        try {
            ApplicationInfo info = getPackageManager().getApplicationInfo(getPackageName(), PackageManager.GET_META_DATA);
            // A manifest with no meta-data at all leaves the channel null instead of throwing.
            MainActivity.channelName = info.metaData == null ? null : info.metaData.getString("CHANNEL");
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        AppLog.init(this);
        StorageManager.getInstance().init(this);
        DeviceInfo.getAppUniqueId(this);
        DeviceInfo.deviceInfo = DeviceInfo.getVersionName(this);
        PresenterRegistry.getInstance(this);
        // This runs in onCreate, before any activity exists, so every later start and stop is
        // counted.
        registerActivityLifecycleCallbacks(this);
    }

    @Override
    public void onActivityStarted(Activity activity) {
        startedActivities++;
    }

    @Override
    public void onActivityStopped(Activity activity) {
        // Each stop follows its own start, so zero means no activity is visible; this class only
        // ever sets the flags to true.
        startedActivities--;
        if (startedActivities == 0) {
            appWasBackgrounded = true;
            heartRateDeviceReset = true;
            needRefreshHeartState = true;
        }
    }

    @Override
    public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
    }

    @Override
    public void onActivityResumed(Activity activity) {
    }

    @Override
    public void onActivityPaused(Activity activity) {
    }

    @Override
    public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
    }

    @Override
    public void onActivityDestroyed(Activity activity) {
    }
}
