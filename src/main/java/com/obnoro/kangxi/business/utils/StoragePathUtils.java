/*
 * Builds path strings under the app's own folder in external storage: the files root and its
 * video, lecture, image and audio subfolders. Only the strings are built; no directory is created.
 */
package com.obnoro.kangxi.business.utils;

import android.content.Context;
import android.os.Environment;

/**
 * 存储路径
 */
public class StoragePathUtils {

    public static String getStorageRoot(Context context) {
        // For package "com.x", the root is the external storage path followed by
        // "/Android/data/com.x/files/". Every method's result ends in "/", so file names can be
        // appended directly.
        String str = "/Android/data/"+context.getPackageName()+"/files/";
        return Environment.getExternalStorageDirectory().getPath()+ str;
    }

    public static String getVideoDir(Context context) {
        return getStorageRoot(context) + "video/";
    }

    public static String getLectureDir(Context context) {
        return getStorageRoot(context) + "lecture/";
    }

    public static String getImageDir(Context context) {
        return getStorageRoot(context) + "image/";
    }

    public static String getAudioDir(Context context) {
        return getStorageRoot(context) + "audio/";
    }
}
