package com.obnoro.kangxi.business.ui.friend;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.obnoro.kangxi.R;
import com.obnoro.kangxi.business.criteria.ScrollPageableCriteria;
import com.obnoro.kangxi.business.model.PageableInfo;
import com.obnoro.kangxi.business.model.RequestResult;
import com.obnoro.kangxi.business.model.courses.ResultMessageAction2;
import com.obnoro.kangxi.business.model.friend.FriendDetailInfo;
import com.obnoro.kangxi.business.model.friend.UnreadInfo;
import com.obnoro.kangxi.business.model.friend.req.DeleteFriendReq;
import com.obnoro.kangxi.business.model.friend.req.SetFriendRelationInfo;
import com.obnoro.kangxi.business.presenter.FriendCircleContract;
import com.obnoro.kangxi.business.ui.adapter.friend.FriendDetailAdapter;
import com.obnoro.kangxi.business.ui.basic.BasicActivity;
import com.obnoro.kangxi.business.ui.basic.view.CustomDialog;
import com.obnoro.kangxi.business.ui.basic.view.FriendDelContextMenu;
import com.obnoro.kangxi.business.ui.basic.view.HeaderView;
import com.obnoro.kangxi.business.ui.basic.view.RoundCornerDialog;
import com.obnoro.kangxi.framework.util.StringUtils;

import java.util.List;

/**
 * FriendCircleActivity:
 * Description: 亲友列表界面
 */

public class FriendCircleActivity extends BasicActivity implements View.OnClickListener {
    private HeaderView headerView; //标题栏

    private SwipeRefreshLayout swipeRefresh; //列表刷新
    private RecyclerView recyclerView;  //亲友recycleview列表
    private FriendDetailAdapter adapter;

    private LinearLayout emptyLayout; //空视图
    private ImageView addMemberButton; //新增按钮
    private LinearLayout newMemberTip; //新亲友提示
    private TextView unreadNumText; //新亲友计数显示
    private FriendCircleContract presenter;
    private PageableInfo pageableInfo;
    private int unreadCount;
    private FriendHeadClickListener clickListener;
    private int pageNo = 1;


    protected String tag = FriendCircleActivity.class.getSimpleName();
    /**
     * force=true always requests, as on first load, pull-to-refresh and resume. Paging loads stop
     * once the current page reaches the total page count. The spinner is shown here only for
     * paging; callers that force the load show their own or use the refresh indicator.
     */
    private void loadPage(int pageNo,boolean force){
        //翻页加载时，已到最后一页则不再请求
        if(adapter!=null && !force && pageableInfo!=null){
            if(pageableInfo.getCurrentPageno()>=pageableInfo.getTotalPages())
                return;
            showLoading();
        }
        ScrollPageableCriteria criteria = new ScrollPageableCriteria();
        criteria.setCurrentPageno(pageNo);
        presenter.loadFriends(criteria);
    }

    private void handleListResult(ResultMessageAction2 resultMessageAction){
        if(resultMessageAction==null || adapter==null )
            return;
        ScrollPageableCriteria criteria = (ScrollPageableCriteria)resultMessageAction.getCriteria();

        if(criteria==null)
            return;
        RequestResult requestResult = (RequestResult) resultMessageAction.getResultData();
        // pageableInfo is replaced on every response, so the last-page check follows the latest
        // page received.
        pageableInfo = requestResult.getPageableInfo();
        List<FriendDetailInfo> list = (List<FriendDetailInfo>)requestResult.getResult();
          //判断当前页还是后续翻页
        if(criteria.getCurrentPageno()>1){
                if(criteria.getCurrentPageno()==pageNo && list!=null && list.size()>0) {
                    pageNo++; //成功获得列表就翻页
                    adapter.addItems(list);
                }
            return;
        }else{
            // An empty first page shows the empty view. A null list falls through to setItems, and
            // pageNo still advances.
            if(list!=null && list.size()==0) {
               showEmptyView();
                return;
            }
            showListView();
            adapter.setItems(list);
            pageNo++;
        }


    }

