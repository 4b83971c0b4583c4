/*
 * Turns on JavaScript and DOM storage and exposes two JSON strings to the page as the "android"
 * object. The host stores the strings with the setters, and the page pulls them through the bridge
 * whenever it asks.
 */
package com.obnoro.kangxi.business.component.h5;

import android.annotation.SuppressLint;
import android.content.Context;
import android.util.AttributeSet;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;

/**
 * Web view of the app's H5 report pages. The page reads the data it shows from the "android"
 * object: getShareToPageJson() and getShareToPageRestHeartrateJson().
 */
public class MyWebViewNoWait extends WebView {

    /**
     * Both start empty, so a page that reads before its setter is called gets an empty string, not
     * null.
     */
    private String shareToPageJson = "";
    private String shareToPageRestHeartrateJson = "";

    @SuppressLint("SetJavaScriptEnabled")
    public MyWebViewNoWait(Context context, AttributeSet attrs) {
        super(context, attrs);
        getSettings().setJavaScriptEnabled(true);
        getSettings().setDomStorageEnabled(true);
        addJavascriptInterface(new PageBridge(), "android");
    }

    public void setShareToPageJson(String json) {
        this.shareToPageJson = json;
    }

    public void setShareToPageRestHeartrateJson(String json) {
        this.shareToPageRestHeartrateJson = json;
    }

    /**
     * Bridge methods run on a web view thread and return whatever the setters last stored.
     */
    private class PageBridge {
        @JavascriptInterface
        public String getShareToPageJson() {
            return shareToPageJson;
        }

        @JavascriptInterface
        public String getShareToPageRestHeartrateJson() {
            return shareToPageRestHeartrateJson;
        }
    }
}
