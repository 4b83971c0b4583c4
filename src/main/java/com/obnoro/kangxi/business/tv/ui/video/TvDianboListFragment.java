/*
 * Shows a three-column grid of lectures for one ApplicationEnum and pages through them over the
 * shared Otto bus. Requests are posted as CoursesLoadDataEvent objects that carry a
 * CourseCriteria, and replies come back to resultDianBoData as ResultMessageAction2. pageNo holds
 * the next page to ask for. A first load, pull-to-refresh or search resets it to 1, each accepted
 * reply advances it, and the scroll listener asks for it when the grid is scrolled to its end.
 */
package com.obnoro.kangxi.business.tv.ui.video;

import android.os.Bundle;
import android.os.Message;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;

import com.squareup.otto.Subscribe;
import com.obnoro.kangxi.R;
import com.obnoro.kangxi.business.criteria.CourseCriteria;
import com.obnoro.kangxi.business.model.PageableInfo;
import com.obnoro.kangxi.business.model.RequestResult;
import com.obnoro.kangxi.business.model.courses.ResultMessageAction2;
import com.obnoro.kangxi.business.model.event.CoursesLoadDataEvent;
import com.obnoro.kangxi.business.model.lecture.ApplicationEnum;
import com.obnoro.kangxi.business.tv.ui.adapter.TvCourseForumAapter;
import com.obnoro.kangxi.business.ui.basic.BasicFragment;
import com.obnoro.kangxi.business.utils.BusHolder;

import java.util.List;

public class TvDianboListFragment extends BasicFragment {

    private RecyclerView recyclerView;
    private SwipeRefreshLayout refreshLayout;
    private TvCourseForumAapter courseAdapter;
    /**
     * Next page number; it starts at 1 and moves forward only inside resultDianBoData.
     */
    private int pageNo = 1;
    /**
     * Paging info from the latest accepted reply; loadData uses it to stop at the last page.
     */
    private PageableInfo pageInfo;
    private int lectureType = 0;
    private ApplicationEnum application;

    /**
     * Used when the system makes the fragment again: onCreate takes the application from the
     * arguments that the other constructor set.
     */
    public TvDianboListFragment() {

    }

    /**
     * Keeps the application in the arguments as well as in the field, so onCreate can read it
     * again when the fragment is rebuilt.
     */
    public TvDianboListFragment(ApplicationEnum appEnum) {
        pageNo = 1;
        application = appEnum;
        Bundle args = new Bundle();
        args.putSerializable("application", appEnum);
        setArguments(args);
        Log.e("oooooo", "0000===========" + pageNo);

    }


    @Override
    public void handleMessage(Message msg) {

    }


    /**
     * When isReload is true or there is no adapter yet, this posts a first-page request
     * (40001008). Otherwise it posts a next-page request (40001009) with the adapter's last record
     * id, unless pageInfo shows the last page. For example, currentPageno 3 of totalPages 3 posts
     * an event with only action id 40001001 and no criteria.
     */
    private void loadData(int pageNum, boolean isReload) {
        CourseCriteria criteria = new CourseCriteria();
        criteria.setCurrentPageno(pageNum);

        criteria.setMovementType(application.getId());
        criteria.setMovementName("");
        criteria.setLectureType("" + lectureType);

        CoursesLoadDataEvent event = new CoursesLoadDataEvent();
        int actionId;
        if (courseAdapter == null || isReload) {
            Log.e("===============sp2", "==============" + pageNo);
            actionId = 40001008;
        } else {
            if (pageInfo != null) {
                if (pageInfo.getCurrentPageno() >= pageInfo.getTotalPages()) {
                    Log.e("===============sp0", "==============" + pageNo);
                    event.setActionId(40001001);
                    BusHolder.getBus().post(event);
                    return;
                }
            }
            Log.e("===============sp1", "==============" + pageNo);
            criteria.setLastRecordId(courseAdapter.getLastId());
            actionId = 40001009;

        }

        event.setActionId(actionId);
        event.setObj(criteria);
        BusHolder.getBus().post(event);
    }


