/*
 * Shows the user's addresses page by page. onStart shows the progress dialog and loads page 1
 * through the presenter. The results arrive in handleMessage: a first page replaces addressList
 * and rebuilds the adapter, and a later page is appended. refreshList then decides whether another
 * page may follow. From a row, edit hands the address to TvEditAddressActivity through storage,
 * while the default switch and delete call the presenter, and a success of either reloads page 1.
 * The add row opens TvAddAddressActivity.
 */
package com.obnoro.kangxi.business.tv.ui.shop;

import android.content.Intent;
import android.graphics.Color;
import android.os.Message;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.jude.easyrecyclerview.EasyRecyclerView;
import com.jude.easyrecyclerview.adapter.RecyclerArrayAdapter;
import com.obnoro.kangxi.R;
import com.obnoro.kangxi.business.data.address.AddressContract;
import com.obnoro.kangxi.business.model.address.AddressInfo;
import com.obnoro.kangxi.business.model.setting.PageInfo;
import com.obnoro.kangxi.business.tv.ui.base.TvBasicActivity;
import com.obnoro.kangxi.business.utils.CommonUtils;
import com.obnoro.kangxi.framework.component.storage.StorageManager;
import com.obnoro.kangxi.framework.util.SnackbarUtil;

import java.util.List;

/**
 * @Description: 管理地址页面
 */
