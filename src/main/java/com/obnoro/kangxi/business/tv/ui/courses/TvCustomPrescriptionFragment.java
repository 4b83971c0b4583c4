/*
 * Shows a paged list of prescriptions in a horizontal grid with a span count of 2, and does all
 * loading through the event bus instead of direct calls. setupRecyclerView reads eventFrom and
 * movementType from the arguments and builds the adapter, whose item callbacks post
 * CoursesLoadDataEvent objects. It then requests page 1, unless prescriptions still holds rows
 * from an earlier view. Pull-to-refresh and reaching the end of the list call requestPage, which
 * posts a request event. The answer arrives later in resultCoursesData, which replaces or appends
 * rows and advances currentPage, so the fragment must stay registered on the bus from onCreate to
 * onDestroy.
 */
package com.obnoro.kangxi.business.tv.ui.courses;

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
import com.obnoro.kangxi.business.tv.focus.FocusHelper;
import com.obnoro.kangxi.business.tv.ui.adapter.prescription.PrescriptionListAdapter;
import com.obnoro.kangxi.business.tv.ui.base.TvBasicFragment;
import com.obnoro.kangxi.business.tv.ui.base.view.common.FocusFixedGridLayoutManager;
import com.obnoro.kangxi.business.tv.ui.main.recyclerviewDecoration.CoursesDecoration;
import com.obnoro.kangxi.business.utils.BusHolder;

import java.util.ArrayList;
import java.util.List;

public class TvCustomPrescriptionFragment extends TvBasicFragment {
    private RecyclerView recyclerView;
    private SwipeRefreshLayout swipeRefresh;
    private PrescriptionListAdapter adapter;
    /**
     * Every row loaded so far, kept while the view is rebuilt. It stays null until a page-1 result
     * arrives, and while it is null setupRecyclerView requests page 1 instead of reusing it.
     */
    List<PrescriptionInfo> prescriptions;
    /**
     * Paging info from the latest list result. It is null until the first result arrives, so
     * requestPage skips its last-page check before then.
     */
    private PageableInfo pageableInfo;
    /**
     * Holds the next page to ask for: refresh sets it to 1, and each accepted result in
     * resultCoursesData adds one.
     */
    private int currentPage;//当前课程页面
    private LinearLayout nonMemberLayout;
    /**
     * Set true when an open or start action is posted, and cleared in onResume and when
     * resultCoursesData handles a matching result.
     */
    boolean actionPending = false;
    private FocusHelper.RecyclerBinder listHelper;//列表辅助类

    /**
     * 请求分页数据
     *
     * @param currentPage 当前页
     */
    private void requestPage(int currentPage, boolean isForceRefresh) {
        // The criteria carry only the page number, while movementType travels on the event;
        // resultCoursesData later drops results whose criteria movementType differs from this
        // fragment's.
        ScrollPageableCriteria criteria = new ScrollPageableCriteria();
        criteria.setCurrentPageno(currentPage);

        //事件通知
        CoursesLoadDataEvent event = new CoursesLoadDataEvent();
        //加载下一页
        if (adapter != null && !isForceRefresh) {
            // Example: with 3 total pages and page 3 loaded, a further end-of-list scroll posts
            // action 40001001 without criteria and returns, so page 4 is never requested.
            if (pageableInfo != null && pageableInfo.getCurrentPageno() >= pageableInfo.getTotalPages()) {//最后一页
                event.setActionId(40001001);
                event.setFrom(eventFrom);
                event.setMovementType(movementType);
                BusHolder.getBus().post(event);
                return;
            }
            event.setActionId(130001001);
        } else {//强制刷新
            // A forced load posts 130001002 while the pull-to-refresh spinner shows and 130001001
            // otherwise, as on the first load from setupRecyclerView; resultCoursesData treats
            // both ids the same way.
            if (swipeRefresh.isRefreshing()) {
                event.setActionId(130001002);
            } else {
                event.setActionId(130001001);
            }
        }
        event.setObj(criteria);
        event.setFrom(eventFrom);
        event.setMovementType(movementType);
        BusHolder.getBus().post(event);

    }

