/*
 * Lists the user's collected lectures in a three-column grid, pages on scroll and pull-to-refresh,
 * and merges locally saved playback progress into each page. Requests go through the presenter.
 * Replies and commands arrive as handler messages in handleStateMessage, which sends list data to
 * handleCollectData and other codes to reloads or deletion. currentPage and pageInfo are shared by
 * the scroll listener, refresh and reply handling: loads read them, and handleCollectData advances
 * them, apart from the resets to page 1.
 */
package com.obnoro.kangxi.business.tv.ui.video;

import android.content.Intent;
import android.os.Message;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.LinearLayout;

import com.obnoro.kangxi.R;
import com.obnoro.kangxi.business.audio.CourseContract;
import com.obnoro.kangxi.business.criteria.CourseCriteria;
import com.obnoro.kangxi.business.model.PageableInfo;
import com.obnoro.kangxi.business.model.RequestResult;
import com.obnoro.kangxi.business.model.courses.LectureInfo;
import com.obnoro.kangxi.business.model.courses.ResultMessageAction2;
import com.obnoro.kangxi.business.model.login.UserInfo;
import com.obnoro.kangxi.business.tv.ui.adapter.TvCourseForumAapter;
import com.obnoro.kangxi.business.ui.basic.BasicActivity;
import com.obnoro.kangxi.framework.component.storage.StorageManager;
import com.obnoro.kangxi.framework.util.StringUtils;

import java.util.List;
import java.util.Map;

public class TvVideoCollectActivity extends BasicActivity implements View.OnClickListener{

