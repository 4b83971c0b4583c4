/*
 * Shows the goods packages delivered to this screen in a vertical list and lets the user go on to
 * the purchase screen. During view lookup it reads a stored order number and, when one exists,
 * asks the order presenter for that order's detail. The presenter's replies come back through
 * handleCommonMessage: message 190001009 carries the package list and 190001010 reports a failed
 * purchase. An empty or missing list clears the stored order number instead of drawing anything.
 */
package com.obnoro.kangxi.business.ui.member;

import android.content.Intent;
import android.os.Message;
import android.support.v7.widget.LinearLayoutManager;
import android.view.View;
import android.widget.TextView;

import com.jude.easyrecyclerview.EasyRecyclerView;
import com.obnoro.kangxi.R;
import com.obnoro.kangxi.business.order.OrderContract;
import com.obnoro.kangxi.business.model.goods.GoodsPackageInfo;
import com.obnoro.kangxi.business.ui.adapter.member.IntroAdapter;
import com.obnoro.kangxi.business.ui.basic.BasicActivity;
import com.obnoro.kangxi.business.ui.basic.view.HeaderView;
import com.obnoro.kangxi.framework.component.storage.StorageManager;
import com.obnoro.kangxi.framework.util.SnackbarUtil;
import com.obnoro.kangxi.framework.util.StringUtils;

import java.util.List;

/**
 * 会员页面
 */
public class MemberActivity extends BasicActivity implements View.OnClickListener {

    /**
     * The adapter is created only by showPackages, which runs only when a non-empty
     * package list arrives.
     */
    private IntroAdapter introAdapter;
    private EasyRecyclerView recyclerView;
    private TextView renewText;

    private HeaderView headerView;
    private List<GoodsPackageInfo> goodsPackages;
    private OrderContract memberPresenter;

    // 用套餐列表初始化适配器
    private void showPackages() {
        // A fresh adapter is built around the delivered list each time, so a later non-empty list
        // replaces what is shown rather than being merged in.
        introAdapter = new IntroAdapter(getApplicationContext(), goodsPackages);
        introAdapter.setNotifyOnChange(false);
        recyclerView.setLayoutManager(new LinearLayoutManager(getApplicationContext()));
        recyclerView.setAdapter(introAdapter);
    }

    @Override
    protected void initData() {
        headerView.titleView.setText(R.string.title_member);
        headerView.backImage.setImageResource(R.mipmap.back);

        // 继续点击
        renewText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // No title extra is passed, so MemberBuyActivity falls back to its default member
                // title.
                startActivity(new Intent(MemberActivity.this, MemberBuyActivity.class));
            }
        });
    }

    @Override
    protected void handleCommonMessage(Message msg) {
        super.handleCommonMessage(msg);
        switch (msg.what) {
            case 190001009:
                // The message object must be a List of GoodsPackageInfo; any other type fails this
                // cast.
                goodsPackages = (List<GoodsPackageInfo>) msg.obj;
                // A non-empty list is drawn; a null or empty one instead overwrites with null the
                // order number that findViews checks before querying order detail.
                if (goodsPackages != null && goodsPackages.size() > 0) {
                    showPackages();
                } else {
                    // 列表为空，清除保存的订单号
                    StorageManager.getInstance()
                            .getStorage(getApplicationContext())
                            .put("goodsorderid", null);
                }
                break;

            case 190001010:
                SnackbarUtil.showError(recyclerView, "购买订单失败，请联系客服");
                break;
        }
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
        return R.layout.activity_member_detail;
    }

    @Override
    protected void findViews() {
        headerView = (HeaderView) findViewById(R.id.header_view);
        String orderSn = StorageManager.getInstance().getStorage(this).getString("goodsorderid");
        if(!StringUtils.isEmpty(orderSn)) {
            // memberPresenter is assigned only in initPresenter, so this call depends on
            // initPresenter having run before findViews.
            memberPresenter.queryOrderDetail(orderSn);
        }
        recyclerView = (EasyRecyclerView) findViewById(R.id.easyRecyclerView);
        renewText = (TextView) findViewById(R.id.renew_tv);
    }

    @Override
    protected void initPresenter() {
        memberPresenter = getService(OrderContract.class);
    }

    @Override
    public void onClick(View v) {

    }
}
