/*
 * Lists the schedules of one prescription page by page and finds the first unfinished one, which
 * drives the start button and the next screen. findViews reads the prescription id, title, intro
 * and PrescriptionInfo from the intent and builds the adapter; initData then requests page 1
 * through the CourseContract presenter. Results come back in handleCommonMessage and go to
 * handleScheduleResult, which sets scheduleId, scheduleStr, isLianXi and intervalTime and fills or
 * extends the list. Pull-to-refresh, a completion message and scrolling to the bottom all call
 * loadPage, with pageNo holding the next page to ask for. Both click paths open
 * PrescriptionSchemeActivity and share values through StorageManager, which onDestroy clears.
 */
package com.obnoro.kangxi.business.ui.courses.prescription;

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
import com.obnoro.kangxi.business.utils.DateUtils;
import com.obnoro.kangxi.framework.component.storage.StorageManager;

import java.util.Date;
import java.util.List;

/***
 * 绑定产品处方练习方案
 *         
 * 
 */
public class PrescriptionScheduleActivity extends BasicActivity {
	protected String tag = PrescriptionScheduleActivity.class.getSimpleName();
	private HeaderView headerView;
	/**
	 * 处方id
	 */
	private int uprescriptionId;
	/**
	 * 描述信息
	 */
	private String intro = "";
	/**
	 * 标题
	 */
	private String titleText = "";
	/** descText */
	private TextView descText;

	private DebouncedClickListener clickListener;
	/**
	 * 下拉刷新组件
	 */
	private SwipeRefreshLayout refreshLayout;
	/**
	 * 处方列表
	 */
	private RecyclerView recyclerView;
	/**
	 * adapter
	 */
	private PrescriptionScheduleAdapter adapter;
	/**
	 * list分页page
	 */
	private PageableInfo pageInfo;
	/**
	 * 页数
	 */
	private int pageNo = 1;
	
	/**
	 * Obtained in initPresenter; loadPage sends every request through it, and schedule lists come
	 * back to handleCommonMessage as messages.
	 */
	private CourseContract presenter;
	
	/**
	 * Passed on as a Parcelable to PrescriptionSchemeActivity; its isShowStartButton only sets the
	 * start button's first visibility.
	 */
	private PrescriptionInfo prescriptionInfo;

	/**
	 * Name of the first unfinished schedule, sent together with scheduleId by the start button.
	 */
	private String scheduleStr;

	//第一个未完成的练习方案ID
	int scheduleId = -1;

	//是否是练习阶段的练习方案
	private boolean isLianXi = false;


	/**
	 * Start button; findViews sets its first visibility, and each result then sets it from whether
	 * an unfinished schedule was found.
	 */
	private LinearLayout readyToGoLayout;

	/**
	 * 加载方案列表分页
	 */
	private void loadPage(int pageNo, boolean refresh) {
		// 没有适配器，还没没有分页数据，或者强制刷新时候，不弹出loading
		if (adapter == null || refresh || pageInfo == null) {
		} else {
			// 已经到底
			if (pageInfo.getCurrentPageno() >= pageInfo.getTotalPages()) {
				// The last page is already loaded, so scrolling to the bottom sends no request;
				// for example, page 3 of 3 stops here.
				return;
			}
			// The loading dialog shows only for load-more requests; first loads and refreshes skip
			// it.
			showLoading();
		}
		// 查询方案列表的请求类
		PrescriptionScheduleReq req = new PrescriptionScheduleReq();
		// The page number travels inside the request, so handleScheduleResult can tell which page
		// a result answers.
		req.setCurrentPageno(pageNo);
		// 处方id
		req.setUprescriptionid(uprescriptionId);
		presenter.loadPrescriptionSchedules(req);
	}