    private void showFriendMenu(final FriendDetailInfo friendDetailInfo,final int position) {
        if(friendDetailInfo==null)
            return;
        // Builds a per-row context menu for deleting or renaming the friend at this position.
        final FriendDelContextMenu contextMenu = new FriendDelContextMenu(this,R.style.CalendarDialog);
        contextMenu.createView(R.layout.friend_del_context_menu);
        contextMenu.setCancelable(true);  //能点到外部关闭
        View.OnClickListener menuClickListener = new View.OnClickListener(){
            @Override
            public void onClick(View v) {
                switch (v.getId()){
                    case R.id.pop_delete_tv: //删除亲友
                        CustomDialog.Builder builder = new CustomDialog.Builder(FriendCircleActivity.this);
                        builder.setCancelable(true);
                        builder.setTitle(R.string.friend_list);
                        // The confirmation names the friend by remark, falling back to the account
                        // name when the remark is empty.
                        builder.setMessage(getResources().getString(R.string.friend_delete_confirm)+" "+(StringUtils.isEmpty(friendDetailInfo.getFriendRename())?friendDetailInfo.getName():friendDetailInfo.getFriendRename()));
                        builder.setPositiveButton(R.string.sure,
                                new android.content.DialogInterface.OnClickListener() {
                                    public void onClick(android.content.DialogInterface dialog,
                                                        int which) {
                                        DeleteFriendReq deleteFriendReq = new DeleteFriendReq();
                                        deleteFriendReq.setId(friendDetailInfo.getRelationTableId());
                                        // position is passed along so the delete success message
                                        // can remove this row from the adapter.
                                        presenter.deleteFriend(deleteFriendReq, position);
                                        dialog.dismiss();
                                    }
                                });
                        builder.setNegativeButton(R.string.cancel,
                                new android.content.DialogInterface.OnClickListener() {
                                    public void onClick(android.content.DialogInterface dialog,
                                                        int which) {
                                        dialog.dismiss();
                                    }
                                });
                        builder.build().show();
                        break;
                    case R.id.pop_edit_tv: //修改亲友
                        RoundCornerDialog.Builder rbuilder = new RoundCornerDialog.Builder(FriendCircleActivity.this);
                        rbuilder.setCancelable(true);
                        rbuilder.setTitle("");
                        rbuilder.setIcon(0);
                        // This is a one-element array so the positive-button listener, created
                        // before the dialog exists, can read the EditText that is looked up after
                        // create().
                        final EditText[] editTextFriendName = new EditText[1];
                        final int relationTableId = friendDetailInfo.getRelationTableId();

                        rbuilder.setCustomView(R.layout.dialog_input_relation);
                        rbuilder.setPositiveButton(R.string.friend_edit_relation_bt,
                                new android.content.DialogInterface.OnClickListener() {
                                    public void onClick(android.content.DialogInterface dialog,
                                                        int which) {
                                        String newFriendName = editTextFriendName[0].getText().toString();
                                        // An empty new remark is rejected, and the dialog stays
                                        // open so the user can correct it.
                                        if(StringUtils.isEmpty(newFriendName)){
                                            showToast(getResources().getString(R.string.friend_relation_value_err),Toast.LENGTH_LONG,null);
                                            return;
                                        }
                                        SetFriendRelationInfo setFriendRelationInfo = new SetFriendRelationInfo();
                                        setFriendRelationInfo.setId(relationTableId);
                                        setFriendRelationInfo.setFriendRename(newFriendName);
                                        presenter.setFriendRelation(setFriendRelationInfo,friendDetailInfo);
                                        dialog.dismiss();
                                    }
                                });
                        rbuilder.setNegativeButton(R.string.cancel,
                                new android.content.DialogInterface.OnClickListener() {
                                    public void onClick(android.content.DialogInterface dialog,
                                                        int which) {
                                        dialog.dismiss();
                                    }
                                });
                        Dialog editRelationDiolog = rbuilder.create();
                        editTextFriendName[0] = (EditText)editRelationDiolog.findViewById(R.id.dialog_et_friendname);
                        editTextFriendName[0].setText(friendDetailInfo.getFriendRename()); //填入旧值
                        // getFriendRename() must be non-null here, or length() throws.
                        editTextFriendName[0].setSelection(friendDetailInfo.getFriendRename().length());//游标对准旧值
                        editRelationDiolog.show();
                        break;
                    default:
                        // Other view ids return without dismissing the menu. Only the two handled
                        // actions close it.
                        return;
                }
                contextMenu.dismiss();
            }

        };
        TextView deleteView = (TextView) contextMenu.findViewById(R.id.pop_delete_tv);
        TextView editView = (TextView) contextMenu.findViewById(R.id.pop_edit_tv);
        deleteView.setOnClickListener(menuClickListener);
        editView.setOnClickListener(menuClickListener);
        contextMenu.show();
    }

