/*
 * Paged list of help questions with pull-to-refresh, load-more on scroll, and a header button that
 * opens FeedbackActivity. loadPage requests 10 questions per page from the presenter.
 * handleMessage receives the page, stores the server's paging info and passes the questions to
 * showQuestions, which either replaces or appends them and advances currentPage. currentPage and
 * pageInfo are shared by the refresh listener, the scroll listener and the message handler, and a
 * refresh resets currentPage to 1.
 */
package com.obnoro.kangxi.business.ui.setting;

import android.content.Intent;
import android.os.Message;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.obnoro.kangxi.R;
import com.obnoro.kangxi.business.cache.AppMessageView;
import com.obnoro.kangxi.business.model.setting.PageInfo;
import com.obnoro.kangxi.business.model.setting.PageInfoObject;
import com.obnoro.kangxi.business.model.setting.UserQuestionInfo;
import com.obnoro.kangxi.business.ui.adapter.QuestionAdapter;
import com.obnoro.kangxi.business.ui.basic.BasicActivity;
import com.obnoro.kangxi.business.ui.basic.view.HeaderView;
import com.obnoro.kangxi.framework.util.AppLog;
import com.obnoro.kangxi.framework.util.StringUtils;

import java.util.List;

public class HelpActivity extends BasicActivity implements View.OnClickListener {
    private AppMessageView presenter;
    private HeaderView headerView;
    private RecyclerView recyclerView;
    private SwipeRefreshLayout refreshLayout;
    private QuestionAdapter adapter;

    private PageInfo pageInfo;
    /**
     * Next page number to request, starting at 1; it is incremented only after a page has been
     * shown.
     */
    private int currentPage=1;


    /**
     * A refresh always requests with an empty lastId. A load-more first stops if the server's
     * current page is at or past the total. Example: current "3" and total "3" return without a
     * request. If either value fails to parse, the error is logged and the request still goes out,
     * with the adapter's last id.
     */
    private void loadPage(int page, boolean isRefresh) {
        String lastId = "";
        if (adapter != null && !isRefresh) {
            if (pageInfo != null) {
                if (!StringUtils.isEmpty(pageInfo.getCurrentPageno()) && !StringUtils.isEmpty(pageInfo.getTotalPages())) {
                    try {
                        int shownPage = Integer.parseInt(pageInfo.getCurrentPageno());
                        int totalPages = Integer.parseInt(pageInfo.getTotalPages());
                        if (shownPage >= totalPages) {
                            return;
                        }
                    } catch (Exception e) {
                        AppLog.error("HelpActivity", e);
                    }
                }
            }
            lastId = adapter.getLastId();
            // The loading dialog is used only for load-more; a refresh relies on the swipe
            // indicator.
            showLoading();
        }
        presenter.loadHelpQuestions(10,page,lastId);
    }
    /**
     * While currentPage is 1, the list is replaced even with a null or empty page, and the counter
     * moves to 2. Later pages are appended only when they are non-empty, so an empty page leaves
     * currentPage unchanged and the next scroll asks for the same page again.
     */
    private void showQuestions(List<UserQuestionInfo> questions) {
        if (adapter != null) {
            if (currentPage > 1) {
                if (questions != null && questions.size() > 0) {
                    currentPage++;
                    adapter.addQuestions(questions);
                }
            } else {
                adapter.setQuestions(questions);
                currentPage++;
            }
        }
    }
    @Override
    protected void initData() {

    }

    @Override
    protected void handleMessage(Message msg) {
        super.handleMessage(msg);
        // Both indicators are cleared on every message, whatever its code.
        if (refreshLayout != null) {
            refreshLayout.setRefreshing(false);
        }
        hideLoading();
        switch(msg.what){
            case 80001013:{
                PageInfoObject info=(PageInfoObject) msg.obj;
                // The page data is cast without a check to a list of UserQuestionInfo.
                List<UserQuestionInfo> userQuestionInfos = (List<UserQuestionInfo>) info.getPageData();
                // Stored before the questions are shown, so the next load-more can compare the
                // page numbers.
                pageInfo = info.getPageInfo();
                showQuestions(userQuestionInfos);
            }
                break;
            case 80001014:{

            }
                break;
        }
    }


    @Override
    protected void bindListeners() {
        headerView.backLayout.setOnClickListener(this);
        headerView.rightBtnLayout.setOnClickListener(this);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_help;
    }

    @Override
    protected void findViews() {
        headerView = (HeaderView) findViewById(R.id.header_view);
        headerView.titleView.setText(R.string.help_title);
        headerView.backImage.setImageResource(R.mipmap.back);
        headerView.rightButton.setText(R.string.feedback_header_title);
        recyclerView = (RecyclerView) findViewById(R.id.question_list_view);
        LinearLayoutManager layoutManager = new LinearLayoutManager(this);
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.addOnScrollListener(new ScrollLoadListener());
        refreshLayout = (SwipeRefreshLayout) findViewById(R.id.swipe_refresh_widget);
        refreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                currentPage = 1;
                loadPage(currentPage, true);
            }
        });
        adapter = new QuestionAdapter(this);
        recyclerView.setAdapter(adapter);
        // The first page is requested as a refresh, with an empty lastId and no loading dialog.
        loadPage(currentPage, true);
    }

    @Override
    protected void initPresenter() {
        presenter = getService(AppMessageView.class);
    }

    @Override
    public void onClick(View v) {
        int id=v.getId();
        switch (id){
            case R.id.backLayout:
                finish();
                break;
            case R.id.right_btn_Layout:
                Intent intent=new Intent(this,FeedbackActivity.class);
                startActivity(intent);
                break;
        }
    }
    /**
     * Starts a load-more when scrolling stops with the last item visible, the list has more than
     * one item, and the last movement was not upward. Example: with 10 items, last visible
     * position 9 and a final dy of 15, currentPage is requested.
     */
    private class ScrollLoadListener extends RecyclerView.OnScrollListener {

        boolean scrolledUp = true;

        @Override
        public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
            LinearLayoutManager layoutManager = (LinearLayoutManager) recyclerView.getLayoutManager();
            if (newState == RecyclerView.SCROLL_STATE_IDLE) {
                int lastVisibleItemPosition = layoutManager.findLastVisibleItemPosition();
                int count = layoutManager.getItemCount();

                if (lastVisibleItemPosition == count - 1 && count > 1 && !scrolledUp) {
                    loadPage(currentPage, false);
                }
            }
        }

        @Override
        public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
            super.onScrolled(recyclerView, dx, dy);
            // Only the most recent dy counts, and a dy of 0 counts as not upward.
            scrolledUp = dy < 0;
        }
    }
}
