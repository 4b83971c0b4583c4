/*
 * Shows a questionnaire web page inside an X5WebView and submits the answers it collects. The page
 * and title come from the pageName extra, and message 1 posted to handler runs loadQuestionPage,
 * which hides the header buttons, installs the progress and SSL clients, loads the page and
 * attaches resultListener. When the page reports callback type 3 or 4, the PersonBodyData stored
 * under "questionmap" is sent through personBodyService. Reply 130001056 in handleCommonMessage
 * then clears that entry and opens MainFragmentActivity. The activity registers with the event bus
 * in initData and unregisters in onDestroy.
 */
package com.obnoro.kangxi.business.ui.login;

import android.content.Intent;
import android.net.http.SslError;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.webkit.SslErrorHandler;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.obnoro.kangxi.R;
import com.obnoro.kangxi.business.component.h5.X5WebView;
import com.obnoro.kangxi.business.audio.CourseContract;
import com.obnoro.kangxi.business.login.LoginApi;
import com.obnoro.kangxi.business.model.question.PersonBodyData;
import com.obnoro.kangxi.business.ui.basic.BasicActivity;
import com.obnoro.kangxi.business.ui.basic.view.HeaderView;
import com.obnoro.kangxi.business.ui.main.MainFragmentActivity;
import com.obnoro.kangxi.business.utils.BusHolder;
import com.obnoro.kangxi.framework.component.net.NetRequest;
import com.obnoro.kangxi.framework.component.storage.StorageManager;

import java.util.HashMap;
import java.util.Map;

public class LoginQuestionStep3Activity extends BasicActivity implements View.OnClickListener {

    private String[] bodyPartNames = {"肩关节", "膝关节", "腰椎", "颈椎"};
    private X5WebView webView;
    private HeaderView header;
    private LoginApi userAccountService;
    private CourseContract personBodyService;
    private Map<String, Object> params = new HashMap<>();

    /**
     * Page address. initData swaps it for the second page when pageName is 150001005, and
     * loadQuestionPage reads it only when the handler fires, not when the message is posted.
     */
    private String url = "https://service.app.example/prescription/health-h5-for-app-s3.jsp";
    private ProgressBar progressBar = null;

