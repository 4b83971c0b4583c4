/*
 * Supplies device and app identity strings: the phone brand and model, the OS release, the
 * package's version code and name, and a random per-install ID. getAppUniqueId keeps its ID under
 * the key "appUniqueId" in two stores, the context-free storage and the context storage. It keeps
 * the two stores in step so the same ID is returned across calls.
 */
package com.obnoro.kangxi.business.utils;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

import com.obnoro.kangxi.framework.component.storage.StorageManager;
import com.obnoro.kangxi.framework.util.AppLog;
import com.obnoro.kangxi.framework.util.StringUtils;

import java.util.UUID;

/**
 * 设备信息
 *
 */
public class DeviceInfo {
    public static String deviceInfo;

    /**
     * Holds the value most recently returned by getAppUniqueId; it is overwritten on every call.
     */
    public static String uniqueId;

    public static String getDeviceModel() {
       return android.os.Build.BRAND + " " + android.os.Build.MODEL;
    }

    // 获取唯一表示APP的标识
    public static String getAppUniqueId(Context context) {
        // The context-free store is checked first. If it is empty, the context store is checked.
        // If that is also empty, a random UUID is generated and saved there. Whatever was found or
        // generated is then copied into the context-free store, so the next call is answered by
        // this first lookup.
        uniqueId = StorageManager.getInstance().getStorage().getString("appUniqueId");
        if (StringUtils.isEmpty(uniqueId)) {
            uniqueId = StorageManager.getInstance().getStorage(context).getString("appUniqueId");
            if (StringUtils.isEmpty(uniqueId)) {
                uniqueId = UUID.randomUUID().toString();
                StorageManager.getInstance().getStorage(context).put("appUniqueId", uniqueId);
            }
            StorageManager.getInstance().getStorage().put("appUniqueId", uniqueId);
            return uniqueId;
        }
        else {
            return uniqueId;
        }
    }

    // 获取安装包的版本号
    public static int getVersionCode(Context context) {
        PackageManager pm = context.getPackageManager();
        try {
            // Flags 0 request only the basic package info for this app's own package; if the
            // lookup fails with NameNotFoundException, 0 is returned.
            PackageInfo info = pm.getPackageInfo(context.getPackageName(), 0);
            String name = info.versionName;
            return info.versionCode;
        }
        catch (PackageManager.NameNotFoundException e) {
            AppLog.error("SysInfoUtil", e);
            return 0;
        }
    }

    // 获取系统版本号
    public static String getOsVersion() {
        return android.os.Build.VERSION.RELEASE;
    }

    // 获取安装包的版本名称
    public static String getVersionName(Context context) {
        PackageManager pm = context.getPackageManager();
        try {
            PackageInfo info = pm.getPackageInfo(context.getPackageName(), 0);
            return info.versionName;
        }
        catch (PackageManager.NameNotFoundException e) {
            AppLog.error("SysInfoUtil", e);
        }
        // Reached only when the package lookup threw, so callers get an empty string instead of
        // null.
        return "";
    }

}
