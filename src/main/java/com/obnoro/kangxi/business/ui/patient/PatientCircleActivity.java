package com.obnoro.kangxi.business.ui.patient;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.os.Message;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.yanzhenjie.recyclerview.swipe.SwipeMenuBridge;
import com.yanzhenjie.recyclerview.swipe.SwipeMenu;
import com.yanzhenjie.recyclerview.swipe.SwipeMenuCreator;
import com.yanzhenjie.recyclerview.swipe.SwipeMenuItem;
import com.yanzhenjie.recyclerview.swipe.SwipeMenuItemClickListener;
import com.yanzhenjie.recyclerview.swipe.SwipeMenuRecyclerView;
import com.obnoro.kangxi.R;
import com.obnoro.kangxi.business.criteria.ScrollPageableCriteria;
import com.obnoro.kangxi.business.data.patient.FriendPresenter;
import com.obnoro.kangxi.business.model.PageableInfo;
import com.obnoro.kangxi.business.model.RequestResult;
import com.obnoro.kangxi.business.model.courses.ResultMessageAction2;
import com.obnoro.kangxi.business.model.friend.FriendDetailInfo;
import com.obnoro.kangxi.business.model.friend.UnreadInfo;
import com.obnoro.kangxi.business.model.friend.req.DeleteFriendReq;
import com.obnoro.kangxi.business.model.patient.req.SetPatientRelationInfo;
import com.obnoro.kangxi.business.ui.adapter.patient.PatientCircleMemberAdapter;
import com.obnoro.kangxi.business.ui.basic.BasicActivity;
import com.obnoro.kangxi.business.ui.basic.view.CustomDialog;
import com.obnoro.kangxi.business.ui.basic.view.FriendDelContextMenu;
import com.obnoro.kangxi.business.ui.basic.view.HeaderView;
import com.obnoro.kangxi.business.ui.basic.view.RoundCornerDialog;
import com.obnoro.kangxi.business.ui.friend.FriendCircleActivity;
import com.obnoro.kangxi.framework.util.StringUtils;

import java.util.List;

/**
 * Screen listing the patient's circle members, paged from FriendPresenter. Presenter replies
 * arrive in handleCommonMessage keyed by msg.what, and all list and empty-state changes happen there.
 */
public class PatientCircleActivity extends BasicActivity implements View.OnClickListener {

    private LinearLayout    emptyLayout;
    private LinearLayout newMemberTipLayout;
    private TextView unreadNumText;
    private ImageView friendImage;
    private ImageView addMemberView;

    private HeaderView      headerView;

    private PatientCircleActivity.HeadClickListener clickListener;

    private SwipeRefreshLayout refreshLayout;

    private SwipeMenuRecyclerView    memberListView;
    private PatientCircleMemberAdapter patientAdapter;

    private Activity context;

    private FriendPresenter presenter;

    private PageableInfo pageableInfo;

    /**
     * Next page to request. It starts at 1 and only goes up when a reply brings members. A
     * pull-to-refresh or a return from search sets it back to 1.
     */
    private int pageNo = 1;

    /**
     * Count shown on the unread badge. It comes from the "addMeUnread" extra first, then from the
     * presenter. It is capped at 99 before display.
     */
    private int unreadCount;

    protected String tag = PatientCircleActivity.class.getSimpleName();

    private SwipeMenuCreator menuCreator = new SwipeMenuCreator() {
        @Override
        public void onCreateMenu(SwipeMenu leftMenu, SwipeMenu rightMenu, int viewType) {

            SwipeMenuItem editItem = new SwipeMenuItem(context)
                    .setBackground(R.drawable.selector_grey)
                    .setText("编辑")
                    .setTextColor(Color.WHITE)
                    .setTextSize(16)
                    .setWidth(getResources().getDimensionPixelSize(R.dimen.swipe_item_height))
                    .setHeight(getResources().getDimensionPixelSize(R.dimen.swipe_item_height));
            rightMenu.addMenuItem(editItem); // 添加一个按钮到右侧菜单。

            SwipeMenuItem deleteItem = new SwipeMenuItem(context)
                    .setBackground(R.drawable.selector_red) // 点击的背景。
                    .setText("删除")
                    .setTextColor(Color.WHITE)
                    .setTextSize(16)
                    .setWidth(getResources().getDimensionPixelSize(R.dimen.swipe_item_height))
                    .setHeight(ViewGroup.LayoutParams.MATCH_PARENT);
            rightMenu.addMenuItem(deleteItem); // 添加一个按钮到右侧菜单。
        }
    };

