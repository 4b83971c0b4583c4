/*
 * Lists purchasable course packages in a horizontally laid-out grid and starts buying the one the
 * user clicks. initPresenter obtains the order service, initViews requests page 1 of packages, and
 * handleMessage fills the adapter from the reply. A click computes the payable amount, stores the
 * chosen package under "goodspackagechoose" and opens the order screen. When an order reply
 * arrives later, its total is compared with that amount to decide between opening the QR payment
 * screen and asking the user to confirm the price.
 */
package com.obnoro.kangxi.business.tv.ui.main.setting;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.View;
import android.widget.TextView;

import com.obnoro.kangxi.R;
import com.obnoro.kangxi.business.order.OrderContract;
import com.obnoro.kangxi.business.model.goods.GoodsPackageInfo;
import com.obnoro.kangxi.business.model.login.UserInfo;
import com.obnoro.kangxi.business.model.pay.OrderInfo;
import com.obnoro.kangxi.business.model.pay.req.OrderReq;
import com.obnoro.kangxi.business.model.setting.PageInfo;
import com.obnoro.kangxi.business.tv.ui.adapter.GoodsPackageAdapter;
import com.obnoro.kangxi.business.tv.ui.base.TvBasicActivity;
import com.obnoro.kangxi.business.tv.ui.base.view.common.FocusFixedGridLayoutManager;
import com.obnoro.kangxi.business.tv.ui.main.recyclerviewDecoration.CoursesDecoration;
import com.obnoro.kangxi.business.tv.ui.shop.TvOrderActivity;
import com.obnoro.kangxi.business.ui.basic.DebouncedClickListener;
import com.obnoro.kangxi.business.ui.basic.view.CustomDialog;
import com.obnoro.kangxi.framework.component.storage.StorageManager;
import com.obnoro.kangxi.framework.util.SnackbarUtil;

import java.util.List;

public class ChargeCoursesActivity extends TvBasicActivity {

    private TextView emptyView;
    private OrderContract orderService;
    private List<GoodsPackageInfo> goodsPackages;
    private RecyclerView goodsRecyclerView;
    private GoodsPackageAdapter goodsAdapter;
    private int pageNo = 1;
    private PageInfo pageInfo;
    private TextView memberNameView;
    /**
     * Holds the first sales entry's price minus its discount for the last clicked package, floored
     * at 0. It is compared exactly with the total of the order delivered in message 190001007.
     */
    private double payAmount;
    /**
     * Holds the order from message 190001007 and is null until then, so showKickedOutDialog does
     * nothing before an order exists.
     */
    private OrderInfo orderInfo;

