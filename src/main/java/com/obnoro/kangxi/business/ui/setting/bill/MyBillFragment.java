/*
 * Base of each bill tab: a pull-to-refresh, paged order list with an empty-state page, filtered by
 * the status its subclass passes in. onCreateView binds the list and loads page 1 when the adapter
 * holds no orders; swipe-down reloads page 1, and a stop at the bottom after scrolling down asks
 * for currentPage. Queries go out through the order service and come back as messages, and each
 * subclass handler passes its list reply to onResultLoaded, which replaces or appends and advances
 * currentPage. Clicking an order stores it in shared storage and opens the detail screen, and the
 * status button of a status-8 order opens the order screen with a rebuilt package.
 */
package com.obnoro.kangxi.business.ui.setting.bill;

import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.support.annotation.Nullable;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.obnoro.kangxi.R;
import com.obnoro.kangxi.business.criteria.MyBillPageableCriteria;
import com.obnoro.kangxi.business.order.OrderContract;
import com.obnoro.kangxi.business.model.PageableInfo;
import com.obnoro.kangxi.business.model.RequestResult;
import com.obnoro.kangxi.business.model.courses.ResultMessageAction2;
import com.obnoro.kangxi.business.model.goods.GoodsPackageInfo;
import com.obnoro.kangxi.business.model.goods.GoodsPackageSaleInfo;
import com.obnoro.kangxi.business.model.member.ContentDetail;
import com.obnoro.kangxi.business.model.mybill.OrderListInfo;
import com.obnoro.kangxi.business.ui.adapter.MyBillAdapter;
import com.obnoro.kangxi.business.ui.basic.BasicFragment;
import com.obnoro.kangxi.business.ui.basic.DebouncedClickListener;
import com.obnoro.kangxi.business.ui.member.OrderActivity;
import com.obnoro.kangxi.framework.component.storage.StorageManager;
import com.obnoro.kangxi.framework.util.AppLog;

import java.util.ArrayList;
import java.util.List;

/**
 * 我的账单标签项
 */
public abstract class MyBillFragment extends BasicFragment {
    // 根视图
    protected View rootView;
    // 账单列表视图
    protected RecyclerView recyclerView;
    // 账单列表适配器
    protected MyBillAdapter listAdapter;
    // 订单状态，0 表示不限
    protected int orderStatus = 0;
    // 账单接口
    protected OrderContract requestManager;
    // 页面信息
    protected PageableInfo pageInfo;
    // 下拉刷新
    protected SwipeRefreshLayout refreshLayout;
    // 当前页
    protected int currentPage = 1;
    // 空记录页
    private LinearLayout emptyLayout;
    // 视图是否已创建
    protected boolean loaded;

    /**
     * @param status 账单状态
     */
    public MyBillFragment(int status) {
        // The status is fixed at construction. Subclasses pass 0, 2, 4, 6 or 8, and only a value
        // above 0 is sent as a filter.
        this.orderStatus = status;
    }

    /**
     * 加载数据
     *
     * @param page   页码
     * @param reload 是否刷新
     */
    private void loadPage(int page, boolean reload) {
        // Every request names its page; only a load-more (adapter present and reload false) adds
        // the last order id and a spinner.
        MyBillPageableCriteria criteria = new MyBillPageableCriteria();
        criteria.setCurrentPageno(page);
        if (null == listAdapter || reload) {
            // 刷新时不显示加载框
        } else {
            if (pageInfo != null) {
                // Load-more stops at the last page: with pageInfo on page 3 of 3, no request is
                // sent. Before any reply, pageInfo is null and the request goes out.
                if (pageInfo.getCurrentPageno() >= pageInfo.getTotalPages()) {
                    // 当前页是最后一页
                    return;
                }
            }
            criteria.setLastRecordId(listAdapter.getLastOrderId());
            showLoading();
        }

        // Zero maps to null, so the all-orders tab sends no status; the reply comes back as a
        // message to the subclass handler.
        criteria.setOrderStatus(orderStatus > 0 ? orderStatus : null);
        requestManager.queryBills(criteria);
    }

    private void prepareState() {

    }

