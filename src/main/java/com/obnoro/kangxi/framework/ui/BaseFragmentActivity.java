package com.obnoro.kangxi.framework.ui;

/**
 * 装载Fragment的界面的基类, 与 BaseActivity 相同的组件、业务逻辑和消息处理
 */
public abstract class BaseFragmentActivity extends BaseActivity {
}
