/*
 * Gives every phone fragment the same helpers: createComponent answers with PresenterRegistry's
 * instance, initFramework registers the app with WeChat through ShareTool, onCreate builds the
 * toast and share helpers, and the loading dialog is replaced rather than stacked. The host
 * activity flips networkAvailable through setActive and setInactive, and receives data through the
 * FragmentCallback it sets.
 */
package com.obnoro.kangxi.business.ui.basic;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.os.Message;

import com.obnoro.kangxi.business.data.PresenterRegistry;
import com.obnoro.kangxi.business.ui.basic.share.ShareTool;
import com.obnoro.kangxi.business.ui.basic.view.MyToast;
import com.obnoro.kangxi.framework.data.AppComponent;
import com.obnoro.kangxi.framework.ui.BaseFragment;

/**
 * 手机端Fragment的基类: 消息提示、加载框、分享, 以及向所在界面回调的监听器
 */
abstract public class BasicFragment extends BaseFragment {

    /**
     * 数据回调给所在界面
     */
    protected FragmentCallback callback;

    private MyToast toast;

    private ShareTool shareTool;

    private KangxiProgressDialog progressDialog;

    /**
     * 是否有网络
     */
    protected boolean networkAvailable = true;

    @Override
    protected AppComponent createComponent(Context context) {
        return PresenterRegistry.getInstance(context);
    }

    @Override
    protected void initFramework(Context context) {
        ShareTool.initShareSdk(getActivity());
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Both helpers use the application context, not the activity; they stay null until
        // onCreate runs, so showToast or share called earlier throws NullPointerException.
        toast = new MyToast(getActivity().getApplicationContext());
        shareTool = new ShareTool(getActivity().getApplicationContext());
    }

    /**
     * 显示消息
     */
    public void showToast(String msg, int duration, MyToast.ToastPosition toastpositon) {
        toast.showMessage(msg, duration, toastpositon);
    }

    public void showToast(int resId, int duration, MyToast.ToastPosition toastpositon) {
        toast.showResource(resId, duration, toastpositon);
    }

    /**
     * 所在界面把消息转交给Fragment
     */
    @Override
    public void handleMessage(Message msg) {
    }

    public void sendMessage(Message msg) {
        getHandler().sendMessage(msg);
    }

    public void sendEmptyMessage(int what) {
        getHandler().sendEmptyMessage(what);
    }

    /**
     * 显示加载框
     */
    protected void showLoading() {
        // Cancelling a visible dialog first keeps at most one on screen; otherwise the old one
        // would stay up with nothing left pointing at it.
        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.cancel();
        }
        progressDialog = new KangxiProgressDialog(getActivity(), null);
        progressDialog.show();
    }

    /**
     * 隐藏加载框
     */
    protected void hideLoading() {
        // Does nothing if showLoading never ran or the dialog is already gone.
        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.cancel();
        }
    }

    /**
     * 分享到微信
     */
    protected void share(Activity activity, ShareTool.ShareContent content) {
        shareTool.share(activity, content);
    }

    /**
     * 网络可用时由所在界面调用
     */
    public void setActive() {
        // networkAvailable starts true, so a fragment counts as online until the host calls
        // setInactive.
        this.networkAvailable = true;
    }

    /**
     * 网络不可用时由所在界面调用
     */
    public void setInactive() {
        this.networkAvailable = false;
    }

    public void setCallback(FragmentCallback callback) {
        this.callback = callback;
    }

    /**
     * Fragment把数据交给所在界面
     */
    public interface FragmentCallback {
        /**
         * type is any int the sender picks and data is untyped, so the receiver must know from
         * type what data holds.
         */
        void onCallback(int type, Object data);
    }
}
