/*
 * Shows a paged, pull-to-refresh list of prescriptions and talks to the rest of the app only
 * through the shared Otto bus. It posts CoursesLoadDataEvent requests tagged with eventSource and
 * movementType, and takes ResultMessageAction2 answers in resultCoursesData. Page 1 is requested
 * from initViews, unless a saved list is shown again. Later pages are requested by the scroll
 * listener when the list stops at its last item, and a swipe asks for page 1 again. pageNo,
 * pageableInfo and loadingMore link the request side to the result side: an accepted result
 * advances pageNo and clears loadingMore, which lets the next scroll load go out.
 */
package com.obnoro.kangxi.business.ui.courses.v3;

import android.os.Bundle;
import android.os.Message;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.squareup.otto.Subscribe;
import com.obnoro.kangxi.R;
import com.obnoro.kangxi.business.criteria.ScrollPageableCriteria;
import com.obnoro.kangxi.business.model.PageableInfo;
import com.obnoro.kangxi.business.model.RequestResult;
import com.obnoro.kangxi.business.model.courses.ResultMessageAction2;
import com.obnoro.kangxi.business.model.event.CoursesLoadDataEvent;
import com.obnoro.kangxi.business.model.prescription.PrescriptionInfo;
import com.obnoro.kangxi.business.ui.adapter.prescription.v3.PrescriptionListAdapter;
import com.obnoro.kangxi.business.ui.basic.BasicFragment;
import com.obnoro.kangxi.business.utils.BusHolder;
import com.obnoro.kangxi.business.utils.CommonUtils;

import java.util.ArrayList;
import java.util.List;

public class CustomPrescriptionFragment extends BasicFragment {

	private RecyclerView recyclerView;
	private PrescriptionListAdapter adapter;
	private SwipeRefreshLayout refreshLayout;

	/**
	 * Paging state from the last accepted list result; loadPage compares its current page with the
	 * total pages to decide whether a further page exists.
	 */
	private PageableInfo pageableInfo;// 记录分页对象信息

	private int eventSource;// 事件资源

	/**
	 * Next page to request: a swipe resets it to 1, and it goes up by one for each page-1 result
	 * and each non-empty later page, so after page 1 arrives it is 2.
	 */
	private int pageNo = 1;// 第几页

	private LinearLayout emptyView;

	/**
	 * Items shown, kept in the fragment so a re-created view can show them without a new request;
	 * null until the first page-1 result.
	 */
	List<PrescriptionInfo> prescriptions;

	private boolean downloading = false;

	/**
	 * True while a scroll load is outstanding; the scroll listener sends no further load until a
	 * list result clears it.
	 */
	private boolean loadingMore = false;

	/**
	 * Read from the argument "prescription_open" with a default of 1, sent with every request and
	 * matched against the result criteria, so only results for this type change the list.
	 */
	private int movementType = 1;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Registered here and unregistered in onDestroy, so results are received for the
		// fragment's whole life, including times when its view does not exist.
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
	 * For a scroll load (adapter set, not a refresh), when pageableInfo shows the last page is
	 * already loaded (for example current 3 of 3), it posts action 40001001 with no criteria and
	 * returns without setting loadingMore. Otherwise it posts 130001001 and sets loadingMore. A
	 * refresh posts 130001002 while the swipe indicator is showing, else 130001001.
	 */
	private void loadPage(int page, boolean isRefesh) {
		ScrollPageableCriteria criteria = new ScrollPageableCriteria();
		criteria.setCurrentPageno(page);
		CoursesLoadDataEvent evt = new CoursesLoadDataEvent();
		if (adapter != null && !isRefesh) {
			if (pageableInfo != null && pageableInfo.getCurrentPageno() >= pageableInfo.getTotalPages()) {
				evt.setActionId(40001001);
				evt.setFrom(eventSource);
				evt.setMovementType(movementType);
				BusHolder.getBus().post(evt);
				return;
			}
			evt.setActionId(130001001);
			loadingMore = true;
		} else {
			if (refreshLayout.isRefreshing()) {
				evt.setActionId(130001002);
			} else {
				evt.setActionId(130001001);
			}

		}
		evt.setObj(criteria);
		evt.setFrom(eventSource);
		evt.setMovementType(movementType);
		BusHolder.getBus().post(evt);
	}

