/*
 * Base for full-screen TV fragment activities. It follows the plain activity base, but sets
 * content by resource id and passes every dialog through applyImmersiveMode before showing it.
 * onCreate calls initData, initViews, initListeners and loadData in that order, then registers a
 * connectivity receiver that updates networkAvailable. handleCommonMessage acts only when
 * ActivityTracker names this class as current, and the tracker's shared flag allows one token or
 * kicked-out dialog at a time. Progress dialogs can carry a message resource that
 * updateProgressMessage can change in place. initFramework also configures AppLog before restoring
 * the session.
 */
package com.obnoro.kangxi.business.tv.ui.base;

import android.annotation.TargetApi;
import android.app.Dialog;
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
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

import com.tencent.bugly.crashreport.CrashReport;
import com.obnoro.kangxi.R;
import com.obnoro.kangxi.business.data.PresenterRegistry;
import com.obnoro.kangxi.business.login.LoginApi;
import com.obnoro.kangxi.business.tv.focus.FocusHelper;
import com.obnoro.kangxi.business.tv.ui.login.LoginActivity;
import com.obnoro.kangxi.business.ui.MainActivity;
import com.obnoro.kangxi.business.ui.basic.ActivityTracker;
import com.obnoro.kangxi.business.ui.basic.KangxiProgressDialog;
import com.obnoro.kangxi.business.ui.basic.PermissionsActivity;
import com.obnoro.kangxi.business.ui.basic.share.ShareTool;
import com.obnoro.kangxi.business.ui.basic.view.CustomDialog;
import com.obnoro.kangxi.business.ui.basic.view.MyToast;
import com.obnoro.kangxi.business.utils.CommonUtils;
import com.obnoro.kangxi.business.utils.StoragePathUtils;
import com.obnoro.kangxi.framework.data.AppComponent;
import com.obnoro.kangxi.framework.ui.BaseFragmentActivity;
import com.obnoro.kangxi.framework.util.AppLog;
import com.obnoro.kangxi.framework.util.PermissionUtil;
import com.obnoro.kangxi.framework.util.StringUtils;

abstract public class TvBasicFragmentActivity extends BaseFragmentActivity {

    /**
     * Holds the last progress dialog created. Each show method replaces it after cancelling one
     * that is still showing.
     */
    private KangxiProgressDialog progressDialog;

    /**
     * Created in onCreate, so neither showToast overload may be called before that.
     */
    private MyToast toast;

    /**
     * 是否有网络
     */
    protected boolean networkAvailable = true;

    protected FocusHelper focusHelper = new FocusHelper();

    private ShareTool shareTool;

    /**
     * Registered in onCreate and unregistered in onDestroy. A null active network is treated as
     * disconnected.
     */
    BroadcastReceiver networkReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            ConnectivityManager conManager = (ConnectivityManager) TvBasicFragmentActivity.this
                    .getSystemService(Context.CONNECTIVITY_SERVICE);

