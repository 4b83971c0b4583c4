/*
 * Checks that the morning pulse result screen loads its today and history report pages from the
 * app assets, and hands each page its data through the JavaScript interface registered as
 * "android". The test first saves a heart rate record of 63 on the server, so the history page has
 * an entry to show. It then opens the screen with the monitor time, value and detail extras. Each
 * WebView's shadow records the last URL it loaded, and pageData calls a named bridge method by
 * reflection to read what the page would receive.
 */
package com.obnoro.kangxi.report;

import android.content.Intent;
import android.webkit.WebView;

import com.obnoro.kangxi.R;
import com.obnoro.kangxi.ServerTest;
import com.obnoro.kangxi.account.AccountTest;
import com.obnoro.kangxi.business.model.healthBank.MyTodayPhysiologicalRecordInfo;
import com.obnoro.kangxi.business.model.healthBank.req.AddMyTodayPhysiologicalRecordReq;
import com.obnoro.kangxi.business.net.ResultCallback;
import com.obnoro.kangxi.business.net.healthBank.HealthHttpManager;
import com.obnoro.kangxi.business.ui.healthdevice.MorningPulseMonitorResultActivity;
import com.obnoro.kangxi.framework.component.net.NetResponse;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowWebView;

import java.lang.reflect.Method;
import java.util.Collections;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Report screens load their page from the assets and hand it the data through the "android" bridge.
 */
@RunWith(RobolectricTestRunner.class)
public class ReportPageTest extends ServerTest {

    @Test
    public void morningPulseResultHandsTodayAndHistoryToItsPages() throws Exception {
        // Runs the sign-up helper first, so the record request below is made for a newly signed-up
        // account.
        AccountTest.signUp(RuntimeEnvironment.getApplication(), "13800000071");
        MyTodayPhysiologicalRecordInfo pulse = new MyTodayPhysiologicalRecordInfo();
        pulse.setField("heart_rate");
        pulse.setValue(63);
        AddMyTodayPhysiologicalRecordReq req = new AddMyTodayPhysiologicalRecordReq();
        req.setRecords(Collections.singletonList(pulse));
        // A one-element array lets the anonymous callback store the outcome. It stays null until a
        // callback fires. A value other than "ok" is an error code or response code, and the
        // assertEquals failure message shows it.
        final String[] saved = new String[1];
        new HealthHttpManager(RuntimeEnvironment.getApplication()).requestAddTodayRecord(null, req, new ResultCallback() {
            public void onSuccess(Object tag, Object result) {
                saved[0] = "ok";
            }

            public void onFailure(Object tag, String errorCode, String errorMsg) {
                saved[0] = errorCode;
            }

            public void onError(NetResponse.ResponseCode code) {
                saved[0] = String.valueOf(code);
            }
        });
        // The request completes asynchronously, so this blocks until one of the three callbacks
        // has set saved[0].
        AccountTest.await(() -> saved[0] != null);
        assertEquals("ok", saved[0]);

        // The detail extra is a JSON array of [time, value] pairs, and today's page must get it
        // back unchanged.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), MorningPulseMonitorResultActivity.class)
                .putExtra("monitorTime", "01:15").putExtra("monitorData", "62")
                .putExtra("monitorDataDetail", "[[\"00:01\",\"61\"],[\"00:02\",\"62\"]]");
        MorningPulseMonitorResultActivity screen = open(MorningPulseMonitorResultActivity.class, intent);
        ShadowWebView today = shadowOf((WebView) screen.findViewById(R.id.myWebView1));
        assertEquals("file:///android_asset/app-h5/reports/morningPulseTodayResult.html", today.getLastLoadedUrl());
        assertEquals("[[\"00:01\",\"61\"],[\"00:02\",\"62\"]]", pageData(today, "getShareToPageJson"));
        // Opening the asset throws if the file is not in the assets, so the loaded URL is shown to
        // point at a real page; close releases the stream.
        screen.getAssets().open("app-h5/reports/morningPulseTodayResult.html").close();

        final ShadowWebView history = shadowOf((WebView) screen.findViewById(R.id.myWebView2));
        // The history page's URL is not set at once, so the test polls until the WebView has
        // loaded something.
        AccountTest.await(() -> history.getLastLoadedUrl() != null);
        assertEquals("file:///android_asset/app-h5/reports/morningPulseHistoryResult.html", history.getLastLoadedUrl());
        // History must hold exactly one pair whose value is "63.0", the record saved above with a
        // decimal point added; the first slot may be any text without quotes. The first argument
        // makes a failure show the actual JSON.
        assertTrue(pageData(history, "getShareToPageJson"), pageData(history, "getShareToPageJson").matches("\\[\\[\"[^\"]+\",\"63.0\"\\]\\]"));
        screen.getAssets().open("app-h5/reports/morningPulseHistoryResult.html").close();
    }

    /** What the page gets from a @JavascriptInterface method of the "android" bridge. */
    private static String pageData(ShadowWebView view, String name) throws Exception {
        // Returns the object the screen registered under the name "android" with
        // addJavascriptInterface.
        Object bridge = view.getJavascriptInterface("android");
        // getMethod finds only public methods, inherited ones included. setAccessible lets invoke
        // succeed even when the bridge's own class is not public, for example an anonymous class.
        Method method = bridge.getClass().getMethod(name);
        method.setAccessible(true);
        // The cast expects every bridge method read this way to return a String.
        return (String) method.invoke(bridge);
    }
}
