/*
 * Shows the weight history as a RecordHistoryActivity subclass. It requests the "weight" field,
 * handles replies with code 170001046 through the inherited handleResult, and puts fixed Chinese
 * text in the title and empty message. The hover header reads the raw histories' createtime at the
 * inherited firstVisiblePosition. After every setItems or appendItems it is recomputed so the
 * month matches the top row.
 */
package com.obnoro.kangxi.business.ui.record.history;

import android.os.Message;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.obnoro.kangxi.R;
import com.obnoro.kangxi.business.data.record.RecordRepository;
import com.obnoro.kangxi.business.model.courses.ResultMessageAction2;
import com.obnoro.kangxi.business.model.record.history.BioHistory;
import com.obnoro.kangxi.business.ui.adapter.history.BioWeightHistoryAdapter;

import java.util.List;

public class BioWeightHistoryActivity extends RecordHistoryActivity<BioHistory> implements View.OnClickListener {

    private RecordRepository bioService;
    private BioWeightHistoryAdapter adapter;

    /**
     * Formats the month of the top visible history's createtime; a parsed month of 9 becomes "9月".
     * It returns "" when the adapter is missing or the position is out of range.
     */
    private String getMonthTitle() {

        if (adapter != null && firstVisiblePosition >= 0
                && firstVisiblePosition < adapter.getHistories().size()) {
            BioHistory bioHistory = adapter.getHistories().get(firstVisiblePosition);
            String targetDate = bioHistory.getCreatetime();
            int month = parseMonth(targetDate);
            return month + "月";
        }

        return "";
    }

    @Override
    protected void handleStateMessage(Message requestAction) {

        // Any reply clears the refresh spinner and loading dialog before the code is checked.
        if (swipeRefreshLayout != null) {
            swipeRefreshLayout.setRefreshing(false);
        }

        hideLoading();
        switch (requestAction.what) {

            case 170001046:
                // A reply without a payload is dropped, and the list stays unchanged.
                if (requestAction.obj == null)
                    return;

                handleResult((ResultMessageAction2) requestAction.obj);
                break;

            default:
                break;
        }
    }

    @Override
    protected void loadByDateRange(String startDate, String endDate, int pageNo) {
        // Sends the inherited currentPage; the pageNo argument is not used.
        bioService.loadFieldHistory("weight", startDate, endDate, currentPage);
    }

    @Override
    protected void appendItems(List<BioHistory> list) {
        // Recomputes the month header after new rows are added.
        adapter.appendHistories(list);
        updateHover();
    }

    @Override
    protected void setItems(List<BioHistory> list) {
        adapter.setHistories(list);
        updateHover();
    }

    @Override
    protected boolean canLoadMore() {
        // More loading is allowed once the adapter exists; the page limit is handled elsewhere.
        return adapter != null;
    }

    @Override
    protected RecyclerView.Adapter getAdapter() {
        return adapter;
    }

    @Override
    protected void initPresenter() {
        bioService = getService(RecordRepository.class);
    }

    @Override
    protected void showEmptyView() {
        recyclerView.setVisibility(View.GONE);
        // Unlike the other history screens, the title text is a literal here rather than a string
        // resource.
        emptyTextView.setText(getString(R.string.history_empty) + "体重记录");
        emptyLayout.setVisibility(View.VISIBLE);
    }

    @Override
    protected void initAdapter() {
        // Rows get NoopClickListener, so tapping them does nothing.
        adapter = new BioWeightHistoryAdapter(this, new NoopClickListener());
        recyclerView.setAdapter(adapter);
    }

    @Override
    protected void initExtraViews() {
        headerView.titleView.setText("体重记录");
    }

    @Override
    protected void setupAdapter() {
        // Back and right header buttons both go to onClick.
        headerView.rightBtnLayout.setOnClickListener(this);
        headerView.backLayout.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {

            case R.id.backLayout:
                finish();
                break;

            // The right header button opens the inherited date-range dialog.
            case R.id.right_btn_Layout:
                showDateDialog();
                break;

            default:
                break;
        }
    }

    @Override
    protected void updateHover() {
        hoverTextView.setText(getMonthTitle());
    }

    /**
     * A listener for row clicks whose switch has no cases, so clicks are ignored.
     */
    public class NoopClickListener implements View.OnClickListener {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {

            }
        }
    }

}
