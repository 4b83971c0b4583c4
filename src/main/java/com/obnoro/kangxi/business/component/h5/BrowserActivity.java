/*
 * Opens an H5 page in a web view that shows a waiting dialog. The page address comes from a page
 * code, and the query is built from the signed-in user and the intent's text extras. The
 * questionnaire page can hand its answers back through a "question" bridge, which stores them and
 * moves on to the next questionnaire screen. The header's back button simply closes the screen.
 */
package com.obnoro.kangxi.business.component.h5;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.webkit.JavascriptInterface;

import com.obnoro.kangxi.R;
import com.obnoro.kangxi.business.ui.basic.BasicActivity;
import com.obnoro.kangxi.business.ui.basic.view.HeaderView;
import com.obnoro.kangxi.business.ui.login.LoginQuestionStep3Activity;
import com.obnoro.kangxi.business.utils.CommonUtils;
import com.obnoro.kangxi.framework.component.net.NetRequest;

/**
 * Shows one of the app's H5 pages, chosen by the "pageName" extra. The page gets the signed-in
 * user's id as "uid" and the text extras (a patient's id as "position", the questionnaire's chosen
 * conditions as "bingzheng") as its query.
 */
public class BrowserActivity extends BasicActivity {

    private HeaderView headerView;
    private MyWebView webView;

    // 页面地址, by page code
    private static String pageUrl(int pageName) {
        // Each known page code maps to a fixed address, and any other code yields about:blank, so
        // an unknown code shows an empty page rather than failing.
        switch (pageName) {
            case 150001001:
                return "https://service.app.example/app-h5/athleticLog.html";
            case 150001002:
                return "https://service.app.example/app-h5/healthExamination.html";
            case 150001003:
                return "https://service.app.example/app-h5/athleticAbilityTest.html";
            case 150001004:
                return "https://service.app.example/app-h5/question/question.html";
            default:
                return "about:blank";
        }
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_browser;
    }

    @Override
    protected void findViews() {
        headerView = (HeaderView) findViewById(R.id.header_view);
        headerView.backImage.setImageResource(R.mipmap.back);
        webView = (MyWebView) findViewById(R.id.webView);
        webView.setVerticalScrollBarEnabled(false);
        webView.setHorizontalScrollBarEnabled(false);
    }

    @Override
    protected void bindListeners() {
        headerView.backLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    @Override
    protected void initData() {
        // The questionnaire page hands its answers on; the questionnaire goes on to its last step.
        webView.addJavascriptInterface(new Object() {
            @JavascriptInterface
            public void answers(final String json) {
                // Bridge methods are called on a web view thread, not the main thread, so storing
                // the answers, starting the next screen and finishing are posted to the UI thread;
                // finishing removes the browser from the back stack.
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        X5WebView.keepAnswers(json);
                        startActivity(new Intent(BrowserActivity.this, LoginQuestionStep3Activity.class));
                        finish();
                    }
                });
            }
        }, "question");
        // The bridge is added before loadUrl because a web view injects new interface objects only
        // on the next page load.
        Bundle extras = getIntent().getExtras();
        Uri.Builder page = Uri.parse(NetRequest.resolveUrl(pageUrl(extras.getInt("pageName")))).buildUpon()
                .appendQueryParameter("uid", CommonUtils.getUserInfo().getId());
        // Only String extras are copied, so the int page code never reaches the query; for
        // example, extras pageName and position="12" give ...?uid=<id>&position=12.
        for (String key : extras.keySet()) {
            if (extras.get(key) instanceof String) {
                page.appendQueryParameter(key, extras.getString(key));
            }
        }
        webView.loadUrl(page.build().toString());
    }

    @Override
    protected void onDestroy() {
        // The dialog is closed before the view is destroyed so that no dialog stays shown over the
        // finishing screen.
        webView.dismissProgressDialog();
        webView.destroy();
        super.onDestroy();
    }
}