    /**
     * Message 1 triggers loadQuestionPage, and posting it with a delay defers the load to a later
     * turn of the main message queue. Other message types are ignored.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case 1:
                    loadQuestionPage();
                    break;
                default:
                    break;
            }
        }
    };
    private TextView questionTitle;
    private ResultListener resultListener = new ResultListener() {
        @Override
        public void onResult(int callbackType) {
            // Only types 3 and 4 submit; any other type returns without touching storage. The
            // loading view shown here is closed by handleCommonMessage.
            if (callbackType == 3 || callbackType == 4) {
                showLoading();
                // The stored value must be a PersonBodyData or null, or the cast throws
                // ClassCastException. personBodyService must already have been set by
                // bindListeners.
                PersonBodyData bodyData = (PersonBodyData) StorageManager.getInstance().getStorage()
                        .get("questionmap");
                personBodyService.saveBodyData(bodyData);
            } else {
                return;
            }

        }
    } ;

    private void loadQuestionPage() {
        initWebView();
        // Back and right header buttons are hidden and their click listeners dropped, so the
        // header offers no way out of the questionnaire.
        header.backLayout.setVisibility(View.GONE);
        header.rightButton.setVisibility(View.GONE);
        header.backLayout.setOnClickListener(null);
        header.rightButton.setOnClickListener(null);
        webView.loadUrl(NetRequest.resolveUrl(url) + "?mobile=android");
        WebSettings webSettings = webView.getSettings();

        //隐藏原生的缩放控件
        webSettings.setBuiltInZoomControls(false);

        webView.setVerticalFadingEdgeEnabled(false);
        webView.setVerticalScrollBarEnabled(false);

        webView.setHorizontalFadingEdgeEnabled(false);
        webView.setHorizontalScrollBarEnabled(false);

        //缩放至屏幕的大小
        webSettings.setUseWideViewPort(true);
        webSettings.setLoadWithOverviewMode(true);
        webSettings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.SINGLE_COLUMN);

        // Hands resultListener to the web view, which is how onResult and the submission it starts
        // get triggered.
        webView.setListenter(resultListener);
    }

    private void initWebView() {
        webView.setWebChromeClient(new WebChromeClient() {
            @Override
            public void onProgressChanged(WebView view, int newProgress) {
                // At 100 the bar is hidden instead of filled; below that it tracks the percentage,
                // so 40 sets it to 40.
                if (newProgress == 100) {
                    progressBar.setVisibility(View.INVISIBLE);
                } else {
                    progressBar.setProgress(newProgress);
                }
                super.onProgressChanged(view, newProgress);
            }
        });
        webView.setWebViewClient(new WebViewClient() {

            @Override
            public void onReceivedSslError(WebView view,
                                           SslErrorHandler handler, SslError error) {
                // Cancelling refuses any page whose certificate fails to verify, so the
                // questionnaire is not shown in that case.
                handler.cancel();    // 证书无效时拒绝加载
            }

        });
    }

    @Override
    protected void initData() {
        // A missing extra defaults to 3, which keeps the first page. Only 150001005 switches the
        // title and URL, and the switch must happen before message 1 is handled for the second
        // page to load.
        if (getIntent().getIntExtra("pageName", 3) == 150001005) {
            questionTitle.setText("基本信息");
            url = "https://service.app.example/prescription/health-h5-for-app-s4.jsp";
        }
        BusHolder.getBus().register(this);
        handler.sendEmptyMessageDelayed(1, 10);
    }

    /**
     * @see BasicActivity#handleCommonMessage(Message)
     */
    @Override
    protected void handleCommonMessage(Message msg) {
        super.handleCommonMessage(msg);
        // Runs for every message, closing the loading view opened in onResult whatever the reply
        // is.
        hideLoading();
        switch (msg.what) {
            case R.id.back:
                finish();
                break;
            // Reply to the save: it logs the reply object as JSON and clears the stored answers by
            // putting null under "questionmap". It then opens MainFragmentActivity without
            // finishing this one.
            case 130001056:
                Log.e("ZZZ", new Gson().toJson(msg.obj));
                showToast("提交成功", Toast.LENGTH_SHORT, null);
                StorageManager.getInstance().getStorage().put("questionmap", null);
                startActivity(new Intent(this, MainFragmentActivity.class));
                break;
            case 20001030:

                break;
            default:
                break;
        }
    }

    @Override
    protected void bindListeners() {
        personBodyService = getService(CourseContract.class);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_login_question_step3;
    }

    @Override
    protected void findViews() {
        header = (HeaderView) findViewById(R.id.header_view);
        header.titleView.setText(R.string.login_question_title);
        webView = (X5WebView) findViewById(R.id.webView1);
        progressBar = (ProgressBar) findViewById(R.id.progressBar1);
        questionTitle = (TextView) findViewById(R.id.question_title);
        handler.sendEmptyMessageDelayed(1, 10);
    }

    @Override
    protected void initPresenter() {
        userAccountService = getService(LoginApi.class);
    }

    @Override
    public void onClick(View v) {

    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        finish();
    }

    /**
     * Unregistering first stops bus events reaching an activity whose web view is being torn down.
     * Child views are removed before the web view is destroyed.
     */
    @Override
    protected void onDestroy() {
        BusHolder.getBus().unregister(this);
        if (webView != null) {
            webView.removeAllViews();
            webView.destroy();
        }
        super.onDestroy();
    }

    /**
     * Callback the web view uses to report page events. onResult receives an integer type, of
     * which 3 and 4 start submission.
     */
    public interface ResultListener {
        void onResult(int callbackType);
    }


}