    public class FriendHeadClickListener implements View.OnClickListener {
        public void showEmptyView(){
            FriendCircleActivity.this.showEmptyView();
        }

        public void showFriendMenu(FriendDetailInfo friendDetailInfo,int position){
            FriendCircleActivity.this.showFriendMenu(friendDetailInfo,position);
        };

        @Override
        public void onClick(View v) {
            switch (v.getId()){
                case R.id.friend_circle_recyclevew_head:
                    Intent intent = new Intent(FriendCircleActivity.this, FriendHealthBankActivity.class);
                    Bundle bundle = new Bundle();
                    String [] args = new String[3];
                    // The tags are set by the adapter. friend_id must be an Integer, or the
                    // unboxing cast fails. The receiving screen reads this array as {uid, name,
                    // ranking} under the "uid" key.
                    args[0] = ""+(int)v.getTag(R.id.friend_id);
                    args[1] = (String)v.getTag(R.id.friend_name);
                    args[2] = (String)v.getTag(R.id.friend_ranking);
                    bundle.putStringArray("uid", args);
                    intent.putExtras(bundle);
                    startActivity(intent);
                    break;
                default:
                    break;
            }
        }
    };

    @Override
    protected void initData() {
        if(getIntent()!=null){
            // The count passed in shows the badge right away, before loadUnreadRequestCount()
            // returns the current value.
            unreadCount = getIntent().getIntExtra("addMeUnread",0);
            updateUnreadBadge();
        }
        headerView.titleView.setText(R.string.friend_list);
        headerView.backImage.setImageResource(R.mipmap.back);
        LinearLayoutManager layoutManager = new LinearLayoutManager(this);
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setHasFixedSize(true);
        recyclerView.setAdapter(adapter);
        showLoading();

        // The first load is forced because pageableInfo is still null. onResume forces the same
        // load again once the presenter exists.
        loadPage(pageNo,true);
        presenter.loadUnreadRequestCount(); //获取未读好友申请数目
    }

    private void updateUnreadBadge(){
        // The badge is capped at 99 so it fits the view, e.g. 150 displays as 99. Zero or less
        // hides it.
        if(unreadCount>99)
           unreadCount = 99;
        if(unreadCount>0){
            unreadNumText.setText(String.valueOf(unreadCount));
            unreadNumText.setVisibility(View.VISIBLE);
        }else{
            unreadNumText.setText("");
            unreadNumText.setVisibility(View.GONE);
        }
    }

