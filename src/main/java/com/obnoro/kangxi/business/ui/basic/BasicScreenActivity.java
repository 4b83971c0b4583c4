/*
 * Shared base for the phone activities. onCreate creates the toast and share helpers, sets the
 * layout, lets the subclass set up its views and data, then registers a connectivity receiver,
 * adds itself to ActivityTracker and hands the user id to crash reporting. ActivityTracker is
 * shared state: onResume marks this class as current, and handleCommonMessage acts only for the
 * current one, so the visible screen handles each network or token message. Token-invalid and
 * kicked-out messages open a single non-cancelable dialog whose confirm button logs out and opens
 * LoginActivity. Permission checks go out to PermissionsActivity, and a denied result can finish
 * this screen.
 */
package com.obnoro.kangxi.business.ui.basic;

import android.annotation.TargetApi;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.os.Bundle;
import android.os.Message;

import com.tencent.bugly.crashreport.CrashReport;
import com.obnoro.kangxi.R;
import com.obnoro.kangxi.business.data.PresenterRegistry;
import com.obnoro.kangxi.business.login.LoginApi;
import com.obnoro.kangxi.business.ui.basic.share.ShareTool;
import com.obnoro.kangxi.business.ui.basic.view.CustomDialog;
import com.obnoro.kangxi.business.ui.basic.view.MyToast;
import com.obnoro.kangxi.business.ui.login.LoginActivity;
import com.obnoro.kangxi.business.utils.CommonUtils;
import com.obnoro.kangxi.framework.data.AppComponent;
import com.obnoro.kangxi.framework.ui.BaseFragmentActivity;
import com.obnoro.kangxi.framework.util.PermissionUtil;
import com.obnoro.kangxi.framework.util.StringUtils;

/**
 * BasicActivity 和 BasicFragmentActivity 共用的部分: 加载框、消息、分享、网络监听、界面记录、
 * Token失效和被踢下线提示框、权限申请. 加载布局后调用 initViews(子类各自的 findViews 等), 再调用 initData
 */
abstract class BasicScreenActivity extends BaseFragmentActivity {

    /**
     * Only one dialog is tracked at a time; replaceProgress swaps it, and shownProgress treats one
     * that is no longer showing as absent.
     */
    private KangxiProgressDialog progressDialog;

    MyToast toast;

    ShareTool shareTool;

    BroadcastReceiver networkReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            ConnectivityManager conManager = (ConnectivityManager) BasicScreenActivity.this
                    .getSystemService(Context.CONNECTIVITY_SERVICE);

