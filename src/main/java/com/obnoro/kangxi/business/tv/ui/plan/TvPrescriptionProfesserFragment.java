/*
 * Shows a two-column, paged list of prescriptions on TV and runs all loading through the event
 * bus. Requests go out as CoursesLoadDataEvent posts, and answers come back to resultCoursesData
 * as ResultMessageAction2. initRecyclerView, run from onCreateView, reads the source from the
 * arguments and wires the adapter callbacks, pull-to-refresh and the scroll listener. It then
 * either requests page 1 or shows the rows kept in prescriptionList again. resultCoursesData
 * replaces or appends rows, advances currentPage and switches the empty view, while bus
 * registration lasts from onCreate to onDestroy and so outlives the view.
 */
package com.obnoro.kangxi.business.tv.ui.plan;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.squareup.otto.Subscribe;
import com.obnoro.kangxi.R;
import com.obnoro.kangxi.business.criteria.ScrollPageableCriteria;
import com.obnoro.kangxi.business.model.PageableInfo;
import com.obnoro.kangxi.business.model.RequestResult;
import com.obnoro.kangxi.business.model.courses.ResultMessageAction2;
import com.obnoro.kangxi.business.model.event.CoursesLoadDataEvent;
import com.obnoro.kangxi.business.model.prescription.PrescriptionInfo;
import com.obnoro.kangxi.business.tv.focus.FocusHelper.RecyclerBinder;
import com.obnoro.kangxi.business.tv.ui.adapter.prescription.PrescriptionListAdapter;
import com.obnoro.kangxi.business.tv.ui.base.TvBasicFragment;
import com.obnoro.kangxi.business.tv.ui.base.view.common.FocusFixedGridLayoutManager;
import com.obnoro.kangxi.business.tv.ui.main.recyclerviewDecoration.CoursesDecoration;
import com.obnoro.kangxi.business.utils.BusHolder;

import java.util.ArrayList;
import java.util.List;

/**
 * Built through a constructor that takes a RecyclerBinder; a fragment recreated by the framework
 * through the no-argument constructor takes the binder from its parent fragment.
 */
@SuppressLint("ValidFragment")
public class TvPrescriptionProfesserFragment extends TvBasicFragment {

    /**
     * All rows loaded so far, kept apart from the adapter so that a rebuilt view can show them
     * again; null until page 1 arrives, or when page 1 came back null.
     */
    List<PrescriptionInfo> prescriptionList;

    private LinearLayout nonMemberLayout;
    private RecyclerView recyclerView;
    private SwipeRefreshLayout swipeRefreshLayout;
    private PrescriptionListAdapter adapter;

    /**
     * Paging data from the most recent accepted page result; requestCourses compares its current
     * page with its total pages to decide whether there is another page.
     */
    private PageableInfo pageableInfo;

    /**
     * Next page to request: it starts at 1, is reset to 1 on refresh, and only resultCoursesData
     * advances it.
     */
    private int currentPage = 1;

    /**
     * While true, a pull-to-refresh is cancelled with a toast instead of reloading.
     */
    private boolean isDownloading = false;
    /**
     * Sent with every request; results whose course type or movement type differs from this value
     * are ignored.
     */
    private int courseType = 2;
    /**
     * Read from the "prescription_fragment_eventbus" argument and sent as "from" with every posted
     * event.
     */
    private int source;

    /**
     * Set when an item is opened or started; cleared on resume and by several results.
     */
    boolean clicked = false;
    /**
     * onCreateView and setUserVisibleHint call bind on this without a null check, so either the
     * constructor or the parent fragment must supply it.
     */
    private RecyclerBinder recyclerBinder;

    public TvPrescriptionProfesserFragment() {
    }

