/*
 * Maps interface classes to Logic implementations. The constructor keeps the application context
 * and runs the subclass's registerComponents, whose register calls attach each logic to that
 * context before storing it.
 */
package com.obnoro.kangxi.framework.data;

import android.content.Context;

import java.util.HashMap;
import java.util.Map;

/**
 * 业务逻辑的注册表: 子类在 registerComponents 里按接口类注册实现, 界面按接口类获取
 */
public abstract class AppComponent implements LogicFactory {

    protected static volatile AppComponent instance;

    private final Context context;

    private final Map<Class<?>, Logic> logics = new HashMap<Class<?>, Logic>();

    public AppComponent(Context context) {
        this.context = context.getApplicationContext();
        // This runs inside the base constructor, so a subclass's own field initializers have not
        // run yet when it registers.
        registerComponents(this.context);
    }

    protected abstract void registerComponents(Context context);

    protected void register(Class<?> interfaceClass, Logic logic) {
        logic.attach(context);
        logics.put(interfaceClass, logic);
    }

    @Override
    public Logic getLogic(Class<?> interfaceClass) {
        // Returns null for a class that was never registered; registering a key twice keeps only
        // the later logic.
        return logics.get(interfaceClass);
    }
}
