/*
 * Shows the schedules of one prescription as a paged, pull-to-refresh list under an HTML
 * description, and opens PrescriptionSchemeActivity either for a tapped row or, through the start
 * button, for the schedule picked as next. The prescription id, description, title and
 * PrescriptionInfo arrive as intent extras read in findViews. initData, pull-to-refresh and a
 * reload message ask CourseContract for page 1, and LoadMoreListener asks for later pages. Replies
 * come back in handleCommonMessage, where handleResult fills the adapter, advances pageNo and
 * picks selectedScheduleId and scheduleStr, which the start button and row clicks later read.
 */
package com.obnoro.kangxi.business.ui.courses;

import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Html;
import android.text.method.ScrollingMovementMethod;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.obnoro.kangxi.R;
import com.obnoro.kangxi.business.audio.CourseContract;
import com.obnoro.kangxi.business.model.PageableInfo;
import com.obnoro.kangxi.business.model.RequestResult;
import com.obnoro.kangxi.business.model.courses.ResultMessageAction2;
import com.obnoro.kangxi.business.model.prescription.PrescriptionInfo;
import com.obnoro.kangxi.business.model.prescription.PrescriptionScheduleInfo;
import com.obnoro.kangxi.business.model.prescription.req.PrescriptionScheduleReq;
import com.obnoro.kangxi.business.ui.adapter.prescription.PrescriptionScheduleAdapter;
import com.obnoro.kangxi.business.ui.basic.BasicActivity;
import com.obnoro.kangxi.business.ui.basic.DebouncedClickListener;
import com.obnoro.kangxi.business.ui.basic.view.HeaderView;
import com.obnoro.kangxi.business.ui.courses.prescription.PrescriptionSchemeActivity;
import com.obnoro.kangxi.framework.component.storage.StorageManager;

import java.util.List;

/**
 * 处方课程列表
 *
 */
public class PrescriptionScheduleActivity extends BasicActivity {
    protected String logTag = PrescriptionScheduleActivity.class.getSimpleName();
    /**
     * Set in initPresenter; loadPrescriptionSchedules returns nothing here, and its reply arrives
     * later as a message handled in handleCommonMessage.
     */
    private CourseContract controller;

    private HeaderView headerView;
    private TextView descView;
    private SwipeRefreshLayout refreshLayout;
    private RecyclerView recyclerView;
    private LinearLayout readyToGoLayout;
    private DebouncedClickListener clickListener;
    private PrescriptionScheduleAdapter adapter;

    /**
     * Stays -1 when the extra is missing, and is sent unchanged with every page request.
     */
    private int prescriptionId;

    /**
     * Null until the first reply arrives; while it is null, load-more requests are not limited by
     * the total page count.
     */
    private PageableInfo pageableInfo;
    private String intro = "";
    private String title = "";

    //当前加载页码
    private int pageNo = 1;

    //处方信息
    private PrescriptionInfo prescriptionInfo;

    /**
     * -1 means no schedule is picked; handleResult resets it on every reply, and it decides the
     * start button's visibility and the next-button flag given to tapped rows.
     */
    int selectedScheduleId = -1;

