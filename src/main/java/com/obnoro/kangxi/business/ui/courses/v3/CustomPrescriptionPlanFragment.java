/*
 * Shows a paged, pull-to-refresh list of prescription plans over the Otto bus, using courseType
 * and the action ids 130001044 and 130001045. Requests go out from initViews, from swipe refresh
 * and from the scroll listener. resultCoursesData replaces the list for page 1 and appends later
 * pages. The scroll side has no outstanding-request flag, so repeated requests for one page are
 * filtered on the result side: a later page is appended only when it matches pageNo. The fragment
 * also receives PrescriptionPlanInfo posts and asks the CourseContract service to load schedule
 * modules for the plan's movement type.
 */
package com.obnoro.kangxi.business.ui.courses.v3;

import android.os.Bundle;
import android.os.Message;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.squareup.otto.Subscribe;
import com.obnoro.kangxi.R;
import com.obnoro.kangxi.business.audio.CourseContract;
import com.obnoro.kangxi.business.criteria.ScrollPageableCriteria;
import com.obnoro.kangxi.business.model.PageableInfo;
import com.obnoro.kangxi.business.model.RequestResult;
import com.obnoro.kangxi.business.model.courses.ResultMessageAction2;
import com.obnoro.kangxi.business.model.event.CoursesLoadDataEvent;
import com.obnoro.kangxi.business.model.prescription.plan.PrescriptionPlanInfo;
import com.obnoro.kangxi.business.ui.adapter.prescription.v3.PrescriptionPlanAdapter;
import com.obnoro.kangxi.business.ui.basic.BasicFragment;
import com.obnoro.kangxi.business.utils.BusHolder;
import com.obnoro.kangxi.business.utils.CommonUtils;
import com.obnoro.kangxi.framework.component.storage.StorageManager;

import java.util.ArrayList;
import java.util.List;

public class CustomPrescriptionPlanFragment extends BasicFragment {

	private RecyclerView recyclerView;
	private PrescriptionPlanAdapter adapter;
	private SwipeRefreshLayout refreshLayout;

	private PageableInfo pageableInfo;// 记录分页对象信息

	private int eventSource;// 事件资源

	private int pageNo = 1;// 第几页

	private LinearLayout emptyView;

	/**
	 * Plans shown, kept in the fragment so a re-created view can show them again without a
	 * request; null until the first page-1 result.
	 */
	List<PrescriptionPlanInfo> planList;

	private boolean downloading = false;

	/**
	 * Stays 1 here; it is sent with every request and compared with the course type in the result
	 * criteria.
	 */
	private int courseType = 1;

	/**
	 * Obtained in initData and used by sendStartPractice.
	 */
	private CourseContract practiceService;
	@Override
	protected void initData() {
		practiceService = getService(CourseContract.class);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		BusHolder.getBus().register(this);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View v = inflater.inflate(R.layout.fragment_prescription_list_v3, container, false);
		recyclerView = (RecyclerView) v.findViewById(R.id.rv_prescription_list);
		refreshLayout = (SwipeRefreshLayout) v.findViewById(R.id.swipe_refresh_widget);
		emptyView = (LinearLayout) v.findViewById(R.id.non_member_ll);
		CommonUtils.requestFocusIfNeeded(recyclerView);
		// Must run after the views are found, because initViews uses recyclerView and
		// refreshLayout.
		initViews();
		return v;
	}