    /**
     * Shows a non-cancelable dialog with the order total inside pay_content; for example, a total
     * of 80.0 reads "￥80.0元". It needs orderInfo to be non-null. Confirming shows progress and
     * re-runs showKickedOutDialog, while cancelling only dismisses the progress indicator and the
     * dialog.
     */
    private void showTokenInvalidDialog() {
        Log.e("xxxxx", "--------------------------2222");
        CustomDialog.Builder builder = new CustomDialog.Builder(this);
        builder.setCancelable(false);
        builder.setTitle(R.string.pay_title);
        builder.setMessage(getString(R.string.pay_content,"￥"+orderInfo.getOrder_total_price()+"元"));
        builder.setPositiveButton(R.string.token_invaild_confirm, new DialogInterface.OnClickListener() {
            public void onClick(final DialogInterface dialog, int which) {
                showProgressDialog();
                showKickedOutDialog();
                dialog.dismiss();
            }
        });
        builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dismissProgressDialog();
                dialog.dismiss();
            }
        });
        builder.build().show();
    }


    /**
     * When the order total equals payAmount, saves the order under "orderinfo" and its id under
     * "goodsorderid" for the QR screen's polling, then opens that screen with the order as the
     * "orderInfo" extra. For example, payAmount 80.0 with total 80.0 opens it, while total 100.0
     * shows the confirmation dialog.
     */
    private void showKickedOutDialog() {
        if(orderInfo != null) {
            if (payAmount == orderInfo.getOrder_total_price()) {
                StorageManager.getInstance().getStorage(this.getApplicationContext()).put(
                        "orderinfo", orderInfo);
                StorageManager.getInstance().getStorage(this.getApplicationContext()).put(
                        "goodsorderid", orderInfo.getOrder_id());
                Intent intent = new Intent(getBaseContext(), ChargeCoursesQRCodeActivity.class);
                final Bundle bundle = new Bundle();
                bundle.putSerializable("orderInfo", orderInfo);
                intent.putExtras(bundle);
                startActivity(intent);
            }else {
                showTokenInvalidDialog();
            }
        }
    }

    @Override
    protected void handleMessage(Message msg) {
        super.handleMessage(msg);
        dismissProgressDialog();
        switch (msg.what) {
            case 190001005: {
                goodsPackages = (List<GoodsPackageInfo>) msg.obj;
                // A null or empty page shows the empty label without touching the adapter, so the
                // grid keeps whatever it showed before.
                if (goodsPackages == null || goodsPackages.size() == 0) {
                    emptyView.setVisibility(View.VISIBLE);
                } else {
                    emptyView.setVisibility(View.GONE);
                    goodsAdapter.setGoodsPackages(goodsPackages);
                }
            }
            break;
            // 190001006 falls through to 190001008, and both are ignored.
            case 190001006:

            case 190001008: {

            }
            break;
            case 190001007:{
                orderInfo = (OrderInfo) msg.obj;
                Log.e("ooooo", "---------------------------------------------------------------111");
                if (payAmount == orderInfo.getOrder_total_price()) {
                    showKickedOutDialog();
                }else {
                    showTokenInvalidDialog();
                }

            }
        }

    }

    @Override
    protected int getLayoutResId() {
        return R.layout.activity_charge_courses;
    }

    @Override
    protected void initData() {
        emptyView = (TextView) findViewById(R.id.tv_empty);
        goodsRecyclerView = (RecyclerView) findViewById(R.id.rv_shopping);
        memberNameView = (TextView) findViewById(R.id.tv_member_name);

        // Reads the logged-in user from default storage under "userInfo". Without it, the activity
        // shows an error and calls finish, which only schedules closing, so the grid setup below
        // still runs.
        final UserInfo userInfo = (UserInfo) StorageManager.getInstance().getStorage().get("userInfo");
        if (userInfo != null) {
            memberNameView.setText(userInfo.getLoginid());
        } else {
            SnackbarUtil.showError(goodsRecyclerView, "请先登录");
            finish();
        }

        // The layout manager is built with 2 and set to horizontal, so items scroll sideways, and
        // CoursesDecoration adds the spacing around each item.
        FocusFixedGridLayoutManager manager = new FocusFixedGridLayoutManager(this,2);
        manager.setOrientation(LinearLayoutManager.HORIZONTAL);
        goodsRecyclerView.setLayoutManager(manager);
        goodsRecyclerView.addItemDecoration(new CoursesDecoration(this));
        goodsRecyclerView.setHasFixedSize(true);
        goodsAdapter = new GoodsPackageAdapter(this, new DebouncedClickListener() {
            @Override
            public void onDebouncedClick(View view) {
                switch (view.getId()) {
                case R.id.tv_ll_root:
                    // The clicked root view's tag must hold its package; a null tag ends the click
                    // before any progress is shown.
                    final GoodsPackageInfo goodsPackageInfo = (GoodsPackageInfo) view.getTag();
                    if (goodsPackageInfo == null) {
                        return;
                    }
                    final OrderReq orderReq = new OrderReq();
                    orderReq.setAddressid(0);

                    showProgressDialog();
                    orderReq.setId(goodsPackageInfo.getId());
                    // Only the first sales entry is used, so a package with an empty sales list
                    // would throw here.
                    orderReq.setSalesid(goodsPackageInfo.getCommodityComboSalesInfos().get(0).getId());
                    orderReq.setName(goodsPackageInfo.getName());
                    orderReq.setPurchaseQuantity(1);
                    // For example, price 100.0 with discount 20.0 gives 80.0, while a discount of
                    // 120.0 gives -20.0, which is clamped to 0.
                    payAmount = goodsPackageInfo.getCommodityComboSalesInfos().get(0).getPrice();
                    double preferential =  goodsPackageInfo.getCommodityComboSalesInfos().get(0).getTakeTheirPreferential();
                    payAmount -= preferential;
                    if(payAmount < 0){
                        payAmount = 0;
                    }
                    orderReq.setPaymentMethod(2);
                    orderReq.setDeliveryMode(1);

                    // The chosen package is passed on through storage rather than the intent;
                    // ChargeCoursesQRCodeActivity reads it back and clears it in onDestroy.
                    StorageManager.getInstance().getStorage().put("goodspackagechoose", goodsPackageInfo);
                    final Intent intent = new Intent(ChargeCoursesActivity.this.getBaseContext(),
                            TvOrderActivity.class);
                    startActivity(intent);
                    break;
                }
            }
        });
        goodsRecyclerView.setAdapter(goodsAdapter);
    }

    @Override
    protected void initViews() {
        // Depends on initPresenter having set orderService first; the progress indicator stays
        // until handleMessage gets a reply.
        showProgressDialog();
        pageInfo = new PageInfo();
        pageInfo.setCurrentPageno(pageNo + "");
        orderService.queryGoodsPage(pageInfo);
    }

    @Override
    protected void loadData() {

    }

    @Override
    protected void initListeners() {

    }

    @Override
    protected void initPresenter() {
        orderService = (OrderContract) getService(OrderContract.class);
    }


    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    protected void onStart() {
        super.onStart();
    }
}
