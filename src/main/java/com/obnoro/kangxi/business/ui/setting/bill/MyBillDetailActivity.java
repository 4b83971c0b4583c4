/*
 * Shows one order handed over from the bill list through the shared storage slot
 * my_bill_detail_ram: status, contact, the address or self-pick block, order id, total, dates and
 * an item block with the product and its content lines. findViews binds the views and sets up the
 * price format. initData, which needs those views, reads the order and fills them, and returns
 * early with nothing filled when the slot is empty. showAddress and buildProductItem are helpers
 * of initData, and onDestroy empties the slot when the screen goes away for good.
 */
package com.obnoro.kangxi.business.ui.setting.bill;

import android.support.v4.content.ContextCompat;
import android.text.Html;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.squareup.picasso.Picasso;
import com.obnoro.kangxi.R;
import com.obnoro.kangxi.business.model.member.ContentDetail;
import com.obnoro.kangxi.business.model.mybill.OrderListInfo;
import com.obnoro.kangxi.business.ui.basic.BasicActivity;
import com.obnoro.kangxi.business.ui.basic.view.HeaderView;
import com.obnoro.kangxi.framework.component.storage.StorageManager;
import com.obnoro.kangxi.framework.util.StringUtils;

import java.text.DecimalFormat;
import java.util.HashMap;

/**
 * 我的账单 -- 详情
 */
public class MyBillDetailActivity extends BasicActivity implements View.OnClickListener {
    // 账单组合商品
    private OrderListInfo orderInfo;
    private TextView statusText;
    private TextView contactNameText;
    private TextView phoneText;
    private TextView addressText;
    private TextView billIdText;
    private TextView dealPriceText;
    private TextView createDateText;
    private TextView payDateText;
    private TextView sentDateText;
    private HeaderView headerView;
    private ImageView goodsImage;
    private LinearLayout selfPickLayout;
    private LinearLayout addressLayout;
    private LinearLayout billInfoLayout;
    private DecimalFormat priceFormat;
    private LinearLayout sentDateLayout;
    private LinearLayout createDateLayout;
    private LinearLayout payDateLayout;
    private RelativeLayout finalPriceLayout;
    private RelativeLayout simpleInfoLayout;
    /**
     * Maps a status code to its label and is filled in initData for 2, 4, 6 and 8; any other code,
     * 0 included, has no entry and shows an empty status.
     */
    private HashMap<Integer, String> statusNames = new HashMap<>();

    /**
     * 显示地址 true : 自取 false: 送货上门
     *
     * @param self    是否自取
     * @param address 收货地址
     */
    private void showAddress(boolean self, String address) {
        if (self) {
            // 自取，有收货人姓名则显示联系人信息
            if (!TextUtils.isEmpty(orderInfo.getReceiverName())) {
                simpleInfoLayout.setVisibility(View.VISIBLE);
            } else {
                simpleInfoLayout.setVisibility(View.GONE);
            }

            // Returning here leaves addressText untouched, so the address argument is not used for
            // self-pick.
            selfPickLayout.setVisibility(View.VISIBLE);
            addressLayout.setVisibility(View.GONE);
            return;
        }

        // 送货上门
        simpleInfoLayout.setVisibility(View.VISIBLE);
        // Delivery always shows the contact block and the address text, even when the assembled
        // address is empty.
        addressText.setText(address);
        selfPickLayout.setVisibility(View.GONE);
        addressLayout.setVisibility(View.VISIBLE);
    }

