/*
 * Runs the TV order screen for one goods package: it shows the price, lets the user choose
 * delivery or pick-up, an address and a payment method, then submits the order and moves on to
 * payment. The package is read from storage in initListeners. onStart requests the address list,
 * and handleMessage receives both the address list and the submitted order. The server total is
 * then compared in cents with the local payAmount: on a match, handlePayment opens the QR code
 * page or the offline page; otherwise a confirm dialog shows the server total first. payAmount,
 * payState, address and orderInfo are the shared state, and tvlayout03 stays disabled while an
 * order is being submitted.
 */
package com.obnoro.kangxi.business.tv.ui.shop;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.obnoro.kangxi.R;
import com.obnoro.kangxi.business.data.address.AddressContract;
import com.obnoro.kangxi.business.order.OrderContract;
import com.obnoro.kangxi.business.model.address.AddressInfo;
import com.obnoro.kangxi.business.model.goods.GoodsPackageInfo;
import com.obnoro.kangxi.business.model.pay.OrderInfo;
import com.obnoro.kangxi.business.model.pay.req.OrderReq;
import com.obnoro.kangxi.business.tv.ui.base.TvBasicActivity;
import com.obnoro.kangxi.business.tv.ui.main.setting.ChargeCoursesQRCodeActivity;
import com.obnoro.kangxi.business.ui.basic.view.CustomDialog;
import com.obnoro.kangxi.business.ui.member.MemberActivity;
import com.obnoro.kangxi.framework.component.storage.StorageManager;
import com.obnoro.kangxi.framework.util.SnackbarUtil;

import java.text.DecimalFormat;
import java.util.List;

public class TvOrderActivity extends TvBasicActivity implements View.OnClickListener, CompoundButton.OnCheckedChangeListener {

    @Override
    protected int getLayoutResId() {
        return R.layout.activity_order;
    }

    @Override
    protected void initData() {
        // The other init methods and handlers read these fields, so this lookup has to run before
        // them.
        mTextView01 = (TextView)findViewById(R.id.header_point);
        addAddressLayout = (LinearLayout)findViewById(R.id.add_address_lin_lay);
        addressLayout = (RelativeLayout)findViewById(R.id.address_lin_lay);
        pickupLayout = (LinearLayout)findViewById(R.id.ziqu_lin_lay);

        nameText = (TextView)findViewById(R.id.tv_name);
        mobileText = (TextView)findViewById(R.id.tv_mobile);
        addressText = (TextView)findViewById(R.id.tv_address);

        pickCheckBox = (CheckBox)findViewById(R.id.pick_line_rdo);
        pickLayout = (LinearLayout)findViewById(R.id.pick_lin_lay);

        goodsNameText = (TextView)findViewById(R.id.tv_goods_name);
        goodsPriceText = (TextView)findViewById(R.id.tv_goods_price);
        goodsTotalPriceText = (TextView)findViewById(R.id.tv_goods_total_price);
        pickPriceText = (TextView)findViewById(R.id.tv_ziqu_price);

        wxRadio = (RadioButton)findViewById(R.id.weixin_rdo);
        alipayRadio = (RadioButton)findViewById(R.id.alpay_rdo);
        cashRadio = (RadioButton)findViewById(R.id.cash_rdo);

        remarkEdit = (EditText)findViewById(R.id.back_info);
        priceText = (TextView)findViewById(R.id.tv_price);


        payButton = (TextView)findViewById(R.id.pay_btn);

        mLinearLayout = (LinearLayout)findViewById(R.id.tvlayoutback);
        tvlayout03 = (LinearLayout)findViewById(R.id.tvlayout03);
        alipayLayout = (LinearLayout)findViewById(R.id.ly_alipay);
        wxPayLayout = (LinearLayout)findViewById(R.id.ly_wx_pay);
        cashPayLayout = (LinearLayout)findViewById(R.id.ly_cash_pay);

        addAddressLayout.setOnClickListener(this);
        addressLayout.setOnClickListener(this);
        pickCheckBox.setOnCheckedChangeListener(this);
        alipayRadio.setOnCheckedChangeListener(this);
        wxRadio.setOnCheckedChangeListener(this);
        cashRadio.setOnCheckedChangeListener(this);
    }

