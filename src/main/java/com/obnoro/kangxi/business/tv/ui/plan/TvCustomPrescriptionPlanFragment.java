/*
 * Shows prescription plans as a paged two-column TV grid, and talks to the data layer only through
 * the shared event bus. Requests go out as CoursesLoadDataEvent posts, and results come back to
 * the @Subscribe handler, which ignores results meant for other course types or other criteria.
 * The fragment registers in onCreate and unregisters in onDestroy, so results can arrive while no
 * view exists; the handler returns early until the adapter is built. setupViews needs the
 * arguments bundle, then either requests page 1 or redraws the cached list. Scrolling to the end
 * requests the next page, and pull-to-refresh starts again from page 1.
 */
package com.obnoro.kangxi.business.tv.ui.plan;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.google.gson.Gson;
import com.squareup.otto.Subscribe;
import com.obnoro.kangxi.R;
import com.obnoro.kangxi.business.criteria.ScrollPageableCriteria;
import com.obnoro.kangxi.business.model.PageableInfo;
import com.obnoro.kangxi.business.model.RequestResult;
import com.obnoro.kangxi.business.model.courses.ResultMessageAction2;
import com.obnoro.kangxi.business.model.event.CoursesLoadDataEvent;
import com.obnoro.kangxi.business.model.prescription.plan.PrescriptionPlanInfo;
import com.obnoro.kangxi.business.tv.focus.FocusHelper.RecyclerBinder;
import com.obnoro.kangxi.business.tv.ui.base.TvBasicFragment;
import com.obnoro.kangxi.business.tv.ui.base.view.common.FocusFixedGridLayoutManager;
import com.obnoro.kangxi.business.tv.ui.main.recyclerviewDecoration.CoursesDecoration;
import com.obnoro.kangxi.business.tv.ui.plan.adapter.TvPrescriptionPlanAdapter;
import com.obnoro.kangxi.business.utils.BusHolder;
import com.obnoro.kangxi.business.utils.CommonUtils;
import com.obnoro.kangxi.framework.util.AppLog;

import java.util.ArrayList;
import java.util.List;

public class TvCustomPrescriptionPlanFragment extends TvBasicFragment {

    /**
     * Next page to request. It starts at 1, goes up by one after each accepted page, and refresh
     * sets it back to 1. Example: page 1 arrives and it becomes 2; the scroll end asks for page 2;
     * a non-empty page 2 makes it 3.
     */
    private int pageNo = 1;
    /**
     * Null when the no-argument constructor was used, so setUserVisibleHint checks it before
     * binding focus.
     */
    private RecyclerBinder binder;
    /**
     * While true, pull-to-refresh only stops the spinner and shows a toast instead of reloading.
     */
    private boolean downloading  = false;
    private RecyclerView recyclerView;
    private LinearLayout nonMemberLayout;
    private SwipeRefreshLayout swipeRefresh;
    boolean loading = false;
    /**
     * Defaults to 1 and is replaced from the "prescription_open" argument; page results whose
     * criteria carry a different course type are dropped.
     */
    private int courseType = 1;
    /**
     * Read from the arguments (0 when absent) and attached to every outgoing load event.
     */
    private int fromId;

    /**
     * Every plan shown so far, kept apart from the adapter. It outlives the view, so a recreated
     * view reuses it instead of asking again. Null means nothing has loaded yet.
     */
    List<PrescriptionPlanInfo> prescriptionPlans;
    /**
     * 列表分页信息
     */
    private PageableInfo pageableInfo;
    private TvPrescriptionPlanAdapter adapter;

    /**
     * The system rebuilds this fragment from saved state with the no-argument constructor; the
     * binder is then lost, so focus binding is skipped.
     */
    public TvCustomPrescriptionPlanFragment() {
    }

