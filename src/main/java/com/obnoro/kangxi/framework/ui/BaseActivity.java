/*
 * Builds the data component, runs the one-time framework setup and lets subclasses fetch Logic
 * objects through getService. Every fetched Logic is given the same main-looper Handler, and that
 * Handler passes each message to three hooks in a fixed order. onDestroy detaches the Handler from
 * each Logic and drops any queued messages.
 */
package com.obnoro.kangxi.framework.ui;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.support.v7.app.AppCompatActivity;

import com.obnoro.kangxi.framework.data.AppComponent;
import com.obnoro.kangxi.framework.data.Logic;

import java.util.ArrayList;
import java.util.List;

/**
 * 所有界面的基类: 创建数据组件(createComponent), 第一次启动时初始化框架(initFramework),
 * 获取业务逻辑(initPresenter / getService), 并把业务逻辑发回的消息在主线程里依次交给
 * handleCommonMessage(公共消息), handleStateMessage, handleMessage 处理
 */
public abstract class BaseActivity extends AppCompatActivity {

    /**
     * 框架是否已初始化, 整个进程只初始化一次(界面和Fragment共用)
     */
    static boolean frameworkInitialized;

    /**
     * Stays null until onCreate, so getService can only be called from initPresenter or later.
     */
    private AppComponent component;

    private final List<Logic> logics = new ArrayList<Logic>();

    /**
     * Bound to the main looper, so messages reach the hooks on the UI thread whichever thread sent
     * them.
     */
    private final Handler handler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            // Drops messages that arrive after finish() but before onDestroy has unbound the
            // Handler.
            if (!isFinishing()) {
                handleCommonMessage(msg);
                handleStateMessage(msg);
                // The qualifier is needed because a bare handleMessage here would call the
                // Handler's own method and recurse forever.
                BaseActivity.this.handleMessage(msg);
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        component = createComponent(getApplicationContext());
        // The flag is set before initFramework runs, so setup is never retried, even if it throws.
        if (!frameworkInitialized) {
            frameworkInitialized = true;
            initFramework(getApplicationContext());
        }
        initPresenter();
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
     * 获取本界面用到的业务逻辑(getService)
     */
    protected void initPresenter() {
    }

    /**
     * 取得注册在 key 下的业务逻辑, 并让它把结果发给本界面的Handler
     */
    @SuppressWarnings("unchecked")
    protected <T> T getService(Class<T> key) {
        // The cast is unchecked: a Logic of another type fails only where the caller uses the
        // result.
        return (T) bind(component.getLogic(key), logics, handler);
    }

    // 界面和Fragment共用
    static Logic bind(Logic logic, List<Logic> logics, Handler handler) {
        // The contains check means addHandler is called at most once per Logic, however often the
        // same key is fetched.
        if (!logics.contains(logic)) {
            logic.addHandler(handler);
            logics.add(logic);
        }
        return logic;
    }

    static void unbind(List<Logic> logics, Handler handler) {
        for (Logic logic : logics) {
            logic.removeHandler(handler);
        }
        logics.clear();
        // Passing null removes every pending message and callback, so nothing queued before
        // destroy reaches the hooks.
        handler.removeCallbacksAndMessages(null);
    }

    /**
     * 主线程的Handler, 收到的消息交给本界面的消息处理方法
     */
    protected Handler getHandler() {
        return handler;
    }

    /**
     * 公共消息(网络错误、Token失效、被踢下线等)
     */
    protected void handleCommonMessage(Message msg) {
    }

    protected void handleStateMessage(Message msg) {
    }

    protected void handleMessage(Message msg) {
    }

    @Override
    protected void onDestroy() {
        unbind(logics, handler);
        super.onDestroy();
    }
}