	/**
	 * 处理查询课程列表方案的结果
	 * 
	 *
	 */
	private void handleScheduleResult(ResultMessageAction2 ma) {
		// Without an adapter there is nothing to fill, so the result is dropped.
		if (ma == null || adapter == null) {
			return;
		}
		// The request echoed back in the result identifies the page this response belongs to.
		PrescriptionScheduleReq req = (PrescriptionScheduleReq) ma.getCriteria();
		if (req == null) {
			return;
		}
		// Cleared when page one loads, so if no open item is found in the loaded pages the start button is hidden.
		if (req.getCurrentPageno() <= 1) {
			scheduleId=-1;
		}
		// 方案列表结果
		RequestResult<List<PrescriptionScheduleInfo>> result = (RequestResult<List<PrescriptionScheduleInfo>>) ma.getResultData();
		// Stored so later loadPage calls can stop at the last page.
		pageInfo = result.getPageableInfo();
		List<PrescriptionScheduleInfo> resultList = result.getResult();



		// The scan runs only while no unfinished schedule has been found, so once a page sets
		// scheduleId, later pages keep it; entries with state 2 are passed over.
		for(int j=0;scheduleId==-1&&j<resultList.size();j++){
			PrescriptionScheduleInfo schemeInfo =resultList.get(j);

			if(schemeInfo.getState()==2){
				continue;
			}


			// Only the entry found here is flagged open, on the same object the adapter later
			// shows.
			schemeInfo.setOpen(true);


			// isLianXi depends on the entry before it: it is false only when that entry has a
			// positive interval and fewer days than that interval have passed since its practice
			// date. With interval 3, practised 1 day ago gives 1 < 3 and so false, while practised
			// 3 days ago gives true. The first entry of a page always gives true.
			if (j>0) {
				PrescriptionScheduleInfo previousInfo = resultList.get(j - 1);
				// intervalTime changes only here, so when the open entry is first in its page the
				// value from an earlier result stays.
				intervalTime=previousInfo.getIntervalTime();
				long num=previousInfo.getIntervalTime();
				if (previousInfo.getIntervalTime()>0&&( DateUtils.daysBetween(
						previousInfo.getPracticeDate(),
						DateUtils.formatDate(new Date()))
						< num)) {
					isLianXi=false;
				} else {
					isLianXi=true;
				}
			} else {
				isLianXi=true;
			}

			scheduleId = schemeInfo.getUprescriptionscheduleid();

			scheduleStr = schemeInfo.getUprescriptionschedulestr();


			break;



		}

		if(scheduleId ==-1) {
			readyToGoLayout.setVisibility( View.GONE);

		}else{
			readyToGoLayout.setVisibility(View.VISIBLE);
		}

		// 这一批数据加载的是第几页
		if (req.getCurrentPageno() > 1) {
			// Later pages are appended only when the response is for the page expected next and
			// has items; with pageNo 3, a late response for page 2 is not appended, and pageNo
			// moves by one per page.
			if (req.getCurrentPageno() == pageNo && resultList != null && resultList.size() > 0) {
				pageNo++;
				adapter.appendSchedules(resultList);
			}
			return;
		}
		// 是否刷新的数据
		if (resultList != null && resultList.size() == 0) {
			// An empty first page keeps the current rows on screen and leaves pageNo unchanged.
			return;
		}
		// A first page replaces all rows, after which pageNo becomes 2.
		adapter.setSchedules(resultList);
		pageNo++;
	}
	
	@Override
	protected void initData() {
		headerView.titleView.setText(titleText);
		// 设置垂直list
		LinearLayoutManager layoutManager = new LinearLayoutManager(this);
		recyclerView.setLayoutManager(layoutManager);
		recyclerView.setHasFixedSize(true);
		recyclerView.setAdapter(adapter);
		descText.setText(Html.fromHtml(intro));
		pageNo = 1;
		// Refresh is true here, so loadPage skips the last-page check against any pageInfo left
		// from an earlier load.
		loadPage(pageNo, true);
	}
	
