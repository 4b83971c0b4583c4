/*
 * Asks the system once for the permissions in its intent extra and finishes with
 * PERMISSIONS_GRANTED only if every one was granted, otherwise with PERMISSIONS_DENIED.
 */
package com.obnoro.kangxi.business.ui.basic;

import android.app.Activity;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.ActivityCompat;

/**
 * 申请权限的界面: 申请 intent_extra_permissions 里的权限, 全部允许时返回 PERMISSIONS_GRANTED,
 * 有被拒绝的返回 PERMISSIONS_DENIED (请求码由启动它的界面决定)
 */
public class PermissionsActivity extends Activity {

    public static final int PERMISSIONS_GRANTED = 0;

    public static final int PERMISSIONS_DENIED = 1;

    private static final String EXTRA_PERMISSIONS = "intent_extra_permissions";

    private static final int PERMISSION_REQUEST_CODE = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        String[] permissions = getIntent().getStringArrayExtra(EXTRA_PERMISSIONS);
        // Nothing to ask for counts as granted, and the activity closes at once.
        if (permissions == null || permissions.length == 0) {
            setResult(PERMISSIONS_GRANTED);
            finish();
            return;
        }
        // savedInstanceState is null only on first creation, so a recreated activity, for example
        // after rotation, doesn't repeat a request already on screen.
        if (savedInstanceState == null) {
            ActivityCompat.requestPermissions(this, permissions, PERMISSION_REQUEST_CODE);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions,
                                           @NonNull int[] grantResults) {
        if (requestCode != PERMISSION_REQUEST_CODE) {
            return;
        }
        int result = PERMISSIONS_GRANTED;
        // An interrupted request delivers an empty array, which the loop below would pass as
        // granted, so it is treated as denied here.
        if (grantResults.length == 0) {
            result = PERMISSIONS_DENIED;
        }
        // One refusal decides: {GRANTED, DENIED} gives PERMISSIONS_DENIED.
        for (int grantResult : grantResults) {
            if (grantResult != PackageManager.PERMISSION_GRANTED) {
                result = PERMISSIONS_DENIED;
                break;
            }
        }
        setResult(result);
        finish();
    }
}