    private LinearLayout backLayout;
    private RecyclerView recyclerView;
    private SwipeRefreshLayout refreshLayout;
    private TvCourseForumAapter adapter;
    private PageableInfo pageInfo;
    private CourseContract presenter;
    /**
     * Next page to request; it becomes 2 after the first page is shown and rises by one for each
     * appended page.
     */
    private int currentPage = 1;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_collect_lecture;
    }

    @Override
    protected void findViews() {
        backLayout = (LinearLayout) findViewById(R.id.back_layout);

        recyclerView = (RecyclerView) findViewById(R.id.recycler_view);
        refreshLayout = (SwipeRefreshLayout) findViewById(R.id.swipe_refresh_widget);
    }

    @Override
    protected void initPresenter() {
        presenter = getService(CourseContract.class);
    }

    /**
     * Sends only the page number; the presenter's reply arrives later as a message, so nothing is
     * shown here.
     */
    private void loadPage(int page) {
        CourseCriteria criteria = new CourseCriteria();
        criteria.setCurrentPageno(page);
        presenter.loadCollectedLectures(criteria);
    }

    /**
     * A forced load (needLoading set, or no adapter or pageInfo yet) always requests. A scroll
     * load stops when the last reply was the final page, for example page 5 of 5. Otherwise it
     * shows the loading indicator before requesting, and handleStateMessage hides it on the next
     * message.
     */
    private void refreshOrLoadMore(int page, boolean needLoading) {
        if (adapter != null && !needLoading && pageInfo != null) {
            if (pageInfo.getCurrentPageno() >= pageInfo
                    .getTotalPages()) {
                return;
            }
            showLoading();
        }

        loadPage(page);
    }

    @Override
    protected void initData() {
        adapter = new TvCourseForumAapter(this,presenter, true,getHandler());
        recyclerView.setAdapter(adapter);
        GridLayoutManager orientation = new GridLayoutManager(getApplication(), 3);
        recyclerView.setLayoutManager(orientation);

        recyclerView.setHasFixedSize(true);

        // The first load is forced, so it runs even though pageInfo is still null.
        currentPage = 1;
        refreshOrLoadMore(currentPage, true);
    }

    @Override
    protected void handleStateMessage(Message msg) {
        super.handleStateMessage(msg);
        // Every message hides loading and stops the refresh spinner, whether or not a case below
        // matches it.
        hideLoading();
        if (refreshLayout != null) {
            refreshLayout.setRefreshing(false);
        }
        switch (msg.what) {
            case 50001103:
                if (msg.obj != null) {
                    handleCollectData((ResultMessageAction2) msg.obj);
                }

                break;
            case 50001105:
            case 50001107://刷新下数据
                currentPage = 1;
                refreshOrLoadMore(currentPage,true);
                break;
            // Wraps the text of the message object in parentheses before passing it to
            // deleteCollectedLectures; msg.obj must be non-null here.
            case 4444:
               presenter.deleteCollectedLectures("(" + msg.obj.toString() + ")");
                break;
            // Reloads page 1 directly, skipping the last-page check and the loading indicator in
            // refreshOrLoadMore.
            case 50001106:
                currentPage = 1;
                loadPage(1);
                break;
        }
    }

    /**
     * Takes pageInfo from every reply before deciding whether its rows are used. Each lecture
     * whose id matches an entry in the current user's history map takes that entry's saved
     * position, or 0 if the saved position is not positive, and the first match ends the search.
     * Each lecture's movement type is finally set from its own directory id.
     */
    public void handleCollectData(ResultMessageAction2 result) {
        if (refreshLayout != null) {
            refreshLayout.setRefreshing(false);
        }
        if (result != null) {
            if (adapter != null) {
                RequestResult requestData = (RequestResult) result.getResultData();
                this.pageInfo = requestData.getPageableInfo();

                CourseCriteria criteria = (CourseCriteria) result.getCriteria();
                List lectures = (List) requestData.getResult();

                // A stored userInfo is required here; the history key is built from its id in the
                // same form TvPlayActivity writes.
                UserInfo userInfo = (UserInfo) StorageManager.getInstance().getStorage()
                        .get("userInfo");
                Map<String, LectureInfo> listData = (Map<String, LectureInfo>) StorageManager
                        .getInstance().getStorage(this.getBaseContext())
                        .get("lecture_history_record_" + userInfo.getId());

                if (lectures != null) {
                    for (LectureInfo lectureInfo : (List<LectureInfo>)lectures){
                        // 合并本地保存的播放进度
                        if(listData != null){
                            for (LectureInfo historyLecture : listData.values()){
                                if(lectureInfo.getId() == historyLecture.getId()){
                                    if(historyLecture.getCurrenttime() > 0){
                                        lectureInfo.setCurrenttime(historyLecture.getCurrenttime());
                                    }else {
                                        lectureInfo.setCurrenttime(0);
                                    }
                                    lectureInfo.setMovementType(historyLecture.getDirectoryid() +"");
                                    break;
                                }
                            }
                        }

                        lectureInfo.setMovementType(lectureInfo.getDirectoryid() +"");
                        StringUtils.isEmpty(lectureInfo.getMovementType());
                    }
                }
                if (criteria != null) {
                    // Pages above 1 are appended only if they match currentPage and are non-empty,
                    // so a repeated reply for page 2 after currentPage has reached 3 is ignored.
                    // Page 1 replaces the grid and advances currentPage to 2.
                    int currentPageno = criteria.getCurrentPageno();
                    if (currentPageno > 1) { //append
                        if (currentPageno == currentPage && lectures != null && lectures.size() > 0) {
                            this.currentPage++;
                            adapter.appendLectures(lectures,"");
                        }
                    } else {
                        adapter.setLectures(lectures,"");
                        this.currentPage++;
                    }

                }
            }
        }
    }

    @Override
    protected void bindListeners() {

        backLayout.setOnClickListener(this);
        recyclerView.addOnScrollListener(new LoadMoreListener());
        refreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                currentPage = 1;
                refreshOrLoadMore(currentPage, true);
            }
        });
    }

    /**
     * Fires when a downward scroll comes to rest on the last item of a list with more than one
     * item; refreshOrLoadMore then decides whether another page exists.
     */
    private class LoadMoreListener extends RecyclerView.OnScrollListener {
        boolean scrollingUp = true;

        @Override
        public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
            LinearLayoutManager linearLayoutManager = (LinearLayoutManager) recyclerView.getLayoutManager();
            if (newState == RecyclerView.SCROLL_STATE_IDLE) {
                int lastVisibleItem = linearLayoutManager.findLastVisibleItemPosition();
                int totalItemCount = linearLayoutManager.getItemCount();
                if ((lastVisibleItem == (totalItemCount - 1)) && (totalItemCount > 1)) {
                    //滑到底部
                    if (scrollingUp) {
                        return;
                    }
                    refreshOrLoadMore(currentPage, false);
                }
            }
        }

        @Override
        public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
            super.onScrolled(recyclerView, dx, dy);
            scrollingUp = dy < 0;
        }

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        currentPage = 1;
        loadPage(currentPage);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.back_layout:
                finish();
                break;
        }
    }
}
