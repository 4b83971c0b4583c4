/*
 * Runs the order confirmation screen for one goods package, which the previous screen leaves in
 * shared storage under "goodspackagechoose". On start it requests the address list and shows the
 * first address with state 1. The user picks pick-up or delivery and a payment method, and
 * submitOrder sends an OrderReq. The created order comes back as a message; if its total matches
 * the local payable it goes straight to the WeChat, Alipay or offline payment screen, otherwise a
 * confirmation dialog shows the server total first. Activity results with code 1003 close the
 * payment flow, and code 666 returns an address picked from the list; payable, mAddressInfo,
 * mOrderInfo and needRefresh carry state between these callbacks.
 */
package com.obnoro.kangxi.business.ui.member;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.obnoro.kangxi.R;
import com.obnoro.kangxi.business.data.address.AddressContract;
import com.obnoro.kangxi.business.model.address.AddressInfo;
import com.obnoro.kangxi.business.model.goods.GoodsPackageInfo;
import com.obnoro.kangxi.business.model.goods.GoodsPackageSaleInfo;
import com.obnoro.kangxi.business.model.pay.OrderInfo;
import com.obnoro.kangxi.business.model.pay.req.OrderReq;
import com.obnoro.kangxi.business.model.setting.PageInfo;
import com.obnoro.kangxi.business.order.OrderContract;
import com.obnoro.kangxi.business.ui.address.AddAddressActivity;
import com.obnoro.kangxi.business.ui.address.AddressListActivity;
import com.obnoro.kangxi.business.ui.basic.BasicActivity;
import com.obnoro.kangxi.business.ui.basic.view.CustomDialog;
import com.obnoro.kangxi.business.ui.basic.view.HeaderView;
import com.obnoro.kangxi.business.ui.pay.AliPayActivity;
import com.obnoro.kangxi.framework.component.storage.StorageManager;
import com.obnoro.kangxi.framework.util.SnackbarUtil;
import com.obnoro.kangxi.framework.util.StringUtils;
import com.obnoro.kangxi.wxapi.WXPayEntryActivity;

import java.text.DecimalFormat;
import java.util.List;

/**
 * The activity is both the click listener and the checked-change listener for its own views, so
 * clicks on rows and toggles of the radios and pick-up checkbox all end up in onClick and
 * onCheckedChanged below.
 */
public class OrderActivity extends BasicActivity implements View.OnClickListener, CompoundButton.OnCheckedChangeListener {

    private HeaderView headerView;
    private LinearLayout addressLayout;
    private RelativeLayout mAddresslayout;
    private LinearLayout pickupLayout;
    private TextView nameText;
    private TextView mobileText;
    private TextView addressText;
    private CheckBox pickCheckBox;
    private LinearLayout pickLayout;

    private TextView goodsNameText;
    private TextView goodsPriceText;
    private TextView goodsTotalPriceText;
    private TextView pickupPriceText;
    private EditText backInfoEdit;

    private RadioButton weixinRadio;
    private RadioButton alipayRadio;
    private RadioButton cashRadio;

    private TextView priceText;

    private LinearLayout alipayLayout;
    private LinearLayout wxPayLayout;
    private LinearLayout cashPayLayout;
    private Button payButton;

    /**
     * Read from storage in initData; only element 0 of its sales list is ever used for price,
     * discount and the sales id sent with the order.
     */
    private GoodsPackageInfo mGoodsInfo;
    /**
     * Set either from the state-1 entry of a loaded address list or from the address picked on the
     * list screen; a null value blocks submitting a delivery order.
     */
    private AddressInfo mAddressInfo;
    private OrderContract orderApi;
    private AddressContract pageApi;

    /**
     * Starts at the first sales entry's price, drops by the pick-up preferential while the
     * checkbox is checked, goes back to the price when unchecked, and becomes the server total
     * once the dialog is confirmed; it is compared with the order total using == on doubles.
     */
    private double payable;//应付款

    @Override
    protected int getLayoutId() {
        return R.layout.activity_order;
    }

