/*
 * Shows the schedules of one prescription in a paged vertical list, with the intro text above it
 * and a start entry for the current schedule. initData reads the id, intro, title and
 * PrescriptionInfo from the intent and builds the adapter, so it must run before initViews and
 * initListeners, and initPresenter must run before the first loadSchedules. Results come back
 * through handleMessage into handleScheduleResult. That method picks the first schedule whose
 * state is not 2 as the open one, sets lianXiMode and intervalTime from the schedule before it,
 * and replaces or appends rows. Both the start entry and a row tap open
 * TvPrescriptionSchemeActivity.
 */
package com.obnoro.kangxi.business.tv.ui.courses.prescription;

import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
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
import com.obnoro.kangxi.business.tv.ui.adapter.prescription.PrescriptionScheduleAdapter;
import com.obnoro.kangxi.business.tv.ui.base.TvBasicActivity;
import com.obnoro.kangxi.business.ui.basic.DebouncedClickListener;
import com.obnoro.kangxi.framework.component.storage.StorageManager;

import java.util.Date;
import java.util.List;

/**
 * 方案
 */

public class TvPrescriptionScheduleActivity extends TvBasicActivity{
    protected String className = TvPrescriptionScheduleActivity.class.getSimpleName();

    /**
     * Paging info from the latest result; while it is null, loadSchedules makes no last-page
     * check.
     */
    private PageableInfo pageInfo;
    private PrescriptionScheduleAdapter scheduleAdapter;
    private CourseContract scheduleService;
    private TextView descText;
    private RecyclerView scheduleList;
    private String scheduleStr;
    /**
     * Is -1 when the intent lacks the extra, and is still sent in each request as it stands.
     */
    private int prescriptionId;//uprescriptionid
    private String introText = "";
    private String title = "";
    /**
     * Holds the next page to request; handleScheduleResult moves it on only when it accepts a
     * page.
     */
    private int currentPage = 1;
    private LinearLayout startLayout;
    /**
     * Id of the first schedule found whose state is not 2, or -1 when there is none. It controls
     * whether the start entry shows, and which row tap sends intent_prescription_next_button as
     * true.
     */
    int openScheduleId = -1;
    private PrescriptionInfo prescription;

    private DebouncedClickListener clickListener;

    private final int sceneType = 2;

    @Override
    protected int getLayoutResId() {
        return R.layout.activity_prescription_type;
    }

    @Override
    protected void initData() {
        prescriptionId = getIntent().getIntExtra("intent_uprescriptionid", -1);
        introText = getIntent().getStringExtra("intent_intro");
        title = getIntent().getStringExtra("intent_uprescriptionschedule_title");
        // A missing or empty intro falls back to a string resource, so Html.fromHtml in
        // initListeners always gets text.
        if(introText==null || introText.length() == 0){
            introText = getString(R.string.prescription_doc_advice_content);
        }
        prescription = getIntent().getParcelableExtra("intent_prescriptioninfo");
        descText = (TextView) findViewById(R.id.tv_prescription_type_desc_value);
        descText.setMovementMethod(new ScrollingMovementMethod());
        scheduleList = (RecyclerView) findViewById(R.id.rv_prescription_type_list);
        startLayout = (LinearLayout) findViewById(R.id.ready_to_go_ll);
        TextView titleText = (TextView) findViewById(R.id.tv_title);
        titleText.setText("/"+title);
        // This first visibility comes from the prescription's flag only; each result in
        // handleScheduleResult replaces it based on whether an open schedule was found.
        if(prescription!=null && prescription.isShowStartButton()){
            startLayout.setVisibility(View.VISIBLE);
        }else{
            startLayout.setVisibility(View.GONE);
        }
        scheduleAdapter = new PrescriptionScheduleAdapter(this, new DebouncedClickListener() {
            @Override
            public void onDebouncedClick(View v) {
                switch (v.getId()) {
                    case R.id.prescription_type_list_rl:
                        // The cast relies on the clicked row's tag holding its
                        // PrescriptionScheduleInfo.
                        PrescriptionScheduleInfo schedule = (PrescriptionScheduleInfo) v.getTag();
                        Intent intent = new Intent(TvPrescriptionScheduleActivity.this, TvPrescriptionSchemeActivity.class);
                        intent.putExtra("intent_uprescriptionscheduleid", schedule.getUprescriptionscheduleid());
                        // Only the open schedule's row passes true; for example, tapping schedule
                        // 7 while openScheduleId is 7.
                        intent.putExtra("intent_prescription_next_button", schedule.getUprescriptionscheduleid() == openScheduleId);
                        // The schedule text and the schedule object are passed through
                        // StorageManager under these keys, not in the intent.
                        StorageManager.getInstance().getStorage().put("intent_uprescriptionschedulestr", schedule.getUprescriptionschedulestr());
                        StorageManager.getInstance().getStorage().put("intent_prescription_open",schedule);
                        // lianXiMode and intervalTime are the values worked out for the open
                        // schedule, whichever row is tapped.
                        intent.putExtra("isLianXi",lianXiMode);
                        intent.putExtra("intervalTime",intervalTime);
                        Bundle bundle = new Bundle();
                        bundle.putParcelable("intent_prescriptioninfo",prescription);
                        intent.putExtras(bundle);
                        startActivity(intent);

                        break;
                }
            }
        });
    }