	/**
	 * For a scroll load, when the last page is already loaded it posts 40001001 without criteria
	 * and stops; otherwise it posts 130001044. A refresh posts 130001045 while the swipe indicator
	 * shows, else 130001044.
	 */
	private void loadPage(int page, boolean isRefesh) {
		ScrollPageableCriteria criteria = new ScrollPageableCriteria();
		criteria.setCurrentPageno(page);
		CoursesLoadDataEvent evt = new CoursesLoadDataEvent();
		if (adapter != null && !isRefesh) {
			if (pageableInfo != null && pageableInfo.getCurrentPageno() >= pageableInfo.getTotalPages()) {
				evt.setActionId(40001001);
				evt.setFrom(eventSource);
				evt.setCourseType(courseType);
				BusHolder.getBus().post(evt);
				return;
			}
			evt.setActionId(130001044);
		} else {
			if (refreshLayout.isRefreshing()) {
				evt.setActionId(130001045);
			} else {
				evt.setActionId(130001044);
			}

		}
		evt.setObj(criteria);
		evt.setFrom(eventSource);
		evt.setCourseType(courseType);
		BusHolder.getBus().post(evt);
	}

	/**
	 * A null or empty first page hides the refresh layout with the list and shows the empty view.
	 */
	private void updateEmptyView(List<PrescriptionPlanInfo> planList) {
		if (planList == null || planList.size() == 0) {
			this.emptyView.setVisibility(View.VISIBLE);
			this.refreshLayout.setVisibility(View.GONE);
		} else {
			emptyView.setVisibility(View.GONE);
			refreshLayout.setVisibility(View.VISIBLE);
		}
	}

