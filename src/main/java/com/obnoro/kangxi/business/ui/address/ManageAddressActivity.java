/*
 * Lists the user's addresses, lets the user edit, delete or make one the default, and reloads page
 * 1 after each change. Loading, saving and deleting go through AddressContract. Replies arrive as
 * message codes in handleCommonMessage, which hides the loading dialog and the pull-to-refresh
 * spinner before acting on them. Each loaded list gets a new adapter, and an address to edit
 * reaches EditAddressActivity through shared storage.
 */
package com.obnoro.kangxi.business.ui.address;

import android.content.Intent;
import android.os.Message;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.jude.easyrecyclerview.EasyRecyclerView;
import com.obnoro.kangxi.R;
import com.obnoro.kangxi.business.data.address.AddressContract;
import com.obnoro.kangxi.business.model.address.AddressInfo;
import com.obnoro.kangxi.business.model.setting.PageInfo;
import com.obnoro.kangxi.business.ui.adapter.address.AddressManageAdapter;
import com.obnoro.kangxi.business.ui.basic.BasicActivity;
import com.obnoro.kangxi.framework.component.storage.StorageManager;
import com.obnoro.kangxi.framework.util.SnackbarUtil;

import java.util.List;

/**
 * 地址管理: the user's addresses with edit, delete and the default switch.
 */
public class ManageAddressActivity extends BasicActivity implements View.OnClickListener {

    private TextView titleView;
    private LinearLayout backLayout;
    private LinearLayout addLayout;
    private EasyRecyclerView recyclerView;
    private AddressManageAdapter addressAdapter;
    private AddressContract addressPresenter;
    private List<AddressInfo> addressList;
    private PageInfo pageInfo;

    private void reload() {
        // Always page 1, so swipe-refresh, onResume and the reloads after a change all show the
        // list from the start.
        pageInfo.setCurrentPageno("1");
        addressPresenter.loadPages(pageInfo);
    }

    private void showAddresses() {
        // A new adapter is built for each loaded list, so the adapter and these callbacks work on
        // the addressList they were built with.
        addressAdapter = new AddressManageAdapter(this, addressList);
        addressAdapter.setListener(new AddressManageAdapter.AddressActionListener() {
            @Override
            public void onEdit(int position) {
                // The chosen address is put into shared storage under "addressedit" before the
                // edit screen starts; nothing is added to the Intent.
                StorageManager.getInstance().getStorage().put("addressedit", addressList.get(position));
                startActivity(new Intent(ManageAddressActivity.this, EditAddressActivity.class));
            }

            @Override
            public void onDefaultChecked(int position, boolean isChecked) {
                AddressInfo addressInfo = addressList.get(position);
                // a row is saved only when it becomes the default
                if (addressInfo.getState() != 0 || !isChecked) {
                    return;
                }
                addressInfo.setState(isChecked ? 1 : 0);
                showLoading();
                addressPresenter.saveAddress(addressInfo);
            }

            @Override
            public void onDelete(int position) {
                showLoading();
                // Deletes by the row's id; the list is reloaded only when code 180001006 arrives.
                addressPresenter.deleteAddress(addressList.get(position).getId());
            }
        });
        recyclerView.setAdapter(addressAdapter);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_manager_address;
    }

    @Override
    protected void findViews() {
        titleView = (TextView) findViewById(R.id.header_point);
        backLayout = (LinearLayout) findViewById(R.id.tvlayoutback);
        addLayout = (LinearLayout) findViewById(R.id.tvlayout_add);
        recyclerView = (EasyRecyclerView) findViewById(R.id.easyRecyclerView);
        titleView.setText(R.string.title_address_manager);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
    }

    @Override
    protected void bindListeners() {
        backLayout.setOnClickListener(this);
        addLayout.setOnClickListener(this);
        recyclerView.setRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                reload();
            }
        });
    }

    @Override
    protected void initPresenter() {
        addressPresenter = getService(AddressContract.class);
    }

    @Override
    protected void initData() {
        // Created in onCreate through initData, before the first onResume calls reload.
        pageInfo = new PageInfo();
    }

    // Added or edited addresses show when the screen returns.
    @Override
    protected void onResume() {
        super.onResume();
        // This is also the first load, because onResume follows onCreate, and the list is fetched
        // again every time the screen comes back.
        reload();
    }

    @Override
    protected void handleCommonMessage(Message msg) {
        super.handleCommonMessage(msg);
        // Every message, including codes this screen does not handle, closes the loading dialog
        // and stops the refresh spinner.
        hideLoading();
        recyclerView.setRefreshing(false);
        switch (msg.what) {
            case 180001001:
                addressList = (List<AddressInfo>) msg.obj;
                // A null list keeps the old adapter and rows on screen.
                if (addressList != null) {
                    showAddresses();
                }
                break;
            case 180001003:
                reload();
                break;
            case 180001004:
                SnackbarUtil.showError(addLayout, R.string.set_default_fail);
                break;
            case 180001006:
                // The delete-success text is shown, and the reload removes the deleted row.
                SnackbarUtil.showError(addLayout, R.string.delete_address_success);
                reload();
                break;
            case 180001007:
                SnackbarUtil.showError(addLayout, R.string.delete_address_fail);
                break;
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tvlayoutback:
                finish();
                break;
            case R.id.tvlayout_add:
                startActivity(new Intent(this, AddAddressActivity.class));
                break;
        }
    }
}
