/*
 * Shows the paged history of one questionnaire's problems, for the QuestionsInfo left in shared
 * storage under "intent_live_history". initData reads it and asks RecordRepository for page 1; the
 * reply reaches handleCommonMessage and then handleResult, which fills or extends the adapter and
 * advances pageNo. Swipe refresh restarts at page 1 and clears the date range. The header's right
 * button opens a two-date dialog that restarts at page 1 with that range, and stopping at the
 * list's end fetches pageNo. A floating header shows the month of the first visible item and is
 * pushed up by a following item of view type 2.
 */
package com.obnoro.kangxi.business.ui.record.history;

import android.app.Dialog;
import android.content.DialogInterface;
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
import com.obnoro.kangxi.business.model.record.QuestionsInfo;
import com.obnoro.kangxi.business.model.record.history.LiveHistory;
import com.obnoro.kangxi.business.ui.adapter.history.LiveHistoryAdapter;
import com.obnoro.kangxi.business.ui.basic.BasicActivity;
import com.obnoro.kangxi.business.ui.basic.dialog.DatePickerHelper;
import com.obnoro.kangxi.business.ui.basic.view.CustomDialog;
import com.obnoro.kangxi.business.ui.basic.view.HeaderView;
import com.obnoro.kangxi.business.utils.DateUtils;
import com.obnoro.kangxi.framework.component.storage.StorageManager;
import com.obnoro.kangxi.framework.util.SnackbarUtil;
import com.obnoro.kangxi.framework.util.StringUtils;

public class LiveHistoryActivity extends BasicActivity implements View.OnClickListener {
    private HeaderView headerView;
    private RecyclerView recyclerView;
    private SwipeRefreshLayout refreshLayout;
    private LinearLayout emptyLayout;
    private RecordRepository historyApi;
    private TextView emptyText;
    /**
     * Paging info from the latest reply; loadPage drops scroll loads once its current page reaches
     * its total pages.
     */
    private PageableInfo pageInfo;
    protected LinearLayout hoverLayout;
    /**
     * Questionnaire whose records are shown; its id goes with every request and its title heads
     * the screen.
     */
    private QuestionsInfo questionsInfo;
    protected TextView hoverText;
    private LiveHistoryAdapter adapter;
    /**
     * Next page to request: 1 after a refresh or a date choice, and raised by one each time
     * handleResult takes in a page.
     */
    private int pageNo = 1;
    /**
     * Date range sent with each request; empty until the dialog sets it, and emptied again by a
     * refresh.
     */
    private String filterStartDate = "";
    private String filterEndDate = "";
    /**
     * Height of the floating month header, read on each scroll state change; it stays 0 until the
     * first such change.
     */
    protected int hoverHeight;
    protected int currentPosition;
    protected LinearLayoutManager layoutManager;

    /**
     * The request uses the field pageNo, and every caller here passes that same field as the
     * argument. A scroll load (adapter set, not a refresh) is dropped when the last reply was the
     * final page, e.g. page 3 of 3; otherwise it shows the loading indicator, which
     * handleCommonMessage hides.
     */
    private void loadPage(int pageNo, boolean isRefresh) {
        new ScrollPageableCriteria().setCurrentPageno(pageNo);
        if (isRefresh) {
            filterStartDate = "";
            filterEndDate = "";
        }
        if (adapter != null && !isRefresh) {
            if (pageInfo != null && pageInfo.getCurrentPageno() >= pageInfo.getTotalPages()) {
                return;
            }
            showLoading();
        }
        // Scroll paging keeps the dialog's date range until a refresh clears it; two empty strings
        // leave the date range unset.
        historyApi.loadFieldRecords(questionsInfo.getId() + "", filterStartDate, filterEndDate, this.pageNo);
    }

