/*
 * Contract for logic components: take the application Context, and register or unregister Handlers
 * that receive their notifications.
 */
package com.obnoro.kangxi.framework.data;

import android.content.Context;
import android.os.Handler;

public interface Logic {

    void attach(Context applicationContext);

    void addHandler(Handler handler);

    void removeHandler(Handler handler);

}
