/*
 * Shows a paged list of heart-rate history records with pull-to-refresh, load-more on scrolling to
 * the end, and a date-range filter dialog. Every request goes through bioService.loadFieldHistory
 * with the shared currentPage counter. Results arrive later through handleStateMessage, which
 * hands matching messages to onResult. onResult either replaces or appends the adapter's rows and
 * advances currentPage, so that counter names the next page to ask for until a refresh or the date
 * dialog resets it to 1.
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
import com.obnoro.kangxi.business.ui.adapter.history.BioPulseHistoryAdapter;
import com.obnoro.kangxi.business.ui.basic.BasicActivity;
import com.obnoro.kangxi.business.ui.basic.dialog.DatePickerHelper;
import com.obnoro.kangxi.business.ui.basic.view.CustomDialog;
import com.obnoro.kangxi.business.ui.basic.view.HeaderView;

import java.util.List;

public class BioPulseHistoryActivity_old extends BasicActivity implements View.OnClickListener {

    private HeaderView headerView;
    private SwipeRefreshLayout refreshLayout;
    private RecyclerView historyList;
    private LinearLayout emptyLayout;
    private TextView emptyText;

    private BioPulseHistoryAdapter adapter;
    private String historyTarget;

    /**
     * Paging info from the most recent response; loadPage reads it to stop requesting once the
     * last page has arrived.
     */
    private PageableInfo pageInfo;
    /**
     * Next page number to request: starts at 1, is raised by onResult after each accepted page,
     * and is put back to 1 by pull-to-refresh and the date dialog.
     */
    private int currentPage = 1;

    private RecordRepository bioService;

    /**
     * A non-fresh (scroll) request returns early when the last response already reached the final
     * page. For example, currentPageno 3 with totalPages 3 stops here. Fresh requests skip this
     * check and the loading indicator.
     */
    private void loadPage(int pageno, boolean isFreshRequest) {
        ScrollPageableCriteria scrollPage = new ScrollPageableCriteria();
        scrollPage.setCurrentPageno(pageno);

        if (adapter != null && !isFreshRequest) {
            if (pageInfo != null && pageInfo.getCurrentPageno() >= pageInfo.getTotalPages())
                return;

            showLoading();
        }

        //加载心率历史记录
        bioService.loadFieldHistory("heart_rate", "", "", currentPage);
    }

    /**
     * An empty non-null list shows the empty view and stops; a null list falls through. A page
     * above 1 is appended only when its number equals currentPage. So with currentPage 3, a page-3
     * response appends and moves the counter to 4, and a repeated page-3 response is then ignored.
     * Page 1 or lower replaces the whole list.
     */
    private void onResult(ResultMessageAction2 resultMessageAction) {
        RequestResult requestResult = (RequestResult) resultMessageAction.getResultData();
        pageInfo = requestResult.getPageableInfo();
        PageableInfo criteria = (PageableInfo) resultMessageAction.getCriteria();
        List histories = (List) requestResult.getResult();

        if (histories != null && histories.size() == 0) {
            showEmptyView();
            return;
        }

        // Undo a previous empty state before showing rows.
        historyList.setVisibility(View.VISIBLE);
        emptyLayout.setVisibility(View.GONE);

        if (criteria != null) {
            if (criteria.getCurrentPageno() > 1) {
                if (criteria.getCurrentPageno() == currentPage && histories != null && histories.size() > 0) {
                    currentPage++;
                    adapter.appendHistories(histories);
                }
            } else {
                adapter.setHistories(histories);
                currentPage++;
            }
        }
    }

    private void showEmptyView() {
        historyList.setVisibility(View.GONE);
        // The empty message is the generic empty text followed by the pulse history title.
        emptyText.setText(getString(R.string.history_empty) + getString(R.string.pulse_history_title));
        emptyLayout.setVisibility(View.VISIBLE);
    }

    @Override
    protected void initData() {
        historyTarget = getIntent().getStringExtra("go_history");

        historyList.addOnScrollListener(new ScrollLoadListener());

        historyList.setLayoutManager(new LinearLayoutManager(this));
        historyList.setHasFixedSize(true);
        // The adapter starts with no rows; onResult fills it through setHistories or
        // appendHistories.
        adapter = new BioPulseHistoryAdapter(this, null);
        historyList.setAdapter(adapter);

        refreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // Resetting to page 1 makes onResult take the replace branch instead of appending.
                currentPage = 1;
                loadPage(currentPage, true);
            }
        });
        //最初加载的第一页
        loadPage(currentPage, true);
    }

    @Override
    protected void handleStateMessage(Message requestAction) {
        // Every incoming message stops the pull-to-refresh spinner and the loading indicator,
        // whatever its type.
        if (refreshLayout != null) {
            refreshLayout.setRefreshing(false);
        }

        hideLoading();
        switch (requestAction.what) {
            // Only this message code is handled. Its obj must be a ResultMessageAction2 carrying a
            // RequestResult, or the casts in onResult fail.
            case 170001026:
                if (requestAction.obj == null)
                    return;

                onResult((ResultMessageAction2) requestAction.obj);
                break;

            default:
                break;
        }
    }

    @Override
    protected void bindListeners() {
        // The right header button opens the date filter, and the back area closes the screen; both
        // go to onClick below.
        headerView.rightBtnLayout.setOnClickListener(this);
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
        headerView.rightBtnLayout.setVisibility(View.VISIBLE);

        headerView.rightButton.setText(R.string.history_title_right_button_name);
        headerView.titleView.setText(getString(R.string.pulse_history_title));


        refreshLayout = (SwipeRefreshLayout) findViewById(R.id.swipe_refresh);
        historyList = (RecyclerView) findViewById(R.id.history_rv);
        emptyText = (TextView) findViewById(R.id.empty_history_tv);
        emptyLayout = (LinearLayout) findViewById(R.id.empty_history_ll);
    }

    /**
     * Builds the filter dialog. Tapping either date field opens DatePickerHelper on that field. OK
     * reads both fields from the builder's content view, resets currentPage to 1, and requests
     * page 1 with the trimmed start and end text.
     */
    public void showDateChoiceDialog() {
        final CustomDialog.Builder builder = new CustomDialog.Builder(this);
        builder.setCancelable(true);
        builder.setTitle(R.string.history_choice_date);
        builder.setContentLayout(R.layout.dialog_input_2_date);
        builder.setPositiveButton(R.string.button_name_ok, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {

                EditText sDate = (EditText) builder.getContentView()
                        .findViewById(R.id.dialog_et_start_date);
                EditText eDate = (EditText) builder.getContentView()
                        .findViewById(R.id.dialog_et_end_date);

                // The counter is reset before the request so the filtered first page replaces the
                // list rather than being appended.
                showLoading();
                currentPage = 1;
                //加载心率历史
                bioService.loadFieldHistory("heart_rate", sDate.getText().toString().trim(), eDate.getText().toString().trim(), currentPage);
                dialog.dismiss();
            }
        });
        builder.setTheme(R.style.round_corner_with_title_dialog);
        // The dialog is built first so its date fields can be found and given click listeners
        // before it is shown.
        final Dialog dialog = builder.build();
        EditText startDate = (EditText) dialog
                .findViewById(R.id.dialog_et_start_date);
        EditText endDate = (EditText) dialog
                .findViewById(R.id.dialog_et_end_date);
        startDate.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                DatePickerHelper.showDatePicker(BioPulseHistoryActivity_old.this, (EditText) view);
            }
        });
        endDate.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                DatePickerHelper.showDatePicker(BioPulseHistoryActivity_old.this, (EditText) v);
            }
        });

        dialog.show();
    }

    @Override
    protected void initPresenter() {
        // The repository must be set here before any loadPage call, since every request goes
        // through it.
        bioService = getService(RecordRepository.class);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.backLayout:
                finish();
                break;

            case R.id.right_btn_Layout:
                showDateChoiceDialog();
                break;

            default:
                break;
        }
    }

    /**
     * Loads the next page when scrolling comes to rest on the last item. This needs more than one
     * item, and the last scroll must not have moved upward. For example, with 20 items, last
     * visible position 19 and a downward final scroll, it calls loadPage(currentPage, false).
     */
    private class ScrollLoadListener extends RecyclerView.OnScrollListener {
        boolean scrolledUp = true;

        @Override
        public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
            LinearLayoutManager layoutManager = (LinearLayoutManager) recyclerView
                    .getLayoutManager();

            if (newState == RecyclerView.SCROLL_STATE_IDLE) {
                int lastVisibleItemPosition = layoutManager
                        .findLastVisibleItemPosition();
                int itemCount = layoutManager.getItemCount();

                if (lastVisibleItemPosition == (itemCount - 1) && itemCount > 1
                        && !scrolledUp) {
                    loadPage(currentPage, false);
                }
            }
        }

        @Override
        public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
            super.onScrolled(recyclerView, dx, dy);
            // Only the sign of the latest vertical delta is kept. The initial true keeps a load
            // from firing before any scroll has happened.
            scrolledUp = dy < 0;
        }
    }

}
