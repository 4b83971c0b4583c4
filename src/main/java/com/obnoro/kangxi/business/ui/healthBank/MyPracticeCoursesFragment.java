/*
 * Shows the user's practice entries of category "1" in a list that reloads on a swipe-down and
 * fetches the next page when scrolled to the bottom. loadPage builds a HealthCriteria and passes
 * it to the HealthContract service. Replies arrive later as messages in handleStateMessage, which
 * sends loaded pages to handleResult, where pageNo advances and the adapter is filled. Item
 * selection reported by the adapter opens a confirm dialog, and confirming calls leavePractice.
 * The delete outcome comes back as a separate message that removes the row or hands it back to the
 * adapter. pageNo, pageableInfo and adapter hold the paging state these steps share.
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
 * 训练课程
 */
public class MyPracticeCoursesFragment extends BasicFragment{
    private RecyclerView recyclerView;
    private SwipeRefreshLayout refreshLayout;
    private ItemTouchHelper itemTouchHelper;
    private HealthContract practiceService;
    private MyPracticeCourseAndHealthcareAdapter adapter;
    /**
     * Next page to request. It starts at 1, is reset to 1 on every reload or refresh, and goes up
     * by one for each page handleResult accepts.
     */
    private int pageNo = 1;
    /**
     * Paging info from the last accepted result; while it is null, loadPage skips the last-page
     * check and always sends the request.
     */
    private PageableInfo pageableInfo;
    /**
     * Sent with every request and compared with each result and delete message, so messages tagged
     * with another category are ignored here.
     */
    private String courseCategory = "1";
    @Override
    protected void initData() {
        // loadPage and the delete dialog both call this service, so it must be set before either
        // runs.
        practiceService = getService(HealthContract.class);
    }

    @Override
    public void handleMessage(Message msg) {

    }