    /**
     * 初始化列表交互
     */
    private void initRecyclerView() {
        refreshLayout = (SwipeRefreshLayout) rootView.findViewById(R.id.swipe_refresh_widget);
        recyclerView = (RecyclerView) rootView.findViewById(R.id.rv_my_bill);
        emptyLayout = (LinearLayout) rootView.findViewById(R.id.ll_empty_record);
        recyclerView.setLayoutManager(new LinearLayoutManager(getActivity().getApplicationContext()));
        recyclerView.setHasFixedSize(true);
        // Each new view gets its own scroll listener, which drives load-more.
        recyclerView.addOnScrollListener(new PageScrollListener());

        // The adapter outlives a view rebuild, so orders already loaded stay and initRefresh then
        // skips the first load.
        if (listAdapter == null) {
            listAdapter = new MyBillAdapter(getActivity().getApplicationContext(), itemClickListener);
        }

        recyclerView.setAdapter(listAdapter);
    }

    /**
     * 初始化下拉控件
     */
    private void initRefresh() {
        refreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // Pull-down restarts at page 1 with reload true, so no last id is sent and
                // onResultLoaded replaces the list.
                currentPage = 1;
                loadPage(currentPage, true);
            }
        });

        // On a fresh or empty adapter, the empty page shows with a spinner until the first reply;
        // the subclass calls showList when a result arrives.
        if (listAdapter == null || listAdapter.getItemCount() == 0) {
            showEmpty();
            showLoading();
            loadPage(currentPage, true);
        }
    }

    @Override
    protected void initData() {
        // Looks up the order service that loadPage sends every query through.
        requestManager = getService(OrderContract.class);
    }

    @Override
    public void handleMessage(Message msg) {
        // The refresh spinner and loading box are cleared for any message, even one that arrives
        // before the view exists.
        if (refreshLayout != null)
            refreshLayout.setRefreshing(false);

        hideLoading();

        // loaded turns true only at the end of onCreateView, so messages that come before then
        // touch no views.
        if (!loaded)
            return;

        switch (msg.what) {
            // These two codes are consumed here without action and do not reach BasicFragment.
            case 190001007:
            case 190001008:
                break;
            default:
                super.handleMessage(msg);
                break;
        }
    }

    /**
     * A page above 1 appends and moves to the next page only when it is currentPage and data came
     * back; page 1 replaces the list (null included) and always moves on.
     */
    protected void onResultLoaded(ResultMessageAction2 result) {
        // Example: the first reply, for page 1, sets the list and moves currentPage from 1 to 2.
        // Scrolling then asks for page 2, and a non-empty page 2 appends and makes it 3. An empty
        // page 2, or a late reply for another page, changes nothing. pageInfo is taken from every
        // reply, even one whose data is dropped.
        RequestResult requestResult = (RequestResult) result.getResultData();
        pageInfo = requestResult.getPageableInfo();
        MyBillPageableCriteria criteria = (MyBillPageableCriteria) result.getCriteria();
        List<OrderListInfo> dataList = (List<OrderListInfo>) requestResult.getResult();
        if (criteria != null) {
            if (criteria.getCurrentPageno() > 1) {
                // 加载更多
                if (criteria.getCurrentPageno() == currentPage && dataList != null && dataList.size() > 0) {
                    currentPage++;
                    listAdapter.appendOrders(dataList);
                }
            } else {
                listAdapter.setOrders(dataList);
                currentPage++;
            }
        }
    }

    // 显示空记录页
    protected void showEmpty() {
        // showEmpty and showList swap the list area and the empty page, so only one of the two is
        // visible at a time.
        refreshLayout.setVisibility(View.GONE);
        emptyLayout.setVisibility(View.VISIBLE);
    }

    @Override
    public void handleStateMessage(Message msg) {
        if (!loaded) {
        }
    }

    // 显示列表页
    protected void showList() {
        refreshLayout.setVisibility(View.VISIBLE);
        emptyLayout.setVisibility(View.GONE);
    }

    /**
     * 列表滚动监听
     */
    private class PageScrollListener extends RecyclerView.OnScrollListener {
        /**
         * Starts true so that an idle event before any scroll does not load; after that it
         * reflects the direction of the last scroll step.
         */
        boolean scrolledUp = true;

        @Override
        public void onScrollStateChanged(RecyclerView rv, int newState) {
            LinearLayoutManager lm = (LinearLayoutManager) rv.getLayoutManager();
            // 已停止滚动
            if (newState == RecyclerView.SCROLL_STATE_IDLE) {
                // 最后一项显示
                int lastVisiblePosition = lm.findLastVisibleItemPosition();
                // 总计
                int totalItemCount = lm.getItemCount();
                // 滚动到底部且不是向上滚动时加载下一页
                if (lastVisiblePosition == totalItemCount - 1
                        && totalItemCount > 1
                        && !scrolledUp) {
                    // Loads currentPage, the next page not yet shown. A list of one item or none
                    // never triggers it, and loadPage itself stops past the last page.
                    loadPage(currentPage, false);
                }
            }
        }

        @Override
        public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
            super.onScrolled(recyclerView, dx, dy);
            // 记录是否向上滚动
            scrolledUp = dy < 0;
        }
    }

    /**
     * 列表项点击处理
     */
    private DebouncedClickListener itemClickListener = new DebouncedClickListener() {
        @Override
        public void onDebouncedClick(View v) {
            switch (v.getId()) {
                case R.id.bt_status:
                    // The adapter puts the order on the clicked view's tag; a view without one is
                    // ignored.
                    OrderListInfo order = (OrderListInfo) v.getTag();
                    if (order == null)
                        break;

                    // Only status 8 acts; 2, 4 and 6 do nothing on the status button.
                    switch (order.getOrderStatus()) {
                        case 2:
                            break;
                        case 4:
                            break;
                        case 6:
                            break;
                        case 8:
                            // 重新购买
                            GoodsPackageInfo goodsPackageInfo = new GoodsPackageInfo();
                            // A package is rebuilt from the order: its id, its name, its content
                            // lines joined one per line as the intro, and a single sale entry at
                            // the order's product price.
                            goodsPackageInfo.setBuyLimit(0.0);
                            goodsPackageInfo.setId(order.getProductId());
                            StringBuffer content = new StringBuffer();
                            for (ContentDetail detail : order.getCommodityOrderShipmentsListInfos()) {
                                content.append(detail.getName()).append("\n");
                            }
                            goodsPackageInfo.setIntro(content.toString());
                            goodsPackageInfo.setName(order.getProductName());
                            goodsPackageInfo.setRecommend(0);
                            GoodsPackageSaleInfo saleInfo = new GoodsPackageSaleInfo();
                            saleInfo.setPrice(order.getProductPrice());
                            saleInfo.setIntro(content.toString());
                            List<GoodsPackageSaleInfo> commodityComboSalesInfos = new ArrayList<>();
                            commodityComboSalesInfos.add(saleInfo);
                            goodsPackageInfo.setCommodityComboSalesInfos(commodityComboSalesInfos);
                            // 跳转进入购买页面
                            StorageManager.getInstance().getStorage().put("goodspackagechoose", goodsPackageInfo);
                            // The package is left under goodspackagechoose before the order screen
                            // starts.
                            startActivity(new Intent(getContext().getApplicationContext(), OrderActivity.class));
                            break;
                    }
                    break;
                case R.id.ll_root:
                    // 跳转到详情页
                    OrderListInfo orderListInfo = (OrderListInfo) v.getTag();
                    if (orderListInfo == null)
                        break;

                    // 订单内容
                    StorageManager.getInstance().getStorage().put("my_bill_detail_ram", orderListInfo);
                    // MyBillDetailActivity reads the order from this same slot in its initData and
                    // clears it in onDestroy.
                    startActivity(new Intent(getContext().getApplicationContext(), MyBillDetailActivity.class));
                    break;
            }
        }
    };

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Setup order matters: views are bound before initRefresh, which may show the empty page
        // and send a query, and loaded is set last.
        rootView = inflater.inflate(R.layout.fragment_my_bill, container, false);
        AppLog.debug("MyBillFragment", "onCreateView");
        // 初始化页面状态
        prepareState();
        // 初始化列表
        initRecyclerView();
        // 初始化下拉控件
        initRefresh();
        // 视图已创建，允许处理消息回调
        loaded = true;
        return rootView;
    }

    @Override
    public void onResume() {
        super.onResume();
    }
}
