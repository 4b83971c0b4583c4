/*
 * Shows the paged medicinal history, fetched by RecordRepository.loadHistory with an optional date
 * range. initData builds the adapter and one scroll listener up front and then requests page 1.
 * Replies reach handleCommonMessage and then handleResult, which replaces or extends the list and
 * advances pageNo. HoverScrollListener fetches pageNo when scrolling stops at the end, and it also
 * moves a floating header that shows the month of the first visible item. Tapping an item puts its
 * tag list in shared storage under "recordopen" and opens MedicinalHistoryDetailActivity, which
 * reads it.
 */
package com.obnoro.kangxi.business.ui.record.history;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Message;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.obnoro.kangxi.R;
import com.obnoro.kangxi.business.criteria.ScrollPageableCriteria;
import com.obnoro.kangxi.business.data.record.RecordRepository;
import com.obnoro.kangxi.business.model.PageableInfo;
import com.obnoro.kangxi.business.model.RequestResult;
import com.obnoro.kangxi.business.model.courses.ResultMessageAction2;
import com.obnoro.kangxi.business.model.record.history.MedicinalHistory;
import com.obnoro.kangxi.business.ui.adapter.history.MedicinalHistoryAdapter;
import com.obnoro.kangxi.business.ui.basic.BasicActivity;
import com.obnoro.kangxi.business.ui.basic.dialog.DatePickerHelper;
import com.obnoro.kangxi.business.ui.basic.view.CustomDialog;
import com.obnoro.kangxi.business.ui.basic.view.HeaderView;
import com.obnoro.kangxi.business.utils.DateUtils;
import com.obnoro.kangxi.framework.component.storage.StorageManager;

import java.util.List;

/**
 * 类的描述:服药数据
 */
public class MedicinalHistoryActivity extends BasicActivity implements View.OnClickListener {
    private HeaderView headerView;
    private RecyclerView recyclerView;
    private SwipeRefreshLayout refreshLayout;
    private LinearLayout emptyLayout;
    private RecordRepository historyApi;
    private TextView emptyText;
    /**
     * Paging info from the latest reply; scroll loads stop once its current page reaches its total
     * pages.
     */
    private PageableInfo pageInfo;
    protected LinearLayout hoverLayout;
    protected TextView hoverText;
    private MedicinalHistoryAdapter adapter;
    /**
     * Next page to request: reset to 1 by a refresh or the date dialog, and raised by one for each
     * page taken in.
     */
    private int pageNo = 1;
    /**
     * Date range sent with every request; empty until the dialog sets it, and cleared by a
     * refresh.
     */
    private String startDate = "";
    private String endDate = "";
    /**
     * Height of the floating header, read on each scroll state change; 0 before the first one.
     */
    protected int hoverHeight;
    /**
     * Position of the first visible item, whose create time gives the header's month.
     */
    protected int currentPosition;
    protected LinearLayoutManager layoutManager;

    /**
     * Requests the field pageNo, which every caller here also passes in. A scroll load (not a
     * refresh) stops when the last reply was the final page, e.g. page 5 of 5, and otherwise shows
     * the loading indicator. This method leaves the date range as it is; only the refresh listener
     * clears it.
     */
    private void loadPage(int pageNo, boolean isRefresh) {
        new ScrollPageableCriteria().setCurrentPageno(pageNo);
        if (adapter != null && !isRefresh) {
            if (pageInfo != null && pageInfo.getCurrentPageno() >= pageInfo.getTotalPages()) {
                return;
            }
            showLoading();
        }
        // Scroll loads keep the date range chosen in the dialog; empty strings mean no date filter.
        historyApi.loadHistory(startDate, endDate, this.pageNo);
    }

    private void handleResult(final ResultMessageAction2 msg) {
        RequestResult<List<MedicinalHistory>> result = (RequestResult<List<MedicinalHistory>>) msg.getResultData();
        pageInfo = result.getPageableInfo();
        PageableInfo behavior = (PageableInfo) msg.getCriteria();
        List<MedicinalHistory> medicinalHistoryList = result.getResult();
        // Only a non-null empty list shows the empty view, and the list view is hidden rather than
        // cleared.
        if (medicinalHistoryList != null && medicinalHistoryList.size() == 0) {
            showEmpty();
            hoverLayout.setVisibility(View.GONE);
            return;
        }
        recyclerView.setVisibility(View.VISIBLE);
        hoverLayout.setVisibility(View.VISIBLE);
        emptyLayout.setVisibility(View.GONE);
        // A later page is appended once, when it is pageNo, and page 1 replaces the list. pageNo
        // advances only when data arrives.
        if (behavior != null && behavior.getCurrentPageno() > 1) {
            // Example: after page 1, pageNo is 2; the reply for page 2 is appended and pageNo
            // becomes 3, so a repeated reply for page 2 is then ignored.
            if (behavior.getCurrentPageno() == pageNo && medicinalHistoryList != null && medicinalHistoryList.size() > 0) {
                pageNo++;
                adapter.addHistory(medicinalHistoryList);
                updateHover();
            }
        } else if (behavior != null && behavior.getCurrentPageno() <= 1) {
            adapter.setHistory(medicinalHistoryList);
            updateHover();
            pageNo++;
        }
    }

