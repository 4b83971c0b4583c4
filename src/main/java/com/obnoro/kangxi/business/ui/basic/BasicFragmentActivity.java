/*
 * Fills BasicScreenActivity's initScreenViews step with initViews then initListeners, and adds
 * thin wrappers over the inherited progress dialog, toast and share helpers and over
 * ActivityTracker.
 */
package com.obnoro.kangxi.business.ui.basic;

import android.app.Activity;

import com.obnoro.kangxi.business.ui.basic.share.ShareTool;
import com.obnoro.kangxi.business.ui.basic.view.MyToast;

/**
 * 手机端装载Fragment的界面的基类. 与 BasicActivity 相同的网络监听、界面记录、Token提示框和
 * 权限申请, 依次调用子类的 getLayoutId(加载布局前), initViews, initListeners, initData;
 * 业务逻辑在这之前由 initPresenter 取得
 */
abstract public class BasicFragmentActivity extends BasicScreenActivity {

    protected abstract void initViews();

    protected abstract void initListeners();

    @Override
    void initScreenViews() {
        initViews();

        initListeners();
    }

    /**
     * 显示没有提示文字的加载框
     */
    protected void showDefaultProgress() {
        // With no message id the dialog shows only the spinner.
        replaceProgress(new KangxiProgressDialog(this, null));
    }

    protected void showProgressDialog(int msgResid) {
        replaceProgress(new KangxiProgressDialog(this, msgResid));
    }

    /**
     * 加载框正在显示时只更新提示文字, 否则显示带这个提示文字的加载框
     */
    protected void showProgressMessage(int msgResid) {
        if (shownProgress() != null) {
            shownProgress().setMsg(msgResid);
        } else {
            showProgressDialog(msgResid);
        }
    }

    /**
     * 隐藏加载框
     */
    protected void dismissProgress() {
        cancelProgress();
    }

    /**
     * 显示消息
     */
    protected void showTextToast(String msg, int duration, MyToast.ToastPosition toastpositon) {
        toast.showMessage(msg, duration, toastpositon);
    }

    protected void showResToast(int resId, int duration, MyToast.ToastPosition toastpositon) {
        toast.showResource(resId, duration, toastpositon);
    }

    /**
     * 分享到微信
     */
    protected void shareContent(Activity activity, ShareTool.ShareContent content) {
        shareTool.share(activity, content);
    }

    // 结束除了指定界面之外的其它界面(包括自己)
    protected void finishOtherActivities(String activityName) {
        // Matches by full class name: this activity is finished too unless its own class name
        // equals activityName.
        ActivityTracker.getInstance().finishOtherActivities(activityName);
    }

    /**
     * 练习界面里的Fragment通过它暂停、继续练习
     */
    public interface PracticeCallback {
        void onPauseRequested();

        void onResumeRequested();

        boolean isActionLocked();
    }
}
