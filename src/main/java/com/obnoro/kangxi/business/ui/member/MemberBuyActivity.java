/*
 * Lists purchasable goods packages page by page and lets the user pick one to order. onStart shows
 * a loading state and requests the page held in pageInfo. The reply arrives as message 190001005,
 * which rebuilds the list through showPackages and then updates the paging state through
 * updatePaging. Pull to refresh goes back to page 1, and the load-more footer asks for the next
 * page only while hasMorePages is true. Choosing an item enables the order button, whose click
 * stores the chosen package under goodspackagechoose for OrderActivity.
 */
package com.obnoro.kangxi.business.ui.member;

import android.content.Intent;
import android.os.Message;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.jude.easyrecyclerview.EasyRecyclerView;
import com.jude.easyrecyclerview.adapter.RecyclerArrayAdapter;
import com.obnoro.kangxi.R;
import com.obnoro.kangxi.business.order.OrderContract;
import com.obnoro.kangxi.business.model.goods.GoodsPackageInfo;
import com.obnoro.kangxi.business.model.login.UserInfo;
import com.obnoro.kangxi.business.model.setting.PageInfo;
import com.obnoro.kangxi.business.ui.adapter.member.MemberAdapter;
import com.obnoro.kangxi.business.ui.basic.BasicActivity;
import com.obnoro.kangxi.business.ui.basic.view.HeaderView;
import com.obnoro.kangxi.framework.component.storage.StorageManager;
import com.obnoro.kangxi.framework.util.SnackbarUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * 会员购买页面
 */
public class MemberBuyActivity extends BasicActivity implements View.OnClickListener {

    private MemberAdapter adapter;
    private EasyRecyclerView recyclerView;
    private TextView memberText;

    private HeaderView headerView;
    private ImageView vipImage;
    private TextView memberDetailText;
    private Button orderButton;
    private TextView remarkText;

    private List<GoodsPackageInfo> goodsPackages;
    private GoodsPackageInfo chosenPackage;
    private OrderContract memberPresenter;

    /**
     * 分页信息
     */
    private PageInfo pageInfo;
    // 是否有分页数据
    private boolean hasMorePages;
    // 当前页
    private int currentPage = 1;
    // 底部加载更多view
    View loadMoreView;

    // 初始化套餐列表、选择、刷新和加载更多
    private void showPackages() {
        // The adapter and its listeners are recreated for every delivered list, which also
        // inflates a new load-more footer view.
        adapter = new MemberAdapter(getApplicationContext(), goodsPackages);
        adapter.setNotifyOnChange(false);
        recyclerView.setLayoutManager(new LinearLayoutManager(getApplicationContext()));
        recyclerView.setAdapter(adapter);

        // 设置选择回调
        adapter.setListener(new MemberAdapter.OnChooseListener() {
            @Override
            public void onItemChoose(int position) {
                // Exactly one package ends up flagged: for position 2 in a list of four, items 0,
                // 1 and 3 get false and item 2 gets true.
                for (int i = 0; i < goodsPackages.size(); i++) {
                    if (i == position) {
                        goodsPackages.get(position).setChoose(true);
                    } else {
                        goodsPackages.get(i).setChoose(false);
                    }
                }
                // chosenPackage is set only here, and the order button is enabled only just below,
                // after initData disabled it, so a package has been chosen by the time the button
                // can be clicked.
                chosenPackage = goodsPackages.get(position);
                // The flags are changed on the model objects, so the adapter is told to redraw all
                // rows to show the new selection.
                adapter.notifyDataSetChanged();

                // 设置button enable ，按钮变为黄色
                orderButton.setEnabled(true);
                orderButton.setBackgroundResource(R.drawable.common_btn_yellow_selector);
            }
        });


        // 设置 刷新回调
        recyclerView.setRefreshListener(new
                                                SwipeRefreshLayout.OnRefreshListener() {
                                                    @Override
                                                    public void onRefresh() {
                                                        // Refresh resets the page counter so the next count
                                                        // check in updatePaging starts again from page 1.
                                                        currentPage = 1;
                                                        pageInfo.setCurrentPageno(String.valueOf(currentPage));
                                                        memberPresenter.queryGoodsPage(pageInfo);
                                                    }
                                                }
        );

        // 默认底部加载文本
        loadMoreView = LayoutInflater.from(getApplicationContext()).inflate(R.layout.load_more, null);
        adapter.setMore(loadMoreView, new RecyclerArrayAdapter.OnMoreListener() {
            @Override
            public void onMoreShow() {
                // Loading more asks for currentPage only while the last count check found a full
                // page; that check already advanced currentPage.
                if (hasMorePages) {
                    if (loadMoreView != null) {
                        // updatePaging may have hidden the footer after a short page, so it is
                        // shown again before the next request.
                        loadMoreView.setVisibility(View.VISIBLE);
                    }
                    pageInfo.setCurrentPageno(String.valueOf(currentPage));
                    memberPresenter.queryGoodsPage(pageInfo);
                }
            }

            @Override
            public void onMoreClick() {
            }
        });
    }

