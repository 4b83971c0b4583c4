/*
 * Shows a paged list of prescriptions whose data never comes from a direct call: each load and
 * each row action is posted as a CoursesLoadDataEvent on the shared bus, and replies come back to
 * resultCoursesData as ResultMessageAction2. loadPage builds each request from currentPage and the
 * last pageableInfo. The result handler replaces the list on page one, appends on later pages and
 * advances currentPage. Bus registration spans onCreate to onDestroy, and the rows loaded so far
 * are kept in prescriptions so a rebuilt view shows them again.
 */
package com.obnoro.kangxi.business.ui.courses.v3;

import android.os.Bundle;
import android.os.Message;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.squareup.otto.Subscribe;
import com.obnoro.kangxi.R;
import com.obnoro.kangxi.business.criteria.ScrollPageableCriteria;
import com.obnoro.kangxi.business.model.PageableInfo;
import com.obnoro.kangxi.business.model.RequestResult;
import com.obnoro.kangxi.business.model.courses.ResultMessageAction2;
import com.obnoro.kangxi.business.model.event.CoursesLoadDataEvent;
import com.obnoro.kangxi.business.model.prescription.PrescriptionInfo;
import com.obnoro.kangxi.business.ui.adapter.prescription.v3.PrescriptionListAdapter;
import com.obnoro.kangxi.business.ui.basic.BasicFragment;
import com.obnoro.kangxi.business.utils.BusHolder;
import com.obnoro.kangxi.business.utils.CommonUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * Shows one page-loaded list of prescriptions, fetched by posting load events on the shared bus
 * and filled when a matching ResultMessageAction2 comes back.
 */
public class CustomPrescriptionProfessionalFragment extends BasicFragment {

    private PrescriptionListAdapter adapter;
    private RecyclerView recyclerView;
    private SwipeRefreshLayout refreshLayout;
    private LinearLayout nonMemberLayout;
    /**
     * Read from the "prescription_fragment_eventbus" argument and copied into every event this
     * fragment posts.
     */
    private int from;
    /**
     * Paging state from the last accepted list result; loadPage compares its current page with its
     * total pages before asking for more, and it is null until the first result.
     */
    private PageableInfo pageableInfo;

    /**
     * Next page number to request: it starts at 1, is reset to 1 on pull-to-refresh, and is
     * incremented by every page-one result and every non-empty later page. E.g., once page 1
     * returns it is 2, so the next scroll to the end asks for page 2.
     */
    private int currentPage = 1;
    /**
     * When true, pull-to-refresh is refused with a toast instead of reloading.
     */
    private boolean downloading = false;
    /**
     * Set while a next-page request is outstanding so the scroll listener does not post another;
     * cleared when a list result passes the filters in resultCoursesData.
     */
    private boolean loadingMore = false;
    /**
     * Sent with every load; list results whose criteria carry a different course type are dropped.
     */
    private int courseType = 2;
    /**
     * Set when an open or tagged choose-scheme action is posted, and cleared by onResume and by
     * the matching result ids.
     */
    boolean actionPending = false;

    /**
     * Copy of every row loaded so far, kept across view recreation; null before the first result
     * or when page one came back null.
     */
    List<PrescriptionInfo> prescriptions;

    @Override public void handleMessage(Message msg) {

    }

