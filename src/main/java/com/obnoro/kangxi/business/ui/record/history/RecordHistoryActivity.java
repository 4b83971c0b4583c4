/*
 * Base screen for a paged, month-grouped history list with a floating month header and an optional
 * date-range filter; subclasses supply the adapter, the loading call and item handling. initData
 * sets up the list and loads page 1. Scrolling to the bottom after a downward move calls loadPage,
 * which passes the stored date bounds and the currentPage field to loadByDateRange. Results come
 * back through handleResult, which replaces or appends items and advances currentPage.
 * Pull-to-refresh and the date dialog both reset currentPage to 1, so the next result is treated
 * as a fresh first page.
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
import com.obnoro.kangxi.business.model.PageableInfo;
import com.obnoro.kangxi.business.model.RequestResult;
import com.obnoro.kangxi.business.model.courses.ResultMessageAction2;
import com.obnoro.kangxi.business.ui.basic.BasicActivity;
import com.obnoro.kangxi.business.ui.basic.dialog.DatePickerHelper;
import com.obnoro.kangxi.business.ui.basic.view.CustomDialog;
import com.obnoro.kangxi.business.ui.basic.view.HeaderView;
import com.obnoro.kangxi.business.utils.DateUtils;

import java.util.List;

public abstract class RecordHistoryActivity<E> extends BasicActivity {

    /**
     * Next page to request; starts at 1 and is advanced only in handleResult once a page has been
     * shown.
     */
    protected int currentPage = 1;

    /**
     * Bounds from the date dialog, kept so later load-more requests stay in the same range;
     * pull-to-refresh sets them back to empty strings.
     */
    private String rangeBeforeDate = "";
    private String rangeAfterDate = "";

    protected HeaderView headerView;
    protected LinearLayout hoverLayout;
    protected TextView hoverTextView;

    protected RecyclerView recyclerView;
    protected SwipeRefreshLayout swipeRefreshLayout;

    protected LinearLayout emptyLayout;
    protected TextView emptyTextView;
    /**
     * Paging info of the last response; loadPage compares its current page with the total pages to
     * stop load-more at the end.
     */
    protected PageableInfo pageableInfo;
    /**
     * First visible adapter position seen on the last scroll; when it changes, the hover offset is
     * reset and updateHover is called.
     */
    protected int firstVisiblePosition;
    protected LinearLayoutManager layoutManager;
    /**
     * Height of the hover header, refreshed on each scroll-state change; it stays 0 until the
     * first change, so the push-up effect starts only after that.
     */
    protected int hoverHeight;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_record_history;
    }

    @Override
    protected void findViews() {
        headerView = (HeaderView) findViewById(R.id.header_view);
        headerView.backImage.setImageResource(R.mipmap.back);
        headerView.backLayout.setVisibility(View.VISIBLE);
        headerView.rightBtnLayout.setVisibility(View.VISIBLE);
        headerView.rightButton.setText(R.string.history_title_right_button_name);

        hoverLayout = (LinearLayout) findViewById(R.id.hover_ll);
        hoverTextView = (TextView) findViewById(R.id.hover_tv);
        hoverLayout.setVisibility(View.VISIBLE);
        swipeRefreshLayout = (SwipeRefreshLayout) findViewById(R.id.swipe_refresh);
        recyclerView = (RecyclerView) findViewById(R.id.history_rv);
        emptyTextView = (TextView) findViewById(R.id.empty_history_tv);
        emptyLayout = (LinearLayout) findViewById(R.id.empty_history_ll);

        // Runs after the shared views are bound, so subclasses can look up their own views.
        initExtraViews();
    }

    @Override
    protected void initData() {
        layoutManager = new LinearLayoutManager(this);
        // This listener only triggers load-more; the listener added in bindListeners moves the
        // hover header.
        recyclerView.addOnScrollListener(new LoadMoreScrollListener());
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setHasFixedSize(true);
        swipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // A pull-to-refresh always restarts from the first page, with no date range.
                currentPage = 1;
                rangeBeforeDate = "";
                rangeAfterDate = "";
                loadPage(currentPage, true);
            }
        });
        initAdapter();
        // First load of page 1 with no date range, after initAdapter so the result has an adapter
        // to fill.
        loadPage(currentPage, true);
    }

    protected abstract void initExtraViews();

    protected abstract void initAdapter();

    protected abstract void setupAdapter();

    /**
     * With isRefresh true the end-of-data check and the loading indicator are skipped. For
     * load-more with canLoadMore true, a last response of page 3 of 3 returns here, while a null
     * pageableInfo lets the load go ahead; with canLoadMore false the request is always sent.
     */
    protected void loadPage(int page, boolean isRefresh) {
        ScrollPageableCriteria criteria = new ScrollPageableCriteria();
        criteria.setCurrentPageno(page);
        if (canLoadMore() && !isRefresh) {
            if (pageableInfo != null && pageableInfo.getCurrentPageno() >= pageableInfo.getTotalPages()) {
                return;
            }
            showLoading();
        }
        // The last chosen date bounds are passed. The page sent is the field currentPage, not the
        // page argument.
        loadByDateRange(rangeBeforeDate, rangeAfterDate, currentPage);
    }

    protected abstract boolean canLoadMore();

    protected abstract void loadByDateRange(String beforeDate, String afterDate, int currentPage);

    @Override
    protected void bindListeners() {
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                // Push the hover header up when the next month header reaches it
                if (getAdapter().getItemCount() > 1 && getAdapter().getItemViewType(
                        firstVisiblePosition + 1) == 2) {
                    View firstVisibleChildView = layoutManager.findViewByPosition(firstVisiblePosition + 1);
                    if (firstVisibleChildView != null) {
                        // Example: with hoverHeight 40 and the next month header at top 25, the
                        // hover moves to y -15, so the incoming header seems to push it out; once
                        // top is above 40 it sits at 0.
                        int top = firstVisibleChildView.getTop();
                        if (top <= hoverHeight) {
                            hoverLayout.setY(-(hoverHeight - top));
                        } else {
                            hoverLayout.setY(0);
                        }
                    }
                }
                // When the first visible item changes, the offset is cleared and the subclass
                // relabels the hover for the new first item.
                if (firstVisiblePosition != layoutManager.findFirstVisibleItemPosition()) {
                    firstVisiblePosition = layoutManager.findFirstVisibleItemPosition();
                    hoverLayout.setY(0);
                    updateHover();
                }

            }

            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
                // The measured height is cached here and read by onScrolled.
                hoverHeight = hoverLayout.getHeight();
            }
        });
        setupAdapter();
    }

    protected abstract void updateHover();

    @Override
    protected void handleStateMessage(Message message) {

    }

    @Override
    protected void initPresenter() {

    }

    /**
     * Response handler called by subclasses. An empty list shows the empty view and hides the
     * hover without touching currentPage; a null list does not take that branch.
     */
    protected void handleResult(ResultMessageAction2 resultMessageAction) {
        RequestResult resultData
                = (RequestResult) resultMessageAction.getResultData();
        // Stored before any other check, so loadPage's end-of-data test sees the latest totals.
        pageableInfo = resultData.getPageableInfo();
        // The request's criteria, read as PageableInfo, tells which page was asked for.
        PageableInfo info
                = (PageableInfo) resultMessageAction.getCriteria();
        List<E> result = (List<E>) resultData.getResult();
        if (result != null && result.size() == 0)
        //没有数据时显示空视图
        {
            showEmptyView();
            hoverLayout.setVisibility(View.GONE);
            return;
        } else {
            recyclerView.setVisibility(View.VISIBLE);
            hoverLayout.setVisibility(View.VISIBLE);
            emptyLayout.setVisibility(View.GONE);
        }
        // If the criteria is null, no items are set and currentPage does not change.
        if (info != null) {
            // Pages above 1 are appended only when they match currentPage: with currentPage 3, a
            // reply for page 3 appends and moves to 4, and a repeated reply for page 3 is then
            // ignored. Page 1 or lower replaces the whole list.
            if (info.getCurrentPageno() > 1) {
                //加载更多
                if (info.getCurrentPageno() == this.currentPage && result != null && result.size() > 0) {
                    this.currentPage++;
                    appendItems(result);
                }
            } else {
                setItems(result);
                this.currentPage++;
            }
        }

    }

    protected abstract void showEmptyView();

    protected abstract void appendItems(List<E> items);

    protected abstract void setItems(List<E> items);

    /**
     * Fires load-more when scrolling stops with the last item visible and the last motion was not
     * upward; lists with one item or fewer never trigger it.
     */
    protected class LoadMoreScrollListener extends RecyclerView.OnScrollListener {
        boolean scrollUp = true;

        @Override
        public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
            LinearLayoutManager manager = (LinearLayoutManager) recyclerView.getLayoutManager();
            if (newState == RecyclerView.SCROLL_STATE_IDLE) {
                int lastVisibleItemPosition = manager.findLastVisibleItemPosition();
                int itemCount = manager.getItemCount();
                if (lastVisibleItemPosition == (itemCount - 1) && itemCount > 1) {
                    // The recycler view has been stopped
                    if (!scrollUp) {
                        loadPage(currentPage, false);
                    }
                }
            }
        }

        @Override
        public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
            super.onScrolled(recyclerView, dx, dy);
            // dy is negative while moving toward the top; a zero dy counts as not up.
            scrollUp = dy < 0;
        }
    }

    protected abstract RecyclerView.Adapter getAdapter();


    /**
     * Returns the 1-based month of a date string in the given pattern, adding 1 to the 0-based
     * Date.getMonth; on any exception it logs and returns 0.
     */
    public int parseMonth(String strTime) {

        int date = 0;
        try {
            date = DateUtils.parseDate(strTime, "yyyy\u5e74M\u6708dd\u65e5").getMonth();
            return (date + 1);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return date;

    }

    /**
     * Dialog with two date fields, each opening a date picker on tap. Confirm stores the trimmed
     * texts as the range, resets currentPage to 1 and calls loadByDateRange directly, without
     * loadPage's end-of-data check.
     */
    protected void showDateDialog() {
        final CustomDialog.Builder builder = new CustomDialog.Builder(this);
        builder.setCancelable(true);
        builder.setTitle(R.string.history_choice_date);
        builder.setContentLayout(R.layout.dialog_input_2_date);
        // set the confirm button
        builder.setPositiveButton(R.string.button_name_ok,
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Fields are looked up again from the builder's content view at click
                        // time, to read the picked values.
                        EditText startDateEditText = (EditText) builder.getContentView()
                                .findViewById(R.id.dialog_et_start_date);

                        EditText endDateEditText = (EditText) builder.getContentView()
                                .findViewById(R.id.dialog_et_end_date);

                        showLoading();
                        currentPage = 1;
                        rangeBeforeDate = startDateEditText.getText().toString().trim();
                        rangeAfterDate = endDateEditText.getText().toString().trim();
                        loadByDateRange(rangeBeforeDate, rangeAfterDate, currentPage);
                        dialog.dismiss();
                    }
                });
        builder.setTheme(R.style.round_corner_with_title_dialog);
        Dialog dialog = builder.build();
        // These lookups use the built dialog, so build() has to run before the picker listeners
        // are attached.
        EditText startDateEditText = (EditText) dialog
                .findViewById(R.id.dialog_et_start_date);
        EditText endDateEditText = (EditText) dialog
                .findViewById(R.id.dialog_et_end_date);
        startDateEditText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                DatePickerHelper.showDatePicker(RecordHistoryActivity.this, (EditText) v);
            }
        });
        endDateEditText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                DatePickerHelper.showDatePicker(RecordHistoryActivity.this, (EditText) arg0);
            }
        });
        dialog.show();
    }
}
