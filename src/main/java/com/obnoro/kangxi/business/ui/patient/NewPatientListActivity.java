/*
 * Shows incoming friend requests in a paged RecyclerView and lets the user accept one, delete one
 * through a confirmation dialog, or open the friend search screen. Every request goes to
 * FriendPresenter. Its answers arrive in handleCommonMessage, which clears the refresh and loading
 * indicators and then dispatches on the message code. List results pass through handleListResult,
 * which stores the PageableInfo and the currentPage counter that loadPage reads on the next
 * scroll. Accept and delete calls carry the tag "accept" or "del", and that tag returns in msg.obj
 * to pick the toast text.
 */
package com.obnoro.kangxi.business.ui.patient;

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
import com.obnoro.kangxi.business.criteria.ScrollPageableCriteria;
import com.obnoro.kangxi.business.data.patient.FriendPresenter;
import com.obnoro.kangxi.business.model.PageableInfo;
import com.obnoro.kangxi.business.model.RequestResult;
import com.obnoro.kangxi.business.model.courses.ResultMessageAction2;
import com.obnoro.kangxi.business.model.friend.ApplyFriendInfo;
import com.obnoro.kangxi.business.model.friend.req.FriendDealReq;
import com.obnoro.kangxi.business.ui.adapter.patient.NewPatientsAdapter;
import com.obnoro.kangxi.business.ui.basic.BasicActivity;
import com.obnoro.kangxi.business.ui.basic.dialog.NewFriendDelDialog;
import com.obnoro.kangxi.business.ui.basic.view.HeaderView;
import com.obnoro.kangxi.business.ui.friend.SearchFriendActivity;

import java.util.List;

/**
 * Lists incoming friend requests. The user can accept a request, long-press to delete it, or open
 * the search screen to add someone. Results come back through handleCommonMessage.
 */
public class NewPatientListActivity extends BasicActivity implements View.OnClickListener {

    private HeaderView headerView;

    //新增朋友的添加按钮
    private ImageView addMemberButton;

    private SwipeRefreshLayout refreshLayout;
    private RecyclerView recyclerView;

    private NewPatientsAdapter patientAdapter;

    /**
     * Next page to request: handleListResult raises it to 2 once page 1 is shown, and the scroll
     * listener passes it to loadPage unchanged.
     */
    private int currentPage = 1;
    private FriendPresenter friendPresenter;
    /**
     * Paging data from the latest list result; until one arrives, load-more requests are never
     * stopped by the end-of-list check.
     */
    private PageableInfo pageInfo;
    private LinearLayout rootLayout;

    @Override
    protected void bindListeners() {
        headerView.backLayout.setOnClickListener(this);
        addMemberButton.setOnClickListener(this);
    }

    @Override
    protected int getLayoutId() { return R.layout.activity_patient; }

    @Override
    protected void findViews() {
        // Kept because its measured width sizes the delete dialog.
        rootLayout = (LinearLayout)findViewById(R.id.new_patients_layout);

        headerView = (HeaderView) findViewById(R.id.heade_view);
        headerView.backImage.setImageResource(R.mipmap.back);
        headerView.titleView.setText(R.string.new_patient_title);

        addMemberButton = (ImageView) findViewById(R.id.activity_patient_circle_iv_add_member);

        refreshLayout = (SwipeRefreshLayout) findViewById(R.id.swipe_refresh_widget);
        recyclerView = (RecyclerView) findViewById(R.id.new_patients_recycle_view);
        recyclerView.setLayoutManager(new LinearLayoutManager(getApplicationContext()));
        recyclerView.setHasFixedSize(true);
        recyclerView.addOnScrollListener(new ScrollLoadListener());

        // Accepting sends state 1 with the "accept" tag, and a long press opens the delete dialog.
        // The adapter's own load-more hook calls the presenter's loadMore directly instead of
        // loadPage.
        patientAdapter = new NewPatientsAdapter(getApplicationContext(), new NewPatientsAdapter.OnAcceptClickListener() {
            @Override
            public void onAcceptClick(ApplyFriendInfo friendInfo) {
                FriendDealReq param = new FriendDealReq();
                param.setId(friendInfo.getId());
                param.setState(1);
                // Relies on friendPresenter having been set in initPresenter.
                friendPresenter.dealFriend("accept",param);
            }
        }, new NewPatientsAdapter.OnItemLongClickListener() {
            @Override
            public void onItemLongClick(ApplyFriendInfo info) {
                showDeleteDialog(info);
            }
        } ,new NewPatientsAdapter.OnLoadMoreListener() {
            @Override
            public void onLoadMore() {
                friendPresenter.loadMore();
            }
        });
        recyclerView.setAdapter(patientAdapter);
    }

    @Override
    protected void initPresenter() {
        friendPresenter = getService(FriendPresenter.class);
    }