    @Override
    protected void initListeners() {
        mTextView01.setText(R.string.title_order);
        // The package chosen on the previous screen arrives through shared storage under this key;
        // without it the screen closes at once.
        goodsPackage = (GoodsPackageInfo) StorageManager.getInstance().getStorage().get("goodspackagechoose");

        if(goodsPackage == null){
            finish();
            return;
        }else{

            if(payAmount < 0){
                payAmount = 0;
            }

            goodsNameText.setText(goodsPackage.getName());
            // Only the first sales entry supplies the price, the pick-up discount and later the
            // sales id, so that list needs at least one element.
            payAmount = goodsPackage.getCommodityComboSalesInfos().get(0).getPrice();
            // The double is concatenated as is here, e.g. 100.0 shows as ￥100.0, while the pick-up
            // toggle later formats with two decimals.
            goodsPriceText.setText("￥"+payAmount);
            goodsTotalPriceText.setText("￥"+payAmount);
            priceText.setText("应支付：" + "￥"+payAmount);
            pickPriceText.setText("-￥"+goodsPackage.getCommodityComboSalesInfos().get(0).getTakeTheirPreferential());
        }

        // A zero pick-up discount hides the pick-up option, which leaves delivery as the only
        // mode.
        if(goodsPackage.getCommodityComboSalesInfos().get(0).getTakeTheirPreferential() == 0){
            pickupLayout.setVisibility(View.GONE);
        }

        // This dialog stays up until handleMessage runs, and handleMessage dismisses it for any
        // message.
        showProgressDialog();
    }

    @Override
    protected void initViews() {
        mLinearLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        cashPayLayout.setOnClickListener(this);
        alipayLayout.setOnClickListener(this);
        wxPayLayout.setOnClickListener(this);
        // This replaces the anonymous listener set just above; the tvlayoutback case in onClick
        // finishes the screen the same way.
        mLinearLayout.setOnClickListener(this);
        tvlayout03.setOnClickListener(this);
        pickupLayout.setOnClickListener(this);
    }

    @Override
    protected void loadData() {

    }

    @Override
    protected void handleMessage(Message msg) {
        super.handleMessage(msg);
        switch (msg.what){
            // order submitted
            case 190001013:
                 // orderInfo is kept for handlePayment, the confirm dialog, goToQRCodePage and
                 // onActivityResult; in the cents check below, 99.9 locally and 99.90000001 from
                 // the server both round to 9990.
                 orderInfo = (OrderInfo)msg.obj;
                 Log.e("ZZZZZ","--------------------------------------------1111=="+payAmount+"==="+orderInfo.getOrder_total_price());
                 // Compared in whole cents, so a server total that differs only by rounding does
                 // not open the confirm dialog.
                 if(Math.round(payAmount * 100) == Math.round(orderInfo.getOrder_total_price() * 100)){
                     Log.e("ZZZZZ","--------------------------------------------2222");
                     handlePayment();
                 }else{
                     Log.e("ZZZZZ","--------------------------------------------3333");
                    showPayConfirmDialog();
                 }
                break;
            // address list loaded
            case 180001001:
                List<AddressInfo> datas = (List<AddressInfo>)msg.obj;
                // The first address with state 1 becomes the selected address and the loop stops;
                // if the list is non-empty but no entry has state 1, address and both layouts stay
                // as they were.
                if(datas != null && datas.size()>0){
                    for(AddressInfo a : datas){
                        if(a.getState() == 1){
                            address = a;

                            nameText.setText(a.getConsignee());
                            mobileText.setText(a.getMobile());
                            addressText.setText(a.getProvince() + a.getCity() + a.getZone() + a.getAddress());

                            addAddressLayout.setVisibility(View.GONE);
                            addressLayout.setVisibility(View.VISIBLE);
                            break;
                        }
                    }
                }else{
                    addAddressLayout.setVisibility(View.VISIBLE);
                    addressLayout.setVisibility(View.GONE);
                }
                break;
        }
        // Runs after every message, including ones neither case handles, and closes the dialog
        // opened in initListeners or submitOrder.
        dismissProgressDialog();
    }

    @Override
    protected void initPresenter() {
        orderService = (OrderContract) getService(OrderContract.class);
        addressService = (AddressContract) getService(AddressContract.class);
    }

