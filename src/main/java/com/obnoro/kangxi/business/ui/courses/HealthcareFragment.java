/*
 * Shows a paged, pull-to-refresh course list with a dropdown filter above it. loadCourses asks for
 * data by posting a CoursesLoadDataEvent on the bus, and resultCoursesData receives the answer,
 * replacing or appending adapter rows and advancing currentPage. The pageInfo from the last
 * accepted answer decides whether a scroll-to-end load may continue. The fragment is on the bus
 * from onCreate to onDestroy, so answers can arrive before onCreateView has built the views.
 * handleMessage and handleStateMessage act only once viewReady is set at the end of onCreateView;
 * a select message that arrives earlier is kept in pendingMessage and replayed there.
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
import com.obnoro.kangxi.business.choice.CourseSelectionStore;
import com.obnoro.kangxi.business.criteria.CourseCriteria;
import com.obnoro.kangxi.business.model.PageableInfo;
import com.obnoro.kangxi.business.model.RequestResult;
import com.obnoro.kangxi.business.model.courses.ResultMessageAction2;
import com.obnoro.kangxi.business.model.courses.practice.NewPracticePlanDetail;
import com.obnoro.kangxi.business.model.event.CoursesLoadDataEvent;
import com.obnoro.kangxi.business.ui.adapter.CourseHealthcareAapter;
import com.obnoro.kangxi.business.ui.adapter.CourseSelectAdapter;
import com.obnoro.kangxi.business.ui.basic.BasicFragment;
import com.obnoro.kangxi.business.utils.BusHolder;
import com.obnoro.kangxi.framework.component.storage.StorageManager;
import com.obnoro.kangxi.framework.util.StringUtils;

import java.util.List;

/**
 * Course list for the healthcare filter. Loads pages over the event bus and renders each
 * ResultMessageAction2 answer. The stored select index picks which pair of load actions is used.
 */
public class HealthcareFragment extends BasicFragment {

    private LinearLayout selectLayout;

    private TextView selectText;

    private ImageView selectArrow;

    /**
     * Filled from the course_healthcare_list array in onCreateView. handleSelectMessage reads
     * index 1, so the array needs at least two entries.
     */
    private String[] selectItems;

    private PopupWindow popupWindow;

    private RecyclerView popupRecyclerView;

    private CourseSelectAdapter popupAdapter;

    private View dividerView;

    private SelectClickListener selectListener;

    private CourseHealthcareAapter adapter;

    private RecyclerView recyclerView;

    private SwipeRefreshLayout refreshLayout;

    /**
     * Paging state from the most recent accepted answer. It stays null until the first answer
     * lands, and while it is null a next-page load is not blocked.
     */
    private PageableInfo pageInfo;

    /**
     * Set only as the last step of onCreateView, after every view, adapter and the popup exist.
     */
    private boolean viewReady;

    /**
     * Holds the latest early select message; a newer one overwrites an older one.
     */
    private Message pendingMessage;

    /**
     * Page number the next scroll load asks for. It is 1 during a reload, becomes 2 once page 1
     * lands, and then rises by one per non-empty page appended.
     */
    private int currentPage = 1;


    /**
     * isCrush forces a first-page request, which replaces the list. Otherwise the request is for
     * the next page, keyed by the adapter's last id. The stored select index picks the action:
     * index 1 gives 40001006 or 40001007, and any other value gives 40001004 or 40001005.
     */
    private void loadCourses(int pageNo, boolean isCrush) {
        CourseCriteria criteria = new CourseCriteria();
        criteria.setCurrentPageno(pageNo);

        int idx = StorageManager.getInstance().getStorage(getActivity().getApplicationContext()).getInt("course_healthcare_select_index");

        CoursesLoadDataEvent event = new CoursesLoadDataEvent();
        int actionId;
        // A null adapter means no list exists yet, so even a scroll load is sent as a first-page
        // request.
        if (adapter == null || isCrush) {
            actionId = (idx == 1 ) ? 40001006 : 40001004;

        } else {
            // Example: pageInfo reports page 3 of 3. The event posts 40001001 with no criteria and
            // returns, so no page 4 is asked for and currentPage is not touched.
            if (pageInfo != null && pageInfo.getCurrentPageno() >= pageInfo.getTotalPages()) {

                event.setActionId(40001001);
                BusHolder.getBus().post(event);
                return;
            }

            // The last row's id is sent together with the page number, so the server side can
            // continue after the rows already shown.
            criteria.setLastRecordId(adapter.getLastId());
            actionId = (idx == 1 ) ? 40001007 : 40001005;
        }

        event.setActionId(actionId);
        event.setObj(criteria);
        BusHolder.getBus().post(event);
    }