    private void initViews() {
        String[] types = getResources().getStringArray(R.array.spinner_lecture_type);
        ArrayAdapter<String> typeAdapter = new ArrayAdapter<String>(getActivity(), R.layout.item_spinner_one, types);


        courseAdapter = new TvCourseForumAapter(getActivity());
        recyclerView.setAdapter(courseAdapter);
        // GridLayoutManager extends LinearLayoutManager, which lets ScrollListener cast the layout
        // manager.
        GridLayoutManager gridLayoutManager = new GridLayoutManager(getActivity(), 3);
        recyclerView.setLayoutManager(gridLayoutManager);
        recyclerView.setHasFixedSize(true);
        recyclerView.addOnScrollListener(new ScrollListener());
        this.refreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {

            @Override
            public void onRefresh() {
                // A refresh restarts at page 1, and the reply stops the spinner.
                pageNo = 1;
                Log.e("sssssss11", "111=1============" + pageNo);
                loadData(pageNo, true);
            }
        });
        Log.e("sssssss11", "222=============" + pageNo);
        // The first page is requested as soon as the views are built.
        loadData(pageNo, true);
    }

    /**
     * The search words become the movement name of a first-page request, so the reply replaces the
     * grid and pageNo moves to 2. Later scroll loads go through loadData, which sends an empty
     * movement name.
     */
    public void search(String searchWords) {
        pageNo = 1;

        CourseCriteria criteria = new CourseCriteria();
        criteria.setCurrentPageno(pageNo);
        criteria.setMovementType(application.getId());
        criteria.setLectureType("" + lectureType);
        criteria.setMovementName(searchWords);
        CoursesLoadDataEvent event = new CoursesLoadDataEvent();
        event.setActionId(40001008);
        event.setObj(criteria);
        BusHolder.getBus().post(event);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        application = (ApplicationEnum) getArguments().getSerializable("application");
        // Registered here and unregistered only in onDestroy, so replies can arrive while there is
        // no view, which is why resultDianBoData checks refreshLayout and courseAdapter for null.
        BusHolder.getBus().register(this);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_courses_forum, container, false);
        this.recyclerView = (RecyclerView) view.findViewById(R.id.recycler_view);
        this.refreshLayout = (SwipeRefreshLayout) view.findViewById(R.id.swipe_refresh_widget);
        Log.e("oooooo", "1111=============" + pageNo);
        // Reset on every new view, because the fragment and this field can outlive the view.
        pageNo = 1;
        initViews();
        return view;
    }


    @Override
    public void onDestroy() {
        super.onDestroy();
        BusHolder.getBus().unregister(this);
    }

    /**
     * Results arrive for every fragment on the bus. A request for another application is dropped,
     * and page info is stored only after that check.
     */
    @Subscribe
    public void resultDianBoData(ResultMessageAction2 action) {
        // The spinner stops for every ResultMessageAction2 posted on the bus, whatever its action
        // id.
        if (refreshLayout != null) {
            refreshLayout.setRefreshing(false);
        }
        if (action != null && courseAdapter != null &&
                (action.getActionId() == 40001008 || action.getActionId() == 40001009)) {
            RequestResult requestResult = (RequestResult) action.getResultData();

            CourseCriteria criteria = (CourseCriteria) action.getCriteria();
            if (criteria.getMovementType() != application.getId()) {
                return;
            }
            pageInfo = requestResult.getPageableInfo();
            List data = (List) requestResult.getResult();
            if (criteria != null) {
                // A later page is appended and advances pageNo only when it is pageNo and holds
                // data. Page 1 always replaces the list, even when it is empty or null, and advances
                // pageNo.
                if (criteria.getCurrentPageno() > 1) {
                    // Example: after page 1, pageNo is 2. A page-2 reply with ten items is
                    // appended and sets pageNo to 3, and a repeated page-2 reply is then skipped
                    // because 2 no longer equals pageNo.
                    if (criteria.getCurrentPageno() == pageNo && data != null && data.size() > 0) {
                        pageNo++;
                        courseAdapter.appendLectures(data, criteria.getMovementType());
                    }
                } else {
                    courseAdapter.setLectures(data, criteria.getMovementType());
                    pageNo++;

                }
            }


        }
    }


    /**
     * Asks for pageNo when scrolling stops with the last item in view, more than one item present
     * and the last scroll step not upward. scrolledUp starts as true, so nothing loads before the
     * first scroll.
     */
    private class ScrollListener extends RecyclerView.OnScrollListener {
        boolean scrolledUp = true;

        @Override
        public void onScrollStateChanged(RecyclerView view, int scrollState) {
            LinearLayoutManager m = (LinearLayoutManager) view.getLayoutManager();

            if (scrollState != RecyclerView.SCROLL_STATE_IDLE) {
                return;
            }

            int lastVisible = m.findLastVisibleItemPosition();
            int items = m.getItemCount();

            if ((lastVisible == (items - 1)) && items > 1 && scrolledUp == false) {
                Log.e("sssssss11", "333=============" + pageNo);
                loadData(pageNo, false);
            }
        }

        @Override
        public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
            super.onScrolled(recyclerView, dx, dy);
            // A downward or zero step (dy >= 0) clears the flag; only the last step before the
            // idle state counts.
            scrolledUp = dy < 0;

        }
    }
}
