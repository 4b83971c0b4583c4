/*
 * Shows one tab's paged prescription list and loads it through the shared event bus. loadPage
 * posts a CoursesLoadDataEvent carrying the page number, fromType and movementType.
 * resultCoursesData receives the ResultMessageAction2 reply, drops replies whose criteria carry
 * another movementType, and either replaces or appends the adapter's data. Swipe-to-refresh
 * restarts at page 1, and ScrollLoadListener requests pageNo when the list comes to rest at its
 * last item. pageNo, pageableInfo and prescriptions are shared between the request side and the
 * reply side, and results arrive only while the fragment is registered on the bus, from onCreate
 * to onDestroy.
 */
package com.obnoro.kangxi.business.ui.dianbo;

import android.os.Bundle;
import android.os.Message;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.squareup.otto.Subscribe;
import com.obnoro.kangxi.R;
import com.obnoro.kangxi.business.criteria.ScrollPageableCriteria;
import com.obnoro.kangxi.business.model.PageableInfo;
import com.obnoro.kangxi.business.model.RequestResult;
import com.obnoro.kangxi.business.model.courses.ResultMessageAction2;
import com.obnoro.kangxi.business.model.event.CoursesLoadDataEvent;
import com.obnoro.kangxi.business.model.prescription.PrescriptionInfo;
import com.obnoro.kangxi.business.ui.adapter.prescription.list.PrescriptionAdapter;
import com.obnoro.kangxi.business.ui.basic.BasicFragment;
import com.obnoro.kangxi.business.utils.BusHolder;
import com.obnoro.kangxi.business.utils.RecyclerViewHelper;

import java.util.ArrayList;
import java.util.List;

/**
 * Paged list of prescriptions.
 */
public class DianboListFragment extends BasicFragment {

    /**
     * The Swipe refresh layout.
     */
    private SwipeRefreshLayout refreshLayout;
    /**
     * The Recycler view.
     */
    private RecyclerView recyclerView;
    /**
     * The Prescription adapter.
     */
    private PrescriptionAdapter adapter;

    /**
     * The Page no.
     */
    private int pageNo = 1;
    /**
     * The Page able info.
     */
    private PageableInfo pageableInfo;
    /**
     * When true, a pull-to-refresh is cancelled and a toast is shown instead of reloading.
     */
    private boolean downloading = false;

    /**
     * Copy of every page accepted so far, kept on the instance so setupViews can refill a
     * recreated view's adapter without a new request; null until the first page arrives.
     */
    List<PrescriptionInfo> prescriptions;

    /**
     * Sent with each load request and compared with the movement type in the criteria of each
     * result, so results belonging to another list instance are ignored.
     */
    private int movementType = 1;

    /**
     * Read from the "from_type" argument and attached to every event this fragment posts.
     */
    private int fromType;

    /**
     * Load prescriptions
     *
     * @param pageNo
     * @param isNew
     */
    private void loadPage(int pageNo, boolean isNew) {
        // The action id is chosen in three cases. A first load or a refresh uses 130001002 while
        // the swipe spinner shows, and 130001001 otherwise. A later page uses 130001001 while
        // pageableInfo is absent or its current page is below its total pages. Any other case
        // posts 40001001 with no criteria and returns; for example, with currentPageno 3 of
        // totalPages 3, reaching the bottom posts 40001001.
        ScrollPageableCriteria pageableCriteria = new ScrollPageableCriteria();

        pageableCriteria.setCurrentPageno(pageNo);
        CoursesLoadDataEvent coursesLoadDataEvent = new CoursesLoadDataEvent();
        if (adapter == null || isNew) {
            if (refreshLayout.isRefreshing()) {
                coursesLoadDataEvent.setActionId(130001002);
            } else {
                coursesLoadDataEvent.setActionId(130001001);
            }
        } else if (pageableInfo == null || pageableInfo.getCurrentPageno() < pageableInfo.getTotalPages()) {
            coursesLoadDataEvent.setActionId(130001001);
        } else {
            //提示到底
            coursesLoadDataEvent.setActionId(40001001);
            coursesLoadDataEvent.setFrom(fromType);
            coursesLoadDataEvent.setMovementType(movementType);
            BusHolder.getBus().post(coursesLoadDataEvent);
            return;
        }
        // The criteria holding pageNo goes with the event, and resultCoursesData reads the page
        // number back from the criteria of the result to decide between replacing and appending.
        coursesLoadDataEvent.setObj(pageableCriteria);
        coursesLoadDataEvent.setFrom(fromType);
        coursesLoadDataEvent.setMovementType(movementType);
        BusHolder.getBus().post(coursesLoadDataEvent);

    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Registered before the view exists, so results reach this fragment for its whole
        // lifetime; onDestroy unregisters.
        BusHolder.getBus().register(this);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_dianbo_list_v3, container, false);
        recyclerView = (RecyclerView) rootView.findViewById(R.id.rv_dianbo_list);
        refreshLayout = (SwipeRefreshLayout) rootView.findViewById(R.id.swipe_refresh_widget);
        RecyclerViewHelper.configure(recyclerView);
        setupViews();

