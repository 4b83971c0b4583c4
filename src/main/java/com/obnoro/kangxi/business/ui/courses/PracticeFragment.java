/*
 * Shows a paged, pull-to-refresh practice list, filtered by a movement type chosen from a
 * dropdown. loadCourses posts CoursesLoadDataEvent requests on the bus, and courseLoaidngMonitor
 * applies the matching ResultMessageAction2 answers to the adapter and to currentPage. pageInfo
 * from the last answer decides whether a scroll load asks for the next page or for the first-page
 * action. Bus registration runs from onCreate to onDestroy. Messages wait for viewReady, and one
 * select message can be held in pendingMessage until onCreateView replays it.
 */
package com.obnoro.kangxi.business.ui.courses;

import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.os.Message;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.squareup.otto.Subscribe;
import com.obnoro.kangxi.R;
import com.obnoro.kangxi.business.criteria.CourseCriteria;
import com.obnoro.kangxi.business.model.PageableInfo;
import com.obnoro.kangxi.business.model.RequestResult;
import com.obnoro.kangxi.business.model.courses.ResultMessageAction2;
import com.obnoro.kangxi.business.model.courses.practice.NewPracticePlanDetail;
import com.obnoro.kangxi.business.model.event.CoursesLoadDataEvent;
import com.obnoro.kangxi.business.ui.adapter.CoursePracticeAapter;
import com.obnoro.kangxi.business.ui.adapter.CourseSelectAdapter2;
import com.obnoro.kangxi.business.ui.basic.BasicFragment;
import com.obnoro.kangxi.business.utils.BusHolder;
import com.obnoro.kangxi.framework.component.storage.StorageManager;
import com.obnoro.kangxi.framework.util.StringUtils;

import java.util.List;

public class PracticeFragment extends BasicFragment {

    private LinearLayout selectLayout;

    private TextView selectText;

    private ImageView selectArrow;


    /**
     * Filled from course_practice_list in onCreateView, after setupList has already run.
     */
    private String[] selectItems;

    private PopupWindow popupWindow;

    private RecyclerView popupRecyclerView;

    private CourseSelectAdapter2 popupAdapter;

    private View dividerView;

    private SelectClickListener selectListener;

    private CoursePracticeAapter adapter;

    private RecyclerView recyclerView;

    private SwipeRefreshLayout refreshLayout;

    /**
     * Paging state from the latest accepted answer, and null before the first one.
     */
    private PageableInfo pageInfo;

    private boolean viewReady;

    private Message pendingMessage;

    /**
     * Number of the page a scroll load asks for next. It goes back to 1 on any reload.
     */
    private int currentPage = 1;


    /**
     * Builds page criteria and posts one load event. A first-page or forced (isCrush) load always
     * uses 40001002 with criteria. A scroll load uses 40001003 with the last row id, unless
     * pageInfo says the last page is reached.
     */
    private void loadCourses(int pageNo, boolean isCrush) {
        CourseCriteria criteria = new CourseCriteria();
        criteria.setCurrentPageno(pageNo);

        int idx = StorageManager.getInstance().getStorage(getActivity().getApplicationContext()).getInt("course_practice_select_index");

        // Index 1 or 2 sets movement type "1" or "2". Any other stored value leaves the type
        // unset.
        switch (idx) {
            case 1:
                criteria.setMovementType("1");
                break;
            case 2:
                criteria.setMovementType("2");
                break;
        }

        CoursesLoadDataEvent event = new CoursesLoadDataEvent();

        if (adapter == null || isCrush) {
            event.setActionId(40001002);
            event.setObj(criteria);

        } else {
            if (pageInfo != null) {
                if (pageInfo.getCurrentPageno() >= pageInfo.getTotalPages()) {
                    // Example: page 5 of 5. The event is posted as 40001002 with no criteria
                    // object.
                    event.setActionId(40001002);
                } else {
                    criteria.setLastRecordId(adapter.getLastId());
                    event.setActionId(40001003);
                    event.setObj(criteria);
                }
            }

        }
        BusHolder.getBus().post(event);
    }