    @SuppressLint("ValidFragment")
    public TvCustomPrescriptionPlanFragment(RecyclerBinder binder) {
        this.binder = binder;
    }

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        // Paired with the unregister in onDestroy, so the subscription spans the whole fragment
        // life and not only the view's.
        BusHolder.getBus().register(this);
    }

    /**
     * 请求主页面数据信息
     */
    private void requestCourses(int pageNo, boolean isNotDownMore) {
        ScrollPageableCriteria pageableCriteria = new ScrollPageableCriteria();
        pageableCriteria.setCurrentPageno(pageNo);

        CoursesLoadDataEvent mEvent = new CoursesLoadDataEvent();

        // This adapter check only matters before setupViews, because setupViews builds the adapter
        // before its first request. A first-page request uses action 130001045 while the refresh
        // spinner is showing and 130001044 otherwise.
        if (adapter == null || isNotDownMore) {
            // 请求首页数据
            if (swipeRefresh.isRefreshing()) {
                mEvent.setActionId(130001045);
            } else {
                mEvent.setActionId(130001044);
            }
        } else {
            // --请求第n页数据
            if (pageableInfo != null && pageableInfo.getCurrentPageno() >= pageableInfo.getTotalPages()) {
                mEvent.setActionId(40001001);
                mEvent.setFrom(fromId);
                mEvent.setCourseType(courseType);
                BusHolder.getBus().post(mEvent);
                return;
            } else {
                mEvent.setActionId(130001044);
            }
        }

        // The page criteria are attached only on this path; the past-last-page event above goes
        // out without them.
        mEvent.setObj(pageableCriteria);
        mEvent.setFrom(fromId);
        mEvent.setCourseType(courseType);
        BusHolder.getBus().post(mEvent);
    }

    /**
     * A null or empty list hides the list area and shows the empty layout; any plan reverses this.
     */
    private void updateEmptyView(List<PrescriptionPlanInfo> plans) {
        if (plans != null && plans.size() != 0) {
            nonMemberLayout.setVisibility(View.GONE);
            swipeRefresh.setVisibility(View.VISIBLE);
        } else {
            nonMemberLayout.setVisibility(View.VISIBLE);
            swipeRefresh.setVisibility(View.GONE);
        }
    }

    /**
     * 数据接收
     */
    @Subscribe
    public void resultCoursesData(ResultMessageAction2 event) {
        Log.e("QQQQQQQ","=================================================================================================oooo");
        // The spinner stops for every event on the bus, including ones dropped further down.
        if (swipeRefresh != null) {
            swipeRefresh.setRefreshing(false);
        }
        // Events can arrive after onCreate but before onCreateView builds the adapter, and the
        // views it uses don't exist yet either.
        if(event == null || adapter == null) {
            return;
        }
        // sc is read without a null check, and the move-type branches below read it too, so they
        // rely on a criteria object being attached.
        // Results of other lists (courses, lectures) carry another criteria type and are not for this one.
        if (event.getCriteria() != null && !(event.getCriteria() instanceof ScrollPageableCriteria)) return;
        ScrollPageableCriteria sc=(ScrollPageableCriteria)event.getCriteria();
        // Page results: the criteria decide whether this is the first page or a further one.
        if (event.getActionId() == 130001045
                || event.getActionId() == 130001044) {
            RequestResult result = (RequestResult)event.getResultData();
            AppLog.debug("XXXXXXXX111",new Gson().toJson(result));
            // Several instances can share the bus, so a result for another course type is ignored.
            // pageableInfo is only taken over after this check.
            if(sc.getCourseType()!=null){
                if (sc.getCourseType() != courseType) {
                    return;
                }
            }
            pageableInfo = result.getPageableInfo();
            loading = false;
            List<PrescriptionPlanInfo> plans = (List<PrescriptionPlanInfo>) result.getResult();
            if (sc != null) {
                // A later page is appended only if it is the page this fragment is waiting for and
                // it isn't empty. Example: pageNo is 3, so a late second delivery of page 2 is
                // ignored and pageNo stays 3.
                if(sc.getCurrentPageno()>1){
                    if(sc.getCurrentPageno()==pageNo&&plans!=null&&plans.size()>0){
                        pageNo++;
                        adapter.addPlans(plans);
                        if (prescriptionPlans == null) {
                            prescriptionPlans = new ArrayList<PrescriptionPlanInfo>();
                        }
                        prescriptionPlans.addAll(plans);
                    }
                }else{
                    // Page 1 replaces everything. The cache takes a copy, so later addAll calls on
                    // it don't change the list given to the adapter. Refresh has already reset
                    // pageNo to 1, so it becomes 2 here.
                    prescriptionPlans = plans == null ? null : new ArrayList<PrescriptionPlanInfo>(plans);
                    adapter.setPlans(plans);
                    pageNo++;
                }
            }
            // The empty view follows the whole cached list, not just the page that arrived.
            updateEmptyView(prescriptionPlans);
            return;
        }

        // Action 130001007 only asks the adapter to redraw its current items.
        if (event.getActionId() == 130001007) {
            loading = false;
            adapter.refresh();
            return;
        }

        if (event.getActionId() == 130001008) {
            // These two actions clear the loading flag only when the criteria's movement type
            // matches this fragment's course type.
            if(sc.getMovementType()!=courseType){
                return;
            }
            loading = false;
            return;
        }

        if (event.getActionId() == 50001020) {
            if (sc.getMovementType() != courseType) {
                return;
            }
            loading = false;
            return;
        }

        // Tested on the result id rather than the action id. It posts a fresh page-1 request as
        // action 130001045 without resetting pageNo.
        if(event.getResultId()==130001016){
            Log.e("TTTT1111","===================================1111==================================22222");
            ScrollPageableCriteria pageableCriteria = new ScrollPageableCriteria();
            pageableCriteria.setCurrentPageno(1);

            CoursesLoadDataEvent mEvent=new CoursesLoadDataEvent();
            mEvent.setActionId(130001045);

            mEvent.setObj(pageableCriteria);
            mEvent.setFrom(fromId);
            mEvent.setCourseType(courseType);
            BusHolder.getBus().post(mEvent);
            return;
        }


    }

    @Override
    public void setUserVisibleHint(boolean isVisible) {
        super.setUserVisibleHint(isVisible);
        // When this page becomes visible, the shared binder takes over focus handling for this
        // list. This is skipped if the view isn't built yet or no binder was given.
        if (isVisible) {
            if(recyclerView != null && binder != null) {
                binder.bind(recyclerView);
            }
        }

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_prescription_list_v3, container, false);

        recyclerView = (RecyclerView) view.findViewById(R.id.rv_prescription_list);
        swipeRefresh = (SwipeRefreshLayout) view.findViewById(R.id.swipe_refresh_widget);
        nonMemberLayout = (LinearLayout) view.findViewById(R.id.non_member_ll);
        CommonUtils.requestFocusIfNeeded(recyclerView);

        setupViews();
        return view;
    }

    private void setupViews() {
        // getArguments() must not be null here, or this throws. Both values must be set before the
        // request at the end of this method, which attaches them.
        fromId = getArguments().getInt("prescription_fragment_eventbus");
        courseType = getArguments().getInt("prescription_open", 1);

        adapter = new TvPrescriptionPlanAdapter(getActivity());
        // A two-column grid; the scroll listener below casts the layout manager to
        // LinearLayoutManager to find the last visible position.
        FocusFixedGridLayoutManager linearLayoutManager = new FocusFixedGridLayoutManager(getContext(), 2);
        recyclerView.setLayoutManager(linearLayoutManager);
        recyclerView.addItemDecoration(new CoursesDecoration(getContext()));
        recyclerView.setHasFixedSize(true);
        recyclerView.setAdapter(adapter);
        recyclerView.addOnScrollListener(new ScrollLoadListener());
        swipeRefresh.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                if(downloading) {
                    if (swipeRefresh != null) {
                        swipeRefresh.setRefreshing(false);
                    }
                    showToast(R.string.downloading_msg, Toast.LENGTH_SHORT,null);
                    return;
                }
                // Refresh always reloads from the first page, and the first-page result replaces
                // the list.
                pageNo=1;//回到第一页
                requestCourses(pageNo, true);
            }
        });

        // A cached list means the view was recreated, so the old data is redrawn without a new
        // request.
        if (prescriptionPlans == null) {
            requestCourses(pageNo, true);
        } else {
            adapter.setPlans(prescriptionPlans);
        }

    }

    @Override
    public void onStart() {
        super.onStart();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        BusHolder.getBus().unregister(this);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Clears the in-flight flag every time the fragment resumes.
        loading = false;
    }

    /**
     * Asks for the next page when scrolling stops at the last item after a downward scroll.
     */
    private class ScrollLoadListener extends RecyclerView.OnScrollListener {

        /**
         * Starts true, so a stop before any scroll movement never loads a page.
         */
        boolean scrolledUp = true;

        @Override
        public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
            LinearLayoutManager linearLayoutManager = (LinearLayoutManager) recyclerView.getLayoutManager();
            if(newState == RecyclerView.SCROLL_STATE_IDLE) {
                //取到最后一个可见item的position
                int lastVisibleItem = linearLayoutManager.findLastVisibleItemPosition();
                int itemCount = linearLayoutManager.getItemCount();
                // 停在最后一个item、数据多于一条且不是向上滑动时加载下一页
                if (lastVisibleItem == (itemCount - 1) && itemCount > 1 && !scrolledUp) {
                    requestCourses(pageNo, false);
                }
            }
        }

        @Override
        public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
            super.onScrolled(recyclerView, dx, dy);
            // Only the latest scroll step counts, and a zero dy counts as not upward.
            scrolledUp = dy < 0;
        }
    }

}
