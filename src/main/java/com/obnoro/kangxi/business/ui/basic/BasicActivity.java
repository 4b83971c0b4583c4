/*
 * Base for phone screens: it splits the base class's view setup into findViews followed by
 * bindListeners, and wraps the shared progress dialog, toast and share helpers in shorter calls.
 */
package com.obnoro.kangxi.business.ui.basic;

import android.app.Activity;
import android.content.Context;

import com.obnoro.kangxi.business.login.LoginApi;
import com.obnoro.kangxi.business.ui.basic.share.ShareTool;
import com.obnoro.kangxi.business.ui.basic.view.MyToast;

/**
 * 手机端界面的基类. 接好网络监听、界面记录、Token失效和被踢下线提示框、权限申请, 然后依次调用
 * 子类的 getLayoutId(加载布局前), findViews, bindListeners, initData; 业务逻辑在这之前由
 * initPresenter 取得
 */
abstract public class BasicActivity extends BasicScreenActivity {

    protected abstract void findViews();

    protected abstract void bindListeners();

    @Override
    void initScreenViews() {
        // Views are looked up before any listener is bound to them.
        findViews();

        bindListeners();
    }

    /**
     * 显示加载框
     */
    public void showLoading() {
        // Any dialog already showing is cancelled first, so at most one is on screen.
        replaceProgress(new KangxiProgressDialog(this, null));
    }

    /**
     * 更新加载框的提示文字, 没有加载框时显示一个
     */
    protected void updateProgress(String msg) {
        // When none is showing, a new one is created so that setMsg has a target.
        if (shownProgress() == null) {
            replaceProgress(new KangxiProgressDialog(this, null));
        }
        shownProgress().setMsg(msg);
    }

    /**
     * 隐藏加载框
     */
    public void hideLoading() {
        cancelProgress();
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

    @Override
    protected void initFramework(Context context) {
        // Restores the session and login history before the base class sets up the share SDK.
        getService(LoginApi.class).restoreSession();
        getService(LoginApi.class).loadLoginHistory();
        super.initFramework(context);
    }
}
