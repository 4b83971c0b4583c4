/*
 * Lists the saved addresses page by page so one can be picked at checkout. Each onStart resets to
 * page 1 and asks the AddressContract service for addresses; handleMessage gets the reply, builds
 * a new adapter for page 1 or appends later pages, and onAddressesLoaded then decides from the
 * item count whether another page exists. Tapping an item stores it under "paychooseaddress", sets
 * result 180001005 and closes, unless storage holds a "setting_for_address" entry. The header's
 * right button opens TvManageAddressActivity, and returning from it reloads the list through
 * onStart.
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
import com.obnoro.kangxi.business.ui.adapter.address.AddressSelectAdapter;
import com.obnoro.kangxi.business.utils.CommonUtils;
import com.obnoro.kangxi.framework.component.storage.StorageManager;

import java.util.List;

/**
 * 地址库列表界面|结算|地址列表选择|tv
 */
public class TvAddressListActivity extends TvBasicActivity implements View.OnClickListener {
    private TextView titleText;
    private TextView manageText;
    private LinearLayout backLayout;
    private LinearLayout rightLayout;
    private EasyRecyclerView recyclerView;
    private AddressSelectAdapter addressAdapter;
    private AddressContract addressRequester;
    /**
     * Read by the load-more callback; only onAddressesLoaded sets it.
     */
    private boolean hasMore;
    private PageInfo pageInfo;
    /**
     * The next page to request: onAddressesLoaded advances it after a full page, and refresh and
     * onStart set it back to 1.
     */
    private int pageNo = 1;
    /**
     * Footer shown while the next page loads, and hidden once onAddressesLoaded finds no more
     * pages.
     */
    View loadMoreView;

    /**
     * A new adapter is made for the first page; later pages are added to it.
     */
    private void setupAdapter(final List<AddressInfo> mDatas) {
        addressAdapter = new AddressSelectAdapter(getApplicationContext(), mDatas);
        // With automatic notify off, addAll does not redraw by itself; onAddressesLoaded calls
        // notifyDataSetChanged instead.
        addressAdapter.setNotifyOnChange(false);
        recyclerView.setAdapter(addressAdapter);

        addressAdapter.setOnItemClickListener(new RecyclerArrayAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(int position) {
                // While storage holds setting_for_address, taps are ignored and nothing is stored
                // or returned.
                String tag = "setting_for_address";
                if (StorageManager.getInstance().getStorage().contains(tag)) {
                    return;
                }
                AddressInfo addressInfo = addressAdapter.getItem(position);
                // 把这个选中的地址存起来
                StorageManager.getInstance().getStorage().put("paychooseaddress", addressInfo);
                // The chosen address goes back through storage, not through an Intent; only the
                // code 180001005 is returned.
                setResult(180001005);
                finish();
            }
        });

