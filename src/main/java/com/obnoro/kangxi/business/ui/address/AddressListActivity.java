/*
 * Pages through the user's addresses from the address presenter and shows them in a
 * pull-to-refresh list with a load-more footer. onStart resets to page 1 and requests it.
 * handleCommonMessage receives each page: the first page builds the adapter through showAddresses,
 * later pages are appended, and updateList then decides whether another page exists. pageNo,
 * pageInfo and hasMore are shared by these methods and by the refresh and load-more listeners.
 * Tapping an address stores it under "paychooseaddress", sets a result code and closes the screen,
 * unless the stored "setting_for_address" flag is true. The header's right button opens
 * ManageAddressActivity.
 */
package com.obnoro.kangxi.business.ui.address;

import android.content.Intent;
import android.graphics.Color;
import android.os.Message;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.view.LayoutInflater;
import android.view.View;

import com.jude.easyrecyclerview.EasyRecyclerView;
import com.jude.easyrecyclerview.adapter.RecyclerArrayAdapter;
import com.obnoro.kangxi.R;
import com.obnoro.kangxi.business.data.address.AddressContract;
import com.obnoro.kangxi.business.model.address.AddressInfo;
import com.obnoro.kangxi.business.model.setting.PageInfo;
import com.obnoro.kangxi.business.ui.adapter.address.AddressSelectAdapter;
import com.obnoro.kangxi.business.ui.basic.BasicActivity;
import com.obnoro.kangxi.business.ui.basic.view.HeaderView;
import com.obnoro.kangxi.business.utils.CommonUtils;
import com.obnoro.kangxi.framework.component.storage.StorageManager;

import java.util.List;

/**
 * 选择收货地址界面
 */
public class AddressListActivity extends BasicActivity implements View.OnClickListener {
    private HeaderView headerView;              // 头视图导航栏
    private EasyRecyclerView recyclerView;      // 地址列表视图
    private AddressContract addressPresenter;
    View loadMoreView;
    private AddressSelectAdapter adapter;       // 用户地址列表适配器

