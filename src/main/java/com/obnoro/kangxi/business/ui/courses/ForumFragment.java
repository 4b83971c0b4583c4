/*
 * Shows a paged, pull-to-refresh list of forum lectures. Requests go out as CoursesLoadDataEvent
 * posts on the shared Otto bus, and results come back through resultCoursesData, which fills or
 * extends the adapter and advances pageNo. The fragment registers with the bus in onCreate and
 * unregisters in onDestroy, so results reach it only between those two calls.
 */
package com.obnoro.kangxi.business.ui.courses;

import android.os.Bundle;
import android.os.Message;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.squareup.otto.Subscribe;
import com.obnoro.kangxi.R;
import com.obnoro.kangxi.business.criteria.CourseCriteria;
import com.obnoro.kangxi.business.model.PageableInfo;
import com.obnoro.kangxi.business.model.RequestResult;
import com.obnoro.kangxi.business.model.courses.ResultMessageAction2;
import com.obnoro.kangxi.business.model.event.CoursesLoadDataEvent;
import com.obnoro.kangxi.business.ui.adapter.CourseForumAapter;
import com.obnoro.kangxi.business.ui.basic.BasicFragment;
import com.obnoro.kangxi.business.utils.BusHolder;

import java.util.List;

public class ForumFragment extends BasicFragment {
    @Override
    public void handleMessage(Message msg) {

    }

    /**
     * Requests the next page when scrolling settles with the last item visible, but only when the
     * last scroll moved down. scrolledUp starts true, so no page loads before the user scrolls
     * down, and lists of 0 or 1 items never trigger a load.
     */
    private class ScrollLoadListener extends RecyclerView.OnScrollListener {
        boolean scrolledUp = true;
        @Override
        public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
            LinearLayoutManager llm = (LinearLayoutManager) recyclerView.getLayoutManager();
            if (newState == RecyclerView.SCROLL_STATE_IDLE) {
                int totalItemCount = llm.getItemCount();
                int lastVisibleItem = llm.findLastVisibleItemPosition();

                // 最后一项
                if (lastVisibleItem == (totalItemCount - 1) && totalItemCount > 1) {
                    if(scrolledUp)return;
                    loadCourses(pageNo, false);
                }
            }
        }

        @Override
        public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
            super.onScrolled(recyclerView, dx, dy);
            scrolledUp = dy < 0;
        }
    }

    /**
     * Builds the request for pageNo. A reload, or a missing adapter, posts 40001008 as a first
     * load. Otherwise, when pageInfo shows the current page is the last (currentPageno 3 of
     * totalPages 3, say), 40001001 is posted with no criteria. In every other case 40001009 is
     * posted carrying the adapter's last record id.
     */
    private void loadCourses(int pageNo, boolean reload) {
        CourseCriteria criteria = new CourseCriteria();
        criteria.setCurrentPageno(pageNo);
        CoursesLoadDataEvent event = new CoursesLoadDataEvent();
        int type = 40001008;
        if(forumAdapter==null || reload) {
            event.setActionId(type);
            event.setObj(criteria);
            BusHolder.getBus().post(event);
            return;
        }

        if (pageInfo != null && pageInfo.getCurrentPageno() >= pageInfo.getTotalPages()) {
            event.setActionId(40001001);
            BusHolder.getBus().post(event);
            return;
        }
        criteria.setLastRecordId(forumAdapter.getLastId());
        type = 40001009;
        event.setActionId(type);
        event.setObj(criteria);
        BusHolder.getBus().post(event);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        BusHolder.getBus().register(this);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View vi = inflater.inflate(R.layout.fragment_courses_forum, container, false);
        recyclerView = (RecyclerView) vi.findViewById(R.id.recycler_view);
        refreshLayout = (SwipeRefreshLayout) vi.findViewById(R.id.swipe_refresh_widget);
        setupViews();
        return vi;
    }

    /**
     * Creates the adapter and layout manager, attaches scroll paging and pull-to-refresh (which
     * restarts from page 1), and immediately requests page 1.
     */
    private void setupViews() {
        forumAdapter = new CourseForumAapter(getActivity());
        recyclerView.setAdapter(forumAdapter);
        LinearLayoutManager llm = new LinearLayoutManager(getActivity());
        recyclerView.setLayoutManager(llm);
        recyclerView.setHasFixedSize(true);

        recyclerView.addOnScrollListener(new ScrollLoadListener());
        refreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                pageNo = 1;
                loadCourses(pageNo, true);
            }
        });
        pageNo = 1;
        loadCourses(pageNo, true);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        BusHolder.getBus().unregister(this);
    }

    /**
     * Next page to request; starts at 1, is reset to 1 on refresh, and only resultCoursesData
     * moves it forward.
     */
    private int pageNo = 1;
    /**
     * Paging info from the last 40001008 or 40001009 result; loadCourses uses it to stop at the
     * last page.
     */
    private PageableInfo pageInfo;
    private RecyclerView recyclerView;
    private CourseForumAapter forumAdapter;
    private SwipeRefreshLayout refreshLayout;

    /**
     * The refresh spinner stops on every result. Page 1 results replace the list, and a later page
     * is appended once, when it is pageNo. pageNo only moves forward when a later page actually
     * contains items, so an empty page is requested again next time.
     */
    @Subscribe
    public void resultCoursesData(ResultMessageAction2 msg) {
        if (refreshLayout != null) {
            refreshLayout.setRefreshing(false);
        }

        if ((msg == null) || (forumAdapter == null)) {
            return;
        }

        // Only the two load action ids are handled; any other result on the bus only stops the
        // spinner.
        if (msg.getActionId() == 40001008 || msg.getActionId() == 40001009) {
            RequestResult result = (RequestResult) msg.getResultData();
            pageInfo = result.getPageableInfo();

            CourseCriteria c = (CourseCriteria) msg.getCriteria();
            List lectures = (List) result.getResult();
            if (c != null) {
                if (c.getCurrentPageno() > 1) {
                    // With pageNo 3, a page-3 result with items is appended and pageNo becomes 4,
                    // while a late page-2 result is dropped.
                    if (c.getCurrentPageno() == pageNo && lectures != null && lectures.size() > 0) {
                        pageNo++;
                        forumAdapter.appendLectures(lectures, "");

                    }
                } else {
                    // After a first-page load pageNo becomes 2 even when the list is empty.
                    forumAdapter.setLectures(lectures, "");
                    pageNo++;
                }
            }
        }
    }
}
