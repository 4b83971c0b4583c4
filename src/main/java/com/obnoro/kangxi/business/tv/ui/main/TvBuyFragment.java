/*
 * Shows purchasable packages in a sideways-scrolling two-row grid and follows a purchase through
 * to its payment result. The first page is requested when the view is created, and its reply is
 * handled in handleMessage. Tapping a package records an expected price and stores the package.
 * When an order reply arrives, its total is compared with that price to the cent, leading straight
 * to the QR payment screen or through a confirm dialog first. A type-1 PayEvent sets
 * awaitingPayResult and queries the stored order id; the next result reply then shows one toast
 * and clears the stored order keys.
 */
package com.obnoro.kangxi.business.tv.ui.main;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.support.annotation.Nullable;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.squareup.otto.Subscribe;
import com.obnoro.kangxi.R;
import com.obnoro.kangxi.business.order.OrderContract;
import com.obnoro.kangxi.business.model.event.PayEvent;
import com.obnoro.kangxi.business.model.goods.GoodsPackageInfo;
import com.obnoro.kangxi.business.model.login.UserInfo;
import com.obnoro.kangxi.business.model.pay.OrderInfo;
import com.obnoro.kangxi.business.model.pay.req.OrderReq;
import com.obnoro.kangxi.business.model.setting.PageInfo;
import com.obnoro.kangxi.business.tv.focus.FocusHelper;
import com.obnoro.kangxi.business.tv.ui.adapter.GoodsPackageAdapter;
import com.obnoro.kangxi.business.tv.ui.base.TvBasicFragment;
import com.obnoro.kangxi.business.tv.ui.base.view.common.FocusFixedGridLayoutManager;
import com.obnoro.kangxi.business.tv.ui.login.LoginActivity;
import com.obnoro.kangxi.business.tv.ui.main.recyclerviewDecoration.CoursesDecoration;
import com.obnoro.kangxi.business.tv.ui.main.setting.ChargeCoursesQRCodeActivity;
import com.obnoro.kangxi.business.tv.ui.shop.TvOrderActivity;
import com.obnoro.kangxi.business.ui.basic.DebouncedClickListener;
import com.obnoro.kangxi.business.ui.basic.view.CustomDialog;
import com.obnoro.kangxi.framework.component.storage.StorageManager;
import com.obnoro.kangxi.framework.util.SnackbarUtil;
import com.obnoro.kangxi.framework.util.StringUtils;

import java.util.List;

public class TvBuyFragment extends TvBasicFragment implements FocusHelper.RecyclerBinder {
    private RecyclerView recyclerView;
    private GoodsPackageAdapter goodsAdapter;
    private List<GoodsPackageInfo> goodsPackageList;
    private List<GoodsPackageInfo> orderedPackageList;
    private OrderContract goodsPresenter;
    private TextView memberNameText;
    private TextView emptyView;
    private PageInfo pageInfo;
    /**
     * Only read by loadFirstPage, and nothing in this class advances it, so page 1 is the one
     * requested.
     */
    private int pageNo = 1;

