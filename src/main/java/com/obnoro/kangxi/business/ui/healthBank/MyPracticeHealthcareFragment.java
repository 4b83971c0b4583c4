/*
 * Shows the user's practice entries of category "2" in a list that reloads on a swipe-down and
 * appends the next page when scrolled to the bottom. loadPage sends a HealthCriteria to the
 * HealthContract service. The reply arrives as a message in handleStateMessage, and handleResult
 * then fills the adapter and advances pageNo. Item selection reported by the adapter opens a
 * confirm dialog whose confirm button calls leavePractice. A later message with the delete outcome
 * either removes the row or passes its id back to the adapter. setupView needs the views that
 * onCreateView finds first.
 */
package com.obnoro.kangxi.business.ui.healthBank;

import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Message;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.helper.ItemTouchHelper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import com.obnoro.kangxi.R;
import com.obnoro.kangxi.business.api.HealthContract;
import com.obnoro.kangxi.business.criteria.HealthCriteria;
import com.obnoro.kangxi.business.model.PageableInfo;
import com.obnoro.kangxi.business.model.RequestResult;
import com.obnoro.kangxi.business.model.courses.ResultMessageAction2;
import com.obnoro.kangxi.business.ui.adapter.MyPracticeCourseAndHealthcareAdapter;
import com.obnoro.kangxi.business.ui.adapter.touch.ItemTouchCallback;
import com.obnoro.kangxi.business.ui.basic.BasicFragment;
import com.obnoro.kangxi.business.ui.basic.view.CustomDialog;
import com.obnoro.kangxi.framework.util.StringUtils;

import java.util.List;

/**
 * 健康护理
 */
public class MyPracticeHealthcareFragment extends BasicFragment {
    private RecyclerView recyclerView;
    private SwipeRefreshLayout refreshLayout;
    private ItemTouchHelper itemTouchHelper;
    private HealthContract practiceService;
    private MyPracticeCourseAndHealthcareAdapter adapter;
    /**
     * Next page to request. It is reset to 1 before any reload and rises by one for each page that
     * handleResult accepts.
     */
    private int pageNo = 1;
    /**
     * Paging info from the last matching reply. It stays null until the first one, and until then
     * loadPage does no last-page check.
     */
    private PageableInfo pageableInfo;
    /**
     * Attached to each request and checked against every reply and delete message; anything tagged
     * with another category is ignored.
     */
    private String courseCategory = "2";
    @Override
    protected void initData() {
        // Both loadPage and the delete dialog depend on this service being set before they are
        // called.
        practiceService = getService(HealthContract.class);
    }

    @Override
    public void handleMessage(Message msg) {

    }