    @Override
    public void onActivityResult(int requestCode,int resultCode,Intent data){
        super.onActivityResult(requestCode,resultCode,data);
        // Any returning result closes the progress dialog, whatever the request code.
        dismissProgressDialog();
        // A successful result for request code 1003 saves the order id in storage and opens the
        // member screen; it reads orderInfo, so an order has to have been received before this
        // point.
        if (requestCode == 1003 && resultCode == RESULT_OK){
            tvlayout03.setEnabled(true);
            SnackbarUtil.showError(payButton,"购买成功!");

            StorageManager.getInstance().getStorage(this).put("goodsorderid",orderInfo.getOrder_id());

            Intent newIntent = new Intent(this, MemberActivity.class);
            startActivity(newIntent);
            finish();
        }else if (requestCode == 1003 && resultCode == RESULT_CANCELED){
            tvlayout03.setEnabled(true);
            // With orderInfo null, handlePayment does nothing until a new order comes back.
            orderInfo = null;
            SnackbarUtil.showError(payButton,"支付失败!");
        }else if(requestCode == 666){

             // The address list screen leaves its choice in storage under this key, not in the
             // result Intent; a null value keeps the current address.
             address = (AddressInfo) StorageManager.getInstance().getStorage().get("paychooseaddress");
             if(address != null){
                 nameText.setText(address.getConsignee());
                 mobileText.setText(address.getMobile());
                 addressText.setText(address.getProvince() + address.getCity() + address.getZone() + address.getAddress());

                 addAddressLayout.setVisibility(View.GONE);
                 addressLayout.setVisibility(View.VISIBLE);
                 // Stops onStart from reloading the list and replacing the picked address with the
                 // one that has state 1.
                 shouldLoadAddress = false;
             }
        }

    }

    private TextView mTextView01;
    private LinearLayout mLinearLayout;
    private LinearLayout tvlayout03;
    /**
     * When true, onStart requests the address list again; opening the address list and picking an
     * address set it to false, so the picked address survives the return.
     */
    private boolean shouldLoadAddress = true;

    private LinearLayout alipayLayout;
    private LinearLayout wxPayLayout;

    private LinearLayout cashPayLayout;

    private GoodsPackageInfo goodsPackage;
    private AddressInfo address;
    private OrderInfo orderInfo;
    private OrderContract orderService;
    private AddressContract addressService;
    private LinearLayout addAddressLayout;
    private RelativeLayout addressLayout;
    private TextView nameText;
    private TextView mobileText;
    private TextView addressText;
    private CheckBox pickCheckBox;

    private LinearLayout pickupLayout;
    private LinearLayout pickLayout;
    private TextView goodsNameText;
    private TextView goodsPriceText;
    private TextView goodsTotalPriceText;
    private TextView pickPriceText;
    private RadioButton alipayRadio;
    private RadioButton wxRadio;
    private RadioButton cashRadio;
    private EditText remarkEdit;
    private TextView priceText;
    private TextView payButton;
    /**
     * The amount shown and compared with the server total: it starts at the package price, drops
     * by the pick-up discount while pick-up is checked, and is never below 0.
     */
    private double payAmount;

    @Override
    protected void onStart(){
        super.onStart();
        // Unless an address was just picked, each start requests page 1 of the list; the result
        // goes through handleMessage, which selects the address with state 1.
        if(shouldLoadAddress){
            com.obnoro.kangxi.business.model.setting.PageInfo info = new com.obnoro.kangxi.business.model.setting.PageInfo();
            info.setCurrentPageno("1");
            info.setTotalRows("100");
            addressService.loadPages(info);
        }

        // Turns the submit layout back on whenever the screen returns, e.g. after coming back from
        // another page without a result.
        tvlayout03.setEnabled(true);
    }

    /**
     * Payment method code sent with the order: submitOrder sets 1 for alipayRadio, 2 for wxRadio
     * and 3 otherwise, and handlePayment needs it to match the checked radio.
     */
    int payState = 2;
    private void submitOrder(){

        Log.e("TTTTTT","=============================================33333");

        // Disabled first so a second press cannot send the order twice; the early return below,
        // onStart, the payment results and the dialog's cancel button turn it back on.
        tvlayout03.setEnabled(false);

        if(goodsPackage == null){
            finish();
            return;
        }

        OrderReq orderReq = new OrderReq();

        boolean isPickUp =  pickCheckBox.isChecked();

        // Delivery mode 1 is pick-up and 2 is delivery; only delivery needs an address.
        int pickMethod = 2;
        if(isPickUp){
            pickMethod = 1;
        }

        if(pickMethod == 2 && address == null){
            SnackbarUtil.showError(payButton,"请选择收货地址");
            tvlayout03.setEnabled(true);
            return;
        }

        if(isPickUp){
            // Pick-up orders carry address id 0.
            orderReq.setAddressid(0);
        }else{
            orderReq.setAddressid(address.getId());
        }

        showProgressDialog();
        orderReq.setId(goodsPackage.getId());
        // The first sales entry's id is sent, which matches the entry whose price is shown.
        orderReq.setSalesid(goodsPackage.getCommodityComboSalesInfos().get(0).getId());
        orderReq.setName(goodsPackage.getName());
        Log.e("wwwww","======"+remarkEdit.getText().toString());
        orderReq.setIntro(remarkEdit.getText().toString());
        // The quantity is fixed at 1, so payAmount holds the price of a single unit.
        orderReq.setPurchaseQuantity(1);


        // The radios decide the method here and overwrite whatever onClick or onCheckedChanged
        // last stored in payState.
        if(alipayRadio.isChecked()){
            payState = 1;
        }else if(wxRadio.isChecked()){
            payState = 2;
        }else{
            payState = 3;
        }
        orderReq.setPaymentMethod(payState);
        orderReq.setDeliveryMode(pickMethod);

        Log.e("paystate","================"+payState);
        // The reply is handled in the order-submitted case of handleMessage, where the totals are
        // compared.
        orderService.payOrder(orderReq);
    }