    /**
     * Besides looking up views, registers this activity for clicks on the two address views and
     * the pay button, and for checked changes on the pick-up checkbox and the three payment
     * radios.
     */
    @Override
    protected void findViews() {
        headerView = (HeaderView) findViewById(R.id.header_view);
        addressLayout = (LinearLayout) findViewById(R.id.add_address_lin_lay);
        mAddresslayout = (RelativeLayout) findViewById(R.id.address_lin_lay);
        pickupLayout = (LinearLayout) findViewById(R.id.ziqu_lin_lay);
        nameText = (TextView)findViewById(R.id.tv_name);
        mobileText = (TextView) findViewById(R.id.tv_mobile);
        addressText = (TextView) findViewById(R.id.tv_address);
        pickCheckBox = (CheckBox) findViewById(R.id.pick_line_rdo);
        pickLayout = (LinearLayout) findViewById(R.id.pick_lin_lay);

        goodsNameText = (TextView) findViewById(R.id.tv_goods_name);
        goodsPriceText = (TextView) findViewById(R.id.tv_goods_price);
        goodsTotalPriceText = (TextView) findViewById(R.id.tv_goods_total_price);
        pickupPriceText = (TextView) findViewById(R.id.tv_ziqu_price);

        weixinRadio = (RadioButton) findViewById(R.id.weixin_rdo);
        alipayRadio = (RadioButton) findViewById(R.id.alpay_rdo);
        cashRadio = (RadioButton) findViewById(R.id.cash_rdo);

        backInfoEdit = (EditText) findViewById(R.id.back_info);

        priceText = (TextView) findViewById(R.id.tv_price);
        payButton = (Button) findViewById(R.id.pay_btn);

        alipayLayout = (LinearLayout) findViewById(R.id.ly_alipay);
        wxPayLayout = (LinearLayout) findViewById(R.id.ly_wx_pay);
        cashPayLayout = (LinearLayout) findViewById(R.id.ly_cash_pay);


        addressLayout.setOnClickListener(this);
        mAddresslayout.setOnClickListener(this);
        payButton.setOnClickListener(this);

        // Calling setChecked from code also reaches onCheckedChanged; the isChecked guards there
        // mean that unchecking a radio this way does nothing, so the calls do not loop.
        pickCheckBox.setOnCheckedChangeListener(this);
        alipayRadio.setOnCheckedChangeListener(this);
        weixinRadio.setOnCheckedChangeListener(this);
        cashRadio.setOnCheckedChangeListener(this);

    }

    @Override
    protected void bindListeners() {
        headerView.backLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        // The whole payment rows are clickable as well as the radios themselves; onClick checks
        // the matching radio, which in turn runs onCheckedChanged.
        cashPayLayout.setOnClickListener(this);
        alipayLayout.setOnClickListener(this);
        wxPayLayout.setOnClickListener(this);
    }

    @Override
    protected void initPresenter() {
        orderApi = getService(OrderContract.class);
        pageApi = getService(AddressContract.class);
    }

    /**
     * True by default so the first onStart loads addresses; cleared when the address list is
     * opened to pick, and set again by any other click.
     */
    private boolean needRefresh = true;

    @Override
    protected void initData() {

        headerView.titleView.setText(R.string.title_order);
        headerView.backImage.setImageResource(R.mipmap.back);
        // The stored object is cast without a type check; a missing package, or one with a null or
        // empty sales list, closes the screen straight away.
        mGoodsInfo = (GoodsPackageInfo) StorageManager.getInstance().getStorage().get("goodspackagechoose");

        if(mGoodsInfo == null || mGoodsInfo.getCommodityComboSalesInfos() == null || mGoodsInfo.getCommodityComboSalesInfos().isEmpty()){
            finish();
            return;
        }else {
            if (payable < 0) {
                payable = 0;
            }
            goodsNameText.setText(mGoodsInfo.getName());

            // Only the first sales entry is used for price and pick-up discount here and in the
            // rest of the class. A package without one finishes the screen above.
            payable = mGoodsInfo.getCommodityComboSalesInfos().get(0).getPrice();

            // These labels concatenate the raw double, so a price of 99 shows as "￥99.0", while
            // the checkbox handler later formats with "00.00" and shows "99.00".
            goodsPriceText.setText("￥" +payable);
            goodsTotalPriceText.setText("￥" + payable);
            priceText.setText("应支付：￥" + payable);

            pickupPriceText.setText("-￥" + mGoodsInfo.getCommodityComboSalesInfos().get(0).getTakeTheirPreferential());
        }

        // A zero pick-up preferential hides the pick-up row entirely.
        if(mGoodsInfo.getCommodityComboSalesInfos().get(0).getTakeTheirPreferential() == 0){
            pickupLayout.setVisibility(View.GONE);
        }

        initPresenter();
    }

