package com.obnoro.kangxi.business.component.h5;

import android.content.Context;
import android.util.AttributeSet;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.obnoro.kangxi.business.ui.basic.KangxiProgressDialog;

/**
 * MyWebViewNoWait with a waiting dialog: the dialog shows while a page loads and closes when the
 * page has finished, or when dismissProgressDialog() is called.
 */
public class MyWebView extends MyWebViewNoWait {

    private KangxiProgressDialog progressDialog;

    public MyWebView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // This replaces any client set earlier. A later setWebViewClient would stop the dialog
        // from closing when a page finishes.
        setWebViewClient(new WebViewClient() {
            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
                dismissProgressDialog();
            }
        });
    }

    @Override
    public void loadUrl(String url) {
        // Closes the previous dialog first, so a second load does not leave an earlier dialog
        // showing with no reference to it.
        dismissProgressDialog();
        progressDialog = new KangxiProgressDialog(getContext(), null);
        progressDialog.show();
        super.loadUrl(url);
    }

    public void dismissProgressDialog() {
        // Cancels only a dialog still showing, so it can be called any number of times.
        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.cancel();
        }
    }
}
