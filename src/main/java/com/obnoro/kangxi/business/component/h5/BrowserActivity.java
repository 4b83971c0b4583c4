package com.obnoro.kangxi.business.component.h5;

import android.view.View;

import com.obnoro.kangxi.R;
import com.obnoro.kangxi.business.ui.basic.BasicActivity;
import com.obnoro.kangxi.business.ui.basic.view.HeaderView;

/**
 * Shows one of the app's H5 pages, chosen by the "pageName" extra; "position" (a user id) is
 * passed to the page as its query.
 */
public class BrowserActivity extends BasicActivity {

    private HeaderView headerView;
    private MyWebView webView;

    // 页面地址, by page code
    private static String pageUrl(int pageName) {
        switch (pageName) {
            case 150001001:
                return "file:///android_asset/app-h5/reports/athleticLog.html";
            case 150001002:
                return "file:///android_asset/app-h5/reports/healthExamination.html";
            case 150001003:
                return "file:///android_asset/app-h5/reports/athleticAbilityTest.html";
            case 150001004:
                return "file:///android_asset/app-h5/question/question.html";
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
        String url = pageUrl(getIntent().getIntExtra("pageName", 0));
        String position = getIntent().getStringExtra("position");
        webView.loadUrl(position == null ? url : url + "?uid=" + position);
    }

    @Override
    protected void onDestroy() {
        webView.dismissProgressDialog();
        webView.destroy();
        super.onDestroy();
    }
}