    @SuppressLint("ValidFragment")
    public TvPrescriptionProfesserFragment(RecyclerBinder recyclerBinder) {
        this.recyclerBinder = recyclerBinder;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // A binder passed to the constructor takes precedence, and the parent is used only when
        // none was given.
        if (recyclerBinder == null && getParentFragment() instanceof RecyclerBinder) {
            recyclerBinder = (RecyclerBinder) getParentFragment();
        }
        // Registered here rather than in onCreateView, so results arrive for the whole fragment
        // lifetime; onDestroy undoes it.
        BusHolder.getBus().register(this);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_prescription_list_v3, container, false);
        recyclerView = (RecyclerView) rootView.findViewById(R.id.rv_prescription_list);
        swipeRefreshLayout = (SwipeRefreshLayout) rootView.findViewById(R.id.swipe_refresh_widget);
        nonMemberLayout = (LinearLayout) rootView.findViewById(R.id.non_member_ll);
        // Must run before bind, because it sets the layout manager and adapter and may already
        // post the first request.
        initRecyclerView();
        recyclerBinder.bind(recyclerView);
        return rootView;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        BusHolder.getBus().unregister(this);
    }

    @Override
    public void onResume() {
        super.onResume();
        clicked = false;
    }

    private boolean isLocked() {
        return false;
    }


    /**
     * A first load or refresh uses 130001002 when the pull spinner is showing and 130001001
     * otherwise. Extending the list uses 130001001 unless pageableInfo reports the last page, and
     * then 40001001 is posted without criteria. Example: page 3 of 3 plus a scroll to the end
     * posts 40001001; page 2 of 3 requests currentPage.
     */
    private void requestCourses(int pageno, boolean isRefresh) {
        ScrollPageableCriteria criteria = new ScrollPageableCriteria();
        criteria.setCurrentPageno(pageno);
        CoursesLoadDataEvent event = new CoursesLoadDataEvent();

        // When there is no adapter the call counts as a first load, so the last-page test is
        // skipped.
        if (adapter == null || isRefresh) {
            if (swipeRefreshLayout.isRefreshing()) {
                event.setActionId(130001002);
            } else {
                event.setActionId(130001001);
            }
        } else {
            // last page already loaded
            if (pageableInfo != null && pageableInfo.getCurrentPageno() >= pageableInfo.getTotalPages()) {
                event.setActionId(40001001);
                event.setFrom(source);
                event.setCourseType(courseType);
                BusHolder.getBus().post(event);
                return;
            } else {
                event.setActionId(130001001);
            }
        }
        // The criteria carries only the page number; resultCoursesData reads it back from the
        // result to choose between replacing and appending.
        event.setObj(criteria);
        event.setFrom(source);
        event.setCourseType(courseType);
        BusHolder.getBus().post(event);
    }

    // 处理动作返回消息
    @Subscribe
    public void resultCoursesData(ResultMessageAction2 result) {
        if (swipeRefreshLayout != null) {
            swipeRefreshLayout.setRefreshing(false);
        }
        if (result == null) {
            return;
        } else {
            // Without an adapter no list has been set up, so the result is dropped.
            if (adapter == null) {
                return;
            }
            // Results of other lists (courses, lectures) carry another criteria type and are not for this one.
            if (result.getCriteria() != null && !(result.getCriteria() instanceof ScrollPageableCriteria)) return;
            // For 130001008, 50001020 and 130001016 the result must carry criteria, because those
            // branches read its movement type.
            ScrollPageableCriteria criteria = (ScrollPageableCriteria) result.getCriteria();
            if (result.getActionId() == 130001002 || result.getActionId() == 130001001) { // a page of the list was loaded
                RequestResult dto_result = (RequestResult) result.getResultData();
                // pageableInfo is taken after the course type check, so a result for another
                // course type does not change the last-page test in requestCourses.
                if (criteria.getCourseType() != null && criteria.getCourseType() != this.courseType) {
                    return;
                }
                pageableInfo = dto_result.getPageableInfo();
                clicked = false;
                List<PrescriptionInfo> page = (List<PrescriptionInfo>) dto_result.getResult();

                if (criteria != null) {
                    // A later page is appended and currentPage advances only when it is currentPage
                    // and has rows. Page 1 replaces the list and always advances, so after a
                    // refresh currentPage is 2.
                    if (criteria.getCurrentPageno() > 1) {
                        // Example: with currentPage 3, a late answer for page 2 or an empty page 3
                        // is skipped; a page 3 with 10 rows is appended and moves currentPage to
                        // 4.
                        if (criteria.getCurrentPageno() == currentPage && page != null && page.size() > 0) {
                            currentPage++;
                            adapter.addItems(page);
                            prescriptionList.addAll(page);
                        }
                    } else {
                        // The rows are copied into a new list, so later appends to
                        // prescriptionList never modify the page list itself.
                        prescriptionList = page == null ? null : new ArrayList<PrescriptionInfo>(page);
                        adapter.setItems(page);
                        currentPage++;
                    }
                }
                // The empty view follows all rows loaded so far, so an empty later page keeps
                // the earlier rows on screen.
                updateEmptyView(prescriptionList);
            } else if (result.getActionId() == 130001007) {
                clicked = false;
                // 130001007 clears the flag and calls promotePending without any course type
                // check.
                adapter.promotePending();
            } else if (result.getActionId() == 130001008) {
                if (criteria.getMovementType() != courseType) {
                    return;
                }
                clicked = false;
            } else if (result.getActionId() == 50001020) {
                if (criteria.getMovementType() != courseType) {
                    return;
                }
                clicked = false;
            } else if (result.getActionId() == 130001016) {
                if (criteria.getMovementType() != courseType) {
                    return;
                }
                // 130001016 for this course type calls finishActive and leaves clicked as it is.
                adapter.finishActive();
            }
        }
    }

    /**
     * A null or empty list shows the non-member layout and hides the list by hiding its
     * SwipeRefreshLayout.
     */
    private void updateEmptyView(List<PrescriptionInfo> list) {

        if (list == null || list.size() == 0) {
            nonMemberLayout.setVisibility(View.VISIBLE);
            swipeRefreshLayout.setVisibility(View.GONE);
        } else {
            nonMemberLayout.setVisibility(View.GONE);
            swipeRefreshLayout.setVisibility(View.VISIBLE);
        }
    }

    private void initRecyclerView() {
        // The arguments must be set because getInt is called on them; a missing key gives source
        // 0.
        Bundle args = getArguments();
        source = args.getInt("prescription_fragment_eventbus");
        // Each callback posts a CoursesLoadDataEvent with its own action id, the item and the
        // source; only open and start set clicked.
        adapter = new PrescriptionListAdapter(getActivity(), new PrescriptionListAdapter.PrescriptionItemListener() {

            @Override
            public void onOpenPrescription(PrescriptionInfo item) {
                clicked = true;

                CoursesLoadDataEvent event = new CoursesLoadDataEvent();
                event.setActionId(130001011);
                event.setFrom(source);
                event.setObj(item);
                BusHolder.getBus().post(event);
            }

            @Override
            public void onStart(PrescriptionInfo item, LinearLayout layout) {
                if (isLocked()) {
                    return;
                }
                clicked = true;

                CoursesLoadDataEvent event = new CoursesLoadDataEvent();
                event.setActionId(130001012);
                event.setObj(item);
                event.setFrom(source);
                // Start is the only callback that also passes a view, the item's layout, with the
                // event.
                event.setObj_view(layout);
                BusHolder.getBus().post(event);
            }

            @Override
            public void onResume(PrescriptionInfo prescription) {

                CoursesLoadDataEvent event = new CoursesLoadDataEvent();
                event.setActionId(130001014);
                event.setObj(prescription);
                event.setFrom(source);
                BusHolder.getBus().post(event);
            }

            @Override
            public void onChooseScheme(PrescriptionInfo prescription) {

                CoursesLoadDataEvent event = new CoursesLoadDataEvent();
                event.setActionId(130001015);
                event.setObj(prescription);
                event.setFrom(source);
                BusHolder.getBus().post(event);
            }
        });

        // ScrollLoadListener casts the layout manager to LinearLayoutManager, so any manager set
        // here must be one.
        recyclerView.setLayoutManager(new FocusFixedGridLayoutManager(getContext(), 2));
        recyclerView.addItemDecoration(new CoursesDecoration(getContext()));
        recyclerView.setAdapter(adapter);
        recyclerView.addOnScrollListener(new ScrollLoadListener());
        swipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                if (isDownloading) {
                    if (swipeRefreshLayout != null) {
                        swipeRefreshLayout.setRefreshing(false);
                    }
                    showToast(R.string.downloading_msg, Toast.LENGTH_SHORT, null);
                    return;
                }

                // A refresh always restarts at page 1, and the answer for page 1 replaces all
                // rows.
                currentPage = 1;
                requestCourses(currentPage, true);
            }
        });

        // After the view is rebuilt, the pages loaded so far are shown again without a new request.
        if (prescriptionList == null) {
            requestCourses(currentPage, true);
        } else {
            adapter.setItems(prescriptionList);
        }
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);

        // recyclerView is null until onCreateView, so a hint given earlier is skipped and
        // onCreateView binds instead.
        if (isVisibleToUser && recyclerView != null) {
            recyclerBinder.bind(recyclerView);
        }
    }

    /**
     * Requests the next page when scrolling stops with the last item visible, unless the last
     * scroll step moved upward.
     */
    private class ScrollLoadListener extends RecyclerView.OnScrollListener {

        /**
         * Starts true, so a stop before any scroll step requests nothing.
         */
        boolean scrollingUp = true;

        @Override
        public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
            LinearLayoutManager linearLayoutManager = (LinearLayoutManager) recyclerView.getLayoutManager();

            if (newState == RecyclerView.SCROLL_STATE_IDLE) {
                int lastVisibleItem = linearLayoutManager.findLastVisibleItemPosition();
                int totalItemCount = linearLayoutManager.getItemCount();

                // Lists of 0 or 1 items never load more. Example: with 8 items and position 7
                // visible, currentPage is requested.
                if (lastVisibleItem == (totalItemCount - 1) && totalItemCount > 1) {
                    if (!scrollingUp) {
                        // Stopping at the end again before the answer arrives posts the same page
                        // twice; the currentPage check in resultCoursesData appends it only once.
                        requestCourses(currentPage, false);
                    }

                }
            }
        }

        @Override
        public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
            super.onScrolled(recyclerView, dx, dy);

            // This flag is true when dy < 0, so the test above requests a page
            // after a movement with dy >= 0.
            scrollingUp = dy < 0;
        }
    }

}