    @Override
    protected void handleStateMessage(Message msg) {
        // Every message clears the loading indicator and the refresh spinner, whatever its
        // outcome, so neither stays on screen after a reply.
        hideLoading();
        if (refreshLayout != null) {
            refreshLayout.setRefreshing(false);
        }
        switch (msg.what) {
            // page of practice records loaded
            case 60001003:
                handleResult((ResultMessageAction2) msg.obj);
                break;
            // course list must be reloaded
            case 50001042:
                // pageNo is reset first so handleResult treats the reply as page 1 and replaces
                // the list instead of appending to it.
                pageNo = 1;
                loadPage(pageNo,true);
                break;
            // result of a delete action
            case 60001009:
                ResultMessageAction2 userAction = (ResultMessageAction2) msg.obj;
                // A delete outcome for another category is dropped with no toast and no change to
                // the list.
                if (StringUtils.isEqual(courseCategory,userAction.getType())) {
                    // For this action id the server's error text is shown, and control then still
                    // reaches the generic failure toast and the updateCourse call below.
                    if (userAction.getActionId() == 60001008) {
                        showToast(userAction.getErrorMsg(),Toast.LENGTH_LONG,null);
                    }else if (userAction.getActionId() == 60001007){
                        // The row is removed only when the result data reads "1". A null result or
                        // any other value falls through to the failure path, and the return skips
                        // that path on success.
                        if (userAction.getResultData() != null && StringUtils.isEqual("1",userAction.getResultData().toString())){
                            if (adapter != null) {
                                adapter.removeCourse(userAction.getResultId());
                            }
                            return;
                        }
                    }
                    showToast(R.string.del_fail,Toast.LENGTH_LONG,null);
                    if (adapter != null) {
                        // The id goes back to the adapter through updateCourse, the same call the
                        // dialog's cancel button makes.
                        adapter.updateCourse(userAction.getResultId());
                    }
                }
                break;
            default:
                break;
        }
    }
    /**
     * The parameter courseCategory shadows the field and carries the same value. The dialog cannot
     * be cancelled, so one of its two buttons always runs: leavePractice on confirm, or
     * updateCourse on cancel.
     */
    private void confirmDelete(final int id,final int position,final String courseCategory) {
        CustomDialog.Builder builder = new CustomDialog.Builder(getActivity());
        builder.setCancelable(false);
        builder.setTitle(R.string.del_hint);
        builder.setMessage(R.string.del_msg_hint);
        builder.setPositiveButton(R.string.quit_course_confirm, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                // The loading indicator stays up until the delete result message reaches
                // handleStateMessage.
                showLoading();
                // Position is sent with the request, but the result handling finds the row again
                // by getResultId and not by position.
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
     * last-record id and no loading indicator. A scroll load stops at the last page: with current
     * page 3 of 3, no request is sent.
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
                // The id of the last item shown anchors the next page on the server side.
                healthCriteria.setLastRecordId(adapter.getLastItemId());
                showLoading();
            }
        }
        practiceService.loadMyPractices(healthCriteria);
    }
    /**
     * Results for another category are dropped. Page 1 replaces the list, and a later page appends
     * to it once, when it is pageNo. An empty later page leaves pageNo unchanged, so the same page
     * is requested again on the next scroll.
     */
    private void handleResult(ResultMessageAction2 msg){
        if (msg != null && adapter != null) {
            HealthCriteria historyCriteria = (HealthCriteria) msg.getCriteria();
            if (historyCriteria != null && StringUtils.isEqual(historyCriteria.getCourseCategory(),courseCategory)) {
                RequestResult result = (RequestResult) msg.getResultData();
                // pageableInfo is replaced even when the page is then dropped as stale or empty,
                // so the last-page check in loadPage uses the newest reply.
                pageableInfo = result.getPageableInfo();
                List tempList = (List) result.getResult();
                if (historyCriteria.getCurrentPageno() > 1) {
                    // Example: after pages 1 and 2 are loaded, pageNo is 3, so a late second reply
                    // for page 2 fails the pageNo check and is dropped instead of being appended
                    // twice.
                    if (historyCriteria.getCurrentPageno() != pageNo || tempList == null || tempList.size() < 1) {
                        return;
                    }
                    ++pageNo;
                    adapter.appendCourses(tempList);
                    return;
                }
                // Any page number of 1 or less replaces the whole list, and pageNo then moves from
                // 1 to 2.
                adapter.setCourses(tempList);
                ++pageNo;
            }
        }
    }
    /**
     * Runs from onCreateView. An adapter that already holds items is reused, so a recreated view
     * keeps its list and its pageNo. A new adapter is built only when there is none or it is
     * empty.
     */
    private void setupView() {
        if (adapter == null || adapter.getItemCount() == 0) {
            adapter = new MyPracticeCourseAndHealthcareAdapter(getActivity(),courseCategory,new CourseItemListener());
        }
        recyclerView.setAdapter(adapter);
        recyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
        recyclerView.setHasFixedSize(true);
        recyclerView.addOnScrollListener(new CourseScrollListener());
        refreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                pageNo = 1;
                loadPage(pageNo,true);
            }
        });
        // Only an empty adapter triggers the first load; a reused non-empty one shows its existing
        // rows without a request.
        if (adapter != null && adapter.getItemCount() == 0) {
            pageNo = 1;
            loadPage(pageNo,true);
        }
        // The touch callback works on the same adapter instance the list shows.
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
    class CourseItemListener implements MyPracticeCourseAndHealthcareAdapter.OnCourseClickListener {
        @Override
        public void onCourseSelected(int id, int position, String type) {
            if (StringUtils.isEqual(courseCategory,type)) {
                confirmDelete(id,position, courseCategory);
            }
        }
    }
    /**
     * Asks for the next page when scrolling stops with the last item visible and the last movement
     * was not upward.
     */
    private class CourseScrollListener extends RecyclerView.OnScrollListener{
        /**
         * It starts true, so no page load happens until at least one onScrolled call reports dy of
         * 0 or more.
         */
        boolean scrolledUp = true;
        @Override
        public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
            super.onScrolled(recyclerView, dx, dy);
            // Only a negative dy counts as upward; a dy of 0 counts as downward.
            scrolledUp = dy<0;
        }

        @Override
        public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
            LinearLayoutManager layoutManager = ((LinearLayoutManager)recyclerView.getLayoutManager());
            if(newState == RecyclerView.SCROLL_STATE_IDLE){
                int lastVisibleItem = layoutManager.findLastVisibleItemPosition();
                int totalItemCount = layoutManager.getItemCount();
                // Example: with 10 items, the last visible index must be 9. A list of 0 or 1 item
                // never triggers a page load.
                if (lastVisibleItem == (totalItemCount -1) && totalItemCount > 1) {
                    if (!scrolledUp) {
                        loadPage(pageNo,false);
                    }
                }
            }
        }
    }
}