    @Override
    protected void initListeners() {
        LinearLayoutManager layoutManager = new LinearLayoutManager(this);
        scheduleList.setLayoutManager(layoutManager);
        scheduleList.setHasFixedSize(true);
        scheduleList.setAdapter(scheduleAdapter);
        descText.setText(Html.fromHtml(introText));
        currentPage = 1;
        // The first load is forced, so it skips the last-page check and the progress dialog.
        loadSchedules(currentPage, true);
    }

    @Override
    protected void initViews() {
        clickListener = new DebouncedClickListener() {
            @Override
            public void onDebouncedClick(View v) {
                switch (v.getId()) {

                    case R.id.backLayout:
                        TvPrescriptionScheduleActivity.this.finish();

                        break;

                    case R.id.ready_to_go_ll:
                        Intent intent = new Intent(TvPrescriptionScheduleActivity.this, TvPrescriptionSchemeActivity.class);
                        // openScheduleId and scheduleStr come from the latest handled result; the
                        // text goes both in the intent and in StorageManager.
                        intent.putExtra("intent_uprescriptionscheduleid", openScheduleId);
                        intent.putExtra("intent_uprescriptionschedulestr", scheduleStr);
                        StorageManager.getInstance().getStorage().put("intent_uprescriptionschedulestr", scheduleStr);
                        intent.putExtra("isLianXi",lianXiMode);
                        intent.putExtra("intervalTime",intervalTime);
                        Bundle bundle = new Bundle();
                        bundle.putParcelable("intent_prescriptioninfo",prescription);
                        intent.putExtras(bundle);
                        startActivity(intent);                      break;
                }
            }
        };
        // Only startLayout gets this listener here.
        startLayout.setOnClickListener(clickListener);
        scheduleList.addOnScrollListener(new ScheduleScrollListener());
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        if(hasFocus){
            if(startLayout != null){
                // Each time the window regains focus, focus moves back to the start entry, even
                // when it is hidden.
                startLayout.requestFocus();
            }
        }
    }

    @Override
    protected void loadData() {
    }

    private class ScheduleScrollListener extends RecyclerView.OnScrollListener {
        boolean scrollingUp = true;

        @Override
        public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
            LinearLayoutManager layoutManager = (LinearLayoutManager) recyclerView
                    .getLayoutManager();
            if (newState == RecyclerView.SCROLL_STATE_IDLE) {
                int lastVisibleItemPosition = layoutManager.findLastVisibleItemPosition();

                int totalItemCount = layoutManager.getItemCount();
                if (
                        // Check if we've reached the end of the list
                        lastVisibleItemPosition == totalItemCount - 1
                                // Ensure there are some items in the list
                                && totalItemCount > 1
                                // Make sure the user is scrolling down
                                && !scrollingUp
                        ) {
                    // Asks for currentPage, which handleScheduleResult has already moved past the
                    // last page it accepted.
                    loadSchedules(currentPage, false);
                }
            }
        }

