/*
 * Lists messages in a paged RecyclerView and asks the host, through listener.onResult, to fetch
 * pages; the replies come back into handleMessage. currentPage holds the next page to ask for: it
 * starts at 1, is reset to 1 on pull-to-refresh, and each page that arrives with data raises it by
 * one. A first load or refresh sends code 70001001, and scrolling down to the last row sends
 * 70001005 with the adapter's last id. If the previous reply's pageInfo shows the last page was
 * reached, 70001004 is sent instead. Every request uses query type 2.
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

public class MessageFragmentAll extends BasicFragment {

    private RecyclerView recyclerView;
    //适配器
    private MessageAapter adapter;
    /**
     * Next page number to request; page 1 is asked for on create and on every refresh.
     */
    private int currentPage = 1;
    /**
     * Paging data from the latest reply, checked before each load-more request.
     */
    private PageInfo pageInfo;

    private SwipeRefreshLayout swipeRefreshLayout;

    /**
     * 拉取第几页的消息
     *
     * @param pageNum
     */
    private void requestPage(int pageNum, boolean refresh) {
        // Without a listener nothing is requested and currentPage is left unchanged.
        if (listener != null) {
            AppMessageParame param = new AppMessageParame();
            param.setCurrent_page(pageNum);
            param.setQueryType(2);
            // A refresh, or a call made before the adapter exists, asks from the start without a
            // last record id.
            if (adapter != null && !refresh) {
                if (pageInfo != null && !StringUtils.isEmpty(pageInfo.getCurrentPageno())
                        && !StringUtils.isEmpty(pageInfo.getTotalPages())) {
                    try {
                        // Example: currentPageno "3" with totalPages "3" gives 3 >= 3, so the end
                        // code is sent and no request follows, while "1" of "3" goes on. If either
                        // string is not a number, the error is logged and the request is still
                        // sent.
                        if (Integer.parseInt(pageInfo.getCurrentPageno()) >=
                                Integer.parseInt(pageInfo.getTotalPages())) {
                            //没有更多数据显示
                            listener.onResult(70001004, null);
                            return;
                        }
                    } catch (Exception e) {
                        AppLog.error(MessageFragmentAll.class.getSimpleName(), e);
                    }
                }
                // The adapter's last id is the cursor, so the next page continues after the rows
                // already shown.
                param.setLast_record_id(adapter.getLastId());
                listener.onResult(70001005, param);
            } else {
                listener.onResult(70001001, param);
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
     * Asks for the next page when scrolling stops with the last row visible and the most recent
     * scroll step moved downward.
     */
    private class LoadMoreListener extends RecyclerView.OnScrollListener {

        /**
         * Starts true, so reaching the end before any downward scroll does not load.
         */
        boolean scrollingUp = true;

        @Override
        public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
            LinearLayoutManager layoutManager = (LinearLayoutManager) recyclerView.getLayoutManager();

            if (newState == RecyclerView.SCROLL_STATE_IDLE) {
                int lastVisibleItemPosition = layoutManager.findLastVisibleItemPosition();
                int count = layoutManager.getItemCount();
                // count > 1 keeps a list with zero or one row from asking for more.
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
            // A negative dy marks the last step as upward, which blocks loading until a later step
            // moves down.
            scrollingUp = dy < 0;
        }
    }

    @Override
    public void handleMessage(Message msg) {
        // The refresh spinner is stopped for every reply, including removals and empty pages.
        if (swipeRefreshLayout != null) {
            swipeRefreshLayout.setRefreshing(false);
        }
        if (msg != null && adapter != null) {
            if (msg.what == 80001023) {
                // For this code obj holds the id of the message to drop from the list.
                adapter.removeMessage(msg.obj.toString());
            } else {
                AppMessageResutl messageResutl = (AppMessageResutl) msg.obj;
                pageInfo = messageResutl.getPageInfo();
                AppMessageParame parame = messageResutl.getParame();
                List<AppMessageInfo> models = messageResutl.getMsgData();

                if (parame != null) {
                    // Later pages are appended and move the counter only when they hold rows; an
                    // empty page leaves currentPage unchanged, so the next load-more asks for the
                    // same page number.
                    if (parame.getCurrent_page() > 1) {
                        if (models != null && models.size() > 0) {
                            currentPage++;
                            adapter.addMessages(models);
                        }
                    } else {
                        // Page 1 replaces the whole list, even when models is empty or null, and
                        // moves the counter to 2.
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
        // First load, run once the activity exists; onCreateView has already set recyclerView and
        // swipeRefreshLayout.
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