    @Override
    protected void initData() {

        // Pull-to-refresh resets the counter and reloads page 1, which replaces the whole list.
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
            ScrollPageableCriteria param = new ScrollPageableCriteria();
            param.setCurrentPageno(pageNumber);
            // A first-page load skips the paging check, the last-record id and the loading dialog;
            // only load-more requests show the loader.
            if (patientAdapter != null && !refresh) {
                // With currentPageno 3 and totalPages 3, the method returns without a request and
                // without showing the loader.
                if (pageInfo != null && pageInfo.getCurrentPageno() >= pageInfo.getTotalPages()) {
                    return;
                }
                param.setLastRecordId(patientAdapter.getLastId());

                showLoading();
            }
            friendPresenter.loadAddRecords(param);
    }

    @Override
    protected void handleCommonMessage(Message msg) {
        super.handleCommonMessage(msg);
        // Both indicators are cleared before dispatch, so every reply, ignored codes included,
        // ends a pending loading state.
        if (refreshLayout != null)
            refreshLayout.setRefreshing(false);
        hideLoading();
        switch (msg.what) {
            // friend request list loaded
            case 160001017:
                handleListResult((ResultMessageAction2) msg.obj);
                break;
            // These codes need nothing beyond clearing the indicators.
            case 160001018:
            case 160001022:
                break;
            // accept or delete succeeded, then reload
            case 160001019:
                // This case has no break: after the toast it falls through to the reload below.
                // Any tag other than "accept" shows the deleted text, and the next code reloads
                // without a toast.
                showToast("accept".equals((String) msg.obj)? R.string.friend_accepted : R.string.friend_deleted, 0, null);
            case 160001021:
                currentPage = 1;
                loadPage(currentPage, true);
                return;
            // accept or delete failed
            case 160001020:
                // On failure only a toast is shown, and the list stays as it is.
                showToast("accept".equals((String) msg.obj)? R.string.friend_accept_fail : R.string.friend_delete_fail, 0, null);
                return;
            default:
                return;
        }
    }

    private void handleListResult(ResultMessageAction2 resultMessageAction) {
        RequestResult requestResult = (RequestResult) resultMessageAction.getResultData();
        pageInfo = requestResult.getPageableInfo();
        ScrollPageableCriteria param = (ScrollPageableCriteria) resultMessageAction.getCriteria();
        List<ApplyFriendInfo> infos = (List<ApplyFriendInfo>) requestResult.getResult();
        if (param != null) {
            if (param.getCurrentPageno() > 1) {
                // A later page is appended only when it is the page the counter expects and holds
                // items. If two scroll stops both request page 2, the first reply raises
                // currentPage to 3 and the second reply is dropped, so no item is shown twice.
                if (param.getCurrentPageno() == currentPage && infos != null && infos.size() > 0) {
                    currentPage++;
                    patientAdapter.addFriends(infos);
                }
            } else {
                // A first-page result replaces the list even when infos is null or empty, and
                // moves the counter to 2 for the next scroll load.
                patientAdapter.setFriends(infos);
                currentPage++;
            }
        }
    }

    private void showDeleteDialog(final ApplyFriendInfo info) {
        // Confirming sends state -1 with the "del" tag, which returns to handleCommonMessage to
        // choose the toast.
        NewFriendDelDialog deleteDialog = new NewFriendDelDialog(this,R.style.CalendarDialog, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                FriendDealReq param = new FriendDealReq();
                param.setId(info.getId());
                param.setState(-1);
                friendPresenter.dealFriend("del",param);
            }
        });


        Window dialogWindow = deleteDialog.getWindow();
        dialogWindow.getDecorView().setPadding(0, 0, 0, 0);
        WindowManager.LayoutParams lp = dialogWindow.getAttributes();
        // The dialog takes 78% of the root layout's width; a 1080-pixel root gives 842 pixels,
        // since the cast drops the fraction.
        lp.width = (int) (rootLayout.getWidth() * 0.78f); // 宽度
        lp.height = WindowManager.LayoutParams.WRAP_CONTENT; // 高度
        lp.gravity = Gravity.CENTER;
        dialogWindow.setAttributes(lp);
        deleteDialog.setCancelable(true);
        deleteDialog.show();
    }


    @Override
    public void onClick(View view) {
        // The back area closes this screen, and the add icon opens SearchFriendActivity without
        // waiting for a result.
        switch (view.getId()) {
            case R.id.backLayout:
                finish();
                break;
            case R.id.activity_patient_circle_iv_add_member:
                startActivity(new Intent(this, SearchFriendActivity.class));
                break;
        }
    }

    private class ScrollLoadListener extends RecyclerView.OnScrollListener {

        /**
         * Starts true, so a scroll step with dy of zero or more must come before the end of the
         * list can trigger a load.
         */
        boolean isScrolledUp = true;

        @Override
        public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
            LinearLayoutManager manager = (LinearLayoutManager) recyclerView.getLayoutManager();
            if (newState == RecyclerView.SCROLL_STATE_IDLE) {
                int lastVisibleItemPosition = manager.findLastVisibleItemPosition();
                int itemCount = manager.getItemCount();
                // Fires at idle with the last item visible and at least two items. currentPage is
                // passed as it is, because handleListResult already points it at the next page.
                if (lastVisibleItemPosition == itemCount - 1 && itemCount > 1) {
                    if (!isScrolledUp)
                        loadPage(currentPage, false);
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
