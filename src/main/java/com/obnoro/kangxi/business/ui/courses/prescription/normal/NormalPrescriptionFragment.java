/*
 * Shows a paged list of member practice courses with a dropdown filter. Loads are requested by
 * posting a CoursesLoadDataEvent on the shared Otto bus, and results come back through the
 * @Subscribe handler, which replaces the list for the first page or appends later pages. pageNo
 * holds the next page to ask for: pull-to-refresh and a filter pick reset it to 1, and scrolling
 * to the bottom asks for it. The fragment is registered on the bus from onCreate to onDestroy.
 * Messages with what 100001002 that arrive before the view exists are held and replayed once it is
 * built.
 */
package com.obnoro.kangxi.business.ui.courses.prescription.normal;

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
import com.obnoro.kangxi.business.model.event.CoursesLoadDataEvent;
import com.obnoro.kangxi.business.ui.adapter.CourseSelectAdapter2;
import com.obnoro.kangxi.business.ui.adapter.prescription.NormalPrescriptionPracticeAapter;
import com.obnoro.kangxi.business.ui.basic.BasicFragment;
import com.obnoro.kangxi.business.utils.BusHolder;
import com.obnoro.kangxi.framework.component.storage.StorageManager;
import com.obnoro.kangxi.framework.util.StringUtils;

import java.util.List;

/**
 * 普通 会员 训练计划
 */
public class NormalPrescriptionFragment extends BasicFragment {


    private LinearLayout filterContainer;

    private FilterSelectListener filterClickListener;

    private View filterAnchor;

    private PopupWindow filterPopup;

    private ImageView filterArrow;

    private RecyclerView popupList;

    private String[] filterOptions;

    private TextView filterText;

    private CourseSelectAdapter2 filterAdapter;

    private int pageNo = 1;

    private NormalPrescriptionPracticeAapter practiceAdapter;

    private RecyclerView courseList;

    private SwipeRefreshLayout refreshLayout;
    private PageableInfo pageInfo;
    private boolean viewReady;
    private Message pendingMessage;


    /**
     * Before the view is built, only a message with what 100001002 is kept, and a newer one
     * replaces an older one. Other messages are dropped until viewReady is set.
     */
    @Override
    public void handleMessage(Message message) {
        if (!viewReady) {
            switch (message.what) {
                case 100001002:

                    this.pendingMessage = message;

                    break;
            }
            return;
        }

        onSelectIndexMessage(message);
    }


    /**
     * Stops the refresh spinner before anything else, whatever the result. Only results with the
     * two action ids posted by loadCourses are applied. The page number is taken from the
     * request's criteria, not from the field.
     */
    @Subscribe
    public void courseLoaidngMonitor(ResultMessageAction2 resultDataAction) {

        if (refreshLayout != null) {
            refreshLayout.setRefreshing(false);
        }

        if (resultDataAction != null && practiceAdapter != null) {
            if (resultDataAction.getActionId() == 130001021 ||
                    resultDataAction.getActionId() == 130001020) {
                RequestResult requestResultData = (RequestResult) resultDataAction.getResultData();
                // Saved so the next load-more in loadCourses can tell whether the last page has
                // been reached.
                pageInfo = requestResultData.getPageableInfo();

                CourseCriteria criteria = ((CourseCriteria) resultDataAction.getCriteria());
                List newCourses = (List) requestResultData.getResult();
                if (criteria != null) {
                    int pageNo = criteria.getCurrentPageno();
                    // A first-page result replaces the adapter's list and advances pageNo.
                    if (pageNo <= 1) {

                        this.practiceAdapter.setDetails(newCourses);
                        this.pageNo = this.pageNo + 1;
                    } else {
                        // An empty later page leaves pageNo unchanged, so the next scroll to the
                        // bottom asks for the same page again.
                        if (newCourses == null || newCourses.size() <= 0) {
                            return;
                        }
                        if (resultDataAction.getActionId() != 40001002) {
                            this.pageNo = this.pageNo + 1;
                        }
                        this.practiceAdapter.appendDetails(newCourses);
                    }
                }
            }
        }

    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Registered here and unregistered in onDestroy, so results can arrive while no view
        // exists. This is why the handler checks the adapter and layout for null.
        BusHolder.getBus().register(this);
    }

