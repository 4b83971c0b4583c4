/*
 * Base for logic objects that notify registered Android Handlers. Callers register Handlers, then
 * dispatch or dispatchEmpty sends each one a message with a what code and an optional payload. The
 * list is a Vector, so single add and remove calls lock it, and the dispatch loops hold the same
 * lock so registration cannot change during iteration. attach stores an application Context that
 * getContext returns.
 */
package com.obnoro.kangxi.framework.data;

import android.content.Context;
import android.os.Handler;
import android.os.Message;

import java.util.List;
import java.util.Vector;

public abstract class BaseLogic implements Logic {

    protected String tag = "LogicImp";

    private Context mContext;

    private final List<Handler> handlers = new Vector<Handler>();

    /**
     * A null obj sends an empty message. Otherwise a fresh Message is built for each Handler,
     * because one Message cannot be queued on several handlers at once.
     */
    public void dispatch(int what, Object obj) {
        synchronized (handlers) {
            for (Handler handler : handlers) {
                if (obj == null) {
                    handler.sendEmptyMessage(what);
                } else {
                    Message message = new Message();
                    message.what = what;
                    message.obj = obj;
                    handler.sendMessage(message);
                }
            }
        }

    }

    private Handler handler = new ForwardingHandler();

    @Override
    public void attach(Context applicationContext) {
        this.mContext = applicationContext;

    }

    /**
     * Re-broadcasts each message it receives to the registered Handlers. It is created when
     * BaseLogic is constructed, and a no-argument Handler binds to that thread's Looper, so
     * construction must happen on a thread that has one.
     */
    private class ForwardingHandler extends Handler {

        @Override
        public void handleMessage(Message msg) {
            synchronized (handlers) {
                for (Handler handler : handlers) {
                    // skip handlers that already have a pending message of this type
                    if (!handler.hasMessages(msg.what)) {
                        if (msg.obj == null) {
                            handler.sendEmptyMessage(msg.what);
                        } else {
                            Message message = new Message();
                            message.what = msg.what;
                            message.obj = msg.obj;
                            handler.sendMessage(message);
                        }
                    }
                }
            }

        }
    }

    @Override
    public final void addHandler(Handler handler) {
        handlers.add(handler);
    }

    /**
     * Same as dispatch with a null obj.
     */
    public void dispatchEmpty(int what) {
        synchronized (handlers) {
            for (Handler handler : handlers) {
                handler.sendEmptyMessage(what);
            }
        }

    }

    /**
     * Matches by equals; removing a Handler that was never added does nothing.
     */
    @Override
    public final void removeHandler(Handler handler) {
        handlers.remove(handler);
    }

    public Context getContext() {
        return mContext;
    }
}
