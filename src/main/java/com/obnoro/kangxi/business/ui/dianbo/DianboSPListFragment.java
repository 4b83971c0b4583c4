/*
 * Lists one tab's course entries in a two-column grid and loads them page by page over the Otto
 * bus. The fragment never fetches data itself. loadCourses and search post a CoursesLoadDataEvent,
 * and the reply arrives later in resultCoursesData as a ResultMessageAction2. pageNo is shared by
 * both sides: requests read it, and only a reply that was accepted moves it forward. pageableInfo
 * from the latest reply decides when paging stops.
 */
package com.obnoro.kangxi.business.ui.dianbo;

import android.os.Bundle;
import android.os.Message;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;

import com.squareup.otto.Subscribe;
import com.obnoro.kangxi.R;
import com.obnoro.kangxi.business.criteria.CourseCriteria;
import com.obnoro.kangxi.business.model.PageableInfo;
import com.obnoro.kangxi.business.model.RequestResult;
import com.obnoro.kangxi.business.model.courses.ResultMessageAction2;
import com.obnoro.kangxi.business.model.event.CoursesLoadDataEvent;
import com.obnoro.kangxi.business.model.event.LectureRefreshEvent;
import com.obnoro.kangxi.business.model.lecture.ApplicationEnum;
import com.obnoro.kangxi.business.ui.adapter.CourseForumAapter;
import com.obnoro.kangxi.business.ui.basic.BasicFragment;
import com.obnoro.kangxi.business.utils.BusHolder;
import com.obnoro.kangxi.business.utils.CommonUtils;

import java.util.List;

public class DianboSPListFragment extends BasicFragment {

	/**
	 * The next page to request. Refresh and search reset it to 1, and resultCoursesData adds one
	 * for each page it accepts.
	 */
	private int pageNo = 1;

	private RecyclerView recyclerView;
	private CourseForumAapter courseAdapter;

	private int sourceType;
	private ApplicationEnum applicationEnum;

	private SwipeRefreshLayout refreshLayout;
	private EditText searchEdit;
	private ImageView searchButton;

	/**
	 * Paging data from the latest accepted reply; it stays null until the first reply arrives.
	 */
	private PageableInfo pageableInfo;

	/**
	 * 判断是否滚动的是向上的
	 */
	private class LoadMoreScrollListener extends RecyclerView.OnScrollListener {
		/**
		 * 向上滚动
		 */
		boolean scrollingUp = true;

		@Override
		public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
			LinearLayoutManager layoutManager = (LinearLayoutManager) recyclerView
					.getLayoutManager();
			if (newState == RecyclerView.SCROLL_STATE_IDLE) {
				int lastVisiblePosition = layoutManager
						.findLastVisibleItemPosition();
				int totalItemCount = layoutManager.getItemCount();
				// Loads only when the list stops with its last item visible, holds more than one
				// item, and was last scrolled downward. For example, with 10 items and last
				// visible position 9, the request goes out for the current pageNo.
				if (lastVisiblePosition == totalItemCount - 1
						&& totalItemCount > 1 && !scrollingUp) {
					// pageNo only moves when a reply arrives, so several idle events before then
					// ask for the same page. Only the first reply matches pageNo, and
					// resultCoursesData drops the others.
					loadCourses(pageNo, false);
				}
			}
		}

