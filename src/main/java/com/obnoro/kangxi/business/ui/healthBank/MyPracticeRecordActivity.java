/*
 * Lists the practice records of one course, with its id, title and type taken from the launching
 * intent, and supports a swipe-down reload plus loading the next page when scrolled to the bottom.
 * initViews reads the extras and finds the views, and initData then builds the adapter and asks
 * for the first page. initListeners wires up scrolling, refresh and the back button. Replies come
 * back through handleMessage into handleResult, which advances pageNo and fills the adapter.
 * initData and initListeners use the views that initViews sets, so initViews must run before them.
 */
package com.obnoro.kangxi.business.ui.healthBank;

import android.os.Message;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.obnoro.kangxi.R;
import com.obnoro.kangxi.business.api.HealthContract;
import com.obnoro.kangxi.business.criteria.HealthCriteria;
import com.obnoro.kangxi.business.model.PageableInfo;
import com.obnoro.kangxi.business.model.RequestResult;
import com.obnoro.kangxi.business.model.courses.ResultMessageAction2;
import com.obnoro.kangxi.business.ui.adapter.MyPracticeRecordAdapter;
import com.obnoro.kangxi.business.ui.basic.BasicFragmentActivity;
import com.obnoro.kangxi.business.ui.basic.view.HeaderView;

import java.util.List;

/**
 * 课程记录
 */
public class MyPracticeRecordActivity extends BasicFragmentActivity implements View.OnClickListener {
    private HeaderView headerView;
    private RecyclerView recyclerView;
    private SwipeRefreshLayout refreshLayout;
    private MyPracticeRecordAdapter adapter;
    /**
     * Next page to request. It is 1 at start, reset to 1 on refresh, and goes up by one for each
     * page that is accepted.
     */
    private int pageNo = 1;
    /**
     * Last paging info received. While it is null, loadPage skips the last-page check.
     */
    private PageableInfo pageableInfo;
    private HealthContract practiceService;
    /**
     * Set to -1 when the intent lacks the extra.
     */
    private int courseId;
    private String courseTitle = "";
    /**
     * Replaced by the intent extra, which is null when the extra is absent.
     */
    private String courseType = "1";
    /**
     * The parameter pageNo shadows the field. A reload always sends the request, while a scroll
     * load stops at the last page; for example, page 5 of 5 sends nothing. Otherwise it adds the
     * last record id and shows a progress indicator.
     */
    private void loadPage(int pageNo,boolean isReload){
        HealthCriteria healthCriteria = new HealthCriteria();
        // The int id is sent as text: 42 becomes "42", and a missing extra becomes "-1".
        healthCriteria.setId(courseId+"");
        healthCriteria.setCurrentPageno(pageNo);
        if (adapter != null) {
            if (!isReload && pageableInfo != null){
                if (pageableInfo.getCurrentPageno() >= pageableInfo.getTotalPages()) {
                    return;
                }
                healthCriteria.setLastRecordId(adapter.getLastItemId());
                showDefaultProgress();
            }
        }
        practiceService.loadPracticeRecords(healthCriteria);
    }
    /**
     * No category filter applies here, only a non-null criteria. Page 1 replaces the records, and
     * a later non-empty page appends once, when it is pageNo. An empty later page keeps pageNo for
     * a retry.
     */
    private void handleResult(ResultMessageAction2 msg){
        if (msg != null && adapter != null) {
            HealthCriteria recordCriteria = (HealthCriteria) msg.getCriteria();
            if (recordCriteria != null) {
                RequestResult result = (RequestResult) msg.getResultData();
                // This is stored before the stale and empty checks below.
                pageableInfo = result.getPageableInfo();
                List tempList = (List) result.getResult();
                if (recordCriteria.getCurrentPageno() > 1) {
                    // Example: with pageNo at 3, a repeated reply for page 2 is dropped rather
                    // than appended twice.
                    if (recordCriteria.getCurrentPageno() != pageNo || tempList == null || tempList.size() < 1) {
                        return;
                    }
                    ++pageNo;
                    adapter.appendRecords(tempList);
                }else {

                    // A reply for page 1 or lower replaces all records, and pageNo moves to 2.
                    adapter.setRecords(tempList);
                    ++pageNo;
                }
            }
        }
    }
    private void readIntentExtras() {
        if (getIntent() != null) {
            courseId = getIntent().getIntExtra("intent_course_id",-1);
            courseTitle = getIntent().getStringExtra("intent_course_title");
            courseType = getIntent().getStringExtra("intent_course_type");
        }
    }

    @Override
    protected void initPresenter() {
        practiceService = getService(HealthContract.class);
    }

    @Override
    protected void handleMessage(Message msg) {
        // The base handling runs first. Every message then clears the progress indicator and the
        // refresh spinner, whatever its outcome.
        super.handleMessage(msg);
        dismissProgress();
        if (refreshLayout != null) {
            refreshLayout.setRefreshing(false);
        }
        switch (msg.what) {
            // page of course records loaded
            case 60001005:
                handleResult((ResultMessageAction2) msg.obj);
                break;
            default:break;
        }
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_my_practice_record;
    }
    @Override
    protected void initViews() {
        readIntentExtras();
        headerView = (HeaderView) findViewById(R.id.header_view);
        headerView.backImage.setImageResource(R.mipmap.back);
        recyclerView = (RecyclerView) findViewById(R.id.recycler_view);
        refreshLayout = (SwipeRefreshLayout) this.findViewById(R.id.swipe_refresh_widget);
    }

    @Override
    protected void initData() {
        // courseType comes from the intent, so readIntentExtras in initViews must already have
        // run.
        adapter = new MyPracticeRecordAdapter(this,courseType);
        recyclerView.setAdapter(adapter);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        recyclerView.setHasFixedSize(true);
        headerView.titleView.setText(courseTitle);
        // pageNo is still 1 here, so the first reply replaces the empty list.
        loadPage(pageNo,true);
    }

    @Override
    protected void initListeners() {
        headerView.backLayout.setOnClickListener(this);
        recyclerView.addOnScrollListener(new RecordScrollListener());
        refreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                pageNo = 1;
                loadPage(pageNo,true);
            }
        });
    }
    /**
     * Loads the next page when scrolling settles with the last item visible after a downward
     * movement.
     */
    private class RecordScrollListener extends RecyclerView.OnScrollListener{
        /**
         * Initially true, so no load happens before onScrolled reports a dy of 0 or more.
         */
        boolean scrolledUp = true;
        @Override
        public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
            super.onScrolled(recyclerView, dx, dy);
            scrolledUp = dy<0;
        }

        @Override
        public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
            LinearLayoutManager layoutManager = ((LinearLayoutManager)recyclerView.getLayoutManager());
            if(newState == RecyclerView.SCROLL_STATE_IDLE){
                int lastVisibleItem = layoutManager.findLastVisibleItemPosition();
                int totalItemCount = layoutManager.getItemCount();
                // With 10 records, the last visible position must be 9. One record or none never
                // triggers paging.
                if (lastVisibleItem == (totalItemCount -1) && totalItemCount > 1) {
                    if (!scrolledUp) {
                        loadPage(pageNo,false);
                    }
                }
            }
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            // The back area closes this screen.
            case R.id.backLayout:
                finish();
                break;
        }
    }
}