    /**
     * setupList runs before the filter adapter and popup are built. viewReady is set only after
     * any held message is replayed, so handleMessage cannot race ahead of it.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_normal_prescription_courses, container, false);
        this.filterContainer = (LinearLayout) view.findViewById(R.id.layout_div_courses_select);
        this.filterText = (TextView) view.findViewById(R.id.tv_courses_practice_select);

        this.filterArrow = (ImageView) view.findViewById(R.id.iv_courses_practice_select);
        this.filterAnchor = view.findViewById(R.id.view_line_course_practiice);

        this.courseList = (RecyclerView) view.findViewById(R.id.recycler_view);

        this.refreshLayout = (SwipeRefreshLayout) view.findViewById(R.id.swipe_refresh_widget);
        setupList();
        String selectText = StorageManager.getInstance().getStorage(getActivity().getApplicationContext()).getString("course_practice_select_text");
        // Shows the stored filter label, or the "all practice" string when none is stored.
        this.filterText.setText(StringUtils.isEmpty(selectText) ? getResources().getString(R.string.all_practice) : selectText);
        this.filterOptions = getActivity().getResources().getStringArray(R.array.course_practice_list);
        this.filterClickListener = new FilterSelectListener();
        this.filterContainer.setOnClickListener(filterClickListener);
        this.filterAdapter = new CourseSelectAdapter2(getActivity(), filterOptions, filterClickListener);
        setupFilterPopup();
        if (this.pendingMessage != null) {

            onSelectIndexMessage(this.pendingMessage);
        }
        this.viewReady = true;
        return view;
    }

    /**
     * The stored filter index maps 1 and 2 to the matching movement type. Any other index leaves
     * the type unset, which asks for all types.
     */
    private void loadCourses(int pageNo, boolean refresh) {
        CourseCriteria criteria = new CourseCriteria();
        criteria.setCurrentPageno(pageNo);
        //获取当前选中的是哪个，然后请求哪个
        int type = StorageManager.getInstance().getStorage(getActivity().getApplicationContext()).getInt("course_practice_select_index");
        switch (type) {
            case 1:
                criteria.setMovementType("1");
                break;
            case 2:
                criteria.setMovementType("2");
                break;
        }
        CoursesLoadDataEvent requestEvent = new CoursesLoadDataEvent();

        // A refresh, or a call made before an adapter exists, always asks for the given page with
        // the criteria attached. A load-more whose saved page info shows the last page was reached
        // posts the other id with no criteria. Otherwise it continues from the adapter's last
        // record id.
        if (practiceAdapter != null && !refresh) {
            if (pageInfo != null) {
                if (pageInfo.getCurrentPageno() >= pageInfo.getTotalPages()) {
                    requestEvent.setActionId(130001021);

                } else {
                    criteria.setLastRecordId(practiceAdapter.getLastId());
                    requestEvent.setActionId(130001020);
                    requestEvent.setObj(criteria);
                }
            }
        } else {
            requestEvent.setActionId(130001021);
            requestEvent.setObj(criteria);
        }

        BusHolder.getBus().post(requestEvent);
    }