	/**
	 * Needs fragment arguments. Unlike the prescription list, it reads no movement type and gives
	 * the adapter no action callbacks.
	 */
	private void initViews() {
		Bundle bundle = getArguments();
		// 获取eventBus的eventSource
		eventSource = bundle.getInt("prescription_fragment_eventbus");
		adapter = new PrescriptionPlanAdapter(getActivity());
		recyclerView.setAdapter(adapter);
		recyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
		recyclerView.setHasFixedSize(true);
		recyclerView.addOnScrollListener(new PlanScrollListener());
		refreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
			@Override
			public void onRefresh() {
				if (downloading) {
					if (refreshLayout != null)
						refreshLayout.setRefreshing(false);
					showToast(R.string.downloading_msg, Toast.LENGTH_SHORT, null);
					return;
				}
				// The refresh skips the last-page check in loadPage, so page 1 is always
				// requested.
				pageNo = 1;
				loadPage(pageNo, true);
			}
		});

		if (planList == null) {
			loadPage(pageNo, true);
		} else {
			// The adapter gets its own copy of the saved list.
			adapter.setPlans(new ArrayList<PrescriptionPlanInfo>(planList));
		}
	}

	/**
	 * Requests pageNo each time scrolling stops at the bottom after a downward step. Until a
	 * result raises pageNo, the same page can be requested more than once.
	 */
	private class PlanScrollListener extends RecyclerView.OnScrollListener {
		/**
		 * Starts as true, so nothing loads before a downward scroll.
		 */
		boolean scrolledUp = true;

		@Override
		public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
			LinearLayoutManager manager = (LinearLayoutManager) recyclerView.getLayoutManager();
			if (newState == RecyclerView.SCROLL_STATE_IDLE) {
				int lastVisibleItem = manager.findLastVisibleItemPosition();
				int totalItemCount = manager.getItemCount();
				if (lastVisibleItem == (totalItemCount - 1) && totalItemCount > 1) {
					if (!scrolledUp) {
						loadPage(pageNo, false);
					}
				}
			}
		}

		@Override
		public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
			super.onScrolled(recyclerView, dx, dy);
			scrolledUp = dy < 0 ? true : false;
		}
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// Pairs with the registration in onCreate.
		BusHolder.getBus().unregister(this);
	}

	@Override
	public void handleMessage(Message msg) {
	}

	@Override
	public void onResume() {
		super.onResume();
		actionPending = false;
	}

	boolean actionPending = false;
	/**
	 * Handles results from all screens on the bus: it drops other criteria types and other course
	 * types, then branches on the ids.
	 */
	@Subscribe
	public void resultCoursesData(ResultMessageAction2 resultMessageAction) {
		// 设置刷新提示消失
		if (refreshLayout != null) {
			refreshLayout.setRefreshing(false);
		}

		// 事件为空或adapter为空确认不需要显示列表
		if (resultMessageAction == null || adapter == null)
			return;

		// Results of other lists (courses, lectures) carry another criteria type and are not for this one.
		if (resultMessageAction.getCriteria() != null && !(resultMessageAction.getCriteria() instanceof ScrollPageableCriteria)) return;
		ScrollPageableCriteria criteria = (ScrollPageableCriteria) resultMessageAction.getCriteria();

		// 根据ActionId判断加载显示列表还是加到列表后面来
		if (resultMessageAction.getActionId() == 130001045
				|| resultMessageAction.getActionId() == 130001044) {
			RequestResult result = (RequestResult) resultMessageAction.getResultData();
			pageableInfo = result.getPageableInfo();

			if (criteria != null && criteria.getCourseType() != null && criteria.getCourseType() != courseType) {
				return;
			}
			actionPending = false;
			List<PrescriptionPlanInfo> pagePlans = (List<PrescriptionPlanInfo>) result.getResult();
			// The empty view is set only for page 1 or results without criteria.
			if (criteria == null || criteria.getCurrentPageno() <= 1) updateEmptyView(pagePlans);
			if (criteria != null) {
				if (criteria.getCurrentPageno() > 1) {// 当前请求的页大于1
					// Example: with pageNo 3, the first page-3 result is appended and pageNo
					// becomes 4; a second answer for page 3 then fails the check and is dropped.
					if (criteria.getCurrentPageno() == pageNo && pagePlans != null && pagePlans.size() > 0) {
						pageNo++;
						adapter.addPlans(pagePlans);
						if (planList == null)
							planList = new ArrayList<PrescriptionPlanInfo>();
						planList.addAll(pagePlans);
					}
				} else {
					// Page 1 replaces the list and keeps a separate copy; pageNo becomes 2 even
					// when the page is empty.
					planList = pagePlans == null ? null : new ArrayList<PrescriptionPlanInfo>(pagePlans);
					adapter.setPlans(pagePlans);
					pageNo++;
				}
			}
		} else if (resultMessageAction.getActionId() == 130001007) {
			actionPending = false;
			adapter.refresh();
		} else if (resultMessageAction.getActionId() == 130001008) {
			// Unlike the prescription list, these two branches do not check the course type.
			actionPending = false;
		} else if (resultMessageAction.getActionId() == 50001020) {
			actionPending = false;
		} else if (resultMessageAction.getResultId() == 130001016) {
			Log.e("TTTT2222", "===================================1111==================================22222");
			// Answers that result by requesting page 1 again as a refresh, resetting pageNo.
			pageNo = 1;
			ScrollPageableCriteria refreshCriteria = new ScrollPageableCriteria();
			refreshCriteria.setCurrentPageno(1);
			CoursesLoadDataEvent evt = new CoursesLoadDataEvent();
			// Posted with the refresh id and page-1 criteria, so its answer takes the page-1
			// branch, replaces the list and sets pageNo to 2.
			evt.setActionId(130001045);
			evt.setObj(refreshCriteria);
			evt.setFrom(eventSource);
			evt.setCourseType(courseType);
			BusHolder.getBus().post(evt);
		}
	}

	/**
	 * Movement type 1 or 2 is passed to loadPlanScheduleModules and stored under
	 * "prescription_open", the key the prescription list reads from its arguments. Any other value
	 * only shows and hides the loading indicator.
	 */
	@Subscribe
	public void sendStartPractice(PrescriptionPlanInfo planInfo) {
		showLoading();
		if (planInfo.getMovementType() == 1) {
			practiceService.loadPlanScheduleModules(1);
			StorageManager.getInstance().getStorage().put("prescription_open", 1);
		} else if (planInfo.getMovementType() == 2) {
			practiceService.loadPlanScheduleModules(2);
			StorageManager.getInstance().getStorage().put("prescription_open", 2);
		}
		hideLoading();
	}
}