    /**
     * Latest order reply, shared by the price check, the confirm dialog and openQRCodePayment.
     */
    private OrderInfo orderInfo;
    /**
     * Price the user is expected to pay. It is set when a package is tapped and overwritten with
     * the server total when the confirm dialog is accepted.
     */
    private double payPrice;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View contentView = inflater.inflate(R.layout.charge_courses_fragment, container, false);
        emptyView = (TextView) contentView.findViewById(R.id.tv_empty);
        recyclerView = (RecyclerView) contentView.findViewById(R.id.rv_shopping);
        memberNameText = (TextView) contentView.findViewById(R.id.tv_member_name);
        // Reads the logged-in user stored under "userInfo". Without one it shows an error, opens
        // LoginActivity and finishes the host activity, but the grid is still built and the first
        // page still requested.
        UserInfo userInfo = (UserInfo) StorageManager.getInstance().getStorage().get("userInfo");
        if (userInfo != null) {
            memberNameText.setText(userInfo.getLoginid());
        } else {
            SnackbarUtil.showError(recyclerView, "请先登录");
            startActivity(new Intent(getContext(), LoginActivity.class));
            getActivity().finish();
        }
        // Two spans laid out horizontally give two rows that scroll sideways.
        FocusFixedGridLayoutManager gridLayoutManager = new FocusFixedGridLayoutManager(getContext(), 2);
        gridLayoutManager.setOrientation(GridLayoutManager.HORIZONTAL);
        recyclerView.setLayoutManager(gridLayoutManager);
        recyclerView.addItemDecoration(new CoursesDecoration(getContext()));
        recyclerView.setHasFixedSize(true);
        goodsAdapter = new GoodsPackageAdapter(this.getActivity(), new DebouncedClickListener() {
            @Override
            public void onDebouncedClick(View v) {
                int id = v.getId();
                switch (id) {
                    default:
                        break;
                    case R.id.tv_ll_root:
                        // Each clickable card carries its package in its view tag; a view without
                        // a tag is ignored.
                        GoodsPackageInfo packageInfo = (GoodsPackageInfo)v.getTag();
                        if (packageInfo == null) {
                            return;
                        }
                        OrderReq orderReq = new OrderReq();
                        orderReq.setAddressid(0);
                        orderReq.setId(packageInfo.getId());
                        orderReq.setSalesid(packageInfo.getCommodityComboSalesInfos().get(0).getId());
                        orderReq.setName(packageInfo.getName());
                        orderReq.setPurchaseQuantity(1);
                        // Only the first sales entry is used. The expected price is its price
                        // minus the preferential amount, floored at zero: price 30 with
                        // preferential 5 gives 25, and price 30 with preferential 45 gives 0.
                        payPrice = packageInfo.getCommodityComboSalesInfos().get(0).getPrice();
                        double tp = packageInfo.getCommodityComboSalesInfos().get(0).getTakeTheirPreferential();
                        payPrice = payPrice - tp;
                        if (payPrice < 0) {
                            payPrice = 0;
                        }
                        orderReq.setPaymentMethod(2);
                        orderReq.setDeliveryMode(1);
                        // The chosen package goes into shared storage under "goodspackagechoose"
                        // just before TvOrderActivity is opened.
                        StorageManager.getInstance().getStorage().put("goodspackagechoose",packageInfo);
                        startActivity(new Intent(getContext(), TvOrderActivity.class));
                        break;
                }
            }
        });
        recyclerView.setAdapter(goodsAdapter);
       // Relies on goodsPresenter having been set by initPresenter before the view is created.
       loadFirstPage();
        return contentView;
    }

    @Override
    protected void initPresenter() {
        goodsPresenter = (OrderContract) getService(OrderContract.class);
    }

    @Override
    protected void handleMessage(Message msg) {
        super.handleMessage(msg);
        // Any reply closes the loading dialog first.
        dismissDialog();
        String toast = "";
        switch (msg.what) {
            case 190001005:
                goodsPackageList = (List<GoodsPackageInfo>)msg.obj;
                // A null or empty page shows the empty view and leaves the adapter's previous list
                // in place.
                if (goodsPackageList == null || goodsPackageList.size() == 0) {
                    emptyView.setVisibility(View.VISIBLE);
                    return;
                }
                emptyView.setVisibility(View.GONE);
                goodsAdapter.setGoodsPackages(goodsPackageList);
                return;
            case 190001006:
            // These two codes end handling with no visible change.
            case 190001008:
                return;
            case 190001007:
                orderInfo = (OrderInfo) msg.obj;
                Log.e("QQQQ",orderInfo.getOrder_id()+"");
                // Prices are compared to the cent: any difference leads to the confirm dialog
                // instead of going straight to payment.
                if (samePrice(payPrice, orderInfo.getOrder_total_price())) {
                    openQRCodePayment();
                }else {
                    showPayConfirmDialog();
                }
                return;
            case 190001009:
                Log.e("SSSSSSSS","===================1111111");
                orderedPackageList = (List<GoodsPackageInfo>) msg.obj;
                if (orderedPackageList != null && orderedPackageList.size() > 0) {
                    Log.e("cccc",orderedPackageList.size()+"====111");

                }
                // Result replies only count while awaitingPayResult is set by a type-1 PayEvent.
                // Clearing the flag here means the toast is shown once, even if the reply repeats.
                if (!awaitingPayResult) {
                    return;
                }
                awaitingPayResult = false;
                toast = "购买订单成功";
                break;
            case 190001010:
                Log.e("eeee","=============99999");
                if (!awaitingPayResult) {
                    return;
                }
                awaitingPayResult = false;
                toast = "购买订单失败，请联系客服";
                break;
            default:
                return;
        }
        // Only the two result cases reach this point; every other branch returned earlier.
        showToast(toast, 1, null);

        // Removes the order and id written by openQRCodePayment once its outcome has been shown.
        StorageManager.getInstance().getStorage(getContext()).put("orderinfo",null);
        StorageManager.getInstance().getStorage(getContext()).put("goodsorderid",null);

    }

    private void showPayConfirmDialog() {
        Log.e("xxxxx","--------------------------1111");
        CustomDialog.Builder builder = new CustomDialog.Builder(getContext());
        // Not cancelable, so the user must pick one of the two buttons.
        builder.setCancelable(false);
        builder.setTitle(R.string.pay_title);
        builder.setMessage(getString(R.string.pay_content, "￥" + orderInfo.getOrder_total_price() + "元"));

        builder.setPositiveButton(R.string.token_invaild_confirm, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int arg1) {
                // Pressing confirm accepts the server total as the expected price, so
                // openQRCodePayment proceeds to payment.
                payPrice = orderInfo.getOrder_total_price();
                openQRCodePayment();
                dialog.dismiss();
            }

        });
        builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int arg1) {
                // Cancel leaves orderInfo and payPrice unchanged, and no payment screen opens.
                dismissDialog();
                dialog.dismiss();
            }
        });
        builder.build().show();
    }
    /**
     * Opens the payment screen only when the expected price matches the order total to the cent.
     * Before that it saves the order and its id to storage, where isBack later reads the id. On a
     * mismatch it asks again through the confirm dialog. Does nothing when there is no order.
     */
    private void openQRCodePayment(){
        if (orderInfo != null) {
            if (samePrice(payPrice, orderInfo.getOrder_total_price())){
                StorageManager.getInstance().getStorage(getContext()).put("orderinfo",orderInfo);
                StorageManager.getInstance().getStorage(getContext()).put("goodsorderid",orderInfo.getOrder_id());
                Intent intent = new Intent(getContext(), ChargeCoursesQRCodeActivity.class);
                Bundle bundle = new Bundle();
                // The order also travels in the intent extras under "orderInfo", which needs
                // OrderInfo to be Serializable.
                bundle.putSerializable("orderInfo", orderInfo);
                intent.putExtras(bundle);
                startActivity(intent);
                return;
            }
            showPayConfirmDialog();
        }
    }

    @Subscribe
    public void isBack(PayEvent payEvent) {
        Log.e("NNNN",payEvent.getType()+"==========================00000");
        // Only type 1 events are handled. getDel decides whether the next result reply is shown,
        // and the order id saved by openQRCodePayment is queried again when one is stored.
        if (payEvent.getType() == 1) {
            awaitingPayResult = payEvent.getDel();
            String goodsorderid = StorageManager.getInstance().getStorage(getContext()).getString("goodsorderid");
            Log.e("BBBBBBBBB1111",goodsorderid+"======ffff");
            if (!StringUtils.isEmpty(goodsorderid)) {
                goodsPresenter.queryOrderDetail(goodsorderid);
            }
        }
    }

    /**
     * Set by isBack and cleared by the first result reply in handleMessage; stays false until a
     * type-1 event arrives.
     */
    boolean awaitingPayResult = false;

    private static boolean samePrice(double a, double b) {
        // Rounds both values to whole cents before comparing, so floating-point error does not
        // cause a mismatch: 19.999 and 20.0 both give 2000 and match, while 19.99 gives 1999 and
        // does not.
        return Math.round(a * 100) == Math.round(b * 100);
    }

    @Override
    public void bind(RecyclerView recyclerView) {

    }


    protected void loadFirstPage(){
        // Builds a new PageInfo on each call and sets only the current page number.
        pageInfo = new PageInfo();
        pageInfo.setCurrentPageno(pageNo+"");
        goodsPresenter.queryGoodsPage(pageInfo);
    }

    @Override
    public void onStart() {
        super.onStart();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }
}