    @Override
    protected void initData() {
        // 获取传入标题
        String title = getIntent().getStringExtra("title");
        if (TextUtils.isEmpty(title)) {
            headerView.titleView.setText(R.string.title_member);
        } else {
            headerView.titleView.setText(title);
        }
        headerView.backImage.setImageResource(R.mipmap.back);
        orderButton.setEnabled(false);

        // 设置下拉颜色
        recyclerView.setRefreshingColorResources(R.color.maincolor);

        goodsPackages = new ArrayList<>();
        pageInfo = new PageInfo();
        // pageInfo is created here and read by onStart, so it must exist before the first onStart
        // query.
        pageInfo.setCurrentPageno(String.valueOf(currentPage));

        UserInfo userInfo = (UserInfo) StorageManager.getInstance()
                .getStorage().get("userInfo");
        if (userInfo != null) {
            memberText.setText(userInfo.getLoginid());
        } else {
            // A missing stored user ends the screen at once; the error is anchored on orderButton.
            SnackbarUtil.showError(orderButton, "请先登录");
            finish();
        }
    }

    @Override
    protected void handleCommonMessage(Message msg) {
        super.handleCommonMessage(msg);
        switch (msg.what) {
            case 190001005:
                goodsPackages = (List<GoodsPackageInfo>) msg.obj;
                if (goodsPackages != null && goodsPackages.size() > 0) {
                    showPackages();
                    // Paging is updated only after showPackages has built the adapter, because
                    // updatePaging reads the adapter's count.
                    updatePaging();
                }
                break;

        }
        // Runs for every message, not only the package list, so the loading state from onStart
        // also ends when the list is empty.
        hideLoading();
    }

    @Override
    protected void bindListeners() {
        headerView.backLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        orderButton.setOnClickListener(this);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_member_intro;
    }

    @Override
    protected void findViews() {
        headerView = (HeaderView) findViewById(R.id.header_view);
        vipImage = (ImageView) findViewById(R.id.vip_iv);
        memberText = (TextView) findViewById(R.id.member_tv);
        memberDetailText = (TextView) findViewById(R.id.member_detail_tv);

        recyclerView = (EasyRecyclerView) findViewById(R.id.easyRecyclerView);
        remarkText = (TextView) findViewById(R.id.remark_tv);
        orderButton = (Button) findViewById(R.id.order_btn);
    }

    // 刷新列表并更新分页状态
    public void updatePaging() {
        adapter.notifyDataSetChanged();
        recyclerView.setRefreshing(false);

        // 设置分页
        if (adapter.getCount() >= 10) {
            // A page of 10 or more items counts as full: with 10 items on page 1, currentPage
            // becomes 2 and the next footer show requests page 2; with 7 items the footer is
            // hidden and loading more stops.
            currentPage++;
            hasMorePages = true;
        } else {
            if (loadMoreView != null) {
                loadMoreView.setVisibility(View.GONE);
            }
            hasMorePages = false;
        }
    }

    @Override
    protected void initPresenter() {
        memberPresenter = getService(OrderContract.class);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.order_btn:

                // The chosen package reaches OrderActivity through shared storage rather than
                // through the intent.
                StorageManager.getInstance()
                        .getStorage().put("goodspackagechoose", chosenPackage);
                startActivity(new Intent(this, OrderActivity.class));
                break;
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
        showLoading();
        // onStart runs each time the screen becomes visible again, so returning from OrderActivity
        // queries pageInfo's current page once more.
        memberPresenter.queryGoodsPage(pageInfo);
    }
}
