/*
 * Holds one manager for the current activity and drives a three-step result chain: showDialog
 * starts the gallery (request 1) or the camera (request 2), the host passes the picked image's Uri
 * to cropImage (request 3), then hands the crop result to handleCropResult, which saves the bitmap
 * as a JPEG and reports its path to the listener. The activity receives every result, so it must
 * route these codes itself.
 */
package com.obnoro.kangxi.business.ui.basic.dialog;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.provider.MediaStore;

import com.obnoro.kangxi.business.utils.StoragePathUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * 选头像: 从相册选(请求码1)或拍照(请求码2), 再裁剪(请求码3). 界面在 onActivityResult 里把结果
 * 交回 cropImage / handleCropResult, 裁剪好的图片保存后交给 ImageSelectListener
 */
public class ImageDialogManager {

    private static ImageDialogManager instance;

    private Activity activity;

    private ImageSelectListener imageSelectListener;

    private ImageDialogManager(Activity activity) {
        this.activity = activity;
    }

    public static synchronized ImageDialogManager getInstance(Activity activity) {
        // A different activity replaces the instance, dropping any listener set before; the static
        // field keeps the last activity until then.
        if (instance == null || instance.activity != activity) {
            instance = new ImageDialogManager(activity);
        }
        return instance;
    }

    public void setImageSelectListener(ImageSelectListener imageSelectListener) {
        this.imageSelectListener = imageSelectListener;
    }

    /**
     * 拍照的图片写到这个文件
     */
    private File getCameraFile() {
        // The same file each time, so every new photo overwrites the previous one.
        return new File(StoragePathUtils.getStorageRoot(activity.getApplicationContext())
                + "/kangxi_app/kangxi_app_default_img.jpg");
    }

    public void showDialog() {
        new AlertDialog.Builder(activity)
                .setItems(new String[]{"从相册选择", "拍照"}, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        if (which == 0) {
                            Intent intent = new Intent(Intent.ACTION_PICK,
                                    MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
                            intent.setType("image/*");
                            activity.startActivityForResult(intent, 1);
                        } else {
                            File file = getCameraFile();
                            // The camera needs the folder to exist; the result of mkdirs isn't
                            // checked.
                            file.getParentFile().mkdirs();
                            Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                            // With EXTRA_OUTPUT the camera writes the full image to this file.
                            intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(file));
                            activity.startActivityForResult(intent, 2);
                        }
                        dialog.dismiss();
                    }
                })
                .show();
    }

    /**
     * 裁剪成 300x300 的正方形
     */
    public void cropImage(Uri uri) {
        Intent intent = new Intent("com.android.camera.action.CROP");
        intent.setDataAndType(uri, "image/*");
        intent.putExtra("crop", "true");
        intent.putExtra("aspectX", 1);
        intent.putExtra("aspectY", 1);
        intent.putExtra("outputX", 300);
        intent.putExtra("outputY", 300);
        // return-data puts the cropped 300x300 bitmap into the result extras under "data", where
        // handleCropResult reads it.
        intent.putExtra("return-data", true);
        activity.startActivityForResult(intent, 3);
    }

    /**
     * 保存裁剪好的图片并通知监听器
     */
    public void handleCropResult(Intent data) {
        // No extras or no bitmap ends here quietly, and the listener is not called.
        Bitmap bitmap = data.getExtras() == null ? null : (Bitmap) data.getExtras().getParcelable("data");
        if (bitmap == null) {
            return;
        }
        File file = new File(StoragePathUtils.getImageDir(activity.getApplicationContext()),
                "avatar_" + System.currentTimeMillis() + ".jpg");
        file.getParentFile().mkdirs();
        FileOutputStream out = null;
        try {
            out = new FileOutputStream(file);
            bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
        } catch (IOException e) {
            e.printStackTrace();
            return;
        } finally {
            if (out != null) {
                try {
                    out.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        // Called after the stream is closed, so the file is complete when its path is handed over.
        if (imageSelectListener != null) {
            imageSelectListener.onImageSelected(file.getAbsolutePath(), bitmap);
        }
    }

    public interface ImageSelectListener {
        void onImageSelected(String path, Bitmap bitmap);
    }
}