    /**
     * Swipe menu click handler. It only closes the menu and shows a toast with the row and menu
     * positions. Direction -1 is the right menu and 1 is the left.
     */
    private SwipeMenuItemClickListener menuItemClickListener = new SwipeMenuItemClickListener() {
        @Override
        public void onItemClick(SwipeMenuBridge menuBridge) {
            menuBridge.closeMenu(); // 关闭被点击的菜单。
            int direction = menuBridge.getDirection();
            int adapterPosition = menuBridge.getAdapterPosition();
            int menuPosition = menuBridge.getPosition();

            if (direction == -1) { // 右侧菜单
                Toast.makeText(context, "list第" + adapterPosition + "; 右侧菜单第" + menuPosition, Toast.LENGTH_SHORT).show();
            } else if (direction == 1) { // 左侧菜单
                Toast.makeText(context, "list第" + adapterPosition + "; 左侧菜单第" + menuPosition, Toast.LENGTH_SHORT).show();
            }
        }
    };

    /**
     * Asks for the next page once scrolling stops on the last row. It only does so when the last
     * gesture was not upward, so flicking back to the bottom from above does not fire a request.
     */
    private class LoadMoreScrollListener extends RecyclerView.OnScrollListener {

        /**
         * Starts true, so no load-more can happen before a downward scroll has been seen.
         */
        boolean scrollingUp = true;

        @Override
        public void onScrollStateChanged(RecyclerView recyclerView, int newState) {

            LinearLayoutManager manager = (LinearLayoutManager) recyclerView.getLayoutManager();

            if (newState == RecyclerView.SCROLL_STATE_IDLE) {

                int lastVisibleItem = manager.findLastVisibleItemPosition();
                int totalItemCount = manager.getItemCount();

                // 判断是否滚动到底部
                if (lastVisibleItem == totalItemCount - 1 && totalItemCount > 1) {

                    if (!scrollingUp) {

                        loadPage(pageNo, false);
                    }
                }

            }
        }

