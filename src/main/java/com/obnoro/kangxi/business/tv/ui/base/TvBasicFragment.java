/*
 * Base for fragments. initFramework turns logging off, writes one release-version log line,
 * restores the saved login session and history, and sets up the share SDK. onCreate builds the
 * toast helper that both showToast overloads rely on, so those calls must come after it.
 * networkAvailable changes only when the public onNetworkConnected or onNetworkDisconnected
 * methods are called from outside, because this class registers no receiver of its own.
 */
package com.obnoro.kangxi.business.tv.ui.base;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;

import com.obnoro.kangxi.business.data.PresenterRegistry;
import com.obnoro.kangxi.business.login.LoginApi;
import com.obnoro.kangxi.business.ui.basic.share.ShareTool;
import com.obnoro.kangxi.business.ui.basic.view.MyToast;
import com.obnoro.kangxi.business.utils.StoragePathUtils;
import com.obnoro.kangxi.framework.data.AppComponent;
import com.obnoro.kangxi.framework.ui.BaseFragment;
import com.obnoro.kangxi.framework.util.AppLog;

abstract public class TvBasicFragment extends BaseFragment {

    /**
     * Null until setListener is called, so subclasses must check it before use.
     */
    protected TvBasicFragment.FragmentListener listener;

    private MyToast toast;

    /**
     * 是否有网络
     */
    protected boolean networkAvailable = true;

    private ShareTool shareTool;

    private Dialog dialog;

    protected void showToast(int resId, int duration, MyToast.ToastPosition toastpositon) {
        toast.showResource(resId, duration, toastpositon);
    }

    @Override
    protected void initFramework(Context context) {
        AppLog.init(getActivity().getApplicationContext());
        // Logging is disabled and the level set to -1 before the info call below, so that call
        // already runs under these settings.
        AppLog.setEnabled(false);
        AppLog.setLevel(-1);

        AppLog.setTag(StoragePathUtils.getStorageRoot(context)
                + "/log/common/");

            AppLog.info("BasicFragment", "Release Version");
        // As in the activities, the saved session and the login history are reloaded from storage
        // when the framework initializes.
        getService(LoginApi.class).restoreSession();
        getService(LoginApi.class).loadLoginHistory();

        ShareTool.initShareSdk(getActivity());
    }

    /**
     * 设置监听器
     */
    public void setListener(TvBasicFragment.FragmentListener listener) {
        this.listener = listener;
    }

    /**
     * Empty default, so subclasses override it only when they have views to bind.
     */
    protected void initViews() {

    }

    /**
     * 显示消息
     */
    protected void showToast(String msg, int duration, MyToast.ToastPosition toastpositon) {
        toast.showMessage(msg, duration, toastpositon);
    }

    @Override
    protected AppComponent createComponent(Context context) {
        return PresenterRegistry.getInstance(context);
    }

    /**
     * 当网络可用时调用
     */
    public void onNetworkConnected() {
        this.networkAvailable = true;
    }

    /**
     * 当网络不可用时调用
     */
    public void onNetworkDisconnected() {
        this.networkAvailable = false;
    }

    protected void dismissDialog() {
        if (dialog != null)
            dialog.cancel();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Built from the activity's application context. showToast depends on this line having
        // run.
        toast = new MyToast(getActivity().getApplicationContext());
        shareTool = new ShareTool(getActivity().getApplicationContext());
    }

    /**
     * 监听器接口
     */
    public interface FragmentListener {

    }

}