    @Override
    protected void onStart() {
        super.onStart();
        // The address list is reloaded on every start unless an address was just picked through
        // the list screen (request 666). Clicks other than opening the address list set
        // needRefresh back to true, so returning from another screen reloads the default address.
        if(needRefresh){
            // Page and row count are passed as strings, page "1" with totalRows "100"; the
            // response arrives as message 180001001.
            PageInfo info = new PageInfo();
            info.setCurrentPageno("1");
            info.setTotalRows("100");
            pageApi.loadPages(info);
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);
        hideLoading();

        // Success relies on mOrderInfo having been set by the order-created message before the
        // payment screen opened; its id is saved under "goodsorderid" in storage taken with this
        // context, then the member screen replaces this one.
        if (requestCode == 1003 && resultCode==RESULT_OK){
            payButton.setEnabled(true);
            SnackbarUtil.showError(payButton,"购买成功!");
            StorageManager.getInstance().getStorage(this).put("goodsorderid",mOrderInfo.getOrder_id());

            startActivity(new Intent(this,MemberActivity.class));
            finish();
        }else if(requestCode==1003 && resultCode==RESULT_CANCELED){
            payButton.setEnabled(true);
            // Dropping the order means the next tap on pay goes through submitOrder again and
            // creates a new order.
            mOrderInfo = null;
            SnackbarUtil.showError(payButton,"支付失败!");
        }else if(requestCode==666){
            mAddressInfo = (AddressInfo) StorageManager.getInstance().getStorage().get("paychooseaddress");
            if(mAddressInfo != null){
                nameText.setText(mAddressInfo.getConsignee());
                mobileText.setText(mAddressInfo.getMobile());
                addressText.setText(mAddressInfo.getProvince()+mAddressInfo.getCity()+mAddressInfo.getZone()+mAddressInfo.getAddress());

                addressLayout.setVisibility(View.GONE);
                mAddresslayout.setVisibility(View.VISIBLE);
                needRefresh = false;
            }
        }
    }

