/*
 * Shows a two-column grid of lectures for one movement type and pages through them over the shared
 * event bus rather than calling the presenter directly. loadCourses and loadCoursesByName post a
 * CoursesLoadDataEvent that carries a CourseCriteria. The reply comes back as a
 * ResultMessageAction2 to the subscribed resultDianBoData, which replaces or appends rows in the
 * adapter and advances currentPage. currentPage and pageInfo are the shared paging state: swipe
 * refresh, the scroll listener and loadCourses read them, and only accepted replies or explicit
 * resets change them. Bus registration happens in onCreate, so no reply is delivered before then.
 */
package com.obnoro.kangxi.business.tv.ui.video;

import android.os.Bundle;
import android.os.Message;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Toast;

import com.squareup.otto.Subscribe;
import com.obnoro.kangxi.R;
import com.obnoro.kangxi.business.audio.CourseContract;
import com.obnoro.kangxi.business.criteria.CourseCriteria;
import com.obnoro.kangxi.business.criteria.LectureCriteria;
import com.obnoro.kangxi.business.model.PageableInfo;
import com.obnoro.kangxi.business.model.RequestResult;
import com.obnoro.kangxi.business.model.courses.ResultMessageAction2;
import com.obnoro.kangxi.business.model.event.CoursesLoadDataEvent;
import com.obnoro.kangxi.business.model.lecture.ApplicationEnum;
import com.obnoro.kangxi.business.tv.ui.adapter.TvCourseForumYPAapter;
import com.obnoro.kangxi.business.ui.basic.BasicFragment;
import com.obnoro.kangxi.business.utils.BusHolder;

import java.util.List;

public class TvDianboListYPFragment extends BasicFragment {
    private RecyclerView recyclerView;
    private SwipeRefreshLayout refreshLayout;
    private TvCourseForumYPAapter adapter;
    private CourseContract presenter;
    /**
     * Next page number to request; reset to 1 on refresh and raised by each accepted reply, so it
     * holds 2 once the first page is shown.
     */
    private int currentPage = 1;

    /**
     * Paging info from the latest reply that passed the movement-type filter; loadCourses compares
     * its current page with its total pages to stop asking for more.
     */
    private PageableInfo pageInfo;
    /**
     * Stays 0 in the shown code; it is sent as text in every criteria.
     */
    private int lectureType = 0;
    private ApplicationEnum applicationType;
    public TvDianboListYPFragment() {
    }

    /**
     * applicationType must be set before any load, since every request and every reply filter
     * reads applicationType.getId(); it is kept in the arguments, from which onCreate takes it when
     * the system makes the fragment again through the no-arg constructor.
     */
    public TvDianboListYPFragment(ApplicationEnum applicationType){
        this.currentPage = 1;
        this.applicationType = applicationType;
        Bundle args = new Bundle();
        args.putSerializable("applicationType", applicationType);
        setArguments(args);
    }

    /**
     * 加载数据
     */
    private void loadCourses(int pageno, boolean needLoading) {
        CourseCriteria criteria = new CourseCriteria();
        criteria.setCurrentPageno(pageno);
        // Every request carries this fragment's movement type; resultDianBoData compares the
        // echoed value to drop replies meant for sibling fragments.
        criteria.setMovementType(applicationType.getId());
        criteria.setMovementName("");
        criteria.setLectureType(lectureType+"");

        CoursesLoadDataEvent loadDataEvent = new
                CoursesLoadDataEvent();
        if (adapter == null || (needLoading)) {//刷新页面加载
            loadDataEvent
                    .setActionId(40001008);//强制更新
        } else {
            if (pageInfo != null && pageInfo.getCurrentPageno() >= pageInfo.getTotalPages()) {
                //已加载全部数据
                loadDataEvent
                        .setActionId(40001001);
                BusHolder.getBus().post(loadDataEvent);
                return;
            }

            criteria.setLastRecordId(adapter.getLastLectureId());
            loadDataEvent
                    .setActionId(40001009);
        }
        loadDataEvent.setObj(criteria);
        BusHolder.getBus().post(loadDataEvent);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        applicationType = (ApplicationEnum) getArguments().getSerializable("applicationType");

        // Paired with the unregister in onDestroy; while registered, every ResultMessageAction2
        // posted on the bus reaches resultDianBoData.
        BusHolder.getBus().register(this);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_courses_forum,
                container, false);

        recyclerView = (RecyclerView) rootView.findViewById(R.id.recycler_view);
        refreshLayout = (SwipeRefreshLayout) rootView.findViewById(R.id.swipe_refresh_widget);

        // Reset because the view can be rebuilt while the fragment instance lives on; initView
        // then reloads from page 1.
        currentPage = 1;
        initView();