    /**
     * Shows the empty view when the result holds no problems. Otherwise it replaces the list for
     * page 1 and appends a later page once, when it is pageNo, then advances pageNo.
     */
    private void handleResult(final ResultMessageAction2 msg) {
        // The reply carries the page data, and its criteria tell which page was asked for.
        RequestResult<LiveHistory> result = (RequestResult<LiveHistory>) msg.getResultData();
        pageInfo = result.getPageableInfo();
        PageableInfo behavior = (PageableInfo) msg.getCriteria();
        LiveHistory typeLiveHistoryList = result.getResult();
        // A null result or a null or empty problem list counts as empty; the list view is hidden,
        // not cleared, so earlier items stay in the adapter.
        if (typeLiveHistoryList == null || typeLiveHistoryList.getQuestionnaireProblemList() == null || typeLiveHistoryList.getQuestionnaireProblemList().size() == 0) {
            showEmpty();
            hoverLayout.setVisibility(View.GONE);
            return;
        }
        recyclerView.setVisibility(View.VISIBLE);
        hoverLayout.setVisibility(View.VISIBLE);
        emptyLayout.setVisibility(View.GONE);
        // The adapter is built from the first non-empty reply because it needs that reply's
        // typeorder. The paging listener is attached with it, so end-of-list loads start only once
        // data exists.
        if (adapter == null) {
            adapter = new LiveHistoryAdapter(this, typeLiveHistoryList.getTypeorder());
            LiveScrollPagingListener liveScrollPagingListener = new LiveScrollPagingListener();
            recyclerView.addOnScrollListener(liveScrollPagingListener);
            recyclerView.setLayoutManager(layoutManager);
            recyclerView.setHasFixedSize(true);
            recyclerView.setAdapter(adapter);
        }
        // Example: after pages 1 and 2, pageNo is 3; a reply for page 3 is appended and pageNo
        // becomes 4, and a repeated reply for page 3 then no longer matches and is ignored.
        if (behavior != null && behavior.getCurrentPageno() > 1) {
            if (behavior.getCurrentPageno() == pageNo && typeLiveHistoryList != null && typeLiveHistoryList.getQuestionnaireProblemList().size() > 0) {
                pageNo++;
                adapter.addHistory(typeLiveHistoryList.getQuestionnaireProblemList());
                updateHover();
            }
        } else if (behavior != null && behavior.getCurrentPageno() <= 1) {
            adapter.setHistory(typeLiveHistoryList.getQuestionnaireProblemList());
            updateHover();
            pageNo++;
        }
    }

    private void showEmpty() {
        recyclerView.setVisibility(View.GONE);
        emptyText.setText(getString(R.string.history_empty) + getString(R.string.title_record));
        emptyLayout.setVisibility(View.VISIBLE);
    }

    private String getHoverMonthText() {
        // Returns "" when there is no adapter or the position lies outside the list, e.g. -1 when
        // the layout manager finds no visible item.
        if (adapter == null || currentPosition < 0 || currentPosition >= adapter.getHistory().size()) {
            return "";
        }
        // The month comes from the item's date text, so an item dated in March gives "3月", and a
        // date that fails to parse gives "0月".
        return parseMonth(adapter.getHistory().get(currentPosition).getDate()) + "月";
    }