    /**
     * Replaces the whole list area with nonMemberLayout when the list is null or empty. It is
     * called only for page-1 results, so an empty later page does not hide the rows.
     */
    private void updateEmptyState(List<PrescriptionInfo> prescription) {
        if (prescription == null || prescription.size() == 0) {
            nonMemberLayout.setVisibility(View.VISIBLE);
            swipeRefresh.setVisibility(View.GONE);
        } else {
            nonMemberLayout.setVisibility(View.GONE);
            swipeRefresh.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Returns false in every case, so the start callback below never stops early.
     */
    private boolean isLocked() {
        return false;
    }

    private int eventFrom;
    private int movementType;

    private void setupRecyclerView() {
        //获取eventFrom
        eventFrom = getArguments().getInt("prescription_fragment_eventbus");
        // Both values come from the fragment arguments, which must be non-null. movementType falls
        // back to 1 when absent, and eventFrom falls back to Bundle's default of 0.
        movementType = getArguments().getInt("prescription_open", 1);
        // Each item callback turns a user action into a CoursesLoadDataEvent tagged with
        // eventFrom, so another bus subscriber, not this fragment, acts on it.
        adapter = new PrescriptionListAdapter(getActivity(), new PrescriptionListAdapter.PrescriptionItemListener() {
            @Override
            public void onOpenPrescription(PrescriptionInfo prescription) {
                //阻止其他动作
                actionPending = true;
                CoursesLoadDataEvent event = new CoursesLoadDataEvent();
                event.setActionId(130001011);
                event.setFrom(eventFrom);
                event.setObj(prescription);
                BusHolder.getBus().post(event);
            }

            @Override
            public void onStart(PrescriptionInfo prescriptionInfo, LinearLayout iv_prescription_item_desc) {
                if (isLocked()) {//未解锁
                    return;
                }
                //阻止其他动作
                actionPending = true;
                CoursesLoadDataEvent event = new CoursesLoadDataEvent();
                event.setActionId(130001012);
                event.setObj(prescriptionInfo);
                event.setFrom(eventFrom);
                event.setObj_view(iv_prescription_item_desc);
                BusHolder.getBus().post(event);
            }

            // This is the adapter's per-item callback, not the fragment's lifecycle onResume;
            // unlike open and start, it and onChooseScheme leave actionPending unchanged.
            @Override
            public void onResume(PrescriptionInfo prescriptionInfo) {
                CoursesLoadDataEvent event = new CoursesLoadDataEvent();
                event.setActionId(130001014);
                event.setObj(prescriptionInfo);
                event.setFrom(eventFrom);
                BusHolder.getBus().post(event);
            }

            @Override
            public void onChooseScheme(PrescriptionInfo prescriptionInfo) {
                CoursesLoadDataEvent event = new CoursesLoadDataEvent();
                event.setActionId(130001015);
                event.setObj(prescriptionInfo);
                event.setFrom(eventFrom);
                BusHolder.getBus().post(event);
            }
        });
        // The scroll listener casts this manager to LinearLayoutManager, so it must remain a
        // subclass of it.
        FocusFixedGridLayoutManager layoutManager = new FocusFixedGridLayoutManager(this.getContext(),2);
        layoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.addItemDecoration(new CoursesDecoration(getContext()));
        // If you know your items do not change size, it is going to help (sometimes you cant do this)
        recyclerView.setHasFixedSize(true);
        recyclerView.setAdapter(adapter);
        recyclerView.addOnScrollListener(new PrescriptionScrollListener());
        swipeRefresh.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // While isDownloading is true, a pull-to-refresh stops its spinner at once and
                // shows a toast, so no request is posted.
                if(isDownloading){
                    if (swipeRefresh != null) {
                        swipeRefresh.setRefreshing(false);
                    }
                    showToast(R.string.downloading_msg,Toast.LENGTH_SHORT,null);
                }else {
                    //请求课程列表
                    currentPage = 1;
                    // Starting again from page 1 makes resultCoursesData replace the rows instead
                    // of appending them.
                    requestPage(currentPage, true);

                }
            }
        });
        //未被赋值，请求数据
        if (prescriptions == null) {
            // On first creation the request is for page 1, as on refresh; any page
            // number of 1 or less is treated as a replace, not an append.
            currentPage = 1;
            requestPage(currentPage, true);
        } else {
            // Reuses the rows kept from before the view was rebuilt, without making a new request.
            adapter.setItems(prescriptions);
        }
    }

    private boolean isDownloading;
    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        if (isVisibleToUser) {
            // Focus binding is skipped while no listHelper is set.
            if (recyclerView != null && listHelper != null) {
                listHelper.bind(recyclerView);
            }
        }
    }

    private class PrescriptionScrollListener extends RecyclerView.OnScrollListener {
        /**
         * Starts true, so an idle event before any scroll never loads more; onScrolled overwrites
         * it with the sign of the last dy.
         */
        boolean scrollingUp = true;

        @Override
        public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
            LinearLayoutManager layoutManager = (LinearLayoutManager) recyclerView
                    .getLayoutManager();
            if (newState == RecyclerView.SCROLL_STATE_IDLE) {
                int lastVisibleItemPosition = layoutManager.findLastVisibleItemPosition();

                int totalItemCount = layoutManager.getItemCount();
                // Example: with 10 items, last visible position 9, and a last scroll that was not
                // backward, requestPage(currentPage, false) runs and then makes its own last-page
                // check. A list of one item never loads more.
                if (
                        // Check if we've reached the end of the list
                        lastVisibleItemPosition == totalItemCount - 1
                                // Ensure there are some items in the list
                                && totalItemCount > 1
                                // Make sure the user is scrolling down
                                && !scrollingUp
                        ) {
                    requestPage(currentPage, false);
                }
            }
        }

        @Override
        public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
            super.onScrolled(recyclerView, dx, dy);
            // In this horizontally oriented list the vertical dy is 0, so any scroll leaves
            // scrollingUp false and only the end-position test decides.
            scrollingUp = dy < 0;
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Registering here rather than in onCreateView keeps the subscription across view
        // rebuilds; resultCoursesData guards against the views and adapter not existing yet.
        super.onCreate(savedInstanceState);

        //订阅事件
        BusHolder.getBus().register(this);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_prescription_list_v3, container, false);

        recyclerView = (RecyclerView) view.findViewById(R.id.rv_prescription_list);
        swipeRefresh = (SwipeRefreshLayout) view.findViewById(R.id.swipe_refresh_widget);
        nonMemberLayout = (LinearLayout) view.findViewById(R.id.non_member_ll);

        // Must follow the three findViewById calls, since setupRecyclerView uses recyclerView and
        // swipeRefresh and may post the page-1 request at once.
        setupRecyclerView();
        if (listHelper != null) {
            listHelper.bind(recyclerView);
        }
        return view;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        //取消事件注册
        BusHolder.getBus().unregister(this);
    }

    @Override
    public void onResume() {
        super.onResume();

        // Releases any action left pending by the open or start callbacks when the fragment is
        // shown again.
        actionPending = false;
    }

    @Subscribe
    public void resultCoursesData(ResultMessageAction2 resultMessageAction) {

        //取消刷新动画
        if (swipeRefresh != null) {
            // The spinner stops for every result, including those dropped below, so a refresh
            // stops spinning once any result arrives.
            swipeRefresh.setRefreshing(false);
        }
        if (resultMessageAction == null || adapter == null)
            return;
        // Results of other lists (courses, lectures) carry another criteria type and are not for this one.
        if (resultMessageAction.getCriteria() != null && !(resultMessageAction.getCriteria() instanceof ScrollPageableCriteria)) return;
        ScrollPageableCriteria criteria = (ScrollPageableCriteria) resultMessageAction.getCriteria();
        // Both load ids are handled alike. A null criteria, or a criteria without movementType, or
        // one with a movementType other than this fragment's, ends handling before any state
        // changes.
        if (resultMessageAction.getActionId() == 130001002
                || resultMessageAction.getActionId() == 130001001) {
            RequestResult requestResult = (RequestResult) resultMessageAction.getResultData();

            if (criteria == null || criteria.getMovementType() == null)
                return;
            if (criteria.getMovementType() != null && criteria.getMovementType() != movementType) {
                return;
            }
            //更新当前分页信息
            pageableInfo = requestResult.getPageableInfo();
            //终止当前动作
            actionPending = false;
            List<PrescriptionInfo> page = (List<PrescriptionInfo>) requestResult.getResult();
            // A page number of 1 or less replaces all rows and the kept list, updates the empty
            // state, and moves currentPage on, for example from 1 to 2 after a refresh.
            if (criteria != null) {
                //填充数据
                if (criteria.getCurrentPageno() <= 1) {
                    // The field keeps every page loaded, for the list rebuilt with the view; an
                    // empty later page leaves the rows shown.
                    this.prescriptions = page == null ? null : new ArrayList<PrescriptionInfo>(page);
                    updateEmptyState(prescriptions);
                    adapter.setItems(page);

                    //更新当前页面
                    currentPage = currentPage + 1;
                    return;
                }

                //填充数据
                if (criteria.getCurrentPageno() == currentPage && page != null && page.size() > 0) {
                    //更新当前页面
                    currentPage = currentPage + 1;

                    //追加数据
                    adapter.addItems(page);
                    // A later page counts only when its number equals currentPage and it has rows.
                    // For example, with currentPage 3, a late duplicate page 2 is dropped, so no
                    // rows appear twice. The kept list also grows, so a rebuilt view shows every
                    // loaded page.
                    prescriptions.addAll(page);
                }
            }
            return;
        }
        if (resultMessageAction.getActionId() == 130001007) {
            //释放动作
            actionPending = false;
            //把暂停的处方换到最前
            adapter.promotePending();
            return;
        }
        // These two ids only release actionPending, and only when the result's movementType
        // matches this fragment's.
        if (resultMessageAction.getActionId() == 130001008
                || resultMessageAction.getActionId() == 50001020) {
            if (criteria.getMovementType() != movementType) {
                return;
            }
            actionPending = false;
            return;
        }
        if (resultMessageAction.getActionId() == 130001016) {
            if (criteria.getMovementType() != movementType) {
                return;
            }
            // The adapter's active item is finished only for results whose movementType matches.
            adapter.finishActive();
            return;
        }
    }
}
