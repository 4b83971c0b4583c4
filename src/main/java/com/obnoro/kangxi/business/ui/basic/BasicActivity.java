package com.obnoro.kangxi.business.ui.basic;

import android.annotation.TargetApi;
import android.app.Activity;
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
import com.obnoro.kangxi.framework.ui.BaseActivity;
import com.obnoro.kangxi.framework.util.PermissionUtil;
import com.obnoro.kangxi.framework.util.StringUtils;

/**
 * 手机端界面的基类. 接好网络监听、界面记录、Token失效和被踢下线提示框、权限申请, 然后依次调用
 * 子类的 getLayoutId(加载布局前), findViews, bindListeners, initData; 业务逻辑在这之前由
 * initPresenter 取得
 */
abstract public class BasicActivity extends BaseActivity {

    private KangxiProgressDialog progressDialog;

    private MyToast toast;

    private ShareTool shareTool;

    BroadcastReceiver networkReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            ConnectivityManager conManager = (ConnectivityManager) BasicActivity.this
                    .getSystemService(Context.CONNECTIVITY_SERVICE);

            NetworkInfo networkInfo = conManager.getActiveNetworkInfo();
            if (networkInfo != null && networkInfo.isConnected())
                onNetworkConnected();
            else
                onNetworkDisconnected();
        }

    };

    protected abstract int getLayoutId();

    protected abstract void findViews();

    protected abstract void bindListeners();

    protected abstract void initData();

    /**
     * 显示加载框
     */
    public void showLoading() {
        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.cancel();
        }
        progressDialog = new KangxiProgressDialog(this, null);
        progressDialog.show();
    }

    /**
     * 更新加载框的提示文字, 没有加载框时显示一个
     */
    protected void updateProgress(String msg) {
        if (progressDialog == null || !progressDialog.isShowing()) {
            progressDialog = new KangxiProgressDialog(this, null);
            progressDialog.show();
        }
        progressDialog.setMsg(msg);
    }

    /**
     * 隐藏加载框
     */
    public void hideLoading() {
        if (progressDialog != null && progressDialog.isShowing()) {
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
     * 显示消息
     */
    protected void showToast(String msg, int duration, MyToast.ToastPosition toastpositon) {
        toast.showMessage(msg, duration, toastpositon);
    }

    protected void showToast(int resId, int duration, MyToast.ToastPosition toastpositon) {
        toast.showResource(resId, duration, toastpositon);
    }

    /**
     * 分享到微信
     */
    protected void share(Activity activity, ShareTool.ShareContent content) {
        shareTool.share(activity, content);
    }

    private void showTokenInvalidDialog() {
        showLoginDialog(R.string.token_invaild_tip);
    }

    private void showTokenKickOutDialog() {
        showLoginDialog(R.string.token_kick_out_tip);
    }

    /**
     * Token失效或被踢下线: 提示后转到登录界面
     */
    private void showLoginDialog(int messageId) {
        CustomDialog.Builder b = new CustomDialog.Builder(this);
        b.setCancelable(false);
        b.setTitle(R.string.token_invaild_hint);
        b.setMessage(messageId);
        b.setPositiveButton(R.string.token_invaild_confirm,
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        getService(LoginApi.class).cancelRequests();
                        Intent intent = new Intent(BasicActivity.this, LoginActivity.class);
                        startActivity(intent);
                        setActivityName(LoginActivity.class.getName());
                        ActivityTracker.getInstance().setTokenDialogShowing(false);
                        dialog.dismiss();
                    }
                });
        b.build().show();
    }

    @Override
    protected void handleMessage16(Message msg) {
        // 只处理当前Activity
        if (ActivityTracker.getInstance().isCurrentActivity(getClass().getName())) {
            switch (msg.what) {
                // 网络错误
                case 10001001: {
                    hideLoading();
                    showToast(R.string.network_error_tip, 0, null);
                    break;
                }
                // Token失效
                case 10001002: {
                    hideLoading();
                    // 判断是否正在显示提示框
                    if (ActivityTracker.getInstance().isTokenDialogShowing()) {
                        return;
                    }
                    ActivityTracker.getInstance().setTokenDialogShowing(true);
                    showTokenInvalidDialog();
                    break;
                }
                // 被踢下线
                case 10001003: {
                    hideLoading();
                    if (ActivityTracker.getInstance().isTokenDialogShowing()) {
                        return;
                    }
                    ActivityTracker.getInstance().setTokenDialogShowing(true);
                    showTokenKickOutDialog();
                    break;
                }
            }
        }
    }

    // 记录Activity名称
    protected void setActivityName(String activityName) {
        ActivityTracker.getInstance().recordActivity(activityName);
    }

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
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M
                || !PermissionUtil.anyPermissionDenied(getApplicationContext(), permission)) {
            return true;
        }
        Intent intent = new Intent(this, PermissionsActivity.class);
        intent.putExtra("intent_extra_permissions", permission);
        startActivityForResult(intent, 1002);
        return false;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // 权限被拒绝
        if (requestCode == 1002 && resultCode == PermissionsActivity.PERMISSIONS_DENIED
                && finishOnPermissionDenied) {
            finish();
        }
    }

    @Override
    protected AppComponent createComponent(Context context) {
        return PresenterRegistry.getInstance(context);
    }

    @Override
    protected void initFramework(Context context) {
        getService(LoginApi.class).logout();
        getService(LoginApi.class).clearSession();
        ShareTool.initShareSdk(this);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        toast = new MyToast(getApplicationContext());
        shareTool = new ShareTool(getApplicationContext(), getHandler());

        setContentView(getLayoutId());

        findViews();

        bindListeners();

        initData();

        // 监听网络变化
        IntentFilter filter = new IntentFilter();
        filter.addAction("android.net.conn.CONNECTIVITY_CHANGE");
        registerReceiver(networkReceiver, filter);
        ActivityTracker.getInstance().addActivity(this);
        if (CommonUtils.getUserInfo() != null && !StringUtils.isEmpty(CommonUtils.getUserInfo().getId())) {
            CrashReport.setUserId(CommonUtils.getUserInfo().getId());
        }
    }

    @Override
    protected void onDestroy() {
        unregisterReceiver(networkReceiver);
        ActivityTracker.getInstance().removeActivity(this);
        super.onDestroy();
    }

    @Override
    protected void onResume() {
        super.onResume();
        ActivityTracker.getInstance().setCurrentActivity(this.getClass().getName());
    }
}
