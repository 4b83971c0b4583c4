/*
 * Forwards results to an Android Handler as Message objects, first logging each code and a Gson
 * JSON rendering of its payload. The constructor runs init, which stores the context and handler
 * and then builds the two database adapters from that context.
 */
package com.obnoro.kangxi.business.net.sdk;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import com.google.gson.Gson;
import com.obnoro.kangxi.business.dbAdapter.ActionAndVoiceDbAdapter;
import com.obnoro.kangxi.business.dbAdapter.ActionAndVoiceSyncLogDbAdapter;
import com.obnoro.kangxi.framework.data.BaseLogic;

public class ActionAndVoiceSyncHandler extends BaseLogic {

    public static String deviceName = "";
    private Context context;
    private Handler handler;
    private ActionAndVoiceSyncLogDbAdapter syncLogDb;
    private ActionAndVoiceDbAdapter actionAndVoiceDb;

    public ActionAndVoiceSyncHandler(Context context, Handler onHandler) {
        init(context, onHandler);
    }

    @Override
    public void dispatch(int what, Object obj) {
        // A new Message is built on every call, and handler must already be set by init, which the
        // constructor ensures.
        Message message = new Message();
        message.what = what;
        message.obj = obj;
        Log.e("msg.what::", what + "-------------------");
        Log.e("msg.obj:::", "" + new Gson().toJson(obj));
        this.handler.sendMessage(message);
    }

    public void init(Context context, Handler onHandler) {
        this.context = context;
        this.handler = onHandler;

        // Runs after the context is stored because getContext reads that field; built any earlier,
        // both adapters would get null.
        syncLogDb = new ActionAndVoiceSyncLogDbAdapter(this.getContext());
        actionAndVoiceDb = new ActionAndVoiceDbAdapter(this.getContext());
    }

    @Override
    public void dispatchEmpty(int what) {
        this.handler.sendEmptyMessage(what);
    }

    @Override
    public Context getContext() {
        return context;
    }


}