        return rootView;
    }

    /**
     * Setup views.
     */
    private void setupViews() {
        Bundle bundle = getArguments();
        // The arguments must be set. movementType is read from the same "from_type" key, so each
        // instance filters results by the same number it sends as fromType.
        fromType = bundle.getInt("from_type");
        movementType = bundle.getInt("from_type");

        // Each item action posts an event with its own action id and the clicked PrescriptionInfo;
        // the video click also passes the item's progress layout as obj_view.
        adapter = new PrescriptionAdapter(getActivity(), new PrescriptionAdapter.PrescriptionItemListener() {

            @Override
            public void onItemClick(PrescriptionInfo info) {
                CoursesLoadDataEvent coursesLoadDataEvent = new CoursesLoadDataEvent();
                coursesLoadDataEvent.setActionId(130001011);
                coursesLoadDataEvent.setFrom(fromType);
                coursesLoadDataEvent.setObj(info);
                BusHolder.getBus().post(coursesLoadDataEvent);
            }

            @Override
            public void onPayClick(PrescriptionInfo info) {
                CoursesLoadDataEvent coursesLoadDataEvent = new CoursesLoadDataEvent();
                coursesLoadDataEvent.setActionId(130001014);
                coursesLoadDataEvent.setObj(info);
                coursesLoadDataEvent.setFrom(fromType);
                BusHolder.getBus().post(coursesLoadDataEvent);
            }


            @Override
            public void onStopClick(PrescriptionInfo info) {
                CoursesLoadDataEvent coursesLoadDataEvent = new CoursesLoadDataEvent();
                coursesLoadDataEvent.setActionId(130001015);
                coursesLoadDataEvent.setObj(info);
                coursesLoadDataEvent.setFrom(fromType);
                BusHolder.getBus().post(coursesLoadDataEvent);
            }

            @Override
            public void onVideoClick(PrescriptionInfo info, LinearLayout progressVideo) {
                CoursesLoadDataEvent coursesLoadDataEvent = new CoursesLoadDataEvent();
                coursesLoadDataEvent.setActionId(130001012);
                coursesLoadDataEvent.setObj(info);
                coursesLoadDataEvent.setFrom(fromType);
                coursesLoadDataEvent.setObj_view(progressVideo);
                BusHolder.getBus().post(coursesLoadDataEvent);
            }
        });
        recyclerView.setAdapter(adapter);
        recyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
        recyclerView.setHasFixedSize(true);

        recyclerView.addOnScrollListener(new ScrollLoadListener());

        refreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {


            public void onRefresh() {
                // A refresh started while downloading is stopped at once, so the spinner does not
                // stay on.
                if (downloading) {
                    if (refreshLayout != null) {
                        refreshLayout.setRefreshing(false);
                    }
                    showToast(R.string.downloading_msg, 0, null);
                    return;
                }
                // Resetting to 1 makes the reply replace the list and set the counter to 2.
                pageNo = 1;
                loadPage(pageNo, true);
            }
        });
        // When the fragment's view is recreated but the instance is kept, the pages received so
        // far are shown without another request.
        if (prescriptions == null) {
            loadPage(pageNo, true);
        } else {
            adapter.setData(new ArrayList<PrescriptionInfo>(prescriptions));
        }
    }

    @Override
    public void handleMessage(Message message) {
    }


    @Subscribe
    public void resultCoursesData(final ResultMessageAction2 msg) {
        // The spinner is stopped for every bus result, before any filtering, so it also stops when
        // this instance then ignores the result.
        if (refreshLayout != null) {
            refreshLayout.setRefreshing(false);
        }
        if (msg == null) {
            return;
        }
        if (adapter == null) {
            return;
        }
        Gson gson = new Gson();
        ScrollPageableCriteria criteria = null;
        // The criteria may not be a ScrollPageableCriteria instance. When the cast fails, it is
        // rebuilt by turning it into JSON and parsing it as that type. The result data uses the
        // same fallback.
        try {
            criteria = (ScrollPageableCriteria) msg.getCriteria();
        } catch (Exception e) {
            criteria = new Gson().fromJson(gson.toJson(msg.getCriteria()), ScrollPageableCriteria.class);
        }
        if (msg.getActionId() == 130001002
                || msg.getActionId() == 130001001) {

            RequestResult<List<PrescriptionInfo>> result = null;
            try {
                result = (RequestResult<List<PrescriptionInfo>>) msg.getResultData();
            } catch (Exception e) {
                result = new Gson().fromJson(gson.toJson(msg.getResultData()), RequestResult.class);
            }
            // pageableInfo is updated only after the movement-type check.
            if (criteria.getMovementType() == null || criteria.getMovementType() != movementType)
                return;
            // The page list is passed through JSON with a TypeToken so its elements are real
            // PrescriptionInfo objects, even when the result holds generic maps parsed by Gson
            // from the raw RequestResult type.
            pageableInfo = result.getPageableInfo();
            List<PrescriptionInfo> page = gson.fromJson(gson.toJson(result.getResult()), new TypeToken<List<PrescriptionInfo>>() {
            }.getType());

            if (criteria != null) {
                // A page above 1 appends once, when it is pageNo, and the counter advances only
                // when the page is non-empty. Page 1 replaces the data and always advances the counter. For
                // example, after refresh pageNo goes 1 → 2, and a non-empty page 2 then makes it
                // 3.
                if (criteria.getCurrentPageno() > 1) {
                    // A page number other than pageNo, such as a repeated request for the same
                    // page, is dropped, so no page is appended twice.
                    if (criteria.getCurrentPageno() == pageNo && page != null && page.size() > 0) {
                        pageNo = pageNo + 1;
                        adapter.addData(page);
                        if (prescriptions == null) {
                            prescriptions = new ArrayList<PrescriptionInfo>();
                        }
                        prescriptions.addAll(page);
                    }

                } else {
                    adapter.setData(page);
                    // A null page clears the stored copy, so a recreated view would request page 1
                    // again.
                    prescriptions = page == null ? null : new ArrayList<PrescriptionInfo>(page);
                    pageNo = pageNo + 1;

                }
            }
        } else if (msg.getActionId() == 130001007) {
            // 130001007 refreshes the adapter in every instance, without the movementType check.
            adapter.refreshList();
        } else if (msg.getActionId() == 130001008) {
            // For 130001008 and 50001020 only the movementType check runs, and nothing else is
            // done.
            if (criteria == null || criteria.getMovementType() != movementType)
                return;
        } else if (msg.getActionId() == 50001020) {
            if (criteria == null || criteria.getMovementType() != movementType)
                return;
        } else if (msg.getActionId() == 130001016) {
            if (criteria == null || criteria.getMovementType() != movementType)
                return;
            // 130001016 redraws download state only in the instance whose movementType matches.
            adapter.refreshDownloadState();
        }
    }

    /**
     * Asks for the next page when scrolling stops with the last item visible, the list holds more
     * than one item, and the last scroll step was not upward.
     */
    private class ScrollLoadListener extends RecyclerView.OnScrollListener {
        /**
         * The Scrolling up.
         */
        boolean scrollingUp = true;

        /**
         * Instantiates a new Scroll load listener.
         */
        public ScrollLoadListener() {
        }


        public void onScrollStateChanged(RecyclerView view, int scrollState) {
            LinearLayoutManager layout = (LinearLayoutManager) view.getLayoutManager();
            if (scrollState == RecyclerView.SCROLL_STATE_IDLE) {
                // With 20 items, a load needs the last visible position to be 19.
                int lastItem = layout.findLastVisibleItemPosition();
                int totalItemCount = layout.getItemCount();

                if (lastItem == totalItemCount - 1 && totalItemCount > 1) {
                    if (!scrollingUp) {
                        loadPage(pageNo, false);
                    }
                }
            }
        }



        public void onScrolled(RecyclerView recycleView, int dx, int dy) {
            super.onScrolled(recycleView, dx, dy);
            // Updated on every scroll step, so the direction of the final step before idle
            // decides; a dy of zero counts as not upward.
            scrollingUp = dy < 0;
        }
    }

    @Override
    public void onResume() {
        super.onResume();

    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Unregisters so the bus stops delivering events to a destroyed fragment.
        BusHolder.getBus().unregister(this);
    }
}