            NetworkInfo networkInfo = conManager.getActiveNetworkInfo();
            if (networkInfo != null && networkInfo.isConnected())
                onNetworkConnected();
            else
                onNetworkDisconnected();
        }

    };

    protected abstract int getLayoutResId();


    protected abstract void initViews();

    protected abstract void initListeners();

    protected abstract void initData();

    protected abstract void loadData();

    /**
     * Forwards every key event unchanged to the superclass.
     */
    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        int keyCode = event.getKeyCode();
        return super.dispatchKeyEvent(event);
    }

    /**
     * Variant with no message resource. Like the other show method, it cancels a showing dialog
     * first, so repeated calls never stack dialogs.
     */
    protected void showLoadingDialog() {
        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.cancel();
        }
        progressDialog = new KangxiProgressDialog(this, null);
        // Applied before show, so the flags are already on the dialog's decor view when it first
        // appears.
        applyImmersiveMode(progressDialog);
        progressDialog.show();
    }
    protected void showProgressDialog(int msgResid) {
        if (progressDialog != null && progressDialog.isShowing()) {
                progressDialog.cancel();
        }
        progressDialog = new KangxiProgressDialog(this, msgResid);
        applyImmersiveMode(progressDialog);
        progressDialog.show();
    }

    /**
     * Changes the text in place while a dialog is visible, otherwise opens a new one. Two calls in
     * a row therefore give one dialog showing the second resource's text.
     */
    protected void updateProgressMessage(int msgResid) {
        if (progressDialog != null && progressDialog.isShowing()) {
                progressDialog.setMsg(msgResid);
        } else {
            this.showProgressDialog(msgResid);
        }
    }

    /**
     * 隐藏界面
     */
    protected void dismissProgressDialog() {
        // Does nothing when no dialog exists or it is already hidden, so any error path can call
        // it.
        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.cancel();
        }
    }

    protected void hideSystemUi() {
        // API levels 12 to 18 get View.GONE passed as the system-UI value, and 19 and above get
        // hidden navigation, fullscreen and sticky immersive mode. Level 11 and below are left as
        // they are.
        if (Build.VERSION.SDK_INT > 11 && Build.VERSION.SDK_INT < 19) {
            View v = this.getWindow().getDecorView();
            v.setSystemUiVisibility(View.GONE);
        } else if (Build.VERSION.SDK_INT >= 19) {
            View decorView = getWindow().getDecorView();
            int uiOptions = View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
                    | View.SYSTEM_UI_FLAG_FULLSCREEN
                    | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY;
            decorView.setSystemUiVisibility(uiOptions);
        }
    }

    // 当网络可用时调用
    protected void onNetworkConnected() {
        // Subclasses that override either network callback should call super, or networkAvailable
        // stops following the receiver.
        this.networkAvailable = true;
    }

    // 当网络不可用时调用
    protected void onNetworkDisconnected() {
        this.networkAvailable = false;
    }

    /**
     * 显示消息
     */
    protected void showToast(String resId, int duration,
                             MyToast.ToastPosition toastpositon) {
        toast.showMessage(resId, duration, toastpositon);
    }

    protected void showToast(int resId, int duration, MyToast.ToastPosition toastpositon) {
        toast.showResource(resId, duration, toastpositon);
    }

    /**
     * 设置弹框样式
     */
    private void showTokenInvalidDialog() {
        // Non-cancelable, so the confirm button is the only exit, and it is what resets the
        // tracker flag that handleCommonMessage set.
        CustomDialog.Builder b = new CustomDialog.Builder(this);
        b.setCancelable(false);
        b.setTitle(R.string.token_invaild_hint);
        b.setMessage(R.string.token_invaild_tip);
        b.setPositiveButton(R.string.token_invaild_confirm,
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // The user is logged out before the login screen opens.
                        getService(LoginApi.class).logout();

                            Intent intent = new Intent(TvBasicFragmentActivity.this, LoginActivity.class);
                            startActivity(intent);

                        recordActivityName(LoginActivity.class.getName());
                        ActivityTracker.getInstance().setTokenDialogShowing(
                                false);
                        dialog.dismiss();
                    }
                });
        // The dialog is built, then given immersive flags, then shown, so the navigation bar stays
        // hidden while it is up.
        Dialog tDialog = b.build();
        applyImmersiveMode(tDialog);
        tDialog.show();
    }

    /**
     * Same flow as showTokenInvalidDialog, with only the message text different.
     */
    private void showKickedOutDialog() {
        CustomDialog.Builder b = new CustomDialog.Builder(this);
        b.setCancelable(false);
        b.setTitle(R.string.token_invaild_hint);
        b.setMessage(R.string.token_kick_out_tip);
        b.setPositiveButton(R.string.token_invaild_confirm,
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        getService(LoginApi.class).logout();
                        boolean isTvMode = MainActivity.isTvMode;
                            startActivity(new Intent(TvBasicFragmentActivity.this,
                                    LoginActivity.class));
                        recordActivityName(LoginActivity.class.getName());
                        ActivityTracker.getInstance().setTokenDialogShowing(
                                false);
                        dialog.dismiss();
                    }
                });
        Dialog tDialog = b.build();
        applyImmersiveMode(tDialog);
        tDialog.show();
    }

    @Override
    protected void initFramework(Context context) {
        AppLog.init(getApplicationContext());
        // Logging is initialised and turned off with level -1 before the single release-version
        // line below, so that line follows these settings.
        AppLog.setEnabled(false);
        AppLog.setLevel(-1);
        AppLog.setTag(StoragePathUtils.getStorageRoot(context) + "/log/common/");
        AppLog.info("BasicFragmentActivity", "Release Version");
        // The saved session and the login history are reloaded from storage whenever this
        // screen's framework initializes.
        getService(LoginApi.class).restoreSession();
        getService(LoginApi.class).loadLoginHistory();
        ShareTool.initShareSdk(this);
    }

    @Override
    protected void handleCommonMessage(Message msg) {
        // 只处理当前Activity
        if (ActivityTracker.getInstance().isCurrentActivity(getClass().getName())) {
            switch (msg.what) {
                // 网络错误
                case 10001001: {
                    dismissProgressDialog();
                    showToast(R.string.network_error_tip, 0,
                            null);
                    break;
                }
                // Token失效
                case 10001002: {
                    // The spinner is dismissed even if the early return below skips the popup.
                    dismissProgressDialog();
                    // 判断是否正在显示提示框
                    if (ActivityTracker.getInstance()
                            .isTokenDialogShowing()) {
                        // This returns rather than breaks because the flag is in the tracker
                        // singleton, so a dialog opened from any screen suppresses this one.
                        return;
                    }
                    // Token失效，显示弹出框
                    ActivityTracker.getInstance().setTokenDialogShowing(true);
                    showTokenInvalidDialog();
                    break;
                }
                // 被踢下线
                case 10001003: {
                    dismissProgressDialog();
                    // 判断是否正在显示提示框
                    if (ActivityTracker.getInstance()
                            .isTokenDialogShowing()) {
                        return;
                    }
                    // The flag is set before showing, so a message arriving in the meantime is
                    // dropped.
                    ActivityTracker.getInstance().setTokenDialogShowing(true);
                    showKickedOutDialog();
                    break;
                }
            }
        }

    }

    // 记录Activity名称
    protected void recordActivityName(String activityName) {
        ActivityTracker.getInstance().recordActivity(activityName);

    }

    /**
     * Set by the latest checkPermissions call and read in onActivityResult. Overlapping requests
     * share it, and the last caller wins.
     */
    private boolean finishOnPermissionDenied;

    /**
     * @param permission               申请的权限类型
     * @param finishActivityOnDenied   申请失败后是否结束Activity
     */
    @TargetApi(23)
    protected boolean checkPermissions(final String[] permission,
                                       boolean finishActivityOnDenied) {
        // Stored before the early return, so a call that needs no request still replaces the
        // previous choice.
        this.finishOnPermissionDenied = finishActivityOnDenied;
        // Returns true without asking below API 23, for a null or empty array, or when
        // PermissionUtil reports nothing denied.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M || permission == null || permission.length == 0
                || !PermissionUtil.anyPermissionDenied(getApplicationContext(), permission)) {
            return true;
        }
        startPermissionActivity(permission);
        // False means the answer comes later through onActivityResult, not that the permission was
        // refused.
        return false;
    }

    /**
     * 启动请求权限所需界面
     *
     * @param permission 权限类型
     */
    private void startPermissionActivity(String[] permission) {
        Intent intent = new Intent(this, PermissionsActivity.class);
        intent.putExtra("intent_extra_permissions", permission);
        startActivityForResult(intent, 1002);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {

        super.onActivityResult(requestCode, resultCode, data);

        switch (requestCode) {
            case 1002:
                // 权限被拒绝
                if (resultCode == 1) {
                    // Only result code 1 with the flag set finishes the activity. Any other result
                    // leaves it open.
                    if (finishOnPermissionDenied)
                        finish();
                }
                break;
            default:
                break;
        }
    }

    @Override
    protected AppComponent createComponent(Context context) {
        return PresenterRegistry.getInstance(context);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        toast = new MyToast(getApplicationContext());
        shareTool = new ShareTool(getApplicationContext(), getHandler());

        // requestWindowFeature must precede setContentView, otherwise Android throws
        // AndroidRuntimeException.
        this.requestWindowFeature(Window.FEATURE_NO_TITLE);
        this.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(getLayoutResId());
        hideSystemUi();

        initData();

        initViews();

        initListeners();

        loadData();

        // 监听网络变化
        IntentFilter filter = new IntentFilter();
        filter.addAction("android.net.conn.CONNECTIVITY_CHANGE");
        // Registered after all the init hooks, so callbacks arrive only once views and listeners
        // exist.
        registerReceiver(networkReceiver, filter);
        ActivityTracker.getInstance().addActivity(this);
        // Crash reports are tagged only when user info exists with a non-empty id.
        if (CommonUtils.getUserInfo() != null && !StringUtils.isEmpty(CommonUtils.getUserInfo().getId())) {
            CrashReport.setUserId(CommonUtils.getUserInfo().getId());
        }
    }


    @Override
    protected void onDestroy() {
        // Undoes onCreate's registration and tracker entry before super.onDestroy.
        unregisterReceiver(networkReceiver);
        ActivityTracker.getInstance().removeActivity(this);
        super.onDestroy();
    }

    @Override
    protected void onResume() {
        super.onResume();

        // handleCommonMessage compares against this name to decide whether to act.
        ActivityTracker.getInstance().setCurrentActivity(this.getClass().getName());

    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        if (hasFocus) {
            // Runs on every focus gain, including after a dialog closes, so tagged views regain
            // focus.
            this.focusHelper.focusTaggedViews();
        }
    }

    /**
     * Acts only above API 19 and leaves the dialog untouched otherwise. It hides the navigation
     * bar on the dialog's decor view and installs a listener that re-applies layout-stable,
     * layout-fullscreen, hidden-navigation, fullscreen and sticky immersive flags whenever system
     * UI visibility changes. Setting the listener replaces any listener already on that decor
     * view.
     */
    public void applyImmersiveMode(final Dialog dialog) {
        if (Build.VERSION.SDK_INT > 19) {
            dialog.getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_HIDE_NAVIGATION);
            dialog.getWindow()
                    .getDecorView()
                    .setOnSystemUiVisibilityChangeListener(
                            new View.OnSystemUiVisibilityChangeListener() {

                                @Override
                                public void onSystemUiVisibilityChange(int visibility) {
                                    int newUiOptions = Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT ? View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                                            | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                                            | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                                            | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
                                            | View.SYSTEM_UI_FLAG_FULLSCREEN
                                            | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY
                                            : View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                                            | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                                            | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                                            | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
                                            | View.SYSTEM_UI_FLAG_FULLSCREEN
                                            | View.SYSTEM_UI_FLAG_LOW_PROFILE;
                                    // Re-applying on every visibility change hides the bars again
                                    // after the system reveals them.
                                    dialog.getWindow().getDecorView().setSystemUiVisibility(newUiOptions);
                                }
                            });
        }
    }

}