		@Override
		public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
			super.onScrolled(recyclerView, dx, dy);
			// Negative dy means the content moved back toward the top. The flag starts true, so no
			// more-loading happens until a downward scroll has been seen.
			scrollingUp = dy < 0;
		}
	}

	/**
	 * initViews reads the arguments back under these same two keys, so the names must match on
	 * both sides.
	 */
	public static final DianboSPListFragment newInstance(
			ApplicationEnum applicationEnum, int sourceType) {
		DianboSPListFragment fragment = new DianboSPListFragment();
		Bundle bundle = new Bundle();
		bundle.putInt("sourceType", sourceType);
		bundle.putSerializable("applicationEnum", applicationEnum);
		fragment.setArguments(bundle);
		return fragment;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
							 Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_courses_forum,
				container, false);
		recyclerView = (RecyclerView) view.findViewById(R.id.recycler_view);
		refreshLayout = (SwipeRefreshLayout) view
				.findViewById(R.id.swipe_refresh_widget);
		searchButton = (ImageView) view.findViewById(R.id.lecture_search);
		searchEdit = (EditText) view.findViewById(R.id.lecture_edt);
		initViews();
		return view;
	}

	private void initViews() {
		applicationEnum = (ApplicationEnum) getArguments().getSerializable(
				"applicationEnum");
		sourceType = getArguments().getInt("sourceType");
		getResources().getStringArray(
				R.array.spinner_lecture_type);
		courseAdapter = new CourseForumAapter(getActivity());
		recyclerView.setAdapter(courseAdapter);
		// GridLayoutManager extends LinearLayoutManager, which keeps the cast in
		// onScrollStateChanged valid.
		GridLayoutManager manager = new GridLayoutManager(getActivity(), 2);
		recyclerView.setLayoutManager(manager);
		recyclerView.setHasFixedSize(true);
		recyclerView.addOnScrollListener(new LoadMoreScrollListener());
		refreshLayout
				.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {

					@Override
					public void onRefresh() {
						// A pull-to-refresh starts over from the first page, and its reply
						// replaces the list.
						pageNo = 1;
						loadCourses(pageNo, true);
					}
				});
		searchButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				search();
			}
		});
		// The first load is sent as a refresh, so it uses the first-page action.
		loadCourses(pageNo, true);
	}

	/**
	 * Starts a fresh query with the current search text. pageNo is set to 1, which
	 * resultCoursesData treats as a first page, and the result then moves it to 2.
	 */
	public void search() {
		android.util.Log.e("DDDD", "=-================222");
		CommonUtils.hideSoftInput(searchEdit, getActivity());
		pageNo = 1;
		CourseCriteria crit = new CourseCriteria();
		crit.setCurrentPageno(pageNo);
		crit.setMovementType(applicationEnum.getId());
		crit.setLectureType("" + sourceType);
		crit.setMovementName(searchEdit.getText()
				.toString());
		CoursesLoadDataEvent e = new CoursesLoadDataEvent();
		// Posts straight to the bus without checking pageableInfo and without a last record id,
		// using the same first-page action as a refresh.
		e.setActionId(40001008);
		e.setObj(crit);
		BusHolder.getBus().post(e);
	}

	/**
	 * Builds the query from the current tab, source type and search text, then chooses an action.
	 * A refresh asks for the first page. Otherwise it either reports that paging is finished or
	 * asks for the next page after the adapter's last record.
	 */
	private void loadCourses(int page, boolean isRefresh) {
		CoursesLoadDataEvent e;
		int actionid;
		CourseCriteria crit = new CourseCriteria();
		crit.setCurrentPageno(page);
		crit.setMovementType(applicationEnum.getId());
		crit.setMovementName(searchEdit.getText()
				.toString());
		crit.setLectureType("" + sourceType);
		e = new CoursesLoadDataEvent();
		if (courseAdapter == null || isRefresh) {
			// 40001008: load the first page
			actionid = 40001008;
		} else {
			// The end check uses the last accepted reply. For example, currentPageno 3 with
			// totalPages 3 posts the end action with no criteria and no request. While
			// pageableInfo is still null, the request goes ahead.
			if (pageableInfo != null
					&& pageableInfo.getCurrentPageno() >= pageableInfo
							.getTotalPages()) {
				// 40001001: all pages already loaded
				e.setActionId(40001001);
				BusHolder.getBus().post(e);
				return;
			}
			// The last loaded record id is sent along with the page number, so the next page
			// continues after what is already shown.
			crit.setLastRecordId(courseAdapter.getLastId());
			// 40001009: append the next page
			actionid = 40001009;
		}
		e.setActionId(actionid);
		e.setObj(crit);
		BusHolder.getBus().post(e);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Registration lasts from onCreate to onDestroy, so replies can arrive before
		// onCreateView. That is why resultCoursesData checks refreshLayout and courseAdapter for
		// null.
		BusHolder.getBus().register(this);
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		BusHolder.getBus().unregister(this);
	}

	@SuppressWarnings("unchecked")
	@Subscribe
	public void resultCoursesData(ResultMessageAction2 r) {
		if (refreshLayout != null)
			refreshLayout.setRefreshing(false);
		if (r == null)
			return;
		if (courseAdapter == null)
			return;
		// Only first-page and next-page replies change the list. Other actions, such as the
		// end-of-pages one, only stop the refresh spinner.
		if (r.getActionId() != 40001008
				&& r.getActionId() != 40001009)
			return;

		RequestResult requestResult = (RequestResult) r.getResultData();
		CourseCriteria criteria = (CourseCriteria) r.getCriteria();
		// 判断这次请求的数据和最后选择的类型是否匹配，不匹配，不填充数据
		if (criteria.getMovementType() != applicationEnum.getId())
			return;
		// Paging data is stored before the page check below, so the end check in loadCourses uses
		// this reply even when its page is not added.
		pageableInfo = requestResult.getPageableInfo();

		List courses = (List) requestResult.getResult();
		if (criteria != null) {
			// Page numbers above 1 append when they match pageNo. An empty page appends nothing
			// and leaves pageNo unchanged, so the same page is asked for again on the next scroll.
			// Pages 0 and 1 replace the list.
			if (criteria.getCurrentPageno() > 1) {
				if (criteria.getCurrentPageno() == pageNo && courses != null && courses.size() > 0) {
					pageNo++;
					courseAdapter.appendLectures(courses, criteria.getMovementType());
				}
			} else {// 根据类型填充数据
				// For example, after a refresh pageNo is 1, this reply fills the list and pageNo
				// becomes 2, so the next scroll asks for page 2.
				courseAdapter.setLectures(courses, criteria.getMovementType());
				pageNo++;
			}
		}
	}

	@Override
	public void handleMessage(Message msg) {

	}

	/**
	 * Any LectureRefreshEvent with flag 1 makes every registered list rerun its query with its
	 * current search text.
	 */
	@Subscribe
	public void refreshSPList(LectureRefreshEvent e) {
		if (e.flag == 1)
			search();
	}
}
