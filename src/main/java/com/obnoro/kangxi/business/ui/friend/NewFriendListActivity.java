/*
 * Lists incoming friend requests, with pull-to-refresh and page-by-page loading when the user
 * scrolls to the end. loadPage builds the page criteria and sends them to the presenter. Replies
 * come back through handleCommonMessage, where handleListResult replaces the list for page 1,
 * appends later pages, and advances currentPage. Accepting from the adapter, or deleting from a
 * long-press dialog, sends a deal request tagged "accept" or "del". The reply's object is compared
 * with "accept" to pick the toast, and a success reloads page 1.
 */
package com.obnoro.kangxi.business.ui.friend;

import android.content.Intent;
import android.os.Message;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.obnoro.kangxi.R;
import com.obnoro.kangxi.business.presenter.FriendCircleContract;
import com.obnoro.kangxi.business.criteria.ScrollPageableCriteria;
import com.obnoro.kangxi.business.model.PageableInfo;
import com.obnoro.kangxi.business.model.RequestResult;
import com.obnoro.kangxi.business.model.courses.ResultMessageAction2;
import com.obnoro.kangxi.business.model.friend.ApplyFriendInfo;
import com.obnoro.kangxi.business.model.friend.req.FriendDealReq;
import com.obnoro.kangxi.business.ui.adapter.NewFriendsAdapter;
import com.obnoro.kangxi.business.ui.basic.BasicActivity;
import com.obnoro.kangxi.business.ui.basic.dialog.NewFriendDelDialog;
import com.obnoro.kangxi.business.ui.basic.view.HeaderView;

import java.util.List;

public class NewFriendListActivity extends BasicActivity implements View.OnClickListener
{
    // Binding the layouts
    private LinearLayout rootLayout;
    private HeaderView headerView;
    private ImageView addMemberView;
    private SwipeRefreshLayout refreshLayout;
    private RecyclerView recyclerView;
    private NewFriendsAdapter adapter;

    // Presenters
    private FriendCircleContract presenter;
    /**
     * Paging totals from the latest list reply; loadPage reads them to stop asking once the last
     * page is reached.
     */
    private PageableInfo pageableInfo;

    /**
     * The next page to request: reset to 1 on refresh and raised by one after each accepted page,
     * so it is 2 once the first page has loaded.
     */
    private int currentPage = 1;

    /**
     * Only sends the request; the list changes later, in handleListResult, when the reply arrives.
     */
    private void loadPage(int page, boolean refresh)
    {
        ScrollPageableCriteria criteria = new ScrollPageableCriteria();
        criteria.setCurrentPageno(page);

        // A refresh skips the end-of-list check and the cursor. A load-more stops when the current
        // page already equals or exceeds the total; otherwise it sends the id of the last shown
        // item along with the page number.
        if (adapter != null && !refresh)
        {
            if (pageableInfo != null && pageableInfo.getCurrentPageno() >= pageableInfo.getTotalPages())
            {
                return;
            }

            criteria.setLastRecordId(adapter.getLastItemId());
            showLoading();
        }

        presenter.loadAddRecords(criteria);
    }

    private void handleListResult(ResultMessageAction2 messageAction)
    {
        RequestResult result = (RequestResult) messageAction.getResultData();
        pageableInfo = result.getPageableInfo();

        ScrollPageableCriteria criteria = (ScrollPageableCriteria) messageAction.getCriteria();
        List<ApplyFriendInfo> friends = (List<ApplyFriendInfo>) result.getResult();

        // Replies without criteria are dropped, though pageableInfo has already been updated
        // above.
        if (criteria == null) return;

        if (criteria.getCurrentPageno() > 1)
        {
            // A later page is kept only if it is the one awaited and it is not empty. With
            // currentPage 3, a repeated reply for page 2 is ignored, while a reply for page 3 is
            // appended and moves currentPage to 4.
            if (criteria.getCurrentPageno() != currentPage || friends == null || friends.size() <= 0) return;
            currentPage++;
            adapter.appendFriends(friends);
        }
        else
        {
            // Page 1 always replaces the list, so a refresh discards everything appended before
            // it.
            adapter.setFriends(friends);
            currentPage++;
        }
    }

    /**
     * Starts the next page load from scrolling; it keeps no page state of its own and reads
     * currentPage when it fires.
     */
    private class LoadMoreScrollListener extends RecyclerView.OnScrollListener
    {
        /**
         * Records whether the last scroll moved down; a dy of 0 counts as down.
         */
        boolean scrollingDown = false;

        @Override
        public void onScrollStateChanged(RecyclerView recyclerView, int newState)
        {
            LinearLayoutManager layoutManager = (LinearLayoutManager) recyclerView.getLayoutManager();

            if (newState == RecyclerView.SCROLL_STATE_IDLE)
            {
                int lastVisiblePosition = layoutManager.findLastVisibleItemPosition();
                int totalItems = layoutManager.getItemCount();

                // Loads more only after scrolling stops with the last item visible, more than one
                // item in the list, and a last move that was not upward.
                if (lastVisiblePosition == (totalItems - 1) && totalItems > 1)
                {
                    if (scrollingDown)
                    {
                        loadPage(currentPage, false);
                    }
                }
            }
        }