    /**
     * 生成商品信息项
     *
     * @param goods 账单
     * @return 商品信息视图
     */
    public View buildProductItem(OrderListInfo goods) {
        // The item is inflated with no parent, so its layout params are set here: full width,
        // height from content.
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        View goodsView = LayoutInflater.from(getApplicationContext()).inflate(R.layout.item_my_bill_detail, null);
        goodsView.setLayoutParams(layoutParams);
        // A null order yields the bare layout with whatever its XML holds, with no price or lines
        // filled in.
        if (goods == null) {
            return goodsView;
        }

        // 商品单价
        TextView priceText = (TextView) goodsView.findViewById(R.id.price_tv);
        LinearLayout contentLayout = (LinearLayout) goodsView.findViewById(R.id.ll_content);
        // Formats with the 0.00 pattern set in findViews, so 12.5 shows as 12.50; priceFormat must
        // exist before this runs.
        priceText.setText(priceFormat.format(goods.getProductPrice()));
        // The content container is cleared so that only lines built here appear.
        contentLayout.removeAllViews();

        // 商品名称
        TextView contentText = new TextView(getApplicationContext());
        // The name line is a fixed member prefix plus the product name, parsed as HTML, so markup
        // in the name is rendered.
        String packageName = getApplicationContext().getString(R.string.my_bill_kx_member) + goods.getProductName();
        contentText.setText(Html.fromHtml(packageName));
        contentText.setTextSize(14);
        contentText.setTextColor(ContextCompat.getColor(getApplicationContext(), R.color.v3_font_color));
        // Padding here is in pixels, not dp.
        contentText.setPadding(0, 8, 0, 0);
        contentLayout.addView(contentText);

        // A missing or empty content list leaves the item with just the name line.
        if (goods.getCommodityOrderShipmentsListInfos() == null || goods.getCommodityOrderShipmentsListInfos().size() == 0) {
            return goodsView;
        }

        // Adds one smaller, lighter line per content entry, in list order, and each name is also
        // parsed as HTML.
        for (ContentDetail detail : goods.getCommodityOrderShipmentsListInfos()) {
            // 内容构成
            contentText = new TextView(getApplicationContext());
            contentText.setText(Html.fromHtml(detail.getName()));
            contentText.setTextSize(12);
            contentText.setTextColor(ContextCompat.getColor(getApplicationContext(), R.color.v3_font_color_1));
            contentText.setPadding(0, 8, 0, 0);

            contentLayout.addView(contentText);
        }

        return goodsView;
    }

    @Override
    protected void initData() {
        // 取出参数
        orderInfo = (OrderListInfo) StorageManager.getInstance().getStorage().get("my_bill_detail_ram");
        // The order comes from the slot MyBillFragment fills before starting this screen; with
        // none there, every view keeps its layout default.
        if (orderInfo == null) {
            return;
        }

        // 账单状态
        statusNames.put(8, getString(R.string.my_bill_done));
        statusNames.put(4, getString(R.string.my_bill_payed));
        statusNames.put(2, getString(R.string.my_bill_pending_for_pay));
        statusNames.put(6, getString(R.string.my_bill_sent));

        // The image loads only for a non-empty URL. A failed load falls back to the default
        // avatar, and an empty URL leaves the image view as laid out.
        if (!StringUtils.isEmpty(orderInfo.getProductImg()))
            Picasso.with(MyBillDetailActivity.this)
                    .load(orderInfo.getProductImg())
                    .error(R.mipmap.default_avatar)
                    .into(goodsImage);

        statusText.setText(statusNames.get(orderInfo.getOrderStatus()) == null ? "" : statusNames.get(orderInfo.getOrderStatus()));
        // 待付款 隐藏最终价格
        if (orderInfo.getOrderStatus() == 2) {
            // The final price block is only ever hidden here, never shown, so otherwise its
            // visibility comes from the layout.
            finalPriceLayout.setVisibility(View.GONE);
        }

        // 显示收货人姓名
        if (!StringUtils.isEmpty(orderInfo.getReceiverName())) {
            // An empty name or phone leaves the layout's text in place rather than clearing it.
            contactNameText.setText(orderInfo.getReceiverName());
        }

        // 收货人联系电话
        if (!StringUtils.isEmpty(orderInfo.getReceiverMobile())) {
            phoneText.setText(orderInfo.getReceiverMobile());
        }

        // 收货地址(省、市、区、详细地址)
        StringBuffer addressBuffer = new StringBuffer();
        // Joins province, city, zone and street with no separator, skipping empty parts: A, empty,
        // B and C give ABC.
        if (!StringUtils.isEmpty(orderInfo.getReceiverProvince())) {
            addressBuffer.append(orderInfo.getReceiverProvince());
        }
        if (!StringUtils.isEmpty(orderInfo.getReceiverCity())) {
            addressBuffer.append(orderInfo.getReceiverCity());
        }
        if (!StringUtils.isEmpty(orderInfo.getReceiverZone())) {
            addressBuffer.append(orderInfo.getReceiverZone());
        }
        if (!StringUtils.isEmpty(orderInfo.getReceiverAddress())) {
            addressBuffer.append(orderInfo.getReceiverAddress());
        }

        // 显示地址
        showAddress(orderInfo.getOrderPaymentMethod() == 3, addressBuffer.toString());

        // 显示账单号
        if (!StringUtils.isEmpty(orderInfo.getOrderId())) {
            billIdText.setText(orderInfo.getOrderId());
        }

        // 显示最终价格
        dealPriceText.setText(orderInfo.getOrderTotalPrice() + "");

        // Creation and shipping dates show only when present, while the pay-date row is hidden for
        // every order.
        if (!StringUtils.isEmpty(orderInfo.getOrderCreateTime())) {
            createDateLayout.setVisibility(View.VISIBLE);
            createDateText.setText(orderInfo.getOrderCreateTime());
        } else {
            createDateLayout.setVisibility(View.GONE);
        }

        payDateLayout.setVisibility(View.GONE);

        // 发货时间
        if (!StringUtils.isEmpty(orderInfo.getTransTime())) {
            sentDateLayout.setVisibility(View.VISIBLE);
            sentDateText.setText(orderInfo.getTransTime());
        } else {
            sentDateLayout.setVisibility(View.GONE);
        }

        // 显示商品信息
        billInfoLayout.removeAllViews();
        // The bill area is cleared first, so it holds exactly one item view built from the same
        // order.
        billInfoLayout.addView(buildProductItem(orderInfo));
    }