        recyclerView.setRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // Restarts from page 1, so the reply rebuilds the adapter through setupAdapter
                // instead of appending.
                pageNo = 1;
                pageInfo.setCurrentPageno(String.valueOf(pageNo));
                addressRequester.loadPages(pageInfo);
            }
        });
        loadMoreView = LayoutInflater.from(getApplicationContext()).inflate(R.layout.load_more, null);
        addressAdapter.setMore(loadMoreView, new RecyclerArrayAdapter.OnMoreListener() {
            @Override
            public void onMoreShow() {
                // Loads only when the last page was full; pageNo already points at the next page
                // because onAddressesLoaded incremented it.
                if (hasMore) {
                    if (loadMoreView != null) {
                        loadMoreView.setVisibility(View.VISIBLE);
                    }

                    pageInfo.setCurrentPageno(String.valueOf(pageNo));
                    addressRequester.loadPages(pageInfo);
                }
            }

            @Override
            public void onMoreClick() {

            }
        });
    }


    @Override
    protected void handleMessage(Message msg) {
        super.handleMessage(msg);
        switch (msg.what) {
            // An empty first page also clears the stored checkout address, so no stale choice stays
            // behind.
            case 180001001:
                // A non-empty page 1 rebuilds the adapter and later pages are appended; an empty
                // later page changes nothing, and onAddressesLoaded then hides the footer because
                // the count stays below pageNo * 10. A null list only dismisses the dialog.
                List<AddressInfo> addressInfos = (List<AddressInfo>) msg.obj;
                if (addressInfos != null) {
                    if (addressInfos.size() > 0) {
                        if (pageNo > 1) {
                            addressAdapter.addAll(addressInfos);
                        } else {
                            setupAdapter(addressInfos);
                        }
                        onAddressesLoaded();
                    }
                    if (addressInfos.size() == 0) {
                        if (pageNo == 1) {
                            StorageManager.getInstance()
                                    .getStorage()
                                    .put("paychooseaddress", null);
                            setupAdapter(addressInfos);
                        }
                        onAddressesLoaded();
                    }

                }
        }
        // The progress dialog is dismissed for every message, whatever its code.
        dismissProgressDialog();
    }

    @Override
    protected int getLayoutResId() {
        return R.layout.activity_address_list;
    }

    @Override
    protected void initData() {
        titleText = (TextView) findViewById(R.id.header_point);
        manageText = (TextView) findViewById(R.id.heade_view_right_text);
        backLayout = (LinearLayout) findViewById(R.id.tvlayoutback);
        rightLayout = (LinearLayout) findViewById(R.id.header_view_right);
        recyclerView = (EasyRecyclerView) findViewById(R.id.easyRecyclerView);
        recyclerView.setRefreshingColorResources(R.color.maincolor);

        pageInfo = new PageInfo();
        pageInfo.setCurrentPageno(String.valueOf(pageNo));

        // Draws a 10 dp light grey gap between rows, also below the last item, but not around
        // headers or footers.
        com.jude.easyrecyclerview.decoration.DividerDecoration divider = new com.jude.easyrecyclerview.decoration.DividerDecoration(Color.parseColor("#f7f7f7"),
                CommonUtils.dpToPx(TvAddressListActivity.this, 10.0F), 0, 0);
        divider.setDrawLastItem(true);
        divider.setDrawHeaderFooter(false);
        recyclerView.addItemDecoration(divider);

        recyclerView.setLayoutManager(new LinearLayoutManager(getApplicationContext()));
    }

    @Override
    protected void initViews() {
        titleText.setText(R.string.title_address);
        rightLayout.setVisibility(View.VISIBLE);
        manageText.setText("管理");
    }

    @Override
    protected void initListeners() {
        backLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                TvAddressListActivity.this.finish();
            }
        });

        rightLayout.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                startActivity(new Intent(TvAddressListActivity.this, TvManageAddressActivity.class));
            }
        });
    }

    @Override
    protected void loadData() {

    }

    @Override
    protected void initPresenter() {
        addressRequester = getService(AddressContract.class);
    }

    @Override
    protected void onStart() {
        super.onStart();
        // The dialog opened here is closed in handleMessage.
        showProgressDialog();

        // Reloads on every onStart, so returning from the manage screen refreshes the list, starting
        // again from page 1.
        pageNo = 1;
        pageInfo.setCurrentPageno(String.valueOf(pageNo));
        addressRequester.loadPages(pageInfo);
    }

    /**
     * Pages are taken as 10 items each. More pages are assumed only when the count reaches pageNo
     * * 10; for example, with pageNo 1, 10 items turn on load-more and pageNo becomes 2.
     */
    public void onAddressesLoaded() {
        addressAdapter.notifyDataSetChanged();
        recyclerView.setRefreshing(false);

        if (addressAdapter.getCount() >= (pageNo * 10)) {
            pageNo++;
            hasMore = true;
        } else {
            // A short page ends paging, e.g. 15 items with pageNo 2 is below 20, so the footer
            // hides and hasMore turns false.
            if (loadMoreView != null) {
                loadMoreView.setVisibility(View.GONE);
            }
            hasMore = false;
        }
    }

    @Override
    public void onClick(View v) {

    }

}