    /**
     * The adapter is recreated only when it is missing or empty, so a filled adapter survives the
     * view being rebuilt. The first load is triggered only when it has no items.
     */
    private void setupList() {

        if (practiceAdapter == null || practiceAdapter.getItemCount() == 0) {
            this.practiceAdapter = new NormalPrescriptionPracticeAapter(getActivity());

        }

        this.courseList.setAdapter(practiceAdapter);
        this.courseList.setLayoutManager(new LinearLayoutManager(getActivity()));
        this.courseList.setHasFixedSize(true);
        this.courseList.addOnScrollListener(new LoadMoreScrollListener());
        this.refreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                NormalPrescriptionFragment.this.pageNo = 1;
                NormalPrescriptionFragment.this.loadCourses(NormalPrescriptionFragment.this.pageNo, true);
            }
        });

        if (practiceAdapter == null || practiceAdapter.getItemCount() <= 0) {
            this.pageNo = 1;
            loadCourses(pageNo, true);
        }
    }

    private void onSelectIndexMessage(Message message) {
        switch (message.what) {
            case 100001002:
                StorageManager.getInstance().getStorage(getActivity().getApplicationContext()).getInt("course_practice_select_index");
                break;
        }
    }

    /**
     * One listener serves both the filter bar click, which toggles the popup, and a pick in the
     * popup list.
     */
    class FilterSelectListener implements View.OnClickListener, CourseSelectAdapter2.OnItemSelectListener {

        @Override
        public void onItemSelected(int position, String text) {

            // A pick closes the popup, shows the picked label and reloads from page 1 with the
            // stored filter index.
            toggleFilterPopup();
            filterText.setText(text);
            NormalPrescriptionFragment.this.pageNo = 1;
            loadCourses(NormalPrescriptionFragment.this.pageNo, true);
        }

        @Override
        public void onClick(View v) {

            toggleFilterPopup();
        }
    }

    /**
     * The arrow icon follows the popup state: up while it shows and down once it is dismissed.
     */
    private void toggleFilterPopup() {

        if (filterPopup.isShowing()) {
            filterPopup.dismiss();
            filterArrow.setImageResource(R.mipmap.ic_course_arrow_down);
        } else {

            filterPopup.showAsDropDown(this.filterAnchor);
            filterArrow.setImageResource(R.mipmap.ic_course_arrow_up);

        }
    }

    /**
     * The popup spans the full width and wraps its content. A background drawable together with
     * outside-touchable and focusable lets a tap outside dismiss it.
     */
    private void setupFilterPopup() {
        View popupView = LayoutInflater.from(getActivity()).inflate(R.layout.recycler_list, null);
        this.popupList = (RecyclerView) popupView.findViewById(R.id.recycler_view);
        popupList.setLayoutManager(new LinearLayoutManager(getActivity()));
        popupList.setAdapter(this.filterAdapter);

        this.filterPopup = new PopupWindow(popupView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, false);
        this.filterPopup.setBackgroundDrawable(new BitmapDrawable());

        this.filterPopup.setOutsideTouchable(true);
        this.filterPopup.setFocusable(true);
        // Resets the arrow on any dismissal, including outside taps that bypass toggleFilterPopup.
        this.filterPopup.setOnDismissListener(new PopupWindow.OnDismissListener() {

            @Override
            public void onDismiss() {

                filterArrow.setImageResource(R.mipmap.ic_course_arrow_down);
            }
        });
    }

    private class LoadMoreScrollListener extends RecyclerView.OnScrollListener {
        boolean scrolledUp = true;

        @Override
        public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
            LinearLayoutManager mLayoutManager =
                    (LinearLayoutManager) recyclerView.getLayoutManager();
            // Loads the next page only when scrolling stops with the last item visible, the list
            // has more than one item, and the last scroll was not upward. For example, with 20
            // items the last visible index must be 19.
            if (newState == RecyclerView.SCROLL_STATE_IDLE) {
                int lastVisibleItem = mLayoutManager.findLastVisibleItemPosition();
                int totalItemCount = mLayoutManager.getItemCount();
                if (lastVisibleItem == (totalItemCount - 1) &&
                        totalItemCount > 1 && !scrolledUp) {

                    loadCourses(NormalPrescriptionFragment.this.pageNo, false);

                }
            }
        }

        @Override
        public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
            super.onScrolled(recyclerView, dx, dy);

            // A negative dy means the finger moved the list upward, toward earlier items. That
            // blocks a load when the user stops at the bottom after scrolling back.
            scrolledUp = dy < 0;
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        BusHolder.getBus().unregister(this);
    }
}