        return rootView;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        BusHolder.getBus().unregister(this);
    }

    /**
     * 根据名称加载演讲
     *
     */
    public void loadCoursesByName(String movementName) {
        currentPage = 0;
        CourseCriteria criteria = new CourseCriteria();
        criteria.setCurrentPageno(currentPage);
        criteria.setMovementType(applicationType.getId());
        criteria.setLectureType(lectureType + "");
        criteria.setMovementName(movementName);

        CoursesLoadDataEvent loadDataEvent = new
                CoursesLoadDataEvent();
        loadDataEvent
                .setActionId(40001008);
        loadDataEvent.setObj(criteria);

        BusHolder.getBus().post(loadDataEvent);
    }


    private void initView() {
        String[] typeArr = getResources()
                .getStringArray(R.array.spinner_lecture_type);
        ArrayAdapter<String> adapter_type = new ArrayAdapter<String>(
                getActivity(), R.layout.item_spinner_one, typeArr);

        // The adapter receives presenter as it stands at this moment; presenter is assigned only
        // in initData, and case 7777 of handleStateMessage also calls it directly.
        adapter = new TvCourseForumYPAapter(getActivity(), presenter);
        recyclerView.setAdapter(adapter);
        // GridLayoutManager extends LinearLayoutManager, which is what lets LoadMoreListener cast
        // to it.
        GridLayoutManager orientation = new GridLayoutManager(getActivity(), 2);
        recyclerView.setLayoutManager(orientation);


        recyclerView.setHasFixedSize(true);
        recyclerView.addOnScrollListener(new LoadMoreListener());

        refreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                currentPage = 1;
                loadCourses(currentPage, true);
            }
        });
        // The first load for this view is forced, so its rows replace the list instead of being
        // appended.
        loadCourses(currentPage, true);
    }


    @Override
    protected void initData() {
        presenter = getService(CourseContract.class);
    }

    @Override
    public void handleMessage(Message msg) {

    }

    /**
     * Requests the next page only when scrolling stops, the last item is visible, there is more
     * than one item, and the last scroll step moved down. Example: with 10 rows, last visible
     * position 9 and a final dy of 12, it loads currentPage. A list with a single row never loads
     * more.
     */
    private class LoadMoreListener extends RecyclerView.OnScrollListener {
        /**
         * Starts true, so an idle event before any scroll does not trigger a load; every scroll
         * step updates it.
         */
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
                    loadCourses(currentPage, false);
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
    protected void handleStateMessage(Message msg) {
        super.handleStateMessage(msg);
        switch (msg.what) {
            // Only when the reply's lecture id equals the adapter's selected lecture does this
            // report success and reload from page 1; replies for other lectures are ignored.
            // Integer.valueOf throws NumberFormatException if the id text is not numeric.
            case 130001040:
                ResultMessageAction2 resultMessageAction = (ResultMessageAction2) msg
                        .obj;
                LectureCriteria parentCriteria = (LectureCriteria) resultMessageAction
                        .getCriteria();
                int lectureId = Integer.valueOf(parentCriteria.getLectureid())
                        .intValue();
                if (lectureId == adapter.selectedLectureId) {
                    showToast("操作成功", Toast.LENGTH_LONG, null);
                    currentPage = 1;
                    loadCourses(currentPage,true);
                }

                break;
            case 130001041:
                showToast("操作失败,请重试", Toast.LENGTH_LONG, null);
                break;
            // Builds a request for the selected lecture's id, as text, on column sharecount and
            // passes it straight to the presenter.
            case 7777:
                LectureCriteria lectureCriteria = new
                        LectureCriteria();
                lectureCriteria.setLectureid(adapter.selectedLectureId + "");
                lectureCriteria
                        .setColumn("sharecount");
                presenter.operateLecture(lectureCriteria);
                break;

        }
    }


    @Subscribe
    public void resultDianBoData(ResultMessageAction2 resultMessageAction2) {
        if(this.refreshLayout != null) {
            this.refreshLayout.setRefreshing(false);
        }
        if (resultMessageAction2 != null) {
            if (adapter != null) {

                if (resultMessageAction2.getActionId() == 40001008 || resultMessageAction2.getActionId() == 40001009) {
                    RequestResult requestData = (RequestResult) resultMessageAction2.getResultData();

                    CourseCriteria criteria = (CourseCriteria) resultMessageAction2.getCriteria();
                    // Several of these fragments share the bus, so replies for another movement
                    // type are dropped here before pageInfo is taken.
                    if(criteria.getMovementType() != this.applicationType.getId()){
                        return;
                    }
                    this.pageInfo = requestData.getPageableInfo();
                    List lectures = (List) requestData.getResult();
                    if (criteria != null) {
                        // A reply for page 2 or above is appended only when it is the page
                        // currently awaited and it has rows. With currentPage 3, a late reply for
                        // page 2 or an empty page 3 is dropped and currentPage stays 3. Page 0 or
                        // 1 replaces the list and always advances currentPage, even when the page
                        // is empty.
                        int currentPageno = criteria.getCurrentPageno();
                        if (currentPageno > 1) { //append
                            if (currentPageno == currentPage && lectures != null && lectures.size() > 0) {
                                this.currentPage++;
                                adapter.appendLectures(lectures,criteria.getMovementType());
                            }
                        } else {
                            adapter.replaceLectures(lectures,criteria.getMovementType());
                            this.currentPage++;
                        }

                    }
                }
            }
        }
    }
}
