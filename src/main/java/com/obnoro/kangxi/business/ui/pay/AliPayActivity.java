package com.obnoro.kangxi.business.ui.pay;

import android.widget.TextView;

import com.obnoro.kangxi.R;
import com.obnoro.kangxi.business.ui.basic.BasicActivity;

/**
 * 支付宝支付: hands the order's payment string ("payInfo") to the payment service and reports
 * RESULT_OK when it answers paid ("9000"), RESULT_CANCELED otherwise. The Alipay SDK is not part of
 * this build: its place is taken by payService, a stand-in that always answers unpaid.
 */
public class AliPayActivity extends BasicActivity {

    // 支付成功的结果码
    private static final String RESULT_PAID = "9000";

    private TextView resultText;

    /**
     * Stand-in for the Alipay SDK's pay call: answers "6001" (cancelled by the user), never paid.
     */
    private static String payService(String payInfo) {
        return "6001";
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_ali_pay;
    }

    @Override
    protected void findViews() {
        resultText = (TextView) findViewById(R.id.pay_result_tv);
    }

    @Override
    protected void bindListeners() {
    }

    @Override
    protected void initData() {
        // The extra may be missing, in which case payInfo is null and is passed on as is.
        final String payInfo = getIntent().getStringExtra("payInfo");
        showLoading();
        // The SDK call blocks, so it runs off the main thread like the SDK requires.
        new Thread(new Runnable() {
            @Override
            public void run() {
                final String resultStatus = payService(payInfo);
                // The text, the result and finish() all touch the activity, so they run back on
                // the main thread.
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        hideLoading();
                        boolean paid = RESULT_PAID.equals(resultStatus);
                        resultText.setText(paid ? "支付成功" : "支付失败");
                        // Only RESULT_PAID counts as paid. Every other answer reports
                        // RESULT_CANCELED to the caller. setResult must come before finish() or
                        // the caller never sees it.
                        setResult(paid ? RESULT_OK : RESULT_CANCELED);
                        finish();
                    }
                });
            }
        }).start();
    }
}