    private void showEmpty() {
        recyclerView.setVisibility(View.GONE);
        emptyText.setText(getString(R.string.history_empty) + getString(R.string.medicinal_history_title));
        emptyLayout.setVisibility(View.VISIBLE);
    }

    private String getHoverMonthText() {
        // Returns "" when there is no adapter or the position lies outside the list, such as -1
        // when nothing is visible.
        if (adapter == null) {
            return "";
        }
        List<?> history = adapter.getHistory();
        if (currentPosition < 0 || currentPosition >= history.size()) {
            return "";
        }
        // The month comes from the item's create time text in the yyyy年M月dd日 form; a time in March
        // gives "3月", and one that cannot be parsed gives "0月".
        return parseMonth(((MedicinalHistory) history.get(currentPosition)).getCreatetime()) + "月";
    }

    @Override
    protected void initData() {
        layoutManager = new LinearLayoutManager(this);
        // The adapter exists before any data, so the scroll listener can call it from the first
        // scroll; item taps go to ItemClickListener.
        adapter = new MedicinalHistoryAdapter(this, new ItemClickListener());
        HoverScrollListener hoverScrollListener = new HoverScrollListener();
        recyclerView.addOnScrollListener(hoverScrollListener);
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setHasFixedSize(true);
        recyclerView.setAdapter(adapter);
        refreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // A refresh empties the date range before restarting at page 1.
                pageNo = 1;
                startDate = "";
                endDate = "";
                loadPage(pageNo, true);
            }
        });
        // The first load counts as a refresh, so no loading indicator is shown.
        loadPage(pageNo, true);
    }

    @Override
    protected void handleCommonMessage(Message msg) {
        // Every message stops the refresh spinner and the loading indicator before its code is
        // checked; a reply without an object is then dropped.
        if (refreshLayout != null) {
            refreshLayout.setRefreshing(false);
        }
        hideLoading();
        switch (msg.what) {
            case 170001040:
                if (msg.obj == null) {
                    return;
                }
                handleResult((ResultMessageAction2) msg.obj);
                break;
        }
    }

    @Override
    protected void bindListeners() {
        headerView.rightBtnLayout.setOnClickListener(this);
        headerView.backLayout.setOnClickListener(this);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_record_history;
    }

    public int parseMonth(String date) {
        int month = 0;
        try {
            // Date.getMonth counts from 0, so one is added; a parse failure returns 0.
            month = DateUtils.parseDate(date, "yyyy年M月dd日").getMonth();
        } catch (Exception ex) {
            ex.printStackTrace();
            return 0;
        }
        return month + 1;
    }

    @Override
    protected void findViews() {
        headerView = (HeaderView) findViewById(R.id.header_view);
        headerView.backImage.setImageResource(R.mipmap.back);
        headerView.backLayout.setVisibility(View.VISIBLE);
        // The header's date button and title are fixed, so they are set as soon as the views are
        // found.
        headerView.rightBtnLayout.setVisibility(View.VISIBLE);
        headerView.rightButton.setText(R.string.history_title_right_button_name);
        hoverLayout = (LinearLayout) findViewById(R.id.hover_ll);
        hoverText = (TextView) findViewById(R.id.hover_tv);
        headerView.titleView.setText(getString(R.string.medicinal_history_title));
        refreshLayout = (SwipeRefreshLayout) findViewById(R.id.swipe_refresh);
        recyclerView = (RecyclerView) findViewById(R.id.history_rv);
        emptyText = (TextView) findViewById(R.id.empty_history_tv);
        emptyLayout = (LinearLayout) findViewById(R.id.empty_history_ll);
    }

    protected void updateHover() {
        String hoverTextStr = getHoverMonthText();
        hoverText.setText(hoverTextStr);
    }

    /**
     * 显示可编辑空间的dialog
     */
    public void showDateDialog() {
        CustomDialog.Builder builder = new CustomDialog.Builder(this);
        builder.setCancelable(true);
        builder.setTitle(R.string.history_choice_date);
        builder.setContentLayout(R.layout.dialog_input_2_date);
        builder.setPositiveButton(R.string.button_name_ok,
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        EditText edStartDate = (EditText) builder.getContentView().findViewById(R.id.dialog_et_start_date);
                        EditText edEndDate = (EditText) builder.getContentView().findViewById(R.id.dialog_et_end_date);
                        // Blank fields are accepted: the trimmed text, possibly empty, is sent as
                        // the range for page 1.
                        showLoading();
                        pageNo = 1;
                        startDate = edStartDate.getText().toString().trim();
                        endDate = edEndDate.getText().toString().trim();
                        // This goes straight to the repository rather than through loadPage, so no
                        // last-page check applies.
                        historyApi.loadHistory(startDate, endDate, pageNo);
                        dialog.dismiss();
                    }
                });
        builder.setTheme(R.style.round_corner_with_title_dialog);
        final Dialog dialog = builder.build();
        final EditText etStartDate = (EditText) dialog.findViewById(R.id.dialog_et_start_date);
        final EditText etEndDate = (EditText) dialog.findViewById(R.id.dialog_et_end_date);
        etStartDate.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                DatePickerHelper.showDatePicker(MedicinalHistoryActivity.this, (EditText) v);
            }
        });
        etEndDate.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                DatePickerHelper.showDatePicker(MedicinalHistoryActivity.this, (EditText) v);
            }
        });
        dialog.show();
    }

    @Override
    protected void initPresenter() {
        historyApi = getService(RecordRepository.class);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.backLayout:
                finish();
                break;
            case R.id.right_btn_Layout:
                showDateDialog();
                break;
        }
    }

    /**
     * One listener handles both paging and the floating month header.
     */
    private class HoverScrollListener extends RecyclerView.OnScrollListener {
        boolean scrolledUp = true;

        @Override
        public void onScrollStateChanged(RecyclerView rv, int newState) {
            LinearLayoutManager layoutManager = (LinearLayoutManager) rv.getLayoutManager();
            int visibleItemCount = layoutManager.findLastVisibleItemPosition();
            int totalItemCount = layoutManager.getItemCount();
            if (newState == RecyclerView.SCROLL_STATE_IDLE) {
                // Loads pageNo when scrolling stops with the last item visible, more than one item
                // and a downward last step; with 20 items, the last visible position must be 19.
                if (visibleItemCount == totalItemCount - 1 && totalItemCount > 1 && !scrolledUp) {
                    loadPage(pageNo, false);
                }
            }
            // The header height is refreshed on every state change for onScrolled to use.
            hoverHeight = hoverLayout.getHeight();
        }

        @Override
        public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
            super.onScrolled(recyclerView, dx, dy);
            // A dy of 0 or more counts as not upward.
            if (dy < 0) {
                scrolledUp = true;
            } else {
                scrolledUp = false;
            }
            int nextViewType = adapter.getItemViewType(currentPosition + 1);
            // If the next item has view type 2 and its top enters the header, the header moves up
            // by the overlap: hoverHeight 60 and nextTop 25 give Y -35.
            if (nextViewType == 2) {
                View nextOne = layoutManager.findViewByPosition(currentPosition + 1);
                if (nextOne != null) {
                    int nextTop = nextOne.getTop();
                    if (nextTop <= hoverHeight) {
                        hoverLayout.setY(-(hoverHeight - nextTop));
                    } else {
                        hoverLayout.setY(0);
                    }
                }
            }
            // A new first visible item resets the header to 0 and shows that item's month.
            if (currentPosition != layoutManager.findFirstVisibleItemPosition()) {
                currentPosition = layoutManager.findFirstVisibleItemPosition();
                hoverLayout.setY(0);
                updateHover();
            }
        }
    }

    /**
     * Opens the detail screen for a tapped history item.
     */
    public class ItemClickListener implements View.OnClickListener {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.medicinal_history_root_ll:
                    Intent intent = new Intent(MedicinalHistoryActivity.this, MedicinalHistoryDetailActivity.class);
                    // The view's tag is handed over through shared storage;
                    // MedicinalHistoryDetailActivity reads this key and sets it back to null when
                    // destroyed.
                    StorageManager.getInstance().getStorage().put("recordopen", (List) v.getTag());
                    startActivity(intent);
                    break;
            }
        }
    }
}
