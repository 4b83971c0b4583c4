/*
 * Shows an offline payment slip for an order: the order number, the product name and the total
 * price with a yuan sign. findViews reads the OrderInfo stored under orderinfo, and initData fills
 * the three text fields from it. The back arrow closes the screen.
 */
package com.obnoro.kangxi.business.ui.member;

import android.os.Message;
import android.view.View;
import android.widget.TextView;

import com.obnoro.kangxi.R;
import com.obnoro.kangxi.business.model.pay.OrderInfo;
import com.obnoro.kangxi.business.ui.basic.BasicActivity;
import com.obnoro.kangxi.business.ui.basic.view.HeaderView;
import com.obnoro.kangxi.framework.component.storage.StorageManager;

/**
 * 线下支付汇款单页面
 */
public class MemberOfflineActivity extends BasicActivity implements View.OnClickListener {

    private HeaderView headerView;
    private TextView orderSnText;
    private TextView orderNameText;
    private TextView orderPriceText;
    private OrderInfo orderInfo;

    @Override
    protected void initData() {

        headerView.titleView.setText(R.string.title_member);
        headerView.backImage.setImageResource(R.mipmap.back);

        // With no stored order only the header is set, and the three fields keep their layout
        // text.
        if (orderInfo == null) return;

        orderSnText.setText(orderInfo.getOrder_id());
        orderNameText.setText(orderInfo.getProduct_name());
        // The total price is shown as stored, prefixed with the yuan sign, without any number
        // formatting.
        orderPriceText.setText("￥" + orderInfo.getOrder_total_price());
    }

    @Override
    protected void handleCommonMessage(Message msg) {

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
        return R.layout.activity_member_offline_detail;
    }

    @Override
    protected void findViews() {
        headerView = (HeaderView) findViewById(R.id.header_view);
        // The order is loaded during view lookup so that initData can read it, which relies on
        // findViews running before initData.
        orderInfo = (OrderInfo) StorageManager.getInstance()
                .getStorage().get("orderinfo");

        orderSnText = (TextView) findViewById(R.id.tv_order_sn);
        orderNameText = (TextView) findViewById(R.id.tv_order_name);
        orderPriceText = (TextView) findViewById(R.id.tv_order_price);
    }

    @Override
    protected void initPresenter() {

    }

    @Override
    public void onClick(View v) {
    }
}