	/**
	 * Used only for page-1 results: a null or empty list hides the refresh layout together with
	 * the list and shows the empty view.
	 */
	private void updateEmptyView(List<PrescriptionInfo> prescriptions) {
		if (prescriptions == null || prescriptions.size() == 0) {
			this.emptyView.setVisibility(View.VISIBLE);
			this.refreshLayout.setVisibility(View.GONE);
		} else {
			emptyView.setVisibility(View.GONE);
			refreshLayout.setVisibility(View.VISIBLE);
		}
	}

	/**
	 * getArguments() is dereferenced directly, so the fragment must be created with arguments.
	 * Each adapter callback posts one event with its own action id and the item tapped.
	 */
	private void initViews() {
		Bundle bundle = getArguments();
		// 获取eventBus的eventSource
		eventSource = bundle.getInt("prescription_fragment_eventbus");
		movementType = bundle.getInt("prescription_open", 1);
		adapter = new PrescriptionListAdapter(getActivity(), new PrescriptionListAdapter.PrescriptionActionListener() {
			@Override
			public void onOpenPrescription(PrescriptionInfo processingPrescription) {
				// Set here and in onChooseSchemeWithTag; results and onResume reset it to false.
				actionPending = true;
				CoursesLoadDataEvent evt = new CoursesLoadDataEvent();
				evt.setActionId(130001011);
				evt.setFrom(eventSource);
				evt.setObj(processingPrescription);
				BusHolder.getBus().post(evt);
			}

			@Override
			public void onChooseSchemeWithTag(PrescriptionInfo prescription, LinearLayout layout) {
				if(isBlocked())
					return;
				actionPending = true;
				CoursesLoadDataEvent evt = new CoursesLoadDataEvent();
				evt.setActionId(130001012);
				evt.setObj(prescription);
				evt.setFrom(eventSource);
				evt.setObj_view(layout);
				BusHolder.getBus().post(evt);
			}

			@Override
			public void onStart(PrescriptionInfo prescription) {
				CoursesLoadDataEvent evt = new CoursesLoadDataEvent();
				evt.setActionId(130001014);
				evt.setObj(prescription);
				evt.setFrom(eventSource);
				BusHolder.getBus().post(evt);
			}

			@Override
			public void onChooseScheme(PrescriptionInfo info) {
				CoursesLoadDataEvent evt = new CoursesLoadDataEvent();
				evt.setActionId(130001015);
				evt.setObj(info);
				evt.setFrom(eventSource);
				BusHolder.getBus().post(evt);
			}
		});
		recyclerView.setAdapter(adapter);
		recyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
		recyclerView.setHasFixedSize(true);
		recyclerView.addOnScrollListener(new PrescriptionScrollListener());
		refreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
			@Override
			public void onRefresh() {
				if (downloading) {
					if (refreshLayout != null)
						refreshLayout.setRefreshing(false);
					showToast(R.string.downloading_msg, Toast.LENGTH_SHORT, null);
					return;
				}
				// A refresh skips the last-page check in loadPage, so the request for page 1
				// always goes out.
				pageNo = 1;
				loadPage(pageNo, true);
			}
		});

		if (prescriptions == null) {
			loadPage(pageNo, true);
		} else {
			// The adapter gets its own copy of the saved list, so the saved list and the adapter's
			// list are separate objects.
			adapter.setPrescriptions(new ArrayList<PrescriptionInfo>(prescriptions));
		}
	}

	boolean actionPending = false;
	private boolean isBlocked(){

		return false;
	}

	/**
	 * Remembers the direction of the last scroll step and, when scrolling stops at the bottom,
	 * requests pageNo.
	 */
	private class PrescriptionScrollListener extends RecyclerView.OnScrollListener {
		/**
		 * Starts as true, so no page is requested before a downward scroll has been seen.
		 */
		boolean scrolledUp = true;

		@Override
		public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
			LinearLayoutManager manager = (LinearLayoutManager) recyclerView.getLayoutManager();
			if (newState == RecyclerView.SCROLL_STATE_IDLE) {
				// Example: with 10 items and the last visible index 9, 9 equals 10 - 1 and a load
				// may start; a list of one item never loads more.
				int lastVisibleItem = manager.findLastVisibleItemPosition();
				int totalItemCount = manager.getItemCount();
				// Loads more only when the last item is visible, the list has more than one item,
				// the last movement was not upward, and no earlier page request is still unanswered.
				if (lastVisibleItem == (totalItemCount - 1) && totalItemCount > 1) {
					if (!scrolledUp && !loadingMore) {
						loadPage(pageNo, false);
					}
				}
			}
		}

		@Override
		public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
			super.onScrolled(recyclerView, dx, dy);
			// A dy of 0 counts as not upward.
			scrolledUp = dy < 0 ? true : false;
		}
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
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

	/**
	 * Receives every ResultMessageAction2 on the bus, including results meant for other screens.
	 * It drops them by criteria type and movement type, then branches on the action id.
	 */
	@Subscribe
	public void resultCoursesData(ResultMessageAction2 resultMessageAction) {
		// 设置刷新提示消失
		if (refreshLayout != null) {
			// Done before any filter, so any result stops the indicator, including results for
			// other lists.
			refreshLayout.setRefreshing(false);
		}

		// 事件为空或adapter为空确认不需要显示列表
		if (resultMessageAction == null || adapter == null)
			return;

		// Results of other lists (courses, lectures) carry another criteria type and are not for this one.
		if (resultMessageAction.getCriteria() != null && !(resultMessageAction.getCriteria() instanceof ScrollPageableCriteria)) return;
		ScrollPageableCriteria criteria = (ScrollPageableCriteria) resultMessageAction.getCriteria();

		// 根据ActionId判断加载显示列表还是加到列表后面来
		if (resultMessageAction.getActionId() == 130001002
				|| resultMessageAction.getActionId() == 130001001) {
			RequestResult result = (RequestResult) resultMessageAction.getResultData();
			// A result whose criteria carry no movement type is accepted.
			if (criteria != null && criteria.getMovementType() != null && criteria.getMovementType() != movementType) {
				return;
			}
			// Stored only for results of this movement type; loadPage uses it as paging state.
			pageableInfo = result.getPageableInfo();
			// Only a list result clears this flag, so the next scroll load waits for one.
			loadingMore = false;
			actionPending = false;
			List<PrescriptionInfo> pageItems = (List<PrescriptionInfo>) result.getResult();
			// The empty view is updated only for page 1 or when there are no criteria, so an empty
			// later page leaves the list visible.
			if (criteria == null || criteria.getCurrentPageno() <= 1) updateEmptyView(pageItems);
			if (criteria != null) {
				// Example: with pageNo 3, a page-3 result with 20 items is appended and pageNo
				// becomes 4. An empty later page changes nothing, so the next scroll asks for page
				// 3 again.
				if (criteria.getCurrentPageno() > 1) {// 当前请求的页大于1
					if (pageItems != null && pageItems.size() > 0) {
						pageNo++;
						adapter.addPrescriptions(pageItems);
						if (prescriptions == null)
							prescriptions = new ArrayList<PrescriptionInfo>();
						prescriptions.addAll(pageItems);
					}
				} else {
					// Page 1 replaces the adapter contents and keeps a separate copy. pageNo
					// becomes 2 even when the page is empty.
					adapter.setPrescriptions(pageItems);
					prescriptions = pageItems == null ? null : new ArrayList<PrescriptionInfo>(pageItems);
					pageNo++;
				}
			}
		} else if (resultMessageAction.getActionId() == 130001007) {
			actionPending = false;
			// Applied whatever the movement type, unlike the branches below.
			adapter.markCurrentDone();
		} else if (resultMessageAction.getActionId() == 130001008) {
			if (criteria.getMovementType() != movementType) {
				return;
			}
			actionPending = false;
		} else if (resultMessageAction.getActionId() == 50001020) {
			if (criteria.getMovementType() != movementType) {
				return;
			}
			actionPending = false;
		} else if (resultMessageAction.getActionId() == 130001016) {
			if (criteria.getMovementType() != movementType) {
				return;
			}
			adapter.applyPendingSelection();
		}
	}
}