    @Override
    protected void handleStateMessage(Message msg) {
        // Each message, success or failure, ends the loading indicator and the refresh spinner.
        hideLoading();
        if (refreshLayout != null) {
            refreshLayout.setRefreshing(false);
        }
        switch (msg.what) {
            // page of practice records loaded
            case 60001003:
                handleResult((ResultMessageAction2) msg.obj);
                break;
            // healthcare list must be reloaded
            case 50001043:
                // Setting pageNo to 1 first makes handleResult replace the list with the reply
                // rather than append to it.
                pageNo = 1;
                loadPage(pageNo,true);
                break;
            // result of a delete action
            case 60001009:
                ResultMessageAction2 userAction = (ResultMessageAction2) msg.obj;
                // Delete outcomes for another category are skipped entirely.
                if (StringUtils.isEqual(courseCategory,userAction.getType())) {
                    // With this action id the server's error text is shown, and the code then
                    // continues to the generic failure toast and the updateCourse call.
                    if (userAction.getActionId() == 60001008) {
                        showToast(userAction.getErrorMsg(),Toast.LENGTH_LONG, null);
                    }else if (userAction.getActionId() == 60001007){
                        // Only result data reading "1" removes the row and returns early. A null
                        // result or any other value ends in the failure toast.
                        if (userAction.getResultData() != null && StringUtils.isEqual("1",userAction.getResultData().toString())){
                            if (adapter != null) {
                                adapter.removeCourse(userAction.getResultId());
                            }
                            return;
                        }
                    }
                    showToast(R.string.del_fail,Toast.LENGTH_LONG, null);
                    if (adapter != null) {
                        // The id is handed to updateCourse, as the cancel button also does.
                        adapter.updateCourse(userAction.getResultId());
                    }
                }
                break;
            default:break;
        }
    }
    /**
     * The parameter shadows the field with the same value. The dialog cannot be dismissed without
     * a button, so either leavePractice or updateCourse always follows.
     */
    private void confirmDelete(final int id,final int position,final String courseCategory) {
        CustomDialog.Builder builder = new CustomDialog.Builder(getActivity());
        builder.setCancelable(false);
        builder.setTitle(R.string.del_hint);
        builder.setMessage(R.string.del_msg_hint);
        builder.setPositiveButton(R.string.quit_course_confirm, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                // Cleared again when the delete result message reaches handleStateMessage.
                showLoading();
                // The delete result later identifies the row by getResultId, not by this position.
                practiceService.leavePractice(id,position,courseCategory);
                dialog.dismiss();
            }
        });
        builder.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                if (adapter != null) {
                    adapter.updateCourse(id);
                }
                dialog.dismiss();
            }
        });
        builder.build().show();
    }
    /**
     * The parameter pageNo shadows the field. A reload always sends the request, with no
     * last-record id and no loading indicator. A scroll load returns early on the last page; for
     * example, page 2 of 2 sends nothing.
     */
    private void loadPage(int pageNo,boolean isReload){
        HealthCriteria healthCriteria = new HealthCriteria();
        healthCriteria.setCurrentPageno(pageNo);
        healthCriteria.setCourseCategory(courseCategory);
        if (adapter != null) {
            if (!isReload && pageableInfo != null){
                if (pageableInfo.getCurrentPageno() >= pageableInfo.getTotalPages()) {
                    return;
                }
                // The last item's id tells the server where the next page starts.
                healthCriteria.setLastRecordId(adapter.getLastItemId());
                showLoading();

            }
        }
        practiceService.loadMyPractices(healthCriteria);
    }
    /**
     * Page 1 replaces the list, and a later page appends once, when it is pageNo. An empty later
     * page keeps pageNo, so that page is retried on the next scroll.
     */
    private void handleResult(ResultMessageAction2 msg){
        if (msg != null && adapter != null) {
            HealthCriteria historyCriteria = (HealthCriteria) msg.getCriteria();
            if (historyCriteria != null && StringUtils.isEqual(historyCriteria.getCourseCategory(),courseCategory)) {
                RequestResult result = (RequestResult) msg.getResultData();
                // This is stored before the stale and empty checks, so even a dropped reply
                // updates the last-page check.
                pageableInfo = result.getPageableInfo();
                List tempList = (List) result.getResult();
                if (historyCriteria.getCurrentPageno() > 1) {
                    // Example: with pageNo at 4, a delayed reply for page 3 is dropped here, so it
                    // is not appended a second time.
                    if (historyCriteria.getCurrentPageno() != pageNo || tempList == null || tempList.size() < 1) {
                        return;
                    }
                    ++pageNo;
                    adapter.appendCourses(tempList);
                    return;
                }
                // A reply for page 1 or lower replaces all rows, and pageNo becomes 2.
                adapter.setCourses(tempList);
                ++pageNo;
            }
        }
    }
    /**
     * Runs on each onCreateView.
     */
    private void setupView() {
        // A new adapter is built every time the view is created, so the list always reloads from
        // page 1.
        adapter = new MyPracticeCourseAndHealthcareAdapter(getActivity(),courseCategory,new HealthcareItemListener());
        recyclerView.setAdapter(adapter);
        recyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
        recyclerView.setHasFixedSize(true);
        recyclerView.addOnScrollListener(new HealthcareScrollListener());
        refreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                pageNo = 1;
                loadPage(pageNo,true);
            }
        });
        // The new adapter is empty, so paging starts again from page 1.
        pageNo = 1;
        loadPage(pageNo,true);
        // The touch callback operates on the adapter that was just created.
        ItemTouchCallback callback = new ItemTouchCallback(adapter);
        itemTouchHelper = new ItemTouchHelper(callback);
        itemTouchHelper.attachToRecyclerView(recyclerView);
    }
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,Bundle savedInstanceState) {

        View rootView = inflater.inflate(R.layout.fragment_my_practice_healthcare, container,false);
        recyclerView = (RecyclerView) rootView.findViewById(R.id.recycler_view);
        refreshLayout = (SwipeRefreshLayout) rootView.findViewById(R.id.swipe_refresh_widget);
        setupView();
        return rootView;
    }
    class HealthcareItemListener implements MyPracticeCourseAndHealthcareAdapter.OnCourseClickListener {
        @Override
        public void onCourseSelected(int id, int position, String type) {
            if (StringUtils.isEqual(courseCategory,type)) {
                confirmDelete(id,position, courseCategory);
            }
        }
    }
    /**
     * Loads the next page when scrolling settles with the last item visible after downward
     * movement.
     */
    private class HealthcareScrollListener extends RecyclerView.OnScrollListener{
        /**
         * Initially true, so nothing loads before the first onScrolled call.
         */
        boolean scrolledUp = true;
        @Override
        public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
            super.onScrolled(recyclerView, dx, dy);
            // A dy of 0 counts as downward.
            scrolledUp = dy<0;
        }

        @Override
        public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
            LinearLayoutManager layoutManager = ((LinearLayoutManager)recyclerView.getLayoutManager());
            if(newState == RecyclerView.SCROLL_STATE_IDLE){
                int lastVisibleItem = layoutManager.findLastVisibleItemPosition();
                int totalItemCount = layoutManager.getItemCount();
                // With 8 items, the last visible position must be 7. Lists with fewer than 2 items
                // never page.
                if (lastVisibleItem == (totalItemCount -1) && totalItemCount > 1) {
                    if (!scrolledUp) {
                        loadPage(pageNo,false);
                    }
                }
            }
        }
    }
}