        @Override
        public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
            super.onScrolled(recyclerView, dx, dy);
            // A negative dy means the content moved toward the top. Zero counts as not scrolling
            // up.
            scrollingUp = dy < 0;
        }
    }

    public class HeadClickListener implements View.OnClickListener {

        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.patient_circle_recyclevew_head:
                    Intent intent = new Intent(PatientCircleActivity.this, PatientHealthBankActivity.class);
                    // PatientHealthBankActivity reads this array by index: 0 is the friend id as
                    // text, 1 is the name, 2 is the ranking. It treats a non-null index 1 as "has
                    // patient id".
                    String[] uids = new String[3];
                    // The friend_id tag must hold an Integer. Any other type makes the cast throw.
                    uids[0] = new String("" + (int) v.getTag(R.id.friend_id));
                    uids[1] = (String) v.getTag(R.id.friend_name);
                    uids[2] = (String) v.getTag(R.id.friend_ranking);
                    intent.putExtra("uid", uids);
                    startActivity(intent);
                    break;
            }
        }

        /**
         * This only swaps the list for the empty layout.
         */
        public void notifyEmpty() {
            showEmptyView();
        }

        public void openItemMenu(FriendDetailInfo patientInfo, int position) {
            showItemMenu(patientInfo, position);
        }
    }

    /**
     * Sends the list request for the given page. When refresh is false and the last reply reported
     * currentPageno >= totalPages, nothing is sent. For example, with page 3 of 3 already loaded,
     * scrolling to the bottom is a no-op.
     */
    private void loadPage(int pageNo, boolean refresh) {
        // 加载更多时，已到最后一页则不再请求
        if (patientAdapter != null && !refresh && pageableInfo != null) {
            if (pageableInfo.getCurrentPageno() >= pageableInfo.getTotalPages()) {
                return;
            }
            // The spinner is shown only for load-more. The first load shows it in initData, and
            // pull-to-refresh relies on the refresh indicator instead.
            showLoading();
        }

        ScrollPageableCriteria scrollPageableCriteria = new ScrollPageableCriteria();
        scrollPageableCriteria.setCurrentPageno(pageNo);

        presenter.getPatientList(scrollPageableCriteria);
    }

    /**
     * Applies a list reply. A page above 1 appends once, when it is pageNo, while page 1 replaces
     * the list or shows the empty layout. pageNo only advances when rows were applied, so a failed
     * page is asked for again on the next scroll.
     */
    private void onLoadResult(ResultMessageAction2 action) {
        if (action != null && patientAdapter != null) {
            ScrollPageableCriteria criteria = (ScrollPageableCriteria) action.getCriteria();
            if (criteria != null) {
                RequestResult result = (RequestResult) action.getResultData();
                // Stored before anything else, so loadPage's last-page check uses the latest
                // totals even when this page came back empty.
                pageableInfo = result.getPageableInfo();
                List friendInfos = (List) result.getResult();

                if (criteria.getCurrentPageno() > 1) {// 上拉加载更多
                    if (criteria.getCurrentPageno() == pageNo && friendInfos != null && friendInfos.size() > 0) {
                        pageNo++;
                        patientAdapter.addMembers(friendInfos);
                    }
                } else {
                    // Only an empty non-null list counts as empty. A null list falls through to
                    // setMembers with null.
                    if (friendInfos != null && friendInfos.size() == 0) {
                        showEmptyView();
                    } else {
                        showListView();
                        patientAdapter.setMembers(friendInfos);
                        pageNo++;
                    }
                }
            }
        }
    }

    /**
     * Long-press menu for one member, offering delete or rename. A null member opens nothing.
     */
    private void showItemMenu(final FriendDetailInfo patientInfo, final int position) {
        if (patientInfo == null) {
            return;
        }

        final FriendDelContextMenu menu = new FriendDelContextMenu(this, R.style.CalendarDialog);
        menu.createView(R.layout.patient_del_context_menu);
        menu.setCancelable(true);

        View.OnClickListener clickListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                switch (v.getId()) {
                    case R.id.pop_delete_tv:
                        CustomDialog.Builder builder = new CustomDialog.Builder(PatientCircleActivity.this);
                        builder.setCancelable(true);
                        builder.setTitle(R.string.patient_list);

                        // The confirmation names the member by their rename when there is one,
                        // otherwise by their name.
                        String message = getResources().getString(R.string.friend_delete_confirm) + " " + (StringUtils.isEmpty(patientInfo.getFriendRename()) ?
                                patientInfo.getName() : patientInfo.getFriendRename());
                        builder.setMessage(message);

                        builder.setPositiveButton(R.string.sure, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                DeleteFriendReq friendReq = new DeleteFriendReq();
                                friendReq.setId(patientInfo.getRelationTableId());

                                // The position travels with the request and comes back as msg.obj
                                // on 160001023. That is how the row to remove is found. If rows
                                // shift before the reply, the wrong row can be removed.
                                presenter.deletePatient(friendReq, position);
                                dialog.dismiss();
                            }
                        });

                        builder.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                            }
                        });

                        Dialog dialog = builder.build();
                        dialog.show();

                        break;

                    case R.id.pop_edit_tv:
                        final int id = patientInfo.getRelationTableId();

                        // This is a one-slot holder. The field is filled after create() further
                        // down, yet the click listener created here can still read it.
                        final EditText[] editTexts = new EditText[2];
                        RoundCornerDialog.Builder builder2 = new RoundCornerDialog.Builder(PatientCircleActivity.this);
                        builder2.setCancelable(true);
                        builder2.setTitle("");
                        builder2.setIcon(0);
                        builder2.setCustomView(R.layout.dialog_input_patient_relation);

                        builder2.setPositiveButton(R.string.friend_edit_relation_bt,
                                new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog, int which) {

                                        String friendRenameStr = editTexts[0].getText().toString();

                                        // An empty rename is refused with a toast. The dialog
                                        // stays open so the user can correct it.
                                        if (StringUtils.isEmpty(friendRenameStr)) {

                                            showToast(getResources().getString(R.string.friend_relation_value_err), 1, null);
                                            return;
                                        }

                                        SetPatientRelationInfo setFriendRenameInfo = new SetPatientRelationInfo();
                                        setFriendRenameInfo.setId(id);
                                        setFriendRenameInfo.setPatientRename(editTexts[0].getText().toString());

                                        presenter.setPatientRelation(setFriendRenameInfo, patientInfo);
                                        dialog.dismiss();
                                    }
                                });
                        builder2.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                            }
                        });
                        Dialog _dialog2 = builder2.create();
                        // The input is looked up after create(), because the content view only
                        // exists once the dialog is built.
                        editTexts[0] = (EditText) _dialog2.findViewById(R.id.dialog_et_friendname);
                        editTexts[0].setText(patientInfo.getFriendRename());
                        // Puts the cursor at the end of the current rename. This assumes
                        // getFriendRename() is not null here.
                        editTexts[0].setSelection(patientInfo.getFriendRename().length());

                        _dialog2.show();

                        break;

                    // Any other click leaves the popup open. Only delete and edit fall through to
                    // dismiss it.
                    default:
                        return;
                }
                menu.dismiss();
            }
        };
        TextView deleteText = (TextView) menu.findViewById(R.id.pop_delete_tv);
        TextView editText = (TextView) menu.findViewById(R.id.pop_edit_tv);

        deleteText.setOnClickListener(clickListener);
        editText.setOnClickListener(clickListener);
        menu.show();
    }

    /**
     * Refreshes the unread badge. For example, 150 shows as "99", 0 hides
     * the badge, and 5 shows "5". The capped value is also written back to unreadCount.
     */
    private void updateUnreadBadge() {

        if (unreadCount > 99) {
            unreadCount = 99;
        }

        if (unreadCount > 0) {
            unreadNumText.setText("" + unreadCount);
            unreadNumText.setVisibility(View.VISIBLE);
        } else {
            unreadNumText.setText("");
            unreadNumText.setVisibility(View.GONE);
        }
    }

    /**
     * Shows the empty layout in place of the list.
     */
    private void showEmptyView() {
        refreshLayout.setVisibility(View.GONE);
        emptyLayout.setVisibility(View.VISIBLE);
    }


    private void showListView() {
        refreshLayout.setVisibility(View.VISIBLE);
        emptyLayout.setVisibility(View.GONE);
    }

    @Override
    protected void initData() {
        if (getIntent() != null) {
            unreadCount = getIntent().getIntExtra("addMeUnread", 0);
            updateUnreadBadge();
        }

        headerView.titleView.setText(R.string.patient_list);
        headerView.backImage.setImageResource(R.mipmap.back);

        // 定义线性的 LayoutManager
        LinearLayoutManager layoutManager = new LinearLayoutManager(this);
        memberListView.setLayoutManager(layoutManager);
        memberListView.setHasFixedSize(true);
        // 侧滑菜单须在setAdapter之前设置
        memberListView.setSwipeMenuCreator(menuCreator);
        memberListView.setSwipeMenuItemClickListener(menuItemClickListener);

        memberListView.setAdapter(patientAdapter);

        showLoading();
        // refresh=true skips the last-page check, which matters because pageableInfo is still null
        // here.
        loadPage(pageNo, true);
        presenter.loadUnreadCount();
    }


    @Override
    protected void handleCommonMessage(Message msg) {
        super.handleCommonMessage(msg);
        // Every presenter reply clears both the spinner and the refresh indicator, whatever its
        // type, so a failure code also stops the loading state.
        hideLoading();

        if (refreshLayout != null) {
            refreshLayout.setRefreshing(false);
        }
        switch (msg.what) {

            case 160001007://获取病友列表

                ResultMessageAction2 action = (ResultMessageAction2) msg.obj;

                onLoadResult(action);
                break;
            case 160001008:
                break;
            case 160001023:// 删除病友
                if (patientAdapter != null) {
                    if (msg.obj != null) {
                        // msg.obj carries the adapter position that was passed to deletePatient.
                        int position = (int) msg.obj;

                        patientAdapter.removeItem(position);
                    }
                }
                // The success toast is shown even when no row could be removed.
                showToast(getResources().getString(R.string.patient_delete_finish), 1, null);

                break;
            case 160001024:

                showToast(getResources().getString(R.string.patient_delete_failure), 1, null);

                break;
            case 160001011:

                FriendDetailInfo friendInfo = (FriendDetailInfo) msg.obj;
                if (friendInfo != null && patientAdapter != null) {
                    // The adapter is only asked to redraw. The rename is expected to already be on
                    // the shared FriendDetailInfo that was passed to setPatientRelation.
                    patientAdapter.notifyDataSetChanged();
                }

                showToast(getResources().getString(R.string.friend_relation_patient_finish), 1, null);
                break;
            case 160001012:
                break;

            case 160001004:// 获取病友圈未读病友数
                if (msg.obj != null) {
                    int unreadCount = ((UnreadInfo) msg.obj).getUnread();
                    this.unreadCount = unreadCount;

                    updateUnreadBadge();
                }

                break;
            // This code triggers a fresh unread count request, which then comes back as 160001004.
            case 160001019:
                presenter.loadUnreadCount();
                break;
            default:
                break;
        }

    }

    @Override
    protected void bindListeners() {
        headerView.backLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        refreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                pageNo = 1;
                loadPage(pageNo, true);
            }
        });

        memberListView.addOnScrollListener(new LoadMoreScrollListener());

        friendImage.setOnClickListener(this);
        addMemberView.setOnClickListener(this);
        newMemberTipLayout.setOnClickListener(this);

    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_patient_circle;
    }

    @Override
    protected void findViews() {

        headerView = (HeaderView) findViewById(R.id.heade_view);

        refreshLayout = (SwipeRefreshLayout) findViewById(R.id.swipe_refresh_widget);

        clickListener = new PatientCircleActivity.HeadClickListener();
        newMemberTipLayout = (LinearLayout) findViewById(R.id.activity_patient_circle_layout_new_member_tip);
        unreadNumText = (TextView)findViewById(R.id.unread_num_tv);
        friendImage = (ImageView) findViewById(R.id.friend_image);
        addMemberView = (ImageView) findViewById(R.id.activity_patient_circle_iv_add_member);

        emptyLayout = (LinearLayout) findViewById(R.id.layout_empty_of_patient);
        memberListView = (SwipeMenuRecyclerView) findViewById(R.id.rv_member_list);

        patientAdapter = new PatientCircleMemberAdapter(this, clickListener);

        context = this;
    }

    @Override
    protected void initPresenter() {
        presenter = super.getService(FriendPresenter.class);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
            // 1001 is the request code used for SearchPatientActivity. A successful return reloads
            // the list from page 1.
            case 1001:
                if (resultCode == RESULT_OK) {
                    pageNo = 1;
                    loadPage(pageNo, true);

                }
                break;
        }
    }


    @Override
    public void onClick(View v) {

        switch (v.getId()) {

            // No listener is bound to this id in this class.
            case R.id.activity_kin_circle_layout_new_member_tip:
                Intent listIntent = new Intent(PatientCircleActivity.this,NewPatientListActivity.class);
                startActivity(listIntent);
                break;
            // The new-member tip opens the search screen, the same as the add button.
            case R.id.activity_patient_circle_layout_new_member_tip:
            case R.id.activity_patient_circle_iv_add_member:/*Add*/
                Intent intent = new Intent();
                intent.setClass(PatientCircleActivity.this, SearchPatientActivity.class);
                startActivityForResult(intent, 1001);

                break;

            case R.id.friend_image:
                Intent friendIntent = new Intent(PatientCircleActivity.this,FriendCircleActivity.class);
                startActivity(friendIntent);
                break;
            default:
                break;

        }
    }

    @Override
    protected void onResume() {
        super.onResume();

    }
}
