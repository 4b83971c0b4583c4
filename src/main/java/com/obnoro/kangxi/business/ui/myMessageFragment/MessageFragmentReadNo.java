/*
 * Shows messages fetched with query type 0 in a paged RecyclerView, asking the host for pages
 * through listener.onResult and taking the replies in handleMessage. A first load or
 * pull-to-refresh sends code 70001003 for page 1; scrolling down to the last row sends 70001007
 * with the adapter's last id, or 70001004 with no parameter once pageInfo shows the last page was
 * reached. currentPage is the shared counter: reset to 1 on refresh and raised by one for each
 * page that arrives with rows. Replies with 80001025 or 80001023 remove one row by id instead of
 * loading a page.
 */
package com.obnoro.kangxi.business.ui.myMessageFragment;

import android.os.Bundle;
import android.os.Message;
import android.support.annotation.Nullable;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.obnoro.kangxi.R;
import com.obnoro.kangxi.business.model.setting.AppMessageInfo;
import com.obnoro.kangxi.business.model.setting.AppMessageParame;
import com.obnoro.kangxi.business.model.setting.AppMessageResutl;
import com.obnoro.kangxi.business.model.setting.PageInfo;
import com.obnoro.kangxi.business.ui.adapter.MessageAapter;
import com.obnoro.kangxi.business.ui.basic.BasicFragment;
import com.obnoro.kangxi.framework.util.AppLog;
import com.obnoro.kangxi.framework.util.StringUtils;

import java.util.List;

public class MessageFragmentReadNo extends BasicFragment {

    private RecyclerView recyclerView;
    //适配器
    private MessageAapter adapter;
    private SwipeRefreshLayout swipeRefreshLayout;
    /**
     * Page to request next; refresh and first load both use 1, and each filled reply moves it
     * forward.
     */
    private int currentPage = 1;
    /**
     * Last paging data received; null until the first reply, in which case load-more skips the end
     * check.
     */
    private PageInfo pageInfo;


    /**
     * 拉取第几页的消息
     *
     * @param pageNum
     */
    private void requestPage(int pageNum, boolean refresh) {
        // No listener means no request at all.
        if (listener != null) {
            AppMessageParame param = new AppMessageParame();
            param.setCurrent_page(pageNum);
            param.setQueryType(0);
            // refresh true, or no adapter yet, always sends the first-page code without a cursor.
            if (adapter != null && !refresh) {
                if (pageInfo != null && !StringUtils.isEmpty(pageInfo.getCurrentPageno())
                        && !StringUtils.isEmpty(pageInfo.getTotalPages())) {
                    try {
                        // Example: currentPageno "2" and totalPages "5" give 2 < 5, so a request
                        // follows; "5" of "5" stops here. A non-numeric value is logged and the
                        // request still goes out.
                        if (Integer.parseInt(pageInfo.getCurrentPageno()) >=
                                Integer.parseInt(pageInfo.getTotalPages())) {
                            //没有更多数据显示
                            listener.onResult(70001004, null);
                            return;
                        }
                    } catch (Exception e) {
                        AppLog.error(MessageFragmentReadNo.class.getSimpleName(), e);
                    }
                }
                // The id of the last row shown tells the next page where to start.
                param.setLast_record_id(adapter.getLastId());
                //监听去获取更多数据
                listener.onResult(70001007, param);
            } else {
                listener.onResult(70001003, param);
            }
        }
    }

    public int getItemCount() {
        if (adapter != null) {
            return adapter.getItemCount();
        }
        return 0;
    }

    /**
     * Triggers load-more only when scrolling settles, the last row is visible and the last scroll
     * step went downward.
     */
    private class LoadMoreListener extends RecyclerView.OnScrollListener {

        /**
         * True at first, so no load happens until the user has scrolled down at least once.
         */
        boolean scrollingUp = true;

        @Override
        public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
            LinearLayoutManager layoutManager = (LinearLayoutManager) recyclerView.getLayoutManager();

            if (newState == RecyclerView.SCROLL_STATE_IDLE) {

                int lastVisibleItemPosition = layoutManager.findLastVisibleItemPosition();
                int count = layoutManager.getItemCount();
                // Lists with fewer than two rows never ask for more.
                if (lastVisibleItemPosition == count - 1 && count > 1) {
                    if (!scrollingUp) {
                        requestPage(currentPage, false);
                    }
                }
            }
        }

        @Override
        public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
            super.onScrolled(recyclerView, dx, dy);
            // Updated on each scroll step; dy of zero counts as downward.
            scrollingUp = dy < 0;
        }
    }

    @Override
    public void handleMessage(Message msg) {
        // Each reply ends the refresh spinner, whatever its code.
        if (swipeRefreshLayout != null) {
            swipeRefreshLayout.setRefreshing(false);
        }
        if (msg != null && adapter != null) {
            if (msg.what == 80001025 || msg.what == 80001023) {
                // Both codes carry a message id in obj and remove that row.
                adapter.removeMessage(msg.obj.toString());
            } else {
                AppMessageResutl messageResutl = (AppMessageResutl) msg.obj;
                pageInfo = messageResutl.getPageInfo();
                AppMessageParame parame = messageResutl.getParame();
                List<AppMessageInfo> models = messageResutl.getMsgData();

                if (parame != null) {
                    // A later page with rows is appended and advances the counter; an empty one
                    // changes nothing, so the same page number is asked for next time.
                    if (parame.getCurrent_page() > 1) {
                        if (models != null && models.size() > 0) {
                            currentPage ++;
                            adapter.addMessages(models);
                        }
                    } else {
                        // Page 1 replaces the list and sets the counter to 2.
                        adapter.setMessages(models);
                        currentPage++;
                    }
                }
            }
        }
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        adapter = new MessageAapter(getActivity());
        recyclerView.setAdapter(adapter);
        recyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
        recyclerView.setHasFixedSize(true);
        recyclerView.addOnScrollListener(new LoadMoreListener());
        swipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                currentPage = 1;
                requestPage(currentPage, true);
            }
        });
        // Initial request once the activity is created, after onCreateView has found the views.
        requestPage(currentPage, true);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = View.inflate(getActivity(), R.layout.fragment_message_all, null);
        recyclerView = (RecyclerView) view.findViewById(R.id.recycler_view);
        swipeRefreshLayout = (SwipeRefreshLayout) view.findViewById(R.id.swipe_refresh_widget);
        return view;
    }
}