        @Override
        public void onScrolled(RecyclerView recyclerView, int dx, int dy)
        {
            super.onScrolled(recyclerView, dx, dy);

            if (dy < 0) scrollingDown = false;
            else scrollingDown = true;
        }
    }

    private void showDeleteDialog(final ApplyFriendInfo info)
    {
        final NewFriendDelDialog dialog = new NewFriendDelDialog(this, R.style.CalendarDialog, new View.OnClickListener()
        {
            @Override
            public void onClick(View view)
            {
                FriendDealReq req = new FriendDealReq();
                req.setId(info.getId());
                // A delete sends state -1 tagged "del"; the accept callback sends state 1 tagged
                // "accept".
                req.setState(-1);

                presenter.dealFriendRequest("del", req);
            }
        });


        Window window = dialog.getWindow();
        window.getDecorView().setPadding(0, 0, 0, 0);
        WindowManager.LayoutParams lp = window.getAttributes();
        // The dialog is sized to 78 percent of the root layout's width, e.g. 1080 px gives 842;
        // before the layout is measured that width is 0.
        lp.width = (int) (rootLayout.getWidth() * 0.78f);
        lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
        lp.gravity = Gravity.CENTER;
        window.setAttributes(lp);

        dialog.setCancelable(true);
        dialog.show();
    }

    @Override
    protected void initData()
    {
        refreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener()
        {
            @Override
            public void onRefresh()
            {
                // Resetting before loading makes handleListResult treat the reply as page 1 and
                // replace the list.
                currentPage = 1;
                loadPage(currentPage, true);
            }
        });

        loadPage(currentPage, true);
    }

    @Override
    protected void handleCommonMessage(Message msg)
    {
        super.handleCommonMessage(msg);

        // Every message ends the refresh spinner and the loading indicator, whatever its type.
        if (refreshLayout != null) refreshLayout.setRefreshing(false);
        hideLoading();

        switch (msg.what)
        {
            // 列表数据返回
            case 110001017:

                handleListResult((ResultMessageAction2) msg.obj);
                break;

            case 110001018:
            case 110001022:


                // These two messages need nothing beyond stopping the indicators above.
                break;

            // 处理好友申请成功，提示后重新加载
            case 110001019:


                // There is no break, so after the success toast, control falls through to the next
                // case and reloads page 1.
                showToast("accept".equals((String) msg.obj) ? R.string.friend_accepted : R.string.friend_deleted, 0, null);

            // 重新加载第一页
            case 110001021:

                currentPage = 1;
                loadPage(currentPage, true);

                break;

            // 处理好友申请失败
            case 110001020:
                showToast("accept".equals((String) msg.obj) ? R.string.friend_accept_fail : R.string.friend_delete_fail, 0, null);
                break;

            default:
                break;
        }
    }

    @Override
    protected void bindListeners()
    {
        headerView.backLayout.setOnClickListener(this);
        addMemberView.setOnClickListener(this);
    }

    @Override
    protected int getLayoutId()
    {
        return R.layout.activity_friend_new;
    }

    @Override
    protected void findViews()
    {
        rootLayout = findViewById(R.id.new_friends_layout);

        headerView = findViewById(R.id.heade_view);
        headerView.backImage.setImageResource(R.mipmap.back);
        headerView.titleView.setText(R.string.new_friend_title);

        addMemberView = findViewById(R.id.activity_friend_circle_iv_add_member);
        refreshLayout = findViewById(R.id.swipe_refresh_widget);

        recyclerView = findViewById(R.id.new_friends_recycle_view);
        recyclerView.setLayoutManager(new LinearLayoutManager(getApplicationContext()));
        recyclerView.setHasFixedSize(true);
        recyclerView.addOnScrollListener(new LoadMoreScrollListener());

        // The accept callback sends a deal request and a long-press opens the delete dialog. The
        // data-changed callback asks the presenter for the unread request count rather than a
        // page.
        adapter = new NewFriendsAdapter(getApplicationContext(), new NewFriendsAdapter.OnFriendAcceptListener()
        {
            @Override
            public void onFriendAccept(ApplyFriendInfo info)
            {
                FriendDealReq req = new FriendDealReq();
                req.setId(info.getId());
                req.setState(1);

                presenter.dealFriendRequest("accept", req);
            }
        }, new NewFriendsAdapter.OnFriendLongClickListener()
        {
            @Override
            public void onFriendLongClick(ApplyFriendInfo info)
            {
                showDeleteDialog(info);
            }
        }, new NewFriendsAdapter.OnDataChangedListener()
        {
            @Override
            public void onLoadMore()
            {
                presenter.loadUnreadRequestCount();
            }
        });

        recyclerView.setAdapter(adapter);
    }

    @Override
    protected void initPresenter()
    {
        presenter = getService(FriendCircleContract.class);
    }

    @Override
    public void onClick(View v)
    {
        switch (v.getId())
        {
            case R.id.activity_friend_circle_iv_add_member:

                startActivity(new Intent(this, SearchFriendActivity.class));

                break;
            // The back layout shares this handler with the add button, which opens the search
            // screen.
            case R.id.backLayout:

                finish();

                break;
            default:
                break;
        }
    }
}
