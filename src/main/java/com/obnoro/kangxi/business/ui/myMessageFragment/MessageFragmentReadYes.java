/*
 * Shows a page-by-page list of messages, fetched with query type 1, in a RecyclerView.
 * Pull-to-refresh and reaching the end of the list both go through loadPage. loadPage fetches
 * nothing itself: it builds an AppMessageParame and hands it, with a request code, to the
 * inherited listener. Results come back later through handleMessage, which stores the returned
 * PageInfo and the page counter that the next loadPage reads. onCreateView must find the views
 * before onActivityCreated wires the adapter and starts the first load.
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

/**
 * 已读数据列表
 */

public class MessageFragmentReadYes extends BasicFragment {

    private RecyclerView recyclerView;
    private MessageAapter adapter;
    private SwipeRefreshLayout refreshLayout;
    /**
     * Paging data from the last list result; while it is null, loadPage skips the end-of-list
     * check.
     */
    private PageInfo pageInfo;

    /**
     * Page-1 results leave this at 1, so a scroll load asks for currentPage + 1 (2), and a
     * non-empty page-2 result raises it to 2.
     */
    private int currentPage = 1;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_message_all, container, false);
        recyclerView = (RecyclerView) view.findViewById(R.id.recycler_view);
        refreshLayout = (SwipeRefreshLayout) view.findViewById(R.id.swipe_refresh_widget);

        return view;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // The adapter is created here, so loadPage and getMessageCount treat a null adapter as not
        // yet set up.
        adapter = new MessageAapter(getActivity());
        recyclerView.setAdapter(adapter);
        recyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
        recyclerView.setHasFixedSize(true);
        recyclerView.addOnScrollListener(new ScrollLoadListener());

        refreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                currentPage = 1;
                loadPage(currentPage, true);
            }
        });

        loadPage(currentPage, true);
    }

    private void loadPage(int pageNumber, boolean refresh) {
        if (listener != null) {
            AppMessageParame param = new AppMessageParame();
            param.setCurrent_page(pageNumber);
            param.setQueryType(1);
            int what = 0;
            // A load-more request is checked against paging only once an adapter exists; without
            // one it is sent as a first-page request.
            if (adapter != null && !refresh) {
                if (pageInfo != null && !StringUtils.isEmpty(pageInfo.getCurrentPageno()) && !StringUtils.isEmpty(pageInfo.getTotalPages())) {
                    try {
                        int current = Integer.parseInt(pageInfo.getCurrentPageno());
                        int total = Integer.parseInt(pageInfo.getTotalPages());
                        // With current "3" and total "3", the host gets the no-more-pages code
                        // with a null parameter, and no request is made.
                        if (current >= total) {
                            // no more pages to load
                            listener.onResult(70001004, null);
                            return;
                        }
                    } catch (Exception e) {
                        // A page value that is not an integer is logged, and the load goes ahead
                        // anyway.
                        AppLog.error(MessageFragmentReadYes.class.getSimpleName(), e);
                    }
                }
                // The last shown item's id goes with the page number so the next page continues
                // after it.
                param.setLast_record_id(adapter.getLastId());
                // load the next page
                what = 70001006;
            } else {
                // load the first page
                what = 70001002;
            }
            listener.onResult(what, param);
        }
    }

    public int getMessageCount() {
        if (adapter != null) {
            return adapter.getItemCount();
        }
        return 0;
    }

    @Override
    public void handleMessage(Message msg) {
        // The spinner is stopped for every message, not only for list results.
        if (refreshLayout != null)
            refreshLayout.setRefreshing(false);


        if (msg != null && adapter != null) {
            // reload from the first page
            if (msg.what == 80001025) {
                currentPage = 1;
                loadPage(currentPage, true);
                return;
            }
            // remove a single message
            if (msg.what == 80001023) {
                // For this code, msg.obj carries the identifier of the message to drop, used in
                // its string form.
                adapter.removeMessage(msg.obj.toString());
                return;
            }
            // Any other code is treated as a list result, and pageInfo is replaced even if the
            // page is empty.
            AppMessageResutl result = (AppMessageResutl) msg.obj;
            pageInfo = result.getPageInfo();
            AppMessageParame parame = result.getParame();
            List<AppMessageInfo> infos = result.getMsgData();
            if (parame != null) {
                // A later page is appended, and advances currentPage, only when it holds items; a
                // page-1 result replaces the whole list, even with null or empty data.
                if (parame.getCurrent_page() > 1) {
                    if (infos != null && infos.size() > 0) {
                        currentPage++;
                        adapter.addMessages(infos);
                    }
                } else {
                    adapter.setMessages(infos);
                }
            }
        }
    }

    private class ScrollLoadListener extends RecyclerView.OnScrollListener {

        /**
         * Starts true, so nothing loads until a scroll step with dy of zero or more.
         */
        boolean isScrolledUp = true;

        @Override
        public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
            LinearLayoutManager manager = (LinearLayoutManager) recyclerView.getLayoutManager();
            if (newState == RecyclerView.SCROLL_STATE_IDLE) {
                int lastVisibleItemPosition = manager.findLastVisibleItemPosition();
                int itemCount = manager.getItemCount();
                // Loads only at idle with the last item visible and at least two items present,
                // after a downward or still last step.
                if (lastVisibleItemPosition == itemCount - 1 && itemCount > 1) {
                    if (!isScrolledUp)
                        loadPage(currentPage + 1, false);
                }
            }
        }

        @Override
        public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
            super.onScrolled(recyclerView, dx, dy);
            isScrolledUp = dy < 0;
        }
    }
}
