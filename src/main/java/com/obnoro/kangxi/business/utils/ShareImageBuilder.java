/*
 * Captures the current screen as a shareable PNG. build draws the activity's decor view into a
 * bitmap, writes it as share_image.png in the image directory from StoragePathUtils, and returns
 * the absolute path, or null if writing fails.
 */
package com.obnoro.kangxi.business.utils;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import com.obnoro.kangxi.framework.util.AppLog;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * 分享图片：把当前界面截成图片保存，返回图片路径
 */
public class ShareImageBuilder {

    private Context context;

    public ShareImageBuilder(Context context) {
        this.context = context;
    }

    /**
     * Draws the activity's window into a PNG under the image directory and returns its path;
     * null when the file cannot be written.
     */
    public String build(Activity activity) {
        View view = activity.getWindow().getDecorView();
        // Each side is at least 1 pixel, because a view not yet laid out reports a width or height
        // of 0 and createBitmap rejects zero sizes.
        Bitmap bitmap = Bitmap.createBitmap(Math.max(view.getWidth(), 1), Math.max(view.getHeight(), 1),
                Bitmap.Config.ARGB_8888);
        view.draw(new Canvas(bitmap));
        File dir = new File(StoragePathUtils.getImageDir(context));
        dir.mkdirs();
        // The file name is fixed, so each capture overwrites the previous one.
        File file = new File(dir, "share_image.png");
        try {
            FileOutputStream out = new FileOutputStream(file);
            try {
                bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
            } finally {
                out.close();
            }
        } catch (IOException e) {
            AppLog.error("ShareImageBuilder", e);
            return null;
        } finally {
            bitmap.recycle();
        }
        return file.getAbsolutePath();
    }
}