    @Override
    protected void handleCommonMessage(Message message) {
        super.handleCommonMessage(message);
        hideLoading();
        // Every message stops both the loading spinner and the pull-to-refresh indicator, even
        // ones that are ignored.
        if(swipeRefresh!=null)
           swipeRefresh.setRefreshing(false);
        switch (message.what){
            case 110001004:
                if(message.obj!=null){
                    unreadCount = ((UnreadInfo)message.obj).getUnread();
                    updateUnreadBadge();
                }
                //获取未读项目显示到badge
                break;
            case 110001007:
                handleListResult((ResultMessageAction2)message.obj);
                return;
            case 110001008:
                return;
            case 110001011:
                if(message.obj!=null && adapter!=null){
                   adapter.notifyDataSetChanged();
                }
                showToast(getResources().getString(R.string.friend_relation_finish),Toast.LENGTH_LONG,null);
                break;
            case 110001012:
                return;
            case 110001023:
                 if(adapter!=null && message.obj!=null) {
                     // obj is the row position passed to deleteFriend and is unboxed to an int.
                     adapter.removeItem((int)message.obj);
                 }
                showToast(getResources().getString(R.string.friend_delete_finish),Toast.LENGTH_LONG,null);
                break;
            case 110001024:
                showToast(getResources().getString(R.string.friend_delete_failure),Toast.LENGTH_LONG,null);
                return;
            // This message triggers a re-query of the unread request count to keep the badge
            // current.
            case 110001019:
                presenter.loadUnreadRequestCount(); //获取未读好友申请数目
                break;
            default:
                return;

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
        swipeRefresh.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // A refresh restarts from page 1. handleListResult then replaces the items instead
                // of appending them.
                pageNo = 1;
                loadPage(pageNo,true);
            }
        });
        LoadMoreScrollListener loadMoreScrollListener = new LoadMoreScrollListener();
        recyclerView.addOnScrollListener(loadMoreScrollListener);
        addMemberButton.setOnClickListener(this);
        newMemberTip.setOnClickListener(this);
    }




    @Override
    protected int getLayoutId() {
        return R.layout.activity_friend_circle;
    }

    @Override
    protected void findViews() {
        headerView = (HeaderView) findViewById(R.id.heade_view);
        swipeRefresh = (SwipeRefreshLayout) findViewById(R.id.swipe_refresh_widget);
        clickListener = new FriendHeadClickListener();
        newMemberTip = (LinearLayout)findViewById(R.id.activity_kin_circle_layout_new_member_tip);
        unreadNumText = (TextView)findViewById(R.id.unread_num_tv);
        addMemberButton = (ImageView)findViewById(R.id.activity_friend_circle_iv_add_member);
        emptyLayout = (LinearLayout)findViewById(R.id.layout_empty_of_friend);
        recyclerView = (RecyclerView)findViewById(R.id.rv_member_list);
        adapter = new FriendDetailAdapter(this,clickListener);
    }

    @Override
    protected void initPresenter() {
        presenter = getService(FriendCircleContract.class);
    }

    @Override
    public void onClick(View v) {
        Intent intent = null;
        switch (v.getId()){
            case R.id.activity_friend_circle_iv_add_member:
                intent = new Intent(this, SearchFriendActivity.class); //查找好友
                break;
            case R.id.activity_kin_circle_layout_new_member_tip:
                intent = new Intent(this, NewFriendListActivity.class); //申请好友
                break;
            default:
                return;
        }
        startActivity(intent);


    }

    @Override
    protected void onResume() {
        super.onResume();
        if(presenter!=null) {  //刷新列表
            // Returning from the search or new-request screens reloads page 1, so added or
            // accepted friends appear.
            pageNo = 1;
            loadPage(pageNo,true);
        }
    }

    private class LoadMoreScrollListener extends RecyclerView.OnScrollListener {

        boolean scrollingUp = true;

        @Override
        public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
            LinearLayoutManager layoutManager = (LinearLayoutManager) recyclerView.getLayoutManager();
            int lastItemPosition;
            int itemCount;

            switch (newState) {
                case RecyclerView.SCROLL_STATE_IDLE:
                    lastItemPosition = layoutManager.findLastVisibleItemPosition();
                    itemCount = layoutManager.getItemCount();
                    // A next page loads only when scrolling stops at the last item of a list with
                    // more than one row, and the last movement was not upward.
                    if (lastItemPosition == (itemCount - 1) && itemCount > 1 && !scrollingUp) {

                        loadPage(pageNo,false);
                    }
                    break;
                default:
                    break;
            }
        }

        @Override
        public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
            super.onScrolled(recyclerView, dx, dy);
            // The direction of the last scroll delta decides whether the idle state may trigger
            // paging.
            scrollingUp = dy < 0;
        }
    }

    private void showEmptyView(){
        swipeRefresh.setVisibility(View.GONE);
        emptyLayout.setVisibility(View.VISIBLE);

    }
    private void showListView(){
        swipeRefresh.setVisibility(View.VISIBLE);
        emptyLayout.setVisibility(View.GONE);
    }
}