    @Override
    protected void initData() {
        currentPosition = 0;
        // Without the handed-over questionnaire, the screen shows the empty view and sets up
        // neither the header button, refresh nor loading.
        questionsInfo = (QuestionsInfo) StorageManager.getInstance().getStorage().get("intent_live_history");
        if (questionsInfo == null) {
            showEmpty();
            return;
        }
        layoutManager = new LinearLayoutManager(this);
        headerView.rightBtnLayout.setVisibility(View.VISIBLE);
        headerView.rightButton.setText(R.string.history_title_right_button_name);
        // The title is set here rather than in findViews because it needs the questionnaire's
        // title.
        headerView.titleView.setText(questionsInfo.getTitle() + getString(R.string.title_record));
        refreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                pageNo = 1;
                loadPage(pageNo, true);
            }
        });
        // The first load counts as a refresh, so no loading indicator is shown and the range
        // starts empty.
        loadPage(pageNo, true);
    }

    @Override
    protected void handleCommonMessage(Message msg) {
        // Any message ends both the refresh spinner and the loading indicator before its code is
        // checked.
        if (refreshLayout != null) {
            refreshLayout.setRefreshing(false);
        }
        hideLoading();
        switch (msg.what) {
            // Only this message code is handled; a reply without an object is dropped after the
            // indicators have stopped.
            case 170001032:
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
        // This listener only moves the floating month header; paging uses the separate listener
        // added in handleResult.
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {

            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
                // The header height is read here, after layout, and reused by onScrolled.
                hoverHeight = hoverLayout.getHeight();

            }

            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                // When the next item has view type 2 and its top rises into the header, the header
                // moves up by the overlap: with hoverHeight 60 and nextTop 20, Y becomes -40.
                int nextViewType = adapter.getItemViewType(currentPosition + 1);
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
                // When the first visible item changes, the header snaps back to 0 and shows that
                // item's month.
                if (currentPosition != layoutManager.findFirstVisibleItemPosition()) {
                    currentPosition = layoutManager.findFirstVisibleItemPosition();
                    hoverLayout.setY(0);
                    updateHover();
                }
            }
        });

    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_record_history;
    }

    /**
     * Date.getMonth counts from 0, so one is added; a parse failure returns 0 instead.
     */
    public int parseMonth(String date) {
        int month = 0;
        try {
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
        hoverLayout = (LinearLayout) findViewById(R.id.hover_ll);
        hoverText = (TextView) findViewById(R.id.hover_tv);
        refreshLayout = (SwipeRefreshLayout) findViewById(R.id.swipe_refresh);
        recyclerView = (RecyclerView) findViewById(R.id.history_rv);
        emptyText = (TextView) findViewById(R.id.empty_history_tv);
        emptyLayout = (LinearLayout) findViewById(R.id.empty_history_ll);
    }

    /**
     * Only refreshes the floating month text.
     */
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
                        // Both dates are required; if either is blank after trimming, an error
                        // snackbar is shown and neither the request nor the dismiss runs.
                        if (StringUtils.isEmpty(edStartDate.getText().toString().trim()) || StringUtils.isEmpty(edEndDate.getText().toString().trim())) {
                            SnackbarUtil.showError(edStartDate, LiveHistoryActivity.this.getString(R.string.history_empty_date));
                            return;
                        }
                        pageNo = 1;
                        showLoading();
                        // Page 1 is requested with the range. Later scroll pages reuse that range
                        // until a refresh clears it.
                        filterStartDate = edStartDate.getText().toString().trim();
                        filterEndDate = edEndDate.getText().toString().trim();
                        // The request goes straight to the repository, not through loadPage, so
                        // the last-page check does not apply.
                        historyApi.loadFieldRecords(questionsInfo.getId() + "", filterStartDate, filterEndDate, pageNo);
                        dialog.dismiss();
                    }
                });
        builder.setTheme(R.style.round_corner_with_title_dialog);

        final Dialog dialog = builder.build();
        // The fields are looked up in the built dialog so that a tap opens the date picker, which
        // fills the tapped field.
        final EditText etStartDate = (EditText) dialog.findViewById(R.id.dialog_et_start_date);
        final EditText etEndDate = (EditText) dialog.findViewById(R.id.dialog_et_end_date);
        etStartDate.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                DatePickerHelper.showDatePicker(LiveHistoryActivity.this, (EditText) v);
            }
        });
        etEndDate.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                DatePickerHelper.showDatePicker(LiveHistoryActivity.this, (EditText) v);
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
     * Requests the next page when scrolling stops at the end of the list after a downward scroll.
     */
    private class LiveScrollPagingListener extends RecyclerView.OnScrollListener {
        boolean scrolledUp = true;

        @Override
        public void onScrollStateChanged(RecyclerView rv, int newState) {
            LinearLayoutManager layoutManager = (LinearLayoutManager) rv.getLayoutManager();
            int visibleItemCount = layoutManager.findLastVisibleItemPosition();
            int totalItemCount = layoutManager.getItemCount();
            if (newState == RecyclerView.SCROLL_STATE_IDLE) {
                // With 20 items, the last visible position must be 19; a list with a single item,
                // or a stop after an upward step, never loads.
                if (visibleItemCount == totalItemCount - 1 && totalItemCount > 1 && !scrolledUp) {
                    loadPage(pageNo, false);
                }
            }
        }

        @Override
        public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
            super.onScrolled(recyclerView, dx, dy);
            // A dy of 0 or more counts as not upward, so the flag reflects only the latest scroll
            // step.
            if (dy < 0) {
                scrolledUp = true;
            } else {
                scrolledUp = false;
            }
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }
}
