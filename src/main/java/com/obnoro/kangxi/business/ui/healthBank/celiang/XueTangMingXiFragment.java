/*
 * Lists readings whose field is gi or threemeals_gi_avg for the week or month around the date
 * shown in dateText. The week and month tabs call selectTab and request data directly. A calendar
 * pick goes through onDateSelected, which uses firstLoad and lastDate to allow one request at a
 * time. requestData builds a TongJiReq and sends it to the presenter. In handleStateMessage, a
 * date changed while the request was pending is requested again before anything is shown;
 * otherwise the records become one XtmxInfo row per matching reading and go to the adapter.
 * onCreateView itself sends no request.
 */
package com.obnoro.kangxi.business.ui.healthBank.celiang;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.os.Message;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.haibin.calendarview.Calendar;
import com.haibin.calendarview.CalendarLayout;
import com.haibin.calendarview.CalendarView;
import com.obnoro.kangxi.R;
import com.obnoro.kangxi.business.api.HealthContract;
import com.obnoro.kangxi.business.model.healthBank.PhysiologicalAllRecordInfo;
import com.obnoro.kangxi.business.model.healthBank.PhysiologicalInfo;
import com.obnoro.kangxi.business.model.healthBank.PhysiologicalRecordInfo;
import com.obnoro.kangxi.business.model.healthBank.req.TongJiReq;
import com.obnoro.kangxi.business.model.healthBank.tongji.XtmxInfo;
import com.obnoro.kangxi.business.ui.basic.BasicFragment;
import com.obnoro.kangxi.business.ui.healthBank.adapter.XtmxAdapter;
import com.obnoro.kangxi.framework.util.AppLog;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class XueTangMingXiFragment extends BasicFragment implements View.OnClickListener, CalendarView.OnDateSelectedListener,
		CalendarView.OnYearChangeListener {

	private View rootView;
	private View currentWeekLayout;
	private View currentMonthLayout;
	private View leftArrow;
	private View rightArrow;
	private TextView dateText;
	private View contentLayout;
	private CalendarView calendarView;
	private CalendarLayout calendarLayout;

	/**
	 * Index 0 is the week tab and index 1 the month tab, in tabTexts and tabIcons alike.
	 */
	private TextView[] tabTexts = new TextView[2];
	private ImageView[] tabIcons = new ImageView[2];

	private List<HashMap<String, String>> paramList = new ArrayList<>();

	private HealthContract presenter;
	private int tabIndex = 0;

	private RecyclerView recyclerView;
	private XtmxAdapter adapter;

	/**
	 * The date text of the last calendar-driven request; it starts empty, so the first pick always
	 * differs from it.
	 */
	private String lastDate = "";
	/**
	 * After initViews, selectTab leaves exactly one of weekMode and monthMode true.
	 */
	private boolean weekMode;
	private boolean monthMode;
	/**
	 * True when no calendar-driven request is pending.
	 */
	private boolean firstLoad = true;
	private List<XtmxInfo> xtmxInfos;

	/**
	 * Colours the chosen tab and underlines it, clears the other, and shrinks the calendar to one
	 * week or expands it to a month; indices other than 0 and 1 change nothing.
	 */
	private void selectTab(int index) {
		if (index == 0) {
			weekMode = true;
			monthMode = false;
			this.tabTexts[index].setTextColor(getResources().getColor(R.color.tab_date_txt_selected_color));
			this.tabIcons[index].setImageResource(R.mipmap.bottom_line);
			this.tabTexts[1].setTextColor(getResources().getColor(R.color.tab_date_txt_normal_color));
			this.tabIcons[1].setImageDrawable(null);
			calendarLayout.shrink();
		} else if (index == 1) {
			weekMode = false;
			monthMode = true;
			this.tabTexts[index].setTextColor(getResources().getColor(R.color.tab_date_txt_selected_color));
			this.tabIcons[index].setImageResource(R.mipmap.bottom_line);
			this.tabTexts[0].setTextColor(getResources().getColor(R.color.tab_date_txt_normal_color));
			this.tabIcons[0].setImageDrawable(null);
			calendarLayout.expand();
		}
	}

	/**
	 * Week mode sends the full date text, and month mode keeps only the first two '-' parts (year
	 * and month), so month mode needs a text with at least two parts or the index throws.
	 */
	private void requestData(String dateCategory) {
		showLoading();
		TongJiReq param = new TongJiReq();
		param.setName("oto_gi");
		param.setDateCategory(dateCategory);
		String searchdate = "";
		if (weekMode) {
			searchdate = dateText.getText().toString();
		} else if (monthMode) {
			String[] cut = dateText.getText().toString().split("-");
			searchdate = cut[0] + "-" + cut[1];
			param.setSearchdate(searchdate);
		}
		param.setSearchdate(searchdate);
		param.setSearchdate(searchdate);

		// The reply, or a failure, arrives in handleStateMessage.
		presenter.queryStatistics(param, 1);
	}

	public static XueTangMingXiFragment newInstance() {
		Bundle args = new Bundle();
		XueTangMingXiFragment fragment = new XueTangMingXiFragment();
		fragment.setArguments(args);
		return fragment;
	}

	private void initParams() {

	}

	private void initViews() {

		this.tabTexts[0] = (TextView) this.rootView.findViewById(R.id.current_week_text);
		this.tabTexts[1] = (TextView) this.rootView.findViewById(R.id.current_month_text);

		this.tabIcons[0] = (ImageView) this.rootView.findViewById(R.id.iv_week_action);
		this.tabIcons[1] = (ImageView) this.rootView.findViewById(R.id.iv_month_content);

		currentWeekLayout = this.rootView.findViewById(R.id.current_week_layout);
		currentMonthLayout = this.rootView.findViewById(R.id.current_month_layout);

		leftArrow = this.rootView.findViewById(R.id.rl_left_arrow);
		rightArrow = this.rootView.findViewById(R.id.rl_right_arrow);

		dateText = (TextView) this.rootView.findViewById(R.id.tv_date);
		contentLayout = this.rootView.findViewById(R.id.content_layout);
		calendarView = (CalendarView) this.rootView.findViewById(R.id.calendarView);
		calendarLayout = (CalendarLayout) this.rootView.findViewById(R.id.calendarLayout);
		// Runs after the calendar layout is found, because selectTab shrinks it; the screen starts
		// in week mode.
		selectTab(0);

		recyclerView = (RecyclerView) this.rootView.findViewById(R.id.recycler_view);
		LinearLayoutManager layoutManager = new LinearLayoutManager(getActivity());
		adapter = new XtmxAdapter(getActivity());
		recyclerView.setLayoutManager(layoutManager);
		recyclerView.setHasFixedSize(true);
		recyclerView.setAdapter(adapter);
	}

	/**
	 * Fills the date text from the calendar's current day without zero-padding, whereas
	 * onDateSelected pads.
	 */
	private void initDate() {
		dateText.setText(calendarView.getCurYear() + "-" + calendarView.getCurMonth() + "-"
				+ calendarView.getCurDay());
	}

	/**
	 * Called from onActivityCreated, once onCreateView has found these views.
	 */
	private void bindListeners() {
		calendarView.setOnDateSelectedListener(this);
		calendarView.setOnYearChangeListener(this);

		currentWeekLayout.setOnClickListener(this);
		currentMonthLayout.setOnClickListener(this);

		leftArrow.setOnClickListener(this);
		rightArrow.setOnClickListener(this);

		dateText.setOnClickListener(this);
	}

	@Override
	protected void initData() {
		presenter = getService(HealthContract.class);
	}

	@Override
	protected void handleStateMessage(Message msg) {
		hideLoading();
		if (msg.what == 60001034 || msg.what == 60001035 || msg.what == 10001001) {
			// Setting firstLoad back to true on a reply or a failure lets the next different date
			// chosen on the calendar trigger one more request. A date chosen while the request was
			// pending is requested now, instead of showing the earlier date's reply under it.
			firstLoad = true;
			if (!lastDate.equals(dateText.getText().toString())) {
				firstLoad = false;
				lastDate = dateText.getText().toString();
				// Uses the same week or month rule as onDateSelected: week unless only monthMode
				// is set.
				requestData((weekMode || !monthMode) ? "week" : "month");
				// The reply just received belongs to the earlier date, so it is dropped and
				// nothing is shown until the new request answers.
				return;
			}
		}
		switch (msg.what) {
		case 60001034:
			Gson gson = new Gson();
			// The payload must be a list with at least one element; only the first element is
			// read.
			PhysiologicalAllRecordInfo records = ((List<PhysiologicalAllRecordInfo>) msg.obj).get(0);
			// With no readings, the list is emptied and a toast says there is no data; break skips
			// the final setItems.
			if ((records.getIndexInfos() == null) || (records.getIndexInfos().size() == 0)) {
				xtmxInfos = new ArrayList<>();
				adapter.setItems(xtmxInfos);
				showToast("您还没有" + getResources().getString(R.string.health_bank_gi) + "数据", 0, null);
				break;
			}
			if ((records.getIndexInfos() != null) && (records.getIndexInfos().size() > 0)) {

				xtmxInfos = new ArrayList<>();
				// Each info gives one row per matching record, and the row takes its parent's
				// creation time. For example, an info with records gi, threemeals_gi_avg and one
				// other field gives two rows that share the same test time.
				for (int i = 0; i < records.getIndexInfos().size(); i++) {
					PhysiologicalInfo physiologicalInfo = records.getIndexInfos().get(i);
					for (int k = 0; k < physiologicalInfo.getRecords().size(); k++) {
						XtmxInfo xtmxInfo = new XtmxInfo();
						xtmxInfo.setTestTime(physiologicalInfo.getCreatetime());
						PhysiologicalRecordInfo recordInfo = physiologicalInfo.getRecords().get(k);
						if ("threemeals_gi_avg".equalsIgnoreCase(recordInfo.getField())) {
							// The average row gets a fixed title, while a gi row keeps the
							// record's own title.
							xtmxInfo.setTitle("餐后平均");
							xtmxInfo.setValue(recordInfo.getValue() + "");
						} else if ("gi".equalsIgnoreCase(recordInfo.getField())) {
							xtmxInfo.setValue(recordInfo.getValue() + "");
							xtmxInfo.setTitle(recordInfo.getTitle());
						} else {
							// Records with any other field are not listed.
							continue;
						}
						xtmxInfo.setField(recordInfo.getField());
						xtmxInfos.add(xtmxInfo);
					}
				}
			}
			// Replaces the adapter's items with the freshly built list.
			adapter.setItems(xtmxInfos);
			break;
		}
	}

	@Override
	public void handleMessage(Message msg) {
	}

	@Override
	public void onActivityCreated(@Nullable Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		bindListeners();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		// Tab clicks request data right away, bypassing the firstLoad gate, and leave lastDate as
		// it is.
		case R.id.current_week_layout:
			selectTab(0);
			weekMode = true;
			monthMode = false;
			calendarLayout.shrink();
			requestData("week");
			break;
		case R.id.current_month_layout:
			selectTab(1);
			weekMode = false;
			monthMode = true;
			calendarLayout.expand();
			requestData("month");
			break;
		// The arrows only scroll the calendar.
		case R.id.rl_left_arrow:
			calendarView.scrollToPre();
			break;
		case R.id.rl_right_arrow:
			calendarView.scrollToNext();
			break;
		// Tapping the date opens or closes the content area.
		case R.id.tv_date:
			if (contentLayout.isShown()) {
				contentLayout.setVisibility(View.GONE);
			} else {
				contentLayout.setVisibility(View.VISIBLE);
			}
			break;
		}
	}

	@Override
	@Nullable
	public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
		// Keeps the parent from intercepting touches, so the calendar gets its gestures; container
		// must not be null.
		container.requestDisallowInterceptTouchEvent(true);
		rootView = inflater.inflate(R.layout.xue_tang_ming_xi_fragment, container, false);
		AppLog.debug("XueYaMingXiFragment", "onCreateView");
		initParams();
		initViews();
		// Runs after initViews, because it reads calendarView and writes into dateText.
		initDate();
		return rootView;
	}

	@SuppressLint("SetTextI18n")
	@Override
	public void onDateSelected(Calendar calendar, boolean isClick) {
		// Month and day are padded to two digits, so day 7 becomes "07".
		dateText.setText(calendar.getYear() + "-"
				+ (calendar.getMonth() < 10 ? "0" + calendar.getMonth() : calendar.getMonth()) + "-"
				+ (calendar.getDay() < 10 ? "0" + calendar.getDay() : calendar.getDay()));
		// A date equal to the last requested one does nothing. A different date shows the content
		// and sends a request only when none is pending; otherwise handleStateMessage sends the
		// request once the pending reply arrives.
		if (!lastDate.equals(dateText.getText().toString())) {
			contentLayout.setVisibility(View.VISIBLE);
			if (firstLoad) {
				firstLoad = false;
				lastDate = dateText.getText().toString();
				String dateCategory = (weekMode || !monthMode) ? "week" : "month";
				requestData(dateCategory);
			}
		}
	}

	@Override
	public void onYearChange(int year) {
	}
}