    @Override public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Registration is tied to the fragment's life rather than its view and is undone in
        // onDestroy.
        BusHolder.getBus().register(this);
    }

    @Override public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_prescription_list_v3, container, false);
        recyclerView = (RecyclerView) view.findViewById(R.id.rv_prescription_list);
        refreshLayout = (SwipeRefreshLayout) view.findViewById(R.id.swipe_refresh_widget);
        nonMemberLayout = (LinearLayout) view.findViewById(R.id.non_member_ll);

        CommonUtils.requestFocusIfNeeded(recyclerView);

        initViews();
        return view;
    }

    @Override public void onDestroy() {
        super.onDestroy();

        BusHolder.getBus().unregister(this);
    }

    @Override public void onResume() {
        super.onResume();

        // Always reset to false
        actionPending = false;
    }

    private void initViews() {
        Bundle args = getArguments();
        // getArguments() is null when the fragment was created without arguments, and this line
        // then throws.
        from = args.getInt("prescription_fragment_eventbus");

        // Each adapter callback turns a row action into an event that carries the row's
        // prescription and this list's from value; only the open and tagged choose-scheme
        // callbacks mark an action as pending.
        adapter = new PrescriptionListAdapter(getActivity(), new PrescriptionListAdapter.PrescriptionActionListener() {
            @Override public void onOpenPrescription(PrescriptionInfo prescription) {
                actionPending = true;

                CoursesLoadDataEvent event = new CoursesLoadDataEvent();
                event.setActionId(130001011);
                event.setFrom(from);
                event.setObj(prescription);
                BusHolder.getBus().post(event);
            }

            @Override public void onChooseSchemeWithTag(PrescriptionInfo prescription, LinearLayout schemeView) {
                if (isBusy()) return;

                actionPending = true;

                CoursesLoadDataEvent event = new CoursesLoadDataEvent();
                event.setActionId(130001012);
                event.setObj(prescription);
                event.setFrom(from);
                // The tagged variant also passes the row's scheme view along with the event.
                event.setObj_view(schemeView);
                BusHolder.getBus().post(event);
            }

            @Override public void onStart(PrescriptionInfo prescription) {
                CoursesLoadDataEvent event = new CoursesLoadDataEvent();
                event.setActionId(130001014);
                event.setObj(prescription);
                event.setFrom(from);
                BusHolder.getBus().post(event);
            }

            @Override public void onChooseScheme(PrescriptionInfo prescription) {
                CoursesLoadDataEvent event = new CoursesLoadDataEvent();
                event.setActionId(130001015);
                event.setObj(prescription);
                event.setFrom(from);
                BusHolder.getBus().post(event);
            }
        });
        recyclerView.setAdapter(adapter);
        recyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
        recyclerView.setHasFixedSize(true);
        // Next-page loads are started only by ScrollListener.
        recyclerView.addOnScrollListener(new ScrollListener());

        refreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override public void onRefresh() {
                if (downloading) {
                    if (refreshLayout != null) {
                        refreshLayout.setRefreshing(false);
                    }
                    CustomPrescriptionProfessionalFragment.this.showToast(R.string.downloading_msg, 0, null);
                } else {
                    // Refresh always restarts at page one; reload=true makes loadPage choose its
                    // action id by whether the swipe spinner is showing.
                    currentPage = 1;
                    loadPage(currentPage, true);
                }
            }
        });
        // When the view is recreated but the loaded pages are still held in the field, they are
        // shown again without a new request.
        if (prescriptions == null) {
            loadPage(currentPage, true);
        } else {
            adapter.setPrescriptions(prescriptions);
        }
    }

    private boolean isBusy() {
        return false;
    }

    /**
     * Posts a load request for pageNo. A reload, or a call before the adapter exists, uses
     * 130001002 while the swipe spinner is showing and 130001001 otherwise. A next-page load first
     * checks pageableInfo, and if the last page is already loaded it posts 40001001 without
     * criteria and returns. E.g., with currentPageno 3 of totalPages 3, page 4 is never requested.
     */
    private void loadPage(int pageNo, boolean reload) {
        ScrollPageableCriteria criteria = new ScrollPageableCriteria();
        criteria.setCurrentPageno(pageNo);

        CoursesLoadDataEvent event = new CoursesLoadDataEvent();
        if (adapter == null || reload) {
            if (this.refreshLayout.isRefreshing()) {
                event.setActionId(130001002);
            } else {
                event.setActionId(130001001);
            }
        } else {
            // No further pages: report that nothing more can be loaded
            if (pageableInfo != null && pageableInfo.getCurrentPageno() >= pageableInfo.getTotalPages()) {
                event.setActionId(40001001);
                event.setFrom(from);
                event.setCourseType(courseType);
                BusHolder.getBus().post(event);
                return;
            }
            event.setActionId(130001001);
            // Cleared again when a 130001001 or 130001002 result gets past the filters in
            // resultCoursesData.
            loadingMore = true;
        }

        event.setObj(criteria);
        event.setFrom(from);
        event.setCourseType(courseType);
        BusHolder.getBus().post(event);
    }

    @Subscribe
    public void resultCoursesData(ResultMessageAction2 resultMessageAction) {
        // The spinner is stopped for every result on the bus, including ones ignored below.
        if (this.refreshLayout != null) {
            this.refreshLayout.setRefreshing(false);
        }
        // Results that arrive before the view has first been built are dropped.
        if (resultMessageAction == null || adapter == null) return;


        // Results of other lists (courses, lectures) carry another criteria type and are not for this one.
        if (resultMessageAction.getCriteria() != null && !(resultMessageAction.getCriteria() instanceof ScrollPageableCriteria)) return;
        // May be null; a null criteria passes the filters below and then only updates the empty
        // state, adding no rows.
        ScrollPageableCriteria criteria = (ScrollPageableCriteria) resultMessageAction.getCriteria();

        if (resultMessageAction.getActionId() == 130001002 ||
                resultMessageAction.getActionId() == 130001001) {
            RequestResult result = (RequestResult) resultMessageAction.getResultData();

            // Skip the other message if is not from self.
            if (criteria != null && (criteria.getCourseType() == null || criteria.getCourseType() != courseType)) return;

            // pageableInfo is taken after the course-type filter, so a result meant for another
            // list does not overwrite the paging state used by loadPage.
            pageableInfo = result.getPageableInfo();

            actionPending = false;
            loadingMore = false;
            List<PrescriptionInfo> page = (List<PrescriptionInfo>) result.getResult();

            // The placeholder depends only on page one; an empty later page leaves the current
            // view as it is.
            if (criteria == null || criteria.getCurrentPageno() <= 1) updateEmptyState(page);

            if (criteria != null) {
                if (criteria.getCurrentPageno() > 1) {
                    if (page != null && page.size() > 0) {
                        // currentPage advances only when a later page has rows, so an empty page
                        // is asked for again at the next scroll to the end.
                        currentPage++;
                        adapter.addPrescriptions(page);
                        // If page one came back null, prescriptions stays null and appended rows
                        // are not kept for a rebuilt view.
                        if (prescriptions != null) prescriptions.addAll(page);
                    }
                } else {
                    // A separate copy is kept, so later appends to prescriptions do not change the
                    // list handed to the adapter.
                    prescriptions = page != null ? new ArrayList<PrescriptionInfo>(page) : null;
                    adapter.setPrescriptions(page);
                    // E.g., a page-one result moves currentPage to 2 whether or not it had rows.
                    currentPage++;
                }
            }
        }
        else if (resultMessageAction.getActionId() == 130001007) {
            actionPending = false;
            adapter.applyPendingSelection();
        } else if (resultMessageAction.getActionId() == 130001008
                || resultMessageAction.getActionId() == 50001020) {
            actionPending = false;
        } else if (resultMessageAction.getActionId() == 130001016) {
            adapter.markCurrentDone();
        }
    }

    private void updateEmptyState(List<PrescriptionInfo> prescriptions) {
        // The list view is hidden and the placeholder layout shown when the first page is null or
        // empty.
        if (prescriptions == null || prescriptions.size() == 0) {
            this.nonMemberLayout.setVisibility(View.VISIBLE);
            this.refreshLayout.setVisibility(View.GONE);
        } else {
            this.nonMemberLayout.setVisibility(View.GONE);
            this.refreshLayout.setVisibility(View.VISIBLE);
        }
    }

    // Loads the next page when the list comes to rest on its last item
    private class ScrollListener extends RecyclerView.OnScrollListener {

        /**
         * True when the last scroll step had dy < 0, and true before any scroll, so nothing loads
         * until the user scrolls downward.
         */
        boolean scrollingUp = true;

        @Override public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
            LinearLayoutManager linearLayoutManager = (LinearLayoutManager) recyclerView.getLayoutManager();
            if (newState == RecyclerView.SCROLL_STATE_IDLE) {
                int lastVisiblePosition = linearLayoutManager.findLastVisibleItemPosition();
                int lastPosition = linearLayoutManager.getItemCount();
                // Loads more only when the list rests on its last item, holds at least two items,
                // last moved downward and has no next-page request outstanding. E.g., with 20
                // items the last visible position must be 19.
                if (lastVisiblePosition == lastPosition - 1 && lastPosition > 1 && !scrollingUp && !loadingMore) {
                    loadPage(currentPage, false);
                }
            }

        }

        @Override public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
            super.onScrolled(recyclerView, dx, dy);
            // A step with dy of zero counts as not scrolling up.
            scrollingUp = dy < 0;
        }
    }
}