            NetworkInfo networkInfo = conManager.getActiveNetworkInfo();
            // Having no active network counts as disconnected, and so does a network that exists
            // but is not connected.
            if (networkInfo != null && networkInfo.isConnected())
                onNetworkConnected();
            else
                onNetworkDisconnected();
        }

    };

    protected abstract int getLayoutId();

    abstract void initScreenViews();

    protected abstract void initData();

    /**
     * 关掉正在显示的加载框, 显示 dialog
     */
    void replaceProgress(KangxiProgressDialog dialog) {
        // The old dialog is cancelled before the field is overwritten, since after that nothing
        // refers to it any more.
        cancelProgress();
        progressDialog = dialog;
        progressDialog.show();
    }

    /**
     * 加载框正在显示时返回它
     */
    KangxiProgressDialog shownProgress() {
        // Returns null both when no dialog was ever created and when the last one was dismissed.
        return progressDialog != null && progressDialog.isShowing() ? progressDialog : null;
    }

    void cancelProgress() {
        if (shownProgress() != null) {
            // Only a showing dialog is cancelled, so repeated calls do nothing.
            progressDialog.cancel();
        }
    }

    // 当网络可用时调用
    protected void onNetworkConnected() {
    }

    // 当网络不可用时调用
    protected void onNetworkDisconnected() {
    }

    /**
     * Token失效或被踢下线: 提示后转到登录界面
     */
    private void showLoginDialog(int messageId) {
        CustomDialog.Builder b = new CustomDialog.Builder(this);
        // Not cancelable: only the confirm button closes it, and that button is the only place
        // that clears the tracker's showing flag.
        b.setCancelable(false);
        b.setTitle(R.string.token_invaild_hint);
        b.setMessage(messageId);
        b.setPositiveButton(R.string.token_invaild_confirm,
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        getService(LoginApi.class).logout();
                        Intent intent = new Intent(BasicScreenActivity.this, LoginActivity.class);
                        startActivity(intent);
                        setActivityName(LoginActivity.class.getName());
                        // Clearing the flag lets a later token message show a new dialog.
                        ActivityTracker.getInstance().setTokenDialogShowing(false);
                        dialog.dismiss();
                    }
                });
        b.build().show();
    }

    @Override
    protected void handleCommonMessage(Message msg) {
        // 只处理当前Activity
        if (ActivityTracker.getInstance().isCurrentActivity(getClass().getName())) {
            switch (msg.what) {
                // 网络错误
                case 10001001: {
                    cancelProgress();
                    toast.showResource(R.string.network_error_tip, 0, null);
                    break;
                }
                // Token失效, 被踢下线
                case 10001002:
                case 10001003: {
                    cancelProgress();
                    // 判断是否正在显示提示框
                    if (ActivityTracker.getInstance().isTokenDialogShowing()) {
                        return;
                    }
                    ActivityTracker.getInstance().setTokenDialogShowing(true);
                    // Code 10001002 uses the token-invalid text and 10001003 the kicked-out text.
                    showLoginDialog(msg.what == 10001002 ? R.string.token_invaild_tip : R.string.token_kick_out_tip);
                    break;
                }
            }
        }
    }

    // 记录Activity名称
    protected void setActivityName(String activityName) {
        ActivityTracker.getInstance().recordActivity(activityName);
    }

    /**
     * Set by checkPermissions and read in onActivityResult; a second check before the result comes
     * back overwrites it.
     */
    private boolean finishOnPermissionDenied;

    /**
     * @param permission             申请的权限类型
     * @param finishActivityOnDenied 申请失败后是否结束Activity
     * @return 不需要申请时返回 true, 正在申请时返回 false(结果在 onActivityResult 里)
     */
    @TargetApi(23)
    protected boolean checkPermissions(final String[] permission,
                                       boolean finishActivityOnDenied) {
        this.finishOnPermissionDenied = finishActivityOnDenied;
        // Below API 23 there is no runtime permission request, so the check passes at once.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M
                || !PermissionUtil.anyPermissionDenied(getApplicationContext(), permission)) {
            return true;
        }
        Intent intent = new Intent(this, PermissionsActivity.class);
        intent.putExtra("intent_extra_permissions", permission);
        // Request code 1002 ties this launch to the check in onActivityResult.
        startActivityForResult(intent, 1002);
        return false;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // 权限被拒绝
        if (requestCode == 1002 && resultCode == PermissionsActivity.PERMISSIONS_DENIED
                && finishOnPermissionDenied) {
            // Only a denied result for request 1002 finishes the screen, and only if the last
            // checkPermissions call asked for it.
            finish();
        }
    }

    @Override
    protected AppComponent createComponent(Context context) {
        return PresenterRegistry.getInstance(context);
    }

    @Override
    protected void initFramework(Context context) {
        ShareTool.initShareSdk(this);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Created before the layout and subclass setup, so findViews and initData can already use
        // the toast and share helpers.
        toast = new MyToast(getApplicationContext());
        shareTool = new ShareTool(getApplicationContext(), getHandler());

        setContentView(getLayoutId());

        initScreenViews();

        // Runs after the views are found and bound, so initData can fill them.
        initData();

        // 监听网络变化
        IntentFilter filter = new IntentFilter();
        filter.addAction("android.net.conn.CONNECTIVITY_CHANGE");
        // Registered here and unregistered in onDestroy, once per instance.
        registerReceiver(networkReceiver, filter);
        ActivityTracker.getInstance().addActivity(this);
        // Crash reports are tagged only when the stored user has a non-empty id.
        if (CommonUtils.getUserInfo() != null && !StringUtils.isEmpty(CommonUtils.getUserInfo().getId())) {
            CrashReport.setUserId(CommonUtils.getUserInfo().getId());
        }
    }

    @Override
    protected void onDestroy() {
        // Unregisters before super.onDestroy, matching the registration in onCreate.
        unregisterReceiver(networkReceiver);
        ActivityTracker.getInstance().removeActivity(this);
        super.onDestroy();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Recording the class name is what lets handleCommonMessage act in this screen; since it
        // is a class name, every instance of the same class counts as current.
        ActivityTracker.getInstance().setCurrentActivity(this.getClass().getName());
    }
}