    /**
     * A new adapter is made each time the view is built, so any earlier rows are dropped and page
     * 1 is loaded again from scratch.
     */
    private void setupList() {

        adapter = new CourseHealthcareAapter(getActivity());
        recyclerView.setAdapter(adapter);
        recyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
        recyclerView.setHasFixedSize(true);

        // Scroll-to-end loads and pull-to-refresh both reuse currentPage. A refresh resets it to 1
        // before loading.
        recyclerView.addOnScrollListener(new ScrollLoadListener());

        refreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                currentPage = 1;
                loadCourses(currentPage, true);
            }
        });
        currentPage = 1;
        loadCourses(currentPage, true);
    }

    /**
     * Updates the sign-up state of rows that are already shown. It ignores everything until
     * viewReady is set, and skips messages that carry no object.
     */
    @Override
    public void handleStateMessage(Message msg) {

        if (!viewReady) return;
        ResultMessageAction2 resultMessageAction = null;
        Object obj = msg.obj;
        switch (msg.what) {
            case 50001029:
                if (msg.obj == null) return;

                NewPracticePlanDetail detail = (NewPracticePlanDetail) msg.obj;
                if (adapter != null) {
                    adapter.markSignedUp(detail.getId());
                }
                break;
            case 60001009:
                if (msg.obj == null) return;
                resultMessageAction = (ResultMessageAction2) msg.obj;

                // Only a nested 60001007 answer of type "2" is applied here. The practice list
                // applies type "1" in the same way.
                if (resultMessageAction.getActionId() != 60001007||
                        !"2".equals(resultMessageAction.getType())) return;
                if(adapter!=null){
                    adapter.markSignedOut(resultMessageAction.getResultCourseId());
                }
                break;
        }
    }

    /**
     * Message 100001003 forces the filter to entry 1. If that entry is already stored, nothing
     * happens and no reload is made.
     */
    private void handleSelectMessage(Message msg) {
        switch (msg.what) {
            case 100001003:
                int idx = StorageManager.getInstance().getStorage(getActivity().getApplicationContext()).getInt("course_healthcare_select_index");

                if (idx == 1) return;

                // The selection is saved before loadCourses runs, because loadCourses reads the
                // index back from storage to choose its action ids.
                CourseSelectionStore.saveHealthcareSelection(getActivity().getApplicationContext(), 1, selectItems[1]);

                popupAdapter.notifyDataSetChanged();

                selectText.setText(selectItems[1]);
                currentPage = 1;
                loadCourses(currentPage, true);

                break;
        }
    }

    /**
     * While the view is not ready, only 100001003 is kept for later; every other message is
     * dropped.
     */
    @Override
    public void handleMessage(Message msg) {

        if (!viewReady) {
            switch (msg.what) {
                case 100001003:
                    pendingMessage = msg;
                    break;
            }
            return;
        }

        handleSelectMessage(msg);
    }

    /**
     * Loads the next page when scrolling stops with the final item visible. The list must have
     * more than one item, and the last scroll step must not have moved back toward the top.
     */
    private class ScrollLoadListener extends RecyclerView.OnScrollListener {

        boolean autoLoad = true;

        @Override
        public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
            LinearLayoutManager lm = (LinearLayoutManager) recyclerView.getLayoutManager();

            if (newState == RecyclerView.SCROLL_STATE_IDLE) {
                int lastItemIdx = lm.findLastVisibleItemPosition();

                int itemCount = lm.getItemCount();

                if (lastItemIdx == itemCount - 1 && itemCount > 1 && !autoLoad) {
                    loadCourses(currentPage, false);
                }
            }

        }

        @Override
        public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
            super.onScrolled(recyclerView, dx, dy);

            // A negative dy means the last step scrolled back toward the top. In that case,
            // stopping at the end does not trigger a load. Before any scroll autoLoad is true, so
            // nothing loads.
            autoLoad = dy < 0;

        }
    }


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Registering here, before the view exists, is why resultCoursesData checks refreshLayout
        // and adapter for null.
        BusHolder.getBus().register(this);

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View container_view = inflater.inflate(R.layout.fragment_courses_healthcare, container, false);

        selectLayout = (LinearLayout) container_view.findViewById(R.id.layout_div_courses_select);
        selectText = (TextView) container_view.findViewById(R.id.tv_courses_healthcare_select);
        selectArrow = (ImageView) container_view.findViewById(R.id.iv_courses_healthcare_select);
        dividerView = container_view.findViewById(R.id.view_line_course_healthcare);

        recyclerView = (RecyclerView) container_view.findViewById(R.id.recycler_view);
        refreshLayout = (SwipeRefreshLayout) container_view.findViewById(R.id.swipe_refresh_widget);

        // setupList runs before selectItems is set, so the first load depends only on the stored
        // index.
        setupList();


        String select_text = StorageManager.getInstance().getStorage(getActivity().getApplicationContext()).getString("course_healthcare_select_text");
        // If no text is stored, the label shows the all_practice string.
        selectText.setText(StringUtils.isEmpty(select_text) ? getResources().getString(R.string.all_practice) : select_text);
        selectItems = getActivity().getResources().getStringArray(R.array.course_healthcare_list);


        selectListener = new SelectClickListener();
        selectLayout.setOnClickListener(selectListener);
        popupAdapter = new CourseSelectAdapter(getActivity(), selectItems, selectListener);

        initPopup();

        // Replay happens after selectItems and popupAdapter are assigned, because
        // handleSelectMessage uses both.
        if (pendingMessage != null) {
            handleSelectMessage(pendingMessage);
        }

        viewReady = true;
        return container_view;
    }

    class SelectClickListener implements View.OnClickListener, CourseSelectAdapter.OnItemSelectedListener {

        /**
         * Closes the popup, shows the chosen text and reloads page 1. Which action ids are used
         * still comes from the stored index, not from position.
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
        // The arrow icon tracks the popup state: it shows up while the popup is open and down
        // otherwise.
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
        // Together with the outside-touchable flag, the background lets a tap outside close the
        // popup. That close path runs the dismiss listener below.
        popupWindow.setBackgroundDrawable(new BitmapDrawable());
        popupWindow.setOutsideTouchable(true);
        popupWindow.setFocusable(true);

        popupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                // Resets the arrow when the popup closes by any route other than togglePopup, such
                // as an outside tap.
                selectArrow.setImageResource(R.mipmap.ic_course_arrow_down);
            }
        });

    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        BusHolder.getBus().unregister(this);
    }

    @Subscribe
    public void resultCoursesData(ResultMessageAction2 r) {
        // The spinner is stopped for every ResultMessageAction2 posted on the bus, even ones this
        // fragment then ignores.
        if (refreshLayout != null) refreshLayout.setRefreshing(false);

        // A null answer maps to -1, which fails every accepted action id below.
        int actionId = r == null ? -1 : r.getActionId();

        // Only the four list-load actions are handled; 40001001 and every other answer stop here.
        if (r == null || adapter == null ||
                actionId != 40001004 && actionId != 40001005
                        && actionId != 40001006 && actionId != 40001007) {
            return;
        }

        RequestResult result = (RequestResult) r.getResultData();

        // pageInfo is replaced before the criteria check, so even an answer that is not applied
        // still updates the end-of-list limit.
        pageInfo = result.getPageableInfo();
        CourseCriteria cri = (CourseCriteria) r.getCriteria();

        List practices = (List) result.getResult();

        if (null != cri) {
            // Page 1 replaces the list. A later page appends once, when it is currentPage, and
            // advances currentPage only when rows came back, so an empty page can be asked for
            // again.
            if (cri.getCurrentPageno() > 1) {
                // Example: currentPage is 3 and a page-3 answer brings 10 rows. They are appended
                // and currentPage becomes 4, so a repeated page-3 answer is then ignored.
                if (cri.getCurrentPageno() == currentPage && null != practices && practices.size() > 0) {
                    currentPage++;
                    adapter.appendPractices(practices);
                }
            } else {
                adapter.setPractices(practices);
                currentPage++;
            }
        }
    }

}