    /**
     * An adapter that already holds rows is kept, for example when the view is rebuilt while this
     * fragment instance survives. In that case the initial load below is skipped.
     */
    private void setupList() {
        if (adapter == null || adapter.getItemCount() == 0) {
            adapter = new CoursePracticeAapter(getActivity());
        }

        recyclerView.setAdapter(adapter);
        recyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
        recyclerView.setHasFixedSize(true);

        recyclerView.addOnScrollListener(new ScrollLoadListener());

        refreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                currentPage = 1;
                loadCourses(currentPage, true);
            }
        });

        // Page 1 is requested only when there is nothing to show yet.
        if (adapter == null || adapter.getItemCount() <= 0) {
            currentPage = 1;
            loadCourses(currentPage, true);
        }


    }

    @Override
    public void handleStateMessage(Message msg) {
        if (!viewReady) return;
        ResultMessageAction2 resultMessageAction = null;
        Object obj = msg.obj;
        switch (msg.what) {
            case 50001015:
                if (msg.obj == null) return;

                NewPracticePlanDetail detail = (NewPracticePlanDetail) msg.obj;
                if (adapter != null) {
                    adapter.markSignedUp(detail.getId());
                }
                break;
            case 60001009:
                if (msg.obj == null) return;
                resultMessageAction = (ResultMessageAction2) msg.obj;
                // Only a nested 60001007 answer of type "1" is applied. The healthcare list uses
                // "2".
                if (resultMessageAction.getActionId() != 60001007||
                        !"1".equals(resultMessageAction.getType())) return;
                if(adapter!=null){
                    adapter.markSignedOut(resultMessageAction.getResultCourseId());
                }
                break;
        }
    }

    private void handleSelectMessage(Message msg) {
        switch (msg.what) {
            case 100001002:
                // the stored selection is read but not applied here
                StorageManager.getInstance().getStorage(getActivity().getApplicationContext()).getInt("course_practice_select_index");
                break;
        }
    }

    @Override
    public void handleMessage(Message msg) {

        if (!viewReady) {
            switch (msg.what) {
                case 100001002:
                    // Only 100001002 is deferred until the view exists; other early messages are
                    // dropped.
                    pendingMessage = msg;
                    break;
            }
            return;
        }


        handleSelectMessage(msg);
    }


    /**
     * Stops the refresh spinner for every ResultMessageAction2, then handles only 40001002 and
     * 40001003 answers.
     */
    @Subscribe
    public void courseLoaidngMonitor(ResultMessageAction2 r) {
        if (refreshLayout != null) refreshLayout.setRefreshing(false);

        int actionId = r == null ? -1 : r.getActionId();

        if (r == null || adapter == null ||
                actionId != 40001002 && actionId != 40001003) {
            return;
        }

        RequestResult result = (RequestResult) r.getResultData();

        pageInfo = result.getPageableInfo();
        CourseCriteria cri = (CourseCriteria) r.getCriteria();

        List practices = (List) result.getResult();

        // Page 1 replaces the rows and advances currentPage. A later page is appended only when it
        // matches currentPage and holds rows.
        if (null != cri) {
            if (cri.getCurrentPageno() > 1) {
                if (cri.getCurrentPageno() == currentPage && null != practices && practices.size() > 0) {
                    // A 40001002 answer for a later page still appends its rows but leaves
                    // currentPage unchanged. Only 40001003 moves it forward, e.g. from 2 to 3.
                    if(actionId!=40001002){
                        currentPage++;
                    }
                    adapter.appendPractices(practices);
                }
            } else {
                adapter.setPractices(practices);
                currentPage++;
            }
        }
    }


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Registering before the view exists is why courseLoaidngMonitor checks refreshLayout and
        // adapter for null.
        BusHolder.getBus().register(this);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View container_view = inflater.inflate(R.layout.fragment_courses_practice, container, false);

        selectLayout = (LinearLayout) container_view.findViewById(R.id.layout_div_courses_select);
        selectText = (TextView) container_view.findViewById(R.id.tv_courses_practice_select);
        selectArrow = (ImageView) container_view.findViewById(R.id.iv_courses_practice_select);
        dividerView = container_view.findViewById(R.id.view_line_course_practiice);

        recyclerView = (RecyclerView) container_view.findViewById(R.id.recycler_view);
        refreshLayout = (SwipeRefreshLayout) container_view.findViewById(R.id.swipe_refresh_widget);

        setupList();

        String select_text = StorageManager.getInstance().getStorage(getActivity().getApplicationContext()).getString("course_practice_select_text");
        selectText.setText(StringUtils.isEmpty(select_text) ? getResources().getString(R.string.all_practice) : select_text);
        selectItems = getActivity().getResources().getStringArray(R.array.course_practice_list);

        selectListener = new SelectClickListener();
        selectLayout.setOnClickListener(selectListener);
        popupAdapter = new CourseSelectAdapter2(getActivity(), selectItems, selectListener);

        initPopup();

        // Runs after selectItems and popupAdapter are assigned, and before viewReady is set.
        if (pendingMessage != null) {
            handleSelectMessage(pendingMessage);
        }

        viewReady = true;

        return container_view;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        BusHolder.getBus().unregister(this);
    }

    class SelectClickListener implements View.OnClickListener, CourseSelectAdapter2.OnItemSelectListener {

        /**
         * Closes the popup and reloads page 1. The movement type sent comes from the stored index
         * read inside loadCourses.
         */
        @Override
        public void onItemSelected(int position, String source) {
            togglePopup();
            selectText.setText(source);
            currentPage = 1;
            loadCourses(currentPage, true);
        }

        @Override
        public void onClick(View v) {
            togglePopup();
        }
    }

    private void togglePopup() {
        if (popupWindow.isShowing()) {
            popupWindow.dismiss();
            selectArrow.setImageResource(R.mipmap.ic_course_arrow_down);
        } else {
            popupWindow.showAsDropDown(dividerView);
            selectArrow.setImageResource(R.mipmap.ic_course_arrow_up);
        }
    }

    private void initPopup() {
        View popupContentView = LayoutInflater.from(getActivity()).inflate(R.layout.recycler_list, null);
        popupRecyclerView = (RecyclerView) popupContentView.findViewById(R.id.recycler_view);
        popupRecyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
        popupRecyclerView.setAdapter(popupAdapter);

        popupWindow = new PopupWindow(popupContentView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, false);
        // The background together with the outside-touchable flag lets a tap outside close the
        // popup, and the dismiss listener then resets the arrow.
        popupWindow.setBackgroundDrawable(new BitmapDrawable());
        popupWindow.setOutsideTouchable(true);
        popupWindow.setFocusable(true);

        popupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                selectArrow.setImageResource(R.mipmap.ic_course_arrow_down);
            }
        });

    }

    private class ScrollLoadListener extends RecyclerView.OnScrollListener {
        boolean autoLoad = true;

        @Override
        public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
            LinearLayoutManager lm = (LinearLayoutManager) recyclerView.getLayoutManager();

            if (newState == RecyclerView.SCROLL_STATE_IDLE) {
                int lastItemIdx = lm.findLastVisibleItemPosition();

                int itemCount = lm.getItemCount();

                // The next page loads only when scrolling settles on the final item, the list has
                // more than one item, and the last scroll step did not move back toward the top.
                if (lastItemIdx == itemCount - 1 && itemCount > 1 && !autoLoad) {
                    loadCourses(currentPage, false);
                }
            }
        }

        @Override
        public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
            super.onScrolled(recyclerView, dx, dy);

            // This is recomputed on every scroll step, so only the direction of the final step
            // before stopping counts.
            autoLoad = dy < 0;
        }
    }
}