	/***
     * handlerMessage 子类复写方法
     * @param msg Message
     */
    @Override
    protected void handleCommonMessage(Message msg) {
        // The loading and refresh indicators are cleared for every message before dispatch,
        // including ones this switch ignores.
        super.handleCommonMessage(msg);
        // 关闭进度条
        hideLoading();
        // 下拉刷新布局设置不刷新状态
        if (refreshLayout != null) {
            refreshLayout.setRefreshing(false);
        }
        switch (msg.what) {

			// 查询处方对应的方案列表
			case 130001005:
				if (msg.obj != null) {
					handleScheduleResult((ResultMessageAction2) msg.obj);
				}
				break;
			// 方案完成
			case 130001016:
				// Restarts from page 1 so the open schedule is worked out again from the top.
				pageNo = 1;
				loadPage(pageNo, true);
				break;
			case 130001006:
				break;
			default:
				break;
		}
    }
    
	@Override
	protected void bindListeners() {
		clickListener = new DebouncedClickListener() {

			@Override
			public void onDebouncedClick(View v) {
				switch (v.getId()) {
				case R.id.backLayout:
					finish();
					break;
				case R.id.ready_to_go_ll:
					Intent intent = new Intent(PrescriptionScheduleActivity.this, PrescriptionSchemeActivity.class);
				// Sends the first unfinished schedule along with the isLianXi and intervalTime
				// values computed for it in handleScheduleResult.
				intent.putExtra("intent_uprescriptionscheduleid", scheduleId);
				intent.putExtra("intent_uprescriptionschedulestr", scheduleStr);
				intent.putExtra("isLianXi", isLianXi);

				intent.putExtra("intervalTime", intervalTime);

				// The name also goes into shared storage, which onDestroy clears.
				StorageManager.getInstance().getStorage().put("intent_uprescriptionschedulestr", scheduleStr);
				Bundle myBundle = new Bundle();
				myBundle.putParcelable("intent_prescriptioninfo", prescriptionInfo);
				intent.putExtras(myBundle);


				startActivity(intent);
					break;
				default:
					break;
				}
			}
		};
		headerView.backLayout.setOnClickListener(clickListener);
		readyToGoLayout.setOnClickListener(clickListener);
		// Pulling down resets to page 1; refresh is true, so loadPage ignores the last-page check.
		refreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {

			@Override
			public void onRefresh() {
				pageNo = 1;
				loadPage(pageNo, true);
			}

		});