    private void showPayConfirmDialog(){
        Log.e("xxxxx","--------------------------3333");
        CustomDialog.Builder builder = new CustomDialog.Builder(this);
        // Not cancelable, so the user has to press one of the two buttons.
        builder.setCancelable(false);
        builder.setTitle(R.string.pay_title);
        builder.setMessage(getString(R.string.pay_content, "￥" + orderInfo.getOrder_total_price() + "元"));
        builder.setPositiveButton(R.string.token_invaild_confirm,
               new DialogInterface.OnClickListener() {
                   public void onClick(DialogInterface dialog, int which) {

                       showProgressDialog();

                       // From here on payAmount holds the server total; only the pick-up toggle
                       // recomputes it from the package.
                       payAmount = orderInfo.getOrder_total_price();
                       handlePayment();

                       dialog.dismiss();
                   }
               });

        builder.setNegativeButton("取消",
               new DialogInterface.OnClickListener() {
                   public void onClick(DialogInterface dialog, int which) {

                       dialog.dismiss();

                       tvlayout03.setEnabled(true);
                       // Cancelling closes the order screen without paying.
                       finish();
                   }
               });

        builder.build().show();
    }

    private void goToQRCodePage(){
        Log.e("CCCCC","=========================11111==="+payState);
        // The order is both stored and passed in the Intent bundle, and finish() means Back will
        // not return to an order already submitted.
        StorageManager.getInstance().getStorage(getApplicationContext()).put("orderinfo",orderInfo);
        StorageManager.getInstance().getStorage(getApplicationContext()).put("goodsorderid",orderInfo.getOrder_id());

        Intent intent = new Intent(getBaseContext(), ChargeCoursesQRCodeActivity.class);
        Bundle bundle = new Bundle();
        bundle.putInt("payState",payState);
        bundle.putSerializable("orderInfo",orderInfo);
        intent.putExtras(bundle);
        startActivity(intent);
        finish();
    }