    /**
     * String of the schedule picked as next; a reply that picks nothing leaves the previous value
     * in place.
     */
    private String scheduleStr;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_prescription_type;
    }

    @Override
    protected void findViews() {
        prescriptionId = getIntent().getIntExtra("intent_uprescriptionid", -1);

        intro = getIntent().getStringExtra("intent_intro");
        title = getIntent().getStringExtra("intent_uprescriptionschedule_title");

        // A missing or empty intro falls back to the default advice text, so the description never
        // renders as blank.
        if (intro == null || intro.length() == 0) {
            intro = getString(R.string.prescription_doc_advice_content);
        }
        prescriptionInfo = (PrescriptionInfo) getIntent().getParcelableExtra("intent_prescriptioninfo");

        headerView = (HeaderView) this.findViewById(R.id.header_view);
        headerView.backImage.setImageResource(R.mipmap.back);
        descView = (TextView) this.findViewById(R.id.tv_prescription_type_desc_value);
        descView.setMovementMethod(new ScrollingMovementMethod());
        refreshLayout = (SwipeRefreshLayout) this.findViewById(R.id.swipe_refresh_widget);
        recyclerView = (RecyclerView) this.findViewById(R.id.rv_prescription_type_list);
        readyToGoLayout = (LinearLayout) findViewById(R.id.ready_to_go_ll);
        // Only the initial state: every handled reply overwrites this visibility according to
        // whether a schedule was picked.
        readyToGoLayout.setVisibility((prescriptionInfo != null && prescriptionInfo.isShowStartButton()) ? View.VISIBLE : View.GONE);
        adapter = new PrescriptionScheduleAdapter(this, new DebouncedClickListener() {

            @Override
            public void onDebouncedClick(View v) {
                switch (v.getId()) {
                    case R.id.prescription_type_list_rl:
                        // The row's tag is read as its schedule; this local shadows the field,
                        // which is why the bundle below uses
                        // PrescriptionScheduleActivity.this.prescriptionInfo.
                        PrescriptionScheduleInfo prescriptionInfo = (PrescriptionScheduleInfo) v.getTag();
                        Intent intent = new Intent(PrescriptionScheduleActivity.this, PrescriptionSchemeActivity.class);
                        intent.putExtra("intent_uprescriptionscheduleid", prescriptionInfo.getUprescriptionscheduleid());
                        // True only when the tapped row is the schedule currently picked as next,
                        // for example tapping id 7 while selectedScheduleId is 7.
                        intent.putExtra("intent_prescription_next_button", prescriptionInfo.getUprescriptionscheduleid() == selectedScheduleId);

                        // The schedule string and the whole row object go through StorageManager
                        // rather than the intent; the start button writes the same string key.
                        StorageManager.getInstance().getStorage().put("intent_uprescriptionschedulestr", prescriptionInfo.getUprescriptionschedulestr());
                        StorageManager.getInstance().getStorage().put("intent_prescription_open", prescriptionInfo);
                        Bundle bundle = new Bundle();
                        bundle.putParcelable("intent_prescriptioninfo", PrescriptionScheduleActivity.this.prescriptionInfo);
                        intent.putExtras(bundle);
                        startActivity(intent);
                        break;
                }
            }
        });

    }

    @Override
    protected void initPresenter() {
        controller = getService(CourseContract.class);
    }

    @Override
    protected void initData() {
        headerView.titleView.setText(title);
        //Recycler View更新
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(this);
        recyclerView.setLayoutManager(linearLayoutManager);
        recyclerView.setHasFixedSize(true);
        recyclerView.setAdapter(adapter);

        //显示处方说明
        descView.setText(Html.fromHtml(intro));
        //加载列表
        pageNo = 1;
        // Forced, so the last-page check is skipped and no loading indicator is shown for the
        // first load.
        loadSchedules(pageNo, true);
    }

    @Override
    protected void handleCommonMessage(Message msg) {
        // Every message, handled or not, hides the loading indicator and stops the refresh spinner
        // before dispatch.
        super.handleCommonMessage(msg);
        hideLoading();
        if (refreshLayout != null) {
            refreshLayout.setRefreshing(false);
        }

        switch (msg.what) {
        //获取处方课程信息返回
        case 130001005: {
            if (msg.obj != null) {
                // A reply without a payload is ignored, so the list and the current selection stay
                // unchanged.
                handleResult((ResultMessageAction2) msg.obj);
            }
            break;
        }
        case 130001006: {
            break;
        }
        //处方路径选取后重新加载
        case 130001016: {
            pageNo = 1;
            loadSchedules(pageNo, true);
            break;
        }

        default:
            break;
        }

    }

    @Override
    protected void bindListeners() {
        clickListener = new DebouncedClickListener() {

            @Override
            public void onDebouncedClick(View v) {
                int vid = v.getId();

                switch (vid) {
                case R.id.backLayout:
                    //返回课程主界面
                    finish();
                    break;
                case R.id.ready_to_go_ll:
                    //开始处方路径
                    Intent intent = new Intent(PrescriptionScheduleActivity.this, PrescriptionSchemeActivity.class);
                    // Before the first reply, the button can already be visible from
                    // isShowStartButton while this id is still -1 and scheduleStr is null.
                    intent.putExtra("intent_uprescriptionscheduleid", selectedScheduleId);
                    intent.putExtra("intent_uprescriptionschedulestr", scheduleStr);
                    StorageManager.getInstance().getStorage().put("intent_uprescriptionschedulestr", scheduleStr);

                    Bundle bundle = new Bundle();
                    bundle.putParcelable("intent_prescriptioninfo", prescriptionInfo);
                    intent.putExtras(bundle);
                    startActivity(intent);
                    break;
                default:
                    break;
                }
            }
        };
        headerView.backLayout.setOnClickListener(clickListener);
        readyToGoLayout.setOnClickListener(clickListener);

        //SwipeRefreshLayout刷新监听
        refreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {

            @Override
            public void onRefresh() {
                // Pull-to-refresh starts over at page 1; the reply replaces the adapter's list
                // instead of appending to it.
                pageNo = 1;
                loadSchedules(pageNo, true);
            }
        });

        //加载更多监听
        recyclerView.addOnScrollListener(new LoadMoreListener());
    }

    private class LoadMoreListener extends RecyclerView.OnScrollListener {
        /**
         * Starts true so that going idle at the bottom before any scroll loads nothing; onScrolled
         * sets it false when dy is zero or positive.
         */
        boolean scrollingUp = true;

        @Override
        public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
            //当不滚动时
            LinearLayoutManager layoutManager = (LinearLayoutManager) recyclerView.getLayoutManager();
            if (newState == RecyclerView.SCROLL_STATE_IDLE) {
                int lastVisibleItemPosition = layoutManager.findLastVisibleItemPosition();
                int itemCount = layoutManager.getItemCount();

                // With 10 rows, idling with row 9 visible after a downward scroll requests pageNo;
                // a list of only one row never triggers a load.
                if (lastVisibleItemPosition == itemCount - 1 && itemCount > 1 && !scrollingUp) {
                    loadSchedules(pageNo, false);
                }
            }
        }

        @Override
        public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
            super.onScrolled(recyclerView, dx, dy);
            scrollingUp = (dy < 0);
        }
    }

    /**
     * Forced loads skip both the last-page check and the loading indicator; load-more calls get
     * both once pageableInfo is known.
     */
    private void loadSchedules(int currentPageno, boolean forceLoad) {
        //加载更多时：已到最后一页则不再请求
        if (adapter != null && !forceLoad && pageableInfo != null) {
            // For example, when page 3 of 3 has already been received, no request is sent.
            if (pageableInfo.getCurrentPageno() >= pageableInfo.getTotalPages()) {
                return;
            }
            showLoading();
        }
        PrescriptionScheduleReq req = new PrescriptionScheduleReq();
        req.setCurrentPageno(currentPageno);
        req.setUprescriptionid(prescriptionId);
        controller.loadPrescriptionSchedules(req);
    }

    @SuppressWarnings("unchecked")
    private void handleResult(ResultMessageAction2 result) {
        // Cleared up front, so a reply with a null result, adapter or criteria returns with no
        // schedule picked.
        int previousScheduleId = selectedScheduleId;
        selectedScheduleId = -1;
        if (result == null || adapter == null) {
            return;
        }

        PrescriptionScheduleReq criteria = (PrescriptionScheduleReq) result.getCriteria();
        if (criteria == null) {
            return;
        }

        RequestResult requestResult = (RequestResult) result.getResultData();
        // Replaced on every reply, including a stale page that is dropped further down.
        pageableInfo = requestResult.getPageableInfo();

        List<PrescriptionScheduleInfo> list = (List<PrescriptionScheduleInfo>) requestResult.getResult();

        // Page 1 always picks again from scratch; only later pages restore the earlier pick.
        if (criteria.getCurrentPageno() > 1) {
            selectedScheduleId = previousScheduleId;
        }
        if (list != null && selectedScheduleId == -1) {
            // Only the first schedule whose state is not 2 (finished) is opened and picked; a
            // later page keeps a schedule already picked from an earlier page.
            for (PrescriptionScheduleInfo obj : list) {
                if (obj.getState() == 2) {
                    //已完成的
                    continue;
                } else {
                    // Marks the picked row as open for the adapter to render.
                    obj.setOpen(true);
                    selectedScheduleId = obj.getUprescriptionscheduleid();
                    scheduleStr = obj.getUprescriptionschedulestr();
                    break;
                }
            }
        }

        // This runs for every page; a schedule picked on an earlier page is kept, so a later page
        // no longer hides the start button.
        readyToGoLayout.setVisibility(selectedScheduleId == -1 ? View.GONE : View.VISIBLE);

        // Page 1 replaces the adapter's list and a later page appends to it once, when it is pageNo;
        // either way pageNo moves on only when rows arrived, so an empty page is requested again on
        // the next scroll instead of being skipped.
        if (criteria.getCurrentPageno() > 1) {
            //第2页及以上的加载
            if (criteria.getCurrentPageno() != pageNo || list == null || list.size() <= 0) {
                return;
            }

            ++pageNo;
            adapter.appendSchedules(list);
        } else {
            // An empty first page leaves the adapter's previous rows and pageNo untouched.
            if (list == null || list.size() == 0)
                return;
            adapter.setSchedules(list);
            ++pageNo;
        }
    }

}
