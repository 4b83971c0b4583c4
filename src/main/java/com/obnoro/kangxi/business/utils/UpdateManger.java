/*
 * Runs an app update from an AppVersionInfo. A dialog titled with the new version name and showing
 * its memo offers a download. Confirming dismisses the dialog and saves the package under the
 * storage root through DownloadTask2. If the file exists afterwards, it goes to the system
 * installer through an ACTION_VIEW intent. The optional and forced dialogs share buildDialog and
 * differ only in cancelability and the cancel button.
 */
package com.obnoro.kangxi.business.utils;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.widget.Toast;

import com.obnoro.kangxi.R;
import com.obnoro.kangxi.business.model.setting.AppVersionInfo;
import com.obnoro.kangxi.business.net.download.DownloadTask2;
import com.obnoro.kangxi.business.ui.basic.view.CustomDialog;

import java.io.File;

/**
 * 应用升级：提示新版本，下载安装包并交给系统安装
 */
public class UpdateManger {

    private Activity activity;

    public UpdateManger(Activity activity) {
        this.activity = activity;
    }

    /**
     * The user may skip this version.
     */
    public void showUpdateDialog(final AppVersionInfo info) {
        CustomDialog.Builder builder = buildDialog(info);
        builder.setCancelable(true);
        builder.setNegativeButton(R.string.download_dialog_cancel, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
        builder.build().show();
    }

    /**
     * The dialog can't be dismissed: the only way on is to download the new version.
     */
    public void showForceUpdateDialog(final AppVersionInfo info) {
        CustomDialog.Builder builder = buildDialog(info);
        // Not cancelable and given no negative button, so the confirm button is the dialog's only
        // action.
        builder.setCancelable(false);
        builder.build().show();
    }

    private CustomDialog.Builder buildDialog(final AppVersionInfo info) {
        CustomDialog.Builder builder = new CustomDialog.Builder(activity);
        builder.setTitle(activity.getString(R.string.about_kanxi_new_version) + info.getVersionName());
        builder.setMessage(info.getMemo() == null ? "" : info.getMemo());
        builder.setPositiveButton(R.string.download_dialog_confirm, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                download(info);
            }
        });
        return builder;
    }

    private void download(AppVersionInfo info) {
        // The name carries the version code, so each version gets its own package file; for
        // example, code 12 gives kangxi_12.apk. mkdirs makes the storage root exist before
        // DownloadTask2 writes there.
        final File apk = new File(StoragePathUtils.getStorageRoot(activity), "kangxi_" + info.getVersionCode() + ".apk");
        apk.getParentFile().mkdirs();
        Toast.makeText(activity, R.string.downloading_msg, Toast.LENGTH_SHORT).show();
        new DownloadTask2(activity, info.getDownloadpath(), apk.getAbsolutePath(), new DownloadTask2.DownloadCallback() {
            @Override
            public void onResult(int resultCode) {
                // Success is judged only by whether the file exists; resultCode is not read.
                if (!apk.exists()) {
                    Toast.makeText(activity, R.string.download_fail, Toast.LENGTH_SHORT).show();
                    return;
                }
                install(apk);
            }
        }).execute();
    }

    private void install(File apk) {
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setDataAndType(Uri.fromFile(apk), "application/vnd.android.package-archive");
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        activity.startActivity(intent);
    }
}