    private void handlePayment(){

        Log.e("PPPPPPPP","========================="+(orderInfo == null)+"==="+payState);

        // Nothing happens without an order; each branch runs only when the checked radio and
        // payState agree, e.g. wxRadio checked with payState 2.
        if(orderInfo != null){

            if(wxRadio.isChecked() && payState == 2){
                Log.e("ZZZZZ","--------------------------------------------5555");
                goToQRCodePage();
            }else if(alipayRadio.isChecked() && payState == 1){
                Log.e("ZZZZZ","--------------------------------------------6666");
                goToQRCodePage();
            }else if(cashRadio.isChecked() && payState == 3){
                Log.e("ZZZZZ","--------------------------------------------7777");

                // Cash payment repeats the amount check. The confirm dialog adopts the server
                // total before calling here, so a confirmed amount goes on.
                if(Math.round(payAmount * 100) == Math.round(orderInfo.getOrder_total_price() * 100)){

                    StorageManager.getInstance().getStorage(getApplicationContext()).put("orderinfo",orderInfo);
                    StorageManager.getInstance().getStorage(getApplicationContext()).put("goodsorderid",orderInfo.getOrder_id());
                    // Cash payment stores the order the same way as the QR path, then opens the
                    // offline screen and closes this one.
                    Intent intent = new Intent(this, TvMemberOfflineActivity.class);
                    startActivity(intent);
                    finish();

                }else{
                    showPayConfirmDialog();
                }
            }
        }
    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        // Each radio that becomes checked unchecks the other two, so at most one stays checked;
        // the unchecked callbacks this causes do nothing because isChecked is false.
        switch (buttonView.getId()){
            case R.id.weixin_rdo:
                if(isChecked){
                    payState = 1;
                    alipayRadio.setChecked(false);
                    cashRadio.setChecked(false);
                    payButton.setText(R.string.pay_onlinetv);
                }
                break;
            case R.id.alpay_rdo:
                if(isChecked){
                    payState = 2;
                    wxRadio.setChecked(false);
                    cashRadio.setChecked(false);
                    payButton.setText(R.string.pay_onlinetv);
                }
                break;
            case R.id.cash_rdo:
                if(isChecked){
                    payState = 3;
                    wxRadio.setChecked(false);
                    alipayRadio.setChecked(false);
                    payButton.setText(R.string.pay_offline);
                }
                break;
            case R.id.pick_line_rdo:
                if(isChecked){
                    // The discount is taken from the current amount, e.g. price 100 with discount
                    // 20 gives 80; a discount of 120 would give -20, which is clamped to 0.
                    double pickPr = goodsPackage.getCommodityComboSalesInfos().get(0).getTakeTheirPreferential();
                    payAmount = payAmount - pickPr;

                    if(payAmount<0){
                        payAmount = 0;
                    }

                    // The pattern pads to two digits on each side, e.g. 5.5 shows as 05.50 and
                    // 123.456 as 123.46.
                    DecimalFormat format1 = new DecimalFormat("00.00");
                    priceText.setText("应支付：" + "￥" + format1.format(payAmount));
                    goodsTotalPriceText.setText("￥" + format1.format(payAmount));

                    pickLayout.setVisibility(View.VISIBLE);
                    addressLayout.setVisibility(View.GONE);
                    addAddressLayout.setVisibility(View.GONE);
                }else{
                    // Unchecking restores the full package price instead of adding the discount
                    // back, so repeated toggles do not drift.
                    payAmount = goodsPackage.getCommodityComboSalesInfos().get(0).getPrice();
                    if(payAmount<0){
                        payAmount = 0;
                    }
                    DecimalFormat format1 = new DecimalFormat("00.00");
                    pickLayout.setVisibility(View.GONE);
                    goodsTotalPriceText.setText("￥" + format1.format(payAmount));
                    priceText.setText("应支付：" + "￥" + format1.format(payAmount));

                    // Delivery shows the address card if an address is selected, otherwise the
                    // add-address entry.
                    if(address != null){
                        addAddressLayout.setVisibility(View.GONE);
                        addressLayout.setVisibility(View.VISIBLE);
                    }else{
                        addAddressLayout.setVisibility(View.VISIBLE);
                        addressLayout.setVisibility(View.GONE);
                    }
                }
                break;
        }
    }

    @Override
    public void onClick(View v) {
        // Clicks other than opening the address list allow the address list to reload on the next
        // onStart.
        shouldLoadAddress = true;
        switch (v.getId()){
            case R.id.tvlayoutback:
                finish();
                break;
            case R.id.ly_alipay:
                payState = 1;
                alipayRadio.setChecked(true);
                wxRadio.setChecked(false);
                cashRadio.setChecked(false);
                payButton.setText(R.string.pay_onlinetv);
                break;
            case R.id.ly_wx_pay:
                payState = 2;
                wxRadio.setChecked(true);
                alipayRadio.setChecked(false);
                cashRadio.setChecked(false);
                payButton.setText(R.string.pay_onlinetv);
                break;
            case R.id.ly_cash_pay:
                payState = 3;
                cashRadio.setChecked(true);
                wxRadio.setChecked(false);
                alipayRadio.setChecked(false);
                payButton.setText(R.string.pay_offline);
                break;
            case R.id.add_address_lin_lay:
                // With no address, the add screen opens without a request code; shouldLoadAddress
                // stays true, so onStart reloads the list on return and can pick up a new address
                // with state 1.
                if(address == null){
                    Intent intent = new Intent(this, TvAddAddressActivity.class);
                    startActivity(intent);
                }else{
                    // Both ways into the address list use request code 666, which onActivityResult
                    // handles.
                    shouldLoadAddress = false;
                    Intent intent = new Intent(this, TvAddressListActivity.class);
                    startActivityForResult(intent,666);
                }
                break;
            case R.id.address_lin_lay:
                shouldLoadAddress = false;
                Intent intent = new Intent(this, TvAddressListActivity.class);
                startActivityForResult(intent,666);
                break;
            case R.id.tvlayout03:
               submitOrder();
                break;
            case R.id.ziqu_lin_lay:
                // Toggling the check box runs the pick_line_rdo case of onCheckedChanged, which
                // recalculates the price and switches the address views.
                if(pickCheckBox.isChecked()){
                    pickCheckBox.setChecked(false);
                }else{
                    pickCheckBox.setChecked(true);
                }
                break;
        }
    }
}
