/*
 * Base for full-screen TV activities. onCreate inflates the subclass layout, removes the title and
 * system bars, and then calls initData, initViews, initListeners and loadData in that order. Only
 * after those hooks does it register a connectivity receiver and add the activity to
 * ActivityTracker. Connectivity broadcasts update networkAvailable through two overridable
 * callbacks. handleCommonMessage acts only when the tracker's current name, set in onResume,
 * matches this class. It uses the tracker's shared token-dialog flag so a second session-expiry or
 * kicked-out message is dropped while one dialog is up. Permission checks hand off to
 * PermissionsActivity and can finish this screen on denial.
 */
package com.obnoro.kangxi.business.tv.ui.base;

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
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;

import com.tencent.bugly.crashreport.CrashReport;
import com.obnoro.kangxi.R;
import com.obnoro.kangxi.business.data.PresenterRegistry;
import com.obnoro.kangxi.business.login.LoginApi;
import com.obnoro.kangxi.business.tv.focus.FocusHelper;
import com.obnoro.kangxi.business.tv.ui.login.LoginActivity;
import com.obnoro.kangxi.business.ui.basic.ActivityTracker;
import com.obnoro.kangxi.business.ui.basic.KangxiProgressDialog;
import com.obnoro.kangxi.business.ui.basic.PermissionsActivity;
import com.obnoro.kangxi.business.ui.basic.share.ShareTool;
import com.obnoro.kangxi.business.ui.basic.view.CustomDialog;
import com.obnoro.kangxi.business.ui.basic.view.MyToast;
import com.obnoro.kangxi.business.utils.CommonUtils;
import com.obnoro.kangxi.framework.data.AppComponent;
import com.obnoro.kangxi.framework.ui.BaseActivity;
import com.obnoro.kangxi.framework.util.PermissionUtil;
import com.obnoro.kangxi.framework.util.StringUtils;

abstract public class TvBasicActivity extends BaseActivity {

    /**
     * Holds the last progress dialog created. showProgressDialog replaces it, and
     * dismissProgressDialog cancels it only while it is showing.
     */
    private KangxiProgressDialog progressDialog;

    /**
     * Created in onCreate, so neither showToast overload may be called before onCreate has run.
     */
    private MyToast toast;

    /**
     * 是否有网络
     */
    protected boolean networkAvailable = true;

    /**
     * Asked to focus its tagged views each time the window gains focus. Subclasses reach it
     * through this protected field.
     */
    protected FocusHelper focusHelper = new FocusHelper();

    private ShareTool shareTool;

    /**
     * Registered in onCreate and unregistered in onDestroy. Each broadcast re-reads the active
     * network instead of the intent extras, so a null active network counts as disconnected.
     */
    BroadcastReceiver networkReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            ConnectivityManager conManager = (ConnectivityManager) TvBasicActivity.this
                    .getSystemService(Context.CONNECTIVITY_SERVICE);

