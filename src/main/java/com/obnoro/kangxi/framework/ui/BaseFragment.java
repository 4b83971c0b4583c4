/*
 * Base class that wires a fragment to its business logics. onCreate builds the component, runs
 * initFramework once per process through the static BaseActivity.frameworkInitialized flag shared
 * with activities, then calls initPresenter and initData in that order. getService fetches a logic
 * from the component and passes it, this fragment's logic list and its handler to
 * BaseActivity.bind; onDestroy hands the same list and handler to BaseActivity.unbind. Messages
 * reach the main-thread handler, which passes each one to handleStateMessage and then
 * handleMessage.
 */
package com.obnoro.kangxi.framework.ui;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.support.v4.app.Fragment;

import com.obnoro.kangxi.framework.data.AppComponent;
import com.obnoro.kangxi.framework.data.Logic;

import java.util.ArrayList;
import java.util.List;

/**
 * 所有Fragment的基类: 创建数据组件(createComponent), 第一次启动时初始化框架(initFramework),
 * 获取业务逻辑(initPresenter / getService)后调用 initData, 业务逻辑发回的消息在主线程里
 * 依次交给 handleStateMessage, handleMessage 处理
 */
public abstract class BaseFragment extends Fragment {

    /**
     * 结果回调给所在界面
     */
    protected ResultListener listener;

    /**
     * 事件通知给所在界面
     */
    protected OnFragmentListener fragmentListener;

    /**
     * Set in onCreate, so getService called before onCreate would throw NullPointerException.
     */
    private AppComponent component;

    /**
     * Filled through BaseActivity.bind and passed to BaseActivity.unbind in onDestroy.
     */
    private final List<Logic> logics = new ArrayList<Logic>();

    private final Handler handler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            // Drops messages while the fragment is not attached, so subclasses never handle
            // results after they have been detached.
            if (isAdded()) {
                handleStateMessage(msg);
                BaseFragment.this.handleMessage(msg);
            }
        }
    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Context context = getActivity().getApplicationContext();
        component = createComponent(context);
        // The flag is static on BaseActivity, so whichever activity or fragment is created first
        // runs initFramework, and no later one does.
        if (!BaseActivity.frameworkInitialized) {
            BaseActivity.frameworkInitialized = true;
            initFramework(context);
        }
        // initPresenter must run before initData, so the data setup can use the logics fetched
        // through getService.
        initPresenter();
        initData();
    }

    /**
     * 创建数据组件, 业务逻辑都从这里获取
     */
    protected abstract AppComponent createComponent(Context context);

    /**
     * 进程里第一个界面创建时调用一次
     */
    protected void initFramework(Context context) {
    }

    /**
     * 获取本Fragment用到的业务逻辑(getService)
     */
    protected void initPresenter() {
    }

    /**
     * 在 onCreate 里, initPresenter 之后、onCreateView 之前调用
     */
    protected void initData() {
    }

    /**
     * 取得注册在 key 下的业务逻辑, 并让它把结果发给本Fragment的Handler
     */
    @SuppressWarnings("unchecked")
    protected <T> T getService(Class<T> key) {
        // Needs component, which onCreate sets, so call this from initPresenter or later. A key
        // with no registered logic passes null to bind.
        return (T) BaseActivity.bind(component.getLogic(key), logics, handler);
    }

    /**
     * 主线程的Handler, 收到的消息交给本Fragment的消息处理方法
     */
    protected Handler getHandler() {
        return handler;
    }

    protected void handleStateMessage(Message msg) {
    }

    protected void handleMessage(Message msg) {
    }

    /**
     * 设置结果回调
     */
    public void setListener(ResultListener listener) {
        this.listener = listener;
    }

    public void setFragmentListener(OnFragmentListener fragmentListener) {
        this.fragmentListener = fragmentListener;
    }

    @Override
    public void onDestroy() {
        BaseActivity.unbind(logics, handler);
        super.onDestroy();
    }

    /**
     * Fragment向所在界面返回结果
     */
    public interface ResultListener {
        void onResult(int code, Object result);
    }

    /**
     * Fragment向所在界面通知事件
     */
    public interface OnFragmentListener {
        void onFragmentEvent(int event, Object data);
    }
}