    @Override
    protected void bindListeners() {
        // Back in the header goes through onClick, which closes the screen.
        headerView.backLayout.setOnClickListener(this);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_my_bill_detail;
    }

    @Override
    protected void findViews() {

        // 价格格式化
        priceFormat = new DecimalFormat();
        // Two fixed decimals for unit prices; this must be set before initData calls
        // buildProductItem.
        priceFormat.applyPattern("0.00");

        // 账单状态
        statusText = (TextView) findViewById(R.id.tv_status);

        // 联系人姓名
        contactNameText = (TextView) findViewById(R.id.tv_contact_name);

        // 联系人电话
        phoneText = (TextView) findViewById(R.id.tv_phone);

        // 地址
        addressText = (TextView) findViewById(R.id.tv_address);

        // 账单号
        billIdText = (TextView) findViewById(R.id.tv_bill_id);

        // 最终价格
        dealPriceText = (TextView) findViewById(R.id.tv_deal_price);

        // 账单创建时间
        createDateText = (TextView) findViewById(R.id.tv_bill_create_date);

        // 账单付款时间
        payDateText = (TextView) findViewById(R.id.tv_bill_pay_date);

        // 账单发货日期
        sentDateText = (TextView) findViewById(R.id.tv_bill_sent_date);

        // 自提地址
        selfPickLayout = (LinearLayout) findViewById(R.id.ll_oneself);

        // 地址
        addressLayout = (LinearLayout) findViewById(R.id.ll_address);

        // 联系人
        simpleInfoLayout = (RelativeLayout) findViewById(R.id.ll_simple_info);

        // 账单商品
        billInfoLayout = (LinearLayout) findViewById(R.id.bill_info);

        // 发货时间
        sentDateLayout = (LinearLayout) findViewById(R.id.ll_sent_date);

        // 创建时间
        createDateLayout = (LinearLayout) findViewById(R.id.ll_create_date);

        // 付款时间
        payDateLayout = (LinearLayout) findViewById(R.id.ll_pay_date);

        // 最终价格
        finalPriceLayout = (RelativeLayout) findViewById(R.id.rl_final_price);

        // 头视图
        headerView = (HeaderView) findViewById(R.id.headView);
        // The header title and back icon are set while binding views, not in initData, so they
        // show even when no order was passed.
        headerView.titleView.setText(getString(R.string.my_bill_title));
        headerView.backImage.setImageResource(R.mipmap.back);

        // 商品图片
        goodsImage = (ImageView) findViewById(R.id.goods_iv);
    }

    @Override
    protected void initPresenter() {

    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        finish();
    }

    /**
     * Only the header back area is registered, and it finishes the activity.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.backLayout:
                finish();
                break;
        }
    }

    @Override
    protected void onDestroy() {
        // Clears the hand-over slot so a later detail screen cannot show this order; kept while
        // the screen is made again (a rotation), which reads it once more.
        if (!isChangingConfigurations())
            StorageManager.getInstance().getStorage().put("my_bill_detail_ram", null);
        super.onDestroy();
    }
}