            NetworkInfo networkInfo = conManager.getActiveNetworkInfo();
            if (networkInfo != null && networkInfo.isConnected())
                onNetworkConnected();
            else
                onNetworkDisconnected();
        }

    };

    /**
     * Layout resource that is inflated and installed as the content view in onCreate, before any
     * of the init hooks run.
     */
    protected abstract int getLayoutResId();

    abstract protected void initViews();

    abstract protected void initListeners();

    /**
     * First of the four hooks called in onCreate, before initViews, so it cannot rely on views
     * bound there.
     */
    abstract protected void initData();

    /**
     * Called last in onCreate, after listeners are attached but before the network receiver is
     * registered, so networkAvailable still holds its initial true value here.
     */
    abstract protected void loadData();


    /**
     * Cancels a dialog that is still showing before making a new one, so repeated calls leave one
     * visible dialog instead of stacking them.
     */
    protected void showProgressDialog() {
        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.cancel();
        }
        progressDialog = new KangxiProgressDialog(this, null);
        progressDialog.show();
    }

    /**
     * 隐藏界面
     */
    protected void dismissProgressDialog() {
        // Does nothing when no dialog was ever created or it is already hidden, so error paths can
        // call it unconditionally.
        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.cancel();
        }
    }

    protected void hideSystemUi() {
        // API levels 12 to 18 get View.GONE passed as the system-UI value. API 19 and above get
        // hidden navigation, fullscreen and sticky immersive mode, so the bars reappear only
        // briefly after a swipe. Level 11 and below are left as they are.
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

    /**
     * Resource-id overload. handleCommonMessage calls it with duration 0 and a null position.
     */
    protected void showToast(int resId, int duration, MyToast.ToastPosition toastpositon) {
        toast.showResource(resId, duration, toastpositon);
    }

    /**
     * 设置弹框样式
     */
    private void showTokenInvalidDialog() {
        // The dialog is non-cancelable, so the back key cannot close it and the confirm button is
        // the only exit. That button is what resets the tracker flag; without it, later expiry
        // messages would keep being ignored.
        CustomDialog.Builder b = new CustomDialog.Builder(this);
        b.setCancelable(false);
        b.setTitle(R.string.token_invaild_hint);
        b.setMessage(R.string.token_invaild_tip);
        b.setPositiveButton(R.string.token_invaild_confirm,
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // The user is logged out before the login screen opens. The flag is cleared
                        // here so a later expiry can show the dialog again.
                        getService(LoginApi.class).logout();
                        Intent intent = new Intent(TvBasicActivity.this, LoginActivity.class);
                        startActivity(intent);
                        recordActivityName(LoginActivity.class.getName());
                        ActivityTracker.getInstance().setTokenDialogShowing(
                                false);
                        dialog.dismiss();
                    }
                });
        b.build().show();
    }

    /**
     * Same flow as showTokenInvalidDialog, with only the message text different: log out, open the
     * login screen, record its name, clear the tracker flag, then dismiss.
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
                        Intent intent = new Intent(TvBasicActivity.this, LoginActivity.class);
                        startActivity(intent);
                        recordActivityName(LoginActivity.class.getName());
                        ActivityTracker.getInstance().setTokenDialogShowing(
                                false);
                        dialog.dismiss();
                    }
                });
        b.build().show();
    }

    /**
     * The saved session and the login history are reloaded from storage whenever this
     * screen's framework initializes.
     */
    @Override
    protected void initFramework(Context context) {
        getService(LoginApi.class).restoreSession();
        getService(LoginApi.class).loadLoginHistory();
        // Share SDK setup runs again every time a screen's framework initializes.
        ShareTool.initShareSdk(this);
    }

    /**
     * The class-name check against the name stored in onResume means a screen sitting behind the
     * current one ignores these messages.
     */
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
                    // The spinner is dismissed even when the early return below skips the popup,
                    // so it never stays up behind an existing token dialog.
                    dismissProgressDialog();
                    // 判断是否正在显示提示框
                    if (ActivityTracker.getInstance()
                            .isTokenDialogShowing()) {
                        // This returns rather than breaks because the flag lives in the tracker
                        // singleton, so a dialog already opened from another screen suppresses
                        // this one.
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
                    // The flag is set before the dialog is shown, so a kicked-out or expiry
                    // message arriving in the meantime is dropped.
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
     * Set by the latest checkPermissions call and read when the permission screen returns.
     * Overlapping requests share this one value, and the last caller wins.
     */
    private boolean finishOnPermissionDenied;

    /**
     * @param permission               申请的权限类型
     * @param finishActivityOnDenied   申请失败后是否结束Activity
     */
    @TargetApi(23)
    protected boolean checkPermissions(final String[] permission,
                                       boolean finishActivityOnDenied) {
        // Stored before the early return, so even a call that needs no request overwrites the
        // previous choice.
        this.finishOnPermissionDenied = finishActivityOnDenied;
        // Returns true without asking when the API level is below 23, when the array is null or
        // empty, or when PermissionUtil reports none of the permissions denied. For example, a
        // single permission that is already granted gives true.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M || permission == null || permission.length == 0
                || !PermissionUtil.anyPermissionDenied(getApplicationContext(), permission)) {
            return true;
        }
        startPermissionActivity(permission);
        // False means the outcome arrives later in onActivityResult, not that the permission was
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
        // onActivityResult matches this request code and ignores every other code.
        startActivityForResult(intent, 1002);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {

        super.onActivityResult(requestCode, resultCode, data);

        switch (requestCode) {
            case 1002:
                // 权限被拒绝
                if (resultCode == 1) {
                    // Any other result code, including a cancel, leaves the activity open.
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

        // Inflated with a null parent, so the root element's layout parameters are not resolved
        // against a parent before the view goes to setContentView.
        ViewGroup viewGroup = (ViewGroup) getLayoutInflater().inflate(getLayoutResId(), null);


        // requestWindowFeature must run before setContentView, otherwise Android throws
        // AndroidRuntimeException, so this order is required.
        this.requestWindowFeature(Window.FEATURE_NO_TITLE);
        this.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        this.setContentView(viewGroup);
        hideSystemUi();

        // Order of the hooks: data first, then views, then listeners, then loading, so each step
        // can use what the earlier ones set up.
        initData();

        initViews();

        initListeners();

        loadData();

        // 监听网络变化
        IntentFilter filter = new IntentFilter();
        // This action string equals ConnectivityManager.CONNECTIVITY_ACTION.
        filter.addAction("android.net.conn.CONNECTIVITY_CHANGE");
        // Registration comes after all the init hooks, so connectivity callbacks reach a screen
        // whose views and listeners already exist.
        registerReceiver(networkReceiver, filter);
        // Added here and removed in onDestroy, so the tracker's list follows this activity's
        // lifetime.
        ActivityTracker.getInstance().addActivity(this);
        // Crash reports are tagged with the user id only when user info exists and its id is
        // non-empty.
        if (CommonUtils.getUserInfo() != null && !StringUtils.isEmpty(CommonUtils.getUserInfo().getId())) {
            CrashReport.setUserId(CommonUtils.getUserInfo().getId());
        }
    }


    @Override
    protected void onDestroy() {
        // Undoes onCreate's receiver registration and tracker entry before the framework teardown
        // in super.onDestroy.
        unregisterReceiver(networkReceiver);
        ActivityTracker.getInstance().removeActivity(this);
        super.onDestroy();
    }

    @Override
    protected void onResume() {
        super.onResume();

        // The current-screen name is updated on each resume. handleCommonMessage compares against this
        // name.
        ActivityTracker.getInstance().setCurrentActivity(this.getClass().getName());

    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        if (hasFocus) {
            // Runs on every focus gain, including when a dialog closes, so tagged views get focus
            // back each time.
            this.focusHelper.focusTaggedViews();
        }
    }
}
