/*
 * Shows the list that MedicinalHistoryActivity stored under "recordopen" in shared storage,
 * without making any requests. initData reads that list and hands it to the adapter, or shows the
 * empty view when it is null or empty. onDestroy sets the key back to null. The floating month
 * header of the shared layout is hidden, and back is the only action.
 */
package com.obnoro.kangxi.business.ui.record.history;

import android.os.Message;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.obnoro.kangxi.R;
import com.obnoro.kangxi.business.model.record.medicinal.MedicinalSchemeDireList;
import com.obnoro.kangxi.business.ui.adapter.history.MedicinalDetailHistoryAdapter;
import com.obnoro.kangxi.business.ui.basic.BasicActivity;
import com.obnoro.kangxi.business.ui.basic.view.HeaderView;
import com.obnoro.kangxi.framework.component.storage.StorageManager;

import java.util.List;

/**
 * 类的描述:服药历史纪录详情
 */
public class MedicinalHistoryDetailActivity extends BasicActivity implements View.OnClickListener {
    private HeaderView headerView;
    private RecyclerView recyclerView;
    private LinearLayout emptyLayout;
    private TextView emptyText;
    private LinearLayout hoverLayout;
    private MedicinalDetailHistoryAdapter adapter;
    /**
     * Entries read from shared storage in initData.
     */
    private List<MedicinalSchemeDireList> records;

    /**
     * Shows the empty view for a missing or empty record list.
     */
    private void showEmptyView() {
        recyclerView.setVisibility(View.GONE);
        emptyText.setText(getString(R.string.history_empty) + getString(R.string.history_detail));
        emptyLayout.setVisibility(View.VISIBLE);
    }

    @Override
    protected void initData() {
        records = (List) StorageManager.getInstance().getStorage().get("recordopen");
        adapter = new MedicinalDetailHistoryAdapter(this);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        recyclerView.setHasFixedSize(true);
        recyclerView.setAdapter(adapter);
        // The adapter is attached before this check, so the list has one even while the empty view
        // shows.
        if (records == null || records.size() == 0) {
            showEmptyView();
            return;
        }
        adapter.setDirectories(records);
    }


    /**
     * No requests are made, so messages are ignored.
     */
    @Override
    protected void handleCommonMessage(Message msg) {
    }

    @Override
    protected void bindListeners() {
        headerView.backLayout.setOnClickListener(this);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_record_history;
    }

    @Override
    protected void findViews() {
        headerView = (HeaderView) findViewById(R.id.header_view);
        headerView.backImage.setImageResource(R.mipmap.back);
        headerView.backLayout.setVisibility(View.VISIBLE);
        headerView.titleView.setText(getString(R.string.history_detail));
        recyclerView = (RecyclerView) findViewById(R.id.history_rv);
        emptyText = (TextView) findViewById(R.id.empty_history_tv);
        emptyLayout = (LinearLayout) findViewById(R.id.empty_history_ll);
        hoverLayout = (LinearLayout) findViewById(R.id.hover_ll);
        // This screen has no month header, so the floating header of the shared layout is hidden.
        hoverLayout.setVisibility(View.GONE);
    }

    @Override
    protected void initPresenter() {
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.backLayout:
                finish();
                break;
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // With the key cleared, a later open reads null and shows the empty view, unless a new
        // list has been stored first.
        StorageManager.getInstance().getStorage().put("recordopen", null);
    }
}
