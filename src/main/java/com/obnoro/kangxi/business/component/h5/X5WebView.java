package com.obnoro.kangxi.business.component.h5;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;

import com.obnoro.kangxi.business.ui.login.LoginQuestionStep3Activity;

/**
 * Web view of the questionnaire pages. The page reports its steps through the "android" object:
 * callback(type) reaches the listener on the main thread.
 */
public class X5WebView extends WebView {

    private LoginQuestionStep3Activity.ResultListener listener;
    private final Handler mainHandler = new Handler(Looper.getMainLooper());

    @SuppressLint("SetJavaScriptEnabled")
    public X5WebView(Context context, AttributeSet attrs) {
        super(context, attrs);
        getSettings().setJavaScriptEnabled(true);
        getSettings().setDomStorageEnabled(true);
        addJavascriptInterface(new PageBridge(), "android");
    }

    public void setListenter(LoginQuestionStep3Activity.ResultListener listener) {
        this.listener = listener;
    }

    private class PageBridge {
        @JavascriptInterface
        public void callback(final int type) {
            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    if (listener != null) {
                        listener.onResult(type);
                    }
                }
            });
        }
    }
}