        @Override
        public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
            super.onScrolled(recyclerView, dx, dy);
            // The list is vertical, so dy < 0 means the last scroll went back up, which blocks
            // loading more.
            scrollingUp = dy < 0;
        }
    }

    @Override
    protected void initPresenter() {
        scheduleService = getService(CourseContract.class);
    }

    /**
     * 请求处方方案数据
     *
     * @param currentPage 当前页
     */
    private void loadSchedules(int currentPage, boolean isForceRefresh) {
        //当非强制刷新才检测page
        if (scheduleAdapter != null && !isForceRefresh && pageInfo != null) {
            // Example: when pageInfo shows page 2 of 2, an end-of-list scroll requests nothing.
            // The progress dialog appears only for these non-forced later loads, and handleMessage
            // dismisses it for any message.
            if (pageInfo.getCurrentPageno() >= pageInfo.getTotalPages()) {//最后一页
                return;
            }
            showProgressDialog();
        }
        // The request carries only the page number and the prescription id; handleMessage handles
        // the result when it comes back.
        PrescriptionScheduleReq criteria = new PrescriptionScheduleReq();
        criteria.setCurrentPageno(currentPage);
        criteria.setUprescriptionid(prescriptionId);
        scheduleService.loadPrescriptionSchedules(criteria);
    }


    @Override
    protected void handleMessage(Message msg) {
        super.handleMessage(msg);
        // Dismissed for every message, including those not handled below.
        dismissProgressDialog();
        switch (msg.what) {
            //处方方案列表
            case 130001005:
                if (msg.obj != null) {
                    handleScheduleResult((ResultMessageAction2) msg.obj);
                }
                break;
            //重新刷新数据
            case 130001016:
                // Action 130001016 starts again from page 1, which replaces the rows.
                currentPage = 1;
                loadSchedules(currentPage, true);
                break;
        }
    }
    private boolean lianXiMode = false;
    private int intervalTime = 0;
    private void handleScheduleResult(ResultMessageAction2 message) {
        if (message == null || scheduleAdapter == null) {
            return;
        }
        // The cast assumes that schedule results carry a PrescriptionScheduleReq.
        PrescriptionScheduleReq criteria = (PrescriptionScheduleReq) message.getCriteria();
        if (criteria == null) {
            return;
        }
        // Reset when page 1 loads; later pages keep the open schedule found on an earlier page.
        if (criteria.getCurrentPageno() <= 1) {
            openScheduleId = -1;
        }
        RequestResult result = (RequestResult) message.getResultData();
        pageInfo = result.getPageableInfo();
        List coursesList = (List) result.getResult();
        // The loop runs only while no open schedule is known, so the first schedule across all
        // loaded pages whose state is not 2 wins and is marked open. Example: states 2, 2, 1 on
        // page 1 open index 2.
        for(int i=0; openScheduleId == -1 && coursesList != null && i< coursesList.size(); i++){
            PrescriptionScheduleInfo schedule = (PrescriptionScheduleInfo) coursesList.get(i);
            if(schedule.getState() == 2) continue;
            schedule.setOpen(true);
            if(i > 0) {
                PrescriptionScheduleInfo lastSchedule = (PrescriptionScheduleInfo) coursesList.get(i - 1);
                intervalTime = lastSchedule.getIntervalTime();
                // lianXiMode is false while fewer than intervalTime days have passed since the
                // previous schedule's practice date. For example, with an interval of 3, 1 day
                // gives false and 3 days gives true. An interval of 0, or an open schedule at
                // index 0 of its page, gives true.
                if(lastSchedule.getIntervalTime() > 0 && com.obnoro.kangxi.business.utils.DateUtils.daysBetween(lastSchedule.getPracticeDate(), com.obnoro.kangxi.business.utils.DateUtils.formatDate(new Date())) < lastSchedule.getIntervalTime()){
                    lianXiMode = false;
                }else{
                    lianXiMode = true;
                }
            }else{
                lianXiMode = true;
            }
            openScheduleId = schedule.getUprescriptionscheduleid();
            scheduleStr = schedule.getUprescriptionschedulestr();
            break;
        }
        // Shows the start entry only when some loaded page held an open schedule.
        if(openScheduleId == -1){
            startLayout.setVisibility(View.GONE );
        }else{
            startLayout.setVisibility(View.VISIBLE);
        }
        //如果前一页小于当前页，则添加数据
        if (criteria.getCurrentPageno() > 1) {
            //填充列表数据
            if (criteria.getCurrentPageno() == currentPage && coursesList != null && coursesList.size() > 0) {
                // A later page is appended only when its number equals currentPage and it has
                // rows, so a repeated or out-of-order page is dropped.
                currentPage = currentPage + 1;
                scheduleAdapter.addItems(coursesList);
            }
            //否则更新课程列表数据
        } else {
            // An empty page 1 returns before setItems, so earlier rows and currentPage stay as
            // they were, even after a 130001016 refresh.
            if (coursesList == null || coursesList.size() == 0) {
                return;
            }
            //填充列表数据
            scheduleAdapter.setItems(coursesList);
            // After page 1 is accepted, currentPage goes from 1 to 2, which the next end-of-list
            // scroll requests.
            currentPage = currentPage + 1;
        }
    }
}