    /**
     * The next page to request. It is reset to 1 on start and refresh, and updateList raises it
     * only after a full page.
     */
    private int pageNo = 1;
    /**
     * One shared request object; its page number is set just before each loadPages call.
     */
    private PageInfo pageInfo;
    /**
     * Set by updateList and read by the load-more listener to decide whether to request again.
     */
    private boolean hasMore;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_address_list;
    }

    @Override
    protected void findViews() {
        headerView = (HeaderView) findViewById(R.id.header_view);
        recyclerView = (EasyRecyclerView) findViewById(R.id.easyRecyclerView);
        recyclerView.setRefreshingColorResources(R.color.maincolor);
        pageInfo = new PageInfo();
        pageInfo.setCurrentPageno(String.valueOf(pageNo));
        // The divider draws a 10 dp gap in #f7f7f7 between items and after the last one, but not
        // around the header or footer.
        com.jude.easyrecyclerview.decoration.DividerDecoration divider = new com.jude.easyrecyclerview.decoration.DividerDecoration(
                Color.parseColor("#f7f7f7"), CommonUtils.dpToPx(this, 10), 0, 0);
        divider.setDrawLastItem(true);
        divider.setDrawHeaderFooter(false);
        recyclerView.addItemDecoration(divider);
        recyclerView.setLayoutManager(new LinearLayoutManager(getApplicationContext()));
    }

    @Override
    protected void initPresenter() {
        addressPresenter = getService(AddressContract.class);
    }

    @Override
    public void onClick(View view) {
    }

    @Override
    protected void onStart() {
        // The list reloads from page 1 every time the screen becomes visible, so coming back from
        // the manage screen shows current data.
        super.onStart();
        // Paired with the hideLoading call at the end of handleCommonMessage.
        showLoading();
        pageNo = 1;
        pageInfo.setCurrentPageno(String.valueOf(pageNo));
        addressPresenter.loadPages(pageInfo);
    }



    /**
     * 显示用户的所有地址
     *
     * @param addresses 地址列表
     */
    private void showAddresses(final List<AddressInfo> addresses) {
        // The first page builds a new adapter from the returned list, replacing the previous one;
        // later pages are added to it.
        adapter = new AddressSelectAdapter(getApplicationContext(), addresses);
        // With automatic notify off, addAll does not redraw the list; updateList calls
        // notifyDataSetChanged after each page.
        adapter.setNotifyOnChange(false);
        recyclerView.setAdapter(adapter);

        adapter.setOnItemClickListener(new RecyclerArrayAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(int position) {
                // While the stored "setting_for_address" flag is true, taps on items do nothing.
                if (StorageManager.getInstance().getStorage().getBoolean("setting_for_address")) {
                    return;
                }
                AddressInfo addressInfo = adapter.getItem(position);
                // The chosen address goes back through storage rather than the Intent; the caller
                // only receives the result code.
                StorageManager.getInstance().getStorage().put("paychooseaddress", addressInfo);
                setResult(180001005);
                finish();
            }
        });

        recyclerView.setRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // Pull-to-refresh requests page 1 again, and its response rebuilds the adapter
                // through showAddresses.
                pageNo = 1;
                pageInfo.setCurrentPageno(String.valueOf(pageNo));
                addressPresenter.loadPages(pageInfo);
            }
        });
        // A new footer view is inflated on each showAddresses call, so loadMoreView always refers
        // to the current adapter's footer.
        loadMoreView = LayoutInflater.from(getApplicationContext()).inflate(R.layout.load_more, null);
        adapter.setMore(loadMoreView, new RecyclerArrayAdapter.OnMoreListener() {
            @Override
            public void onMoreShow() {
                // The footer can show more than once. A request goes out only while hasMore is
                // true, and updateList has already advanced pageNo to the next page.
                if (hasMore) {
                    if (loadMoreView != null) {
                        loadMoreView.setVisibility(View.VISIBLE);
                    }
                    pageInfo.setCurrentPageno(String.valueOf(pageNo));
                    addressPresenter.loadPages(pageInfo);
                }
            }

            @Override
            public void onMoreClick() {

            }
        });
    }

    /**
     * 刷新列表并判断是否还有更多数据
     */
    public void updateList() {

        adapter.notifyDataSetChanged();
        recyclerView.setRefreshing(false);
        // Assumes 10 items per page. With pageNo 1, 10 items means pageNo becomes 2 and hasMore
        // becomes true; 5 items means there are no more pages.
        if (adapter.getCount() >= pageNo * 10) {
            // The count covers all pages loaded so far. After pages of 10 and 4 items, 14 < 2 *
            // 10, so paging stops with pageNo still 2.
            pageNo++;
            hasMore = true;
        } else {
            // Hiding the footer after a short page means no further page requests until a refresh
            // or restart.
            if (loadMoreView != null) {
                loadMoreView.setVisibility(View.GONE);
            }
            hasMore = false;
        }
    }


    @Override
    protected void initData() {
        headerView.titleView.setText(R.string.title_address);
        headerView.backImage.setImageResource(R.mipmap.back);
        // The label is set here; its click is bound in bindListeners.
        headerView.rightButton.setText(R.string.title_manager);
    }

    @Override
    protected void handleCommonMessage(Message msg) {
        super.handleCommonMessage(msg);
        List<AddressInfo> addresses;
        switch (msg.what) {

            // 加载用户地址信息列表成功
            case 180001001:
                // A null list is ignored; hideLoading still runs below.
                addresses = (List<AddressInfo>) msg.obj;
                if (addresses != null) {

                    // 显示地址列表
                    if(addresses.size() >0) {
                        // pageNo above 1 means this reply answers a load-more request.
                        if (pageNo > 1) {
                            adapter.addAll(addresses);
                        } else {
                            showAddresses(addresses);
                        }
                        updateList();
                    }

                    // 地址为空的处理
                    if (addresses.size() == 0) {
                        // An empty first page clears any address chosen earlier, so the caller does
                        // not keep one that no longer exists.
                        if (pageNo == 1) {
                            StorageManager.getInstance().getStorage().put("paychooseaddress", null);
                            // An empty first page still gets a fresh adapter, so entries shown
                            // before disappear.
                            showAddresses(addresses);
                        }
                        updateList();
                    }
                }
                break;
        }
        // Runs for every message, including codes this screen does not handle.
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

        headerView.rightBtnLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // No result is requested; coming back triggers onStart, which reloads page 1.
                startActivity(new Intent(AddressListActivity.this, ManageAddressActivity.class));
            }
        });
    }
}
