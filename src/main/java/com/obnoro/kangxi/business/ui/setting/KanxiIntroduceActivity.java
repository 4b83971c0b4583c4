/*
 * Shows a web page whose address comes from the launching intent's "url" extra. The page is shown
 * in a WebView with JavaScript enabled, under a header with a back control. The WebViewClient
 * loads followed links in this same WebView instead of handing them to another app.
 */
package com.obnoro.kangxi.business.ui.setting;

import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.obnoro.kangxi.R;
import com.obnoro.kangxi.business.ui.basic.BasicActivity;
import com.obnoro.kangxi.business.ui.basic.view.HeaderView;

public class KanxiIntroduceActivity extends BasicActivity{
    private HeaderView headerView;
    private WebView webView;
    @Override
    protected void initData() {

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
    protected int getLayoutId() {
        return R.layout.activity_kanxi_introduce;
    }

    @Override
    public void findViews() {
        headerView = (HeaderView) findViewById(R.id.header_view);
        headerView.titleView.setText(R.string.about_kanxi);
        headerView.backImage.setImageResource(R.mipmap.back);
        // The intent is expected to carry the "url" extra; its value goes straight to loadUrl.
        String url =getIntent().getStringExtra("url");
        webView = (WebView) findViewById(R.id.webView);
        WebSettings webSettings = webView.getSettings();
        webSettings.setJavaScriptEnabled(true);
        webView.loadUrl(url);
        // Returning true after calling loadUrl tells the WebView that the navigation was handled
        // here.
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                //使用WebView加载显示url
                view.loadUrl(url);
                //返回true
                return true;
            }
        });
    }

    @Override
    protected void initPresenter() {

    }
}