		recyclerView.addOnScrollListener(new ScrollListener());
	}

	/**
	 * 下滑监听
	 *
	 */
	private class ScrollListener extends RecyclerView.OnScrollListener {

		/**
		 * Starts as true, so no load-more happens until the user has scrolled down at least once.
		 */
		boolean scrolledUp = true;

		@Override
		public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
			LinearLayoutManager layoutManager = (LinearLayoutManager) recyclerView.getLayoutManager();
			switch (newState) {
			case RecyclerView.SCROLL_STATE_IDLE:
				// 滑动到最后一项了
				int lastVisibleItemPosition = layoutManager.findLastVisibleItemPosition();
				int itemCount = layoutManager.getItemCount();
				// More is loaded only when the list rests on its last row, has more than one row,
				// and the last scroll moved downward.
				if (lastVisibleItemPosition == (itemCount - 1) && itemCount > 1) {
					// 加载更多数据
					if (!scrolledUp) {
						loadPage(pageNo, false);
					}
				}
				break;
			case RecyclerView.SCROLL_STATE_DRAGGING:
				break;
			case RecyclerView.SCROLL_STATE_SETTLING:
				break;
			default:
				break;
			}
		}

		@Override
		public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
			super.onScrolled(recyclerView, dx, dy);
			// A negative dy means the content moved toward the top; zero counts as not scrolled
			// up.
			scrolledUp = dy < 0;
		}
	}

	@Override
	protected int getLayoutId() {
		return R.layout.activity_prescription_type;
	}

	@Override
	protected void findViews() {
		// Defaults to -1 when the extra is missing; the value is sent unchanged in every request.
		uprescriptionId = getIntent().getIntExtra("intent_uprescriptionid", -1);
		intro = getIntent().getStringExtra("intent_intro");
		titleText = getIntent().getStringExtra("intent_uprescriptionschedule_title");
		// A missing or empty intro falls back to the prescription_doc_advice_content string
		// resource.
		if (intro == null || intro.length() == 0) {
			intro = getString(R.string.prescription_doc_advice_content);
		}
     prescriptionInfo= (PrescriptionInfo) getIntent().getParcelableExtra("intent_prescriptioninfo");


		headerView = (HeaderView) findViewById(R.id.header_view);
		headerView.backImage.setImageResource(R.mipmap.back);
		
		descText = (TextView) findViewById(R.id.tv_prescription_type_desc_value);
		descText.setMovementMethod(new ScrollingMovementMethod());
		refreshLayout = (SwipeRefreshLayout) findViewById(R.id.swipe_refresh_widget);
		recyclerView = (RecyclerView) findViewById(R.id.rv_prescription_type_list);

		readyToGoLayout = (LinearLayout) findViewById(R.id.ready_to_go_ll);


		// This is the first setting only; the first loaded result replaces it based on scheduleId.
		if (prescriptionInfo != null && prescriptionInfo.isShowStartButton()) {
			readyToGoLayout.setVisibility(View.VISIBLE);
		} else {
			readyToGoLayout.setVisibility(View.GONE);
		}
		adapter = new PrescriptionScheduleAdapter(this, new DebouncedClickListener() {

			@Override
			public void onDebouncedClick(View v) {
				switch (v.getId()) {
				case R.id.prescription_type_list_rl:

					// The adapter stores each row's PrescriptionScheduleInfo as the view tag.
					PrescriptionScheduleInfo schemeInfo = (PrescriptionScheduleInfo) v.getTag();
					Intent intent = new Intent(PrescriptionScheduleActivity.this, PrescriptionSchemeActivity.class);
					intent.putExtra("intent_uprescriptionscheduleid", schemeInfo.getUprescriptionscheduleid());

					// The next button is offered only for the first unfinished scheme found in the
					// loaded pages.
					intent.putExtra("intent_prescription_next_button", schemeInfo.getUprescriptionscheduleid()== scheduleId);

					// isLianXi and intervalTime are those of the first unfinished schedule,
					// whichever row was tapped.
					intent.putExtra("isLianXi", isLianXi);
					intent.putExtra("intervalTime", intervalTime);
					StorageManager.getInstance().getStorage().put("intent_uprescriptionschedulestr", schemeInfo.getUprescriptionschedulestr());
					// The whole row object is stored for the next screen, next to its name under
					// the same key the start button uses.
					StorageManager.getInstance().getStorage().put("intent_prescription_open", schemeInfo);

					Bundle myBundle = new Bundle();
					myBundle.putParcelable("intent_prescriptioninfo", prescriptionInfo);
					intent.putExtras(myBundle);

					startActivity(intent);

					break;
				default:
					break;
				}
			}
		});
	}

	/***
     * 关联 presenter
     */
    @Override
    protected void initPresenter() {
    	// loadPage uses this for every request.
    	presenter = getService(CourseContract.class);
    }

	/**
	 * Interval of the schedule before the first unfinished one, passed to
	 * PrescriptionSchemeActivity; it stays 0 until a result sets it.
	 */
	private int intervalTime=0;

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Clears the values this screen shares through StorageManager so they do not carry over
		// once it is gone.
		StorageManager.getInstance().getStorage().put("store_scheme_info",null );
		StorageManager.getInstance().getStorage().put("intent_uprescriptionschedulestr",null );
		StorageManager.getInstance().getStorage().put("intent_uprescriptionschedule_name",null );
		StorageManager.getInstance().getStorage().put("intent_prescription_open",null );
	}
}
