package com.obnoro.kangxi.business.utils;

import com.squareup.otto.Bus;
import com.squareup.otto.ThreadEnforcer;

/**
 * The app's one event bus. Any thread may post; subscribers are called on the posting thread.
 */
public class BusHolder {

    /**
     * Otto's default enforcer rejects posts off the main thread. ANY lets every thread post.
     */
    private static final Bus BUS = new Bus(ThreadEnforcer.ANY);

    public static Bus getBus() {
        return BUS;
    }
}