    @Override
    protected void handleCommonMessage(Message message) {
        super.handleCommonMessage(message);
        switch (message.what) {
            // address list loaded: show the default address
            case 180001001:
                List<AddressInfo> addressInfoList = (List<AddressInfo>) message.obj;
                if (addressInfoList != null && addressInfoList.size() > 0) {
                    // The first address with state 1 wins. If the list is non-empty but none has
                    // state 1, neither mAddressInfo nor the layouts change.
                    for (AddressInfo info : addressInfoList) {
                        if(info.getState() == 1){
                            mAddressInfo = info;
                            nameText.setText(mAddressInfo.getConsignee());
                            mobileText.setText(mAddressInfo.getMobile());
                            addressText.setText(mAddressInfo.getProvince()+mAddressInfo.getCity()+mAddressInfo.getZone()+mAddressInfo.getAddress());
                            addressLayout.setVisibility(View.GONE);
                            mAddresslayout.setVisibility(View.VISIBLE);
                            // This break leaves only the for loop; the switch is left by the break
                            // after the if/else.
                            break;
                        }
                    }
                } else {
                    // A null or empty list shows the add-address prompt but does not clear an
                    // address already held in mAddressInfo.
                    addressLayout.setVisibility(View.VISIBLE);
                    mAddresslayout.setVisibility(View.GONE);
                }
                break;

            // order created
            case 190001007:
                mOrderInfo = (OrderInfo) message.obj;
                // Example: price 100, preferential 10, pick-up checked gives payable 90. A server
                // total of 90 pays at once; a total of 100 opens the dialog showing "￥100.0元".
                if(payable  == mOrderInfo.getOrder_total_price()){
                    pay();
                }else {
                    showPayConfirmDialog();
                }
                break;
        }

        hideLoading();
    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {

        switch (buttonView.getId()){
            case R.id.alpay_rdo:
                if(isChecked){
                    // !isChecked is false here, so the other two radios are unchecked and their
                    // own callbacks return without action.
                    weixinRadio.setChecked(!isChecked);
                    cashRadio.setChecked(!isChecked);
                    payButton.setText(R.string.pay_online);
                }
                break;

            case R.id.weixin_rdo:
                if(isChecked){
                    alipayRadio.setChecked(!isChecked);
                    cashRadio.setChecked(!isChecked);
                    payButton.setText(R.string.pay_online);
                }
                break;
            case R.id.cash_rdo:
                if(isChecked){
                    weixinRadio.setChecked(!isChecked);
                    alipayRadio.setChecked(!isChecked);
                    payButton.setText(R.string.pay_offline);
                }
                break;
            case R.id.pick_line_rdo:

                if(isChecked){
                    // The preferential is subtracted from the current payable. Price 100 and
                    // preferential 10 give 90; a preferential of 120 would go to -20 and is
                    // clamped to 0, shown as "00.00".
                    double takeTheir = mGoodsInfo.getCommodityComboSalesInfos().get(0).getTakeTheirPreferential();
                    payable = payable - takeTheir;
                    if(payable < 0){
                        payable = 0.00;
                    }
                    // The pattern pads to two integer digits, so 5.5 shows as "05.50" and 90 as
                    // "90.00".
                    DecimalFormat df = new DecimalFormat("00.00");
                    priceText.setText("应支付：￥" + df.format(payable));
                    goodsTotalPriceText.setText("￥" + df.format(payable));
                    pickLayout.setVisibility(View.VISIBLE);
                    // The pick-up branch then falls through to hide the address card as well.
                    addressLayout.setVisibility(View.GONE);
                }else {

                    // Unchecking restores the full price rather than adding the preferential back,
                    // so repeated toggles cannot drift the amount.
                    payable = mGoodsInfo.getCommodityComboSalesInfos().get(0).getPrice();
                    if(payable < 0){
                        payable = 0.00;
                    }
                    DecimalFormat df = new DecimalFormat("00.00");
                    pickLayout.setVisibility(View.GONE);
                    goodsTotalPriceText.setText("￥" + df.format(payable));
                    priceText.setText("应支付：￥" + df.format(payable));
                    if(mAddressInfo != null){
                        addressLayout.setVisibility(View.GONE);
                        mAddresslayout.setVisibility(View.VISIBLE);
                        // This break skips the line after the if/else that would hide the address
                        // card just shown.
                        break;
                    }
                    // Without an address, the prompt is shown and the following line hides the
                    // empty address card.
                    addressLayout.setVisibility(View.VISIBLE);
                }
                mAddresslayout.setVisibility(View.GONE);
                break;
        }
    }

    @Override
    public void onClick(View v) {
        // Reset first so every click except the two address-list paths below lets the next onStart
        // reload the default address.
        needRefresh = true;
        Intent address;
        switch (v.getId()){
            case R.id.ly_alipay:

                // 点选支付宝支付
                alipayRadio.setChecked(true);
                weixinRadio.setChecked(false);
                cashRadio.setChecked(false);
                payButton.setText(R.string.pay_online);

                break;
            case R.id.ly_wx_pay:
                //微信
                weixinRadio.setChecked(true);
                alipayRadio.setChecked(false);
                cashRadio.setChecked(false);
                payButton.setText(R.string.pay_online);
                break;
            case R.id.ly_cash_pay:
                //面对面支付
                cashRadio.setChecked(true);
                weixinRadio.setChecked(false);
                alipayRadio.setChecked(false);
                payButton.setText(R.string.pay_offline);
                break;
            case R.id.pay_btn:
                //提交订单
                submitOrder();
                break;
            // With no address, the add screen is opened without a result and needRefresh stays
            // true, so the new address is loaded by the next onStart; otherwise the list is opened
            // to pick, as for the address card.
            case R.id.add_address_lin_lay:
                if(mAddressInfo == null){
                    address = new Intent(OrderActivity.this, AddAddressActivity.class);
                    startActivity(address);
                }else {
                    needRefresh = false;
                    StorageManager.getInstance().getStorage().put("setting_for_address", false);
                    address = new Intent(OrderActivity.this, AddressListActivity.class);
                    startActivityForResult(address,666);
                }

                break;
            case R.id.address_lin_lay:
                needRefresh = false;
                // The list is opened to pick, so the view-only flag that the settings screen leaves
                // set is cleared.
                StorageManager.getInstance().getStorage().put("setting_for_address", false);
                address = new Intent(OrderActivity.this, AddressListActivity.class);
                startActivityForResult(address,666);
                break;
        }
    }

    /**
     * Set by message 190001007, read by the payment paths and by the 1003 success branch, and
     * cleared on a cancelled payment.
     */
    private OrderInfo mOrderInfo;

    private void submitOrder() {

        // The button stays disabled while the order is in flight; it is enabled again when no
        // delivery address is set, on either 1003 result, and when the dialog is cancelled.
        payButton.setEnabled(false);


        if(mGoodsInfo == null){
            finish();
        }else {
            OrderReq req = new OrderReq();

            boolean isPick = pickCheckBox.isChecked();
            // Delivery mode 1 is pick-up and 2 is delivery to an address.
            int deliveryMode = 0;
            if(isPick){
                deliveryMode = 1;
            }else {
                deliveryMode = 2;
            }

            if(deliveryMode == 2){
                if(mAddressInfo == null){
                    SnackbarUtil.showError(payButton,"请选择收货地址");
                    payButton.setEnabled(true);
                    return;
                }
            }

            if(pickCheckBox.isChecked()){
                // Pick-up orders send address id 0 even if an address is shown on screen.
                req.setAddressid(0);
            }else {
                req.setAddressid(mAddressInfo.getId());
            }

            initPresenter();

            req.setId(mGoodsInfo.getId());
            req.setSalesid(mGoodsInfo.getCommodityComboSalesInfos().get(0).getId());
            req.setName(mGoodsInfo.getName());
            Log.e("wwwww",backInfoEdit.getText().toString());
            req.setIntro(backInfoEdit.getText().toString());

            // Quantity is fixed at 1 for every order.
            req.setPurchaseQuantity(1);

            // Alipay maps to 1 and WeChat to 2; any other state, cash or no radio checked, maps to
            // 3.
            int payType = 2;
            if(alipayRadio.isChecked()){
                payType = 1;
            }else if(weixinRadio.isChecked()){
                payType = 2;
            }else {
                payType = 3;
            }

            req.setPaymentMethod(payType);

            req.setDeliveryMode(deliveryMode);

            // The created order comes back as message 190001007 in handleCommonMessage.
            orderApi.createOrder(req);
        }
    }

    /**
     * Shows the server's total in a dialog that cannot be dismissed by tapping outside. Confirming
     * accepts that amount and continues to payment; cancelling re-enables the button and closes
     * this screen.
     */
    private void showPayConfirmDialog() {
        Log.e("xxxxx","--------------------------3333");
        CustomDialog.Builder builder = new CustomDialog.Builder(OrderActivity.this);
        builder.setCancelable(false);
        builder.setTitle(R.string.pay_title);
        builder.setMessage(getString(R.string.pay_content,"￥"+ mOrderInfo.getOrder_total_price()+"元"));

        builder.setPositiveButton(R.string.token_invaild_confirm, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                initPresenter();
                // Copying the server total into payable makes the equality check in the cash path
                // of pay() succeed, so confirming does not reopen this dialog.
                payable = mOrderInfo.getOrder_total_price();
                pay();
                dialog.dismiss();
            }
        });
        builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                payButton.setEnabled(true);
                finish();
            }
        });

        builder.build().show();
    }

    /**
     * The radios are tested in the order WeChat, Alipay, cash and the first checked one decides;
     * with no order or no radio checked the method returns without doing anything.
     */
    private void pay() {
        if(mOrderInfo != null){
            //微信支付
            if(weixinRadio.isChecked()){
                payByWechat();
                return;
            }

            //支付宝支付
            if(alipayRadio.isChecked()){
                payByAlipay();
                return;
            }

            //面对面支付
            if(cashRadio.isChecked()){
                // The face-to-face path compares payable against the server total again. The
                // confirmation dialog sets payable to the server total before calling this, so a
                // confirmed amount proceeds.
                if(payable == mOrderInfo.getOrder_total_price()){
                    // The order is handed to the offline screen through storage under "orderinfo"
                    // before this screen closes.
                    StorageManager.getInstance().getStorage().put("orderinfo",mOrderInfo);
                    startActivity(new Intent(OrderActivity.this,MemberOfflineActivity.class));
                    finish();
                    return;
                }

                showPayConfirmDialog();
                return;
            }
        }
    }

    /*
    支付宝支付
     */
    private void payByAlipay() {

        // The server-built payment string is passed as the "payInfo" extra; an empty string stops
        // here with an error message instead of opening the Alipay screen.
        if(mOrderInfo != null){
            if(StringUtils.isEmpty(mOrderInfo.getOrderInfo())){
                SnackbarUtil.showError(payButton,"获取支付参数失败");
                return;
            }

            Intent intent = new Intent(OrderActivity.this, AliPayActivity.class);
            Bundle bundle = new Bundle();
            bundle.putString("payInfo",mOrderInfo.getOrderInfo());
            intent.putExtras(bundle);
            OrderActivity.this.startActivityForResult(intent,1003);
        }
    }

    /**
     * Unlike the Alipay path there is no null check on mOrderInfo here; it relies on pay() having
     * checked it. The result returns with request code 1003 like Alipay.
     */
    private void payByWechat(){
        if(StringUtils.isEmpty(mOrderInfo.getOrderInfo())){
            SnackbarUtil.showError(payButton,"获取支付参数失败");
            return;
        }
        Intent intent = new Intent(OrderActivity.this, WXPayEntryActivity.class);
        Bundle bundle = new Bundle();
        bundle.putString("payInfo",mOrderInfo.getOrderInfo());
        intent.putExtras(bundle);
        OrderActivity.this.startActivityForResult(intent,1003);
    }
}
