/*
 * Shows the details of one offline member order. initData reads the OrderInfo stored under
 * "orderinfo" and finds the views, and initViews then fills in the order id, product name and
 * price. The back button closes the screen. The message, presenter and click hooks are empty.
 */
package com.obnoro.kangxi.business.tv.ui.shop;

import android.os.Message;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.obnoro.kangxi.R;
import com.obnoro.kangxi.business.model.pay.OrderInfo;
import com.obnoro.kangxi.business.tv.ui.base.TvBasicActivity;
import com.obnoro.kangxi.framework.component.storage.StorageManager;

public class TvMemberOfflineActivity extends TvBasicActivity implements
        View.OnClickListener {
    private TextView titleView;
    private LinearLayout backLayout;

    private OrderInfo orderInfo;
    private TextView orderSnText;
    private TextView orderNameText;
    private TextView orderPriceText;

    @Override
    protected void handleMessage(Message msg) {

    }

    @Override
    protected int getLayoutResId() {
        return R.layout.activity_member_offline_detail;
    }

    @Override
    protected void initData() {
        titleView = (TextView) findViewById(R.id.header_point);
        backLayout = (LinearLayout) findViewById(R.id.tvlayoutback);
        // Read here, before initViews, which only displays it.
        orderInfo = (OrderInfo) StorageManager.getInstance().getStorage(getApplicationContext()).get("orderinfo");
        orderSnText = (TextView) findViewById(R.id.tv_order_sn);
        orderNameText = (TextView) findViewById(R.id.tv_order_name);
        orderPriceText = (TextView) findViewById(R.id.tv_order_price);
    }

    @Override
    protected void initViews() {
        titleView.setText(R.string.title_member);
        // Without a stored order, only the title is set and the three fields stay as in the
        // layout.
        if (orderInfo == null) return;
        orderSnText.setText(orderInfo.getOrder_id());
        orderNameText.setText(orderInfo.getProduct_name());
        // The total price is shown after a full-width yen sign, e.g. "￥99".
        orderPriceText.setText("￥" + orderInfo.getOrder_total_price());
    }

    @Override
    protected void initListeners() {
        backLayout.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    @Override
    protected void loadData() {

    }

    @Override
    protected void initPresenter() {

    }

    @Override
    public void onClick(View v) {

    }
}