public class TvManageAddressActivity extends TvBasicActivity implements
        View.OnClickListener {
    private TextView titleView;
    private LinearLayout backLayout;
    private EasyRecyclerView recyclerView;
    private AddressListAdapter addressAdapter;
    private AddressContract addressPresenter;

    /**
     * Request object whose current page number is set before each loadPages call; it is created in
     * initViews.
     */
    private PageInfo pageInfo;
    /**
     * Page number for the next request; it is reset to 1 for a reload and increased by refreshList
     * after a full page.
     */
    private int pageNo = 1;
    private LinearLayout addLayout;

    /**
     * Rows are looked up here by position for edit, default and delete, so it must match what the
     * adapter shows.
     */
    private List<AddressInfo> addressList;

    private int defaultPosition;

    /**
     * Rebuilds the adapter from addressList whenever a first page arrives and wires refresh,
     * load-more and per-row actions.
     */
    private void setupAddressList() {

        addressAdapter = new AddressListAdapter(getApplicationContext(), addressList);
        // With automatic notification off, changes appear only when refreshList calls
        // notifyDataSetChanged.
        addressAdapter.setNotifyOnChange(false);
        recyclerView.setAdapter(addressAdapter);

        addressAdapter.setOnItemClickListener(new RecyclerArrayAdapter.OnItemClickListener() {

            @Override
            public void onItemClick(int position) {
            }
        });
        recyclerView.setRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {

            @Override
            public void onRefresh() {
                // A pull-to-refresh starts again from page 1, so its response replaces the list
                // instead of being appended.
                pageNo = 1;
                pageInfo.setCurrentPageno(String.valueOf(pageNo));
                addressPresenter.loadPages(pageInfo);
            }
        });

        // Footer that the adapter shows at the end of the list. Showing it asks for pageNo only
        // while hasMore is true.
        loadMoreView = LayoutInflater.from(getApplicationContext()).inflate(R.layout.load_more, null);
        addressAdapter.setMore(loadMoreView, new RecyclerArrayAdapter.OnMoreListener() {

            @Override
            public void onMoreClick() {
            }

            @Override
            public void onMoreShow() {
                if (hasMore) {
                    if (loadMoreView != null) loadMoreView.setVisibility(View.VISIBLE);
                    pageInfo.setCurrentPageno(String.valueOf(pageNo));
                    addressPresenter.loadPages(pageInfo);
                }
            }
        });

        addressAdapter.setActionListener(new AddressListAdapter.AddressActionListener() {
            @Override
            public void onEdit(int position) {
                AddressInfo addressInfo = addressList.get(position);
                // TvEditAddressActivity reads this key in its initViews.
                StorageManager.getInstance().getStorage().put("addressedit", addressInfo);
                startActivity(new Intent(TvManageAddressActivity.this, TvEditAddressActivity.class));
            }

            @Override
            public void onDefaultChanged(int position, boolean isChecked) {
                AddressInfo addressInfo = addressList.get(position);
                // binding a default row reports it again: it is saved only when it becomes the default
                if (addressInfo.getState() != 0) {
                    return;
                }
                defaultPosition = position;
                // Past the guard the state is 0, so a checked switch sets it to 1 and saves the
                // row as the new default.
                addressInfo.setState(isChecked ? 1 : 0);
                addressPresenter.saveAddress(addressInfo);
            }

            @Override
            public void onDelete(int position) {
                AddressInfo addressInfo = addressList.get(position);
                deletePosition = position;
                showProgressDialog();
                addressPresenter.deleteAddress(addressInfo.getId());
            }
        });
    }


    View loadMoreView;
    private boolean hasMore;

    /**
     * Refreshes the list and decides paging. Example: with pageNo 1, 10 or more items advances
     * pageNo to 2 and allows load-more; fewer items hides the load-more view.
     */
    public void refreshList() {
        addressAdapter.notifyDataSetChanged();
        recyclerView.setRefreshing(false);
        // a full page of 10 items suggests another page may follow
        if (addressAdapter.getCount() >= pageNo * 10) {
            ++pageNo;
            hasMore = true;
        } else {
            if (loadMoreView != null) loadMoreView.setVisibility(View.GONE);
            hasMore = false;
        }
    }

    private int deletePosition;

    @Override
    protected void handleMessage(Message msg) {
        super.handleMessage(msg);
        switch (msg.what) {
            case 180001001:
                // A later page is added to the rows shown; the first page replaces them.
                if (pageNo > 1 && msg.obj != null) {
                    addressList.addAll((List<AddressInfo>) msg.obj);
                    break;
                }
                // A first page, or a message with no list, replaces addressList. A list size is
                // never negative, so any non-null result, even an empty one, rebuilds the adapter.
                addressList = (List<AddressInfo>) msg.obj;
                if (addressList != null && addressList.size() >= 0) {
                    setupAddressList();
                }
                break;
            // After a save (such as a default change), the list is reloaded from page 1.
            case 180001003:
                loadFirstPage();
                break;
            case 180001004:
                // A save failure here is reported as a failure to set the default, since a default
                // change is the only save started from this screen.
                SnackbarUtil.showError(addLayout, R.string.set_default_fail);
                break;
            case 180001006:
                SnackbarUtil.showError(addLayout, R.string.delete_address_success);
                loadFirstPage();
                break;
            case 180001007:
                SnackbarUtil.showError(addLayout, R.string.delete_address_fail);
                break;
            default:
                break;
        }
        // Runs after every message once the adapter exists, so the refresh spinner always stops;
        // only a list message moves the paging on.
        if (addressAdapter != null) {
            recyclerView.setRefreshing(false);
            if (msg.what == 180001001) {
                refreshList();
            }
        }
        dismissProgressDialog();
    }

    @Override
    protected int getLayoutResId() {
        return R.layout.activity_manager_address;
    }

    @Override
    protected void initData() {
        titleView = (TextView) findViewById(R.id.header_point);
        backLayout = (LinearLayout) findViewById(R.id.tvlayoutback);
        recyclerView = (EasyRecyclerView) findViewById(R.id.easyRecyclerView);
        recyclerView.setRefreshingColorResources(R.color.maincolor);
        // The add row is the only view whose clicks reach this class's onClick.
        addLayout = (LinearLayout) findViewById(R.id.tvlayout_add);
        addLayout.setOnClickListener(this);
    }

    @Override
    protected void initViews() {
        titleView.setText(R.string.title_address_manager);

        pageInfo = new PageInfo();
        pageInfo.setCurrentPageno(String.valueOf(pageNo));
        // Draws a 10dp #f7f7f7 gap after each row, the last row included, but none around the
        // header or footer.
        com.jude.easyrecyclerview.decoration.DividerDecoration dividers = new com.jude.easyrecyclerview.decoration.DividerDecoration(Color.parseColor("#f7f7f7"),
                CommonUtils.dpToPx(this, 10.0F), 0, 0);
        dividers.setDrawLastItem(true);
        dividers.setDrawHeaderFooter(false);
        recyclerView.addItemDecoration(dividers);

        LinearLayoutManager manager = new LinearLayoutManager(getApplicationContext());
        recyclerView.setLayoutManager(manager);
    }

    @Override
    protected void initListeners() {
        backLayout.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    @Override
    protected void loadData() {

    }

    @Override
    protected void initPresenter() {
        addressPresenter = getService(AddressContract.class);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tvlayout_add:
                startActivity(new Intent(this, TvAddAddressActivity.class));
                break;
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
        showProgressDialog();
        loadFirstPage();
    }

    private void loadFirstPage() {
        // Resets paging so the response is treated as a first page and replaces the list.
        // loadPages is still called when pageInfo is null.
        pageNo = 1;
        if (pageInfo != null) {
            pageInfo.setCurrentPageno(String.valueOf(pageNo));
        }
        addressPresenter.loadPages(pageInfo);
    }
}
