/*
 * Lists the "high_blood_pressure" and "low_blood_pressure" values of each reading for the week or
 * month around a date picked in a calendar. Tab clicks and date picks call requestData, which
 * sends an "oto_blood_pressure" statistics query through the HealthContract presenter.
 * handleStateMessage turns the reply's first result into XymxInfo rows and hands them to the
 * RecyclerView adapter. lastDate and requestEnabled let only one date-triggered request run at a
 * time, and a date changed in the meantime is requested when the reply comes. onCreateView must
 * find the views and build the adapter before onActivityCreated binds the listeners and before any
 * reply is handled.
 */
package com.obnoro.kangxi.business.tv.ui.report;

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
import com.obnoro.kangxi.business.model.healthBank.tongji.XymxInfo;
import com.obnoro.kangxi.business.tv.ui.report.adapter.XymxAdapter;
import com.obnoro.kangxi.business.ui.basic.BasicFragment;
import com.obnoro.kangxi.framework.util.AppLog;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * 血压明细
 */
public class XymxFragment extends BasicFragment implements View.OnClickListener, CalendarView.OnDateSelectedListener,
        CalendarView.OnYearChangeListener {

    private View rootView;
    private TextView[] tabTexts = new TextView[2];
    /**
     * Index 0 holds the week tab and index 1 the month tab, as switchTab expects.
     */
    private ImageView[] tabImages = new ImageView[2];
    private View weekLayout;
    private View monthLayout;
    private int tabIndex = 0;
    private View leftArrow;
    private View rightArrow;
    private TextView dateText;
    private View contentLayout;
    private CalendarView calendarView;
    private CalendarLayout calendarLayout;
    private RecyclerView recyclerView;
    private XymxAdapter adapter;
    /**
     * Rows last handed to the adapter; each reply replaces the list instead of adding to it.
     */
    private List<XymxInfo> items;
    private HealthContract presenter;
    /**
     * Date text of the last request sent by a date pick or by the catch-up in handleStateMessage.
     * It is compared with dateText to ignore repeated picks and to spot a date changed while a
     * request was pending.
     */
    private String lastDate = "";
    /**
     * Set to false while a date-triggered request is in flight. Any state message sets it back to
     * true.
     */
    private boolean requestEnabled = true;
    private boolean weekMode;
    private boolean monthMode;
    private List<HashMap<String, String>> rows = new ArrayList<>();
    public static XymxFragment newInstance() {
        Bundle bundle = new Bundle();
        XymxFragment fragment = new XymxFragment();
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    protected void initPresenter() {
        presenter = getService(HealthContract.class);
    }

    @Override
    protected void handleStateMessage(Message msg) {
        // Any state message ends the loading and releases the request guard, whatever its code.
        hideLoading();
        requestEnabled = true;
        // A date picked while the request was pending is requested now, instead of showing the
        // earlier date's reply under it.
        if ((msg.what == 60001034 || msg.what == 60001035 || msg.what == 10001001)
                && !lastDate.equals(dateText.getText().toString())) {
            lastDate = dateText.getText().toString();
            requestEnabled = false;
            requestData(weekMode ? "week" : (monthMode ? "month" : "week"));
            return;
        }
        switch (msg.what) {
            case 60001034:
                Gson gson = new Gson();
                requestEnabled = true;
                List<PhysiologicalAllRecordInfo> dataList = (List<PhysiologicalAllRecordInfo>) msg.obj;
                // Only the first result is listed, so the reply list must hold at least one
                // element.
                PhysiologicalAllRecordInfo records = dataList.get(0);
                // An empty result clears the list and shows a toast, so rows from an earlier reply
                // do not stay on screen.
                if (records.getIndexInfos() == null || records.getIndexInfos().size() == 0) {
                    items = new ArrayList<>();
                    adapter.setData(items);
                    showToast("您还没有" + getResources().getString(R.string.health_bank_blood_pressure) + "数据", 0, null);
                    return;
                }
                if (records.getIndexInfos() != null && records.getIndexInfos().size() > 0) {
                    items = new ArrayList<>();
                    PhysiologicalInfo info;
                    XymxInfo bean;
                    PhysiologicalRecordInfo pri;
                    // Rows keep the reply's order, one per reading, each stamped with that
                    // reading's createtime.
                    for (int i = 0; i < records.getIndexInfos().size(); i++) {
                        info = records.getIndexInfos().get(i);
                        bean = new XymxInfo();
                        bean.setTestTime(info.getCreatetime());// 测试时间
                        for (int j = 0; j < info.getRecords().size(); j++) {
                            pri = info.getRecords().get(j);
                            if ("high_blood_pressure".equalsIgnoreCase(pri.getField())) {
                                // The cast drops the fraction, so 128.7 is stored as 128. A
                                // reading that lacks one of the two fields leaves that value unset
                                // on its bean.
                                bean.setShousuoya((int) pri.getValue());// 收缩压
                            } else if ("low_blood_pressure".equalsIgnoreCase(pri.getField())) {
                                bean.setSuzhangya((int) pri.getValue());// 舒张压
                            }
                        }

                        items.add(bean);
                    }

                }
                adapter.setData(items);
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
    @Nullable
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Asks the parent not to intercept touch events, so gestures reach the list and calendar;
        // container must not be null here.
        container.requestDisallowInterceptTouchEvent(true);
        rootView = inflater.inflate(R.layout.xue_ya_ming_xi_fragment, container, false);
        AppLog.debug("XueYaMingXiFragment", "onCreateView");
        initPlaceholder();
        findViews();
        initDateText();
        return rootView;
    }

    private void initPlaceholder() {

    }


    private void findViews() {
        tabTexts[0] = (TextView) rootView.findViewById(R.id.current_week_text);
        tabTexts[1] = (TextView) rootView.findViewById(R.id.current_month_text);
        tabImages[0] = (ImageView) rootView.findViewById(R.id.iv_week_action);
        tabImages[1] = (ImageView) rootView.findViewById(R.id.iv_month_content);
        weekLayout = rootView.findViewById(R.id.current_week_layout);
        monthLayout = rootView.findViewById(R.id.current_month_layout);
        leftArrow = rootView.findViewById(R.id.rl_left_arrow);
        rightArrow = rootView.findViewById(R.id.rl_right_arrow);
        dateText = (TextView) rootView.findViewById(R.id.tv_date);
        contentLayout = rootView.findViewById(R.id.content_layout);
        calendarView = (CalendarView) rootView.findViewById(R.id.calendarView);
        calendarLayout = (CalendarLayout) rootView.findViewById(R.id.calendarLayout);
        // switchTab uses calendarLayout and the tab views, so it has to run after the lookups
        // above.
        switchTab(0);
        recyclerView = (RecyclerView) rootView.findViewById(R.id.recycler_view);

        LinearLayoutManager lm = new LinearLayoutManager(getActivity());
        lm.setOrientation(LinearLayoutManager.VERTICAL);
        adapter = new XymxAdapter(getActivity());
        recyclerView.setLayoutManager(lm);
        // Tells the RecyclerView that adapter changes do not alter its own size.
        recyclerView.setHasFixedSize(true);
        recyclerView.setAdapter(adapter);
    }

    private void initDateText() {
        // Unlike onDateSelected, month and day are not zero-padded here; month 3 appears as "-3-".
        dateText.setText(calendarView.getCurYear() + "-" + calendarView.getCurMonth() + "-" + calendarView.getCurDay());
    }

    private void bindListeners() {
        calendarView.setOnDateSelectedListener(this);
        calendarView.setOnYearChangeListener(this);
        weekLayout.setOnClickListener(this);
        monthLayout.setOnClickListener(this);
        leftArrow.setOnClickListener(this);
        rightArrow.setOnClickListener(this);
        dateText.setOnClickListener(this);
    }

    /**
     * Position 0 selects the week tab and shrinks the calendar, and position 1 selects the month
     * tab and expands it; each also sets the matching mode flag. Any other position changes
     * nothing.
     */
    private void switchTab(int position) {
        if (position == 0) {
            weekMode = true;
            monthMode = false;
            tabTexts[position].setTextColor(getResources().getColor(R.color.tab_date_txt_selected_color));
            tabImages[position].setImageResource(R.mipmap.bottom_line);
            tabTexts[1].setTextColor(getResources().getColor(R.color.white));
            tabImages[1].setImageDrawable(null);
            calendarLayout.shrink();
        } else if (position == 1) {
            weekMode = false;
            monthMode = true;
            tabTexts[position].setTextColor(getResources().getColor(R.color.tab_date_txt_selected_color));
            tabImages[position].setImageResource(R.mipmap.bottom_line);
            tabTexts[0].setTextColor(getResources().getColor(R.color.white));
            tabImages[0].setImageDrawable(null);
            calendarLayout.expand();
        }
    }

    @Override
    public void onClick(View v) {
        String type = "";
        switch (v.getId()) {
            // Tab clicks send a request at once, without checking or setting requestEnabled or
            // lastDate.
            case R.id.current_week_layout:
                switchTab(0);
                type = "week";
                weekMode = true;
                monthMode = false;
                calendarLayout.shrink();
                requestData(type);
                break;
            case R.id.current_month_layout:
                switchTab(1);
                type = "month";
                weekMode = false;
                monthMode = true;
                calendarLayout.expand();
                requestData(type);
                break;
            case R.id.rl_left_arrow:
                // The arrows only page the calendar view; no request is sent here.
                calendarView.scrollToPre();
                break;
            case R.id.rl_right_arrow:
                calendarView.scrollToNext();
                break;
            case R.id.tv_date:
                // Hides the calendar panel if it is shown, and shows it otherwise.
                if (contentLayout.isShown()) {
                    contentLayout.setVisibility(View.GONE);
                } else {
                    contentLayout.setVisibility(View.VISIBLE);
                }
                break;
        }
    }

    /**
     * 点击日期
     */
    @SuppressLint("SetTextI18n")
    @Override
    public void onDateSelected(Calendar calendar, boolean isClick) {
        dateText.setText(calendar.getYear() + "-" + (calendar.getMonth() < 10 ? "0" + calendar.getMonth() : calendar.getMonth()) + "-" + (calendar.getDay() < 10 ? "0" + calendar.getDay() : calendar.getDay()));
        // Picking the same date as the last request does nothing. While a request is pending, a
        // new pick only changes dateText and shows the panel, and handleStateMessage sends it
        // later.
        if (lastDate.equals(dateText.getText().toString())) {
            return;
        }
        // lastDate is updated only when a request is sent, so a blocked date can trigger a
        // request later.

        contentLayout.setVisibility(View.VISIBLE);
        if (requestEnabled) {
            lastDate = dateText.getText().toString();
            requestEnabled = false;
            String type = "";
            // Falls back to "week" when neither mode flag is set, the same choice
            // handleStateMessage makes.
            if (weekMode) {
                type = "week";
            } else {
                if (monthMode) {
                    type = "month";
                } else {
                    type = "week";
                }

            }
            requestData(type);

        }
    }

    @Override
    public void onYearChange(int year) {
    }


    /**
     * 请求网络数据
     */
    private void requestData(String dateCategory) {
        showLoading();
        TongJiReq tongJiReq = new TongJiReq();
        tongJiReq.setName("oto_blood_pressure");
        tongJiReq.setDateCategory(dateCategory);
        String searchDate = "";
        // Week mode sends the full date text. Month mode sends only the first two dash-separated
        // parts, the year and month, and dateText must then hold at least one dash.
        if (weekMode) {// 周
            searchDate = dateText.getText().toString();

        } else if (monthMode) {// 月
            String[] dates = dateText.getText().toString().split("-");
            searchDate = dates[0] + "-" + dates[1];
            tongJiReq.setSearchdate(searchDate);
        }
        tongJiReq.setSearchdate(searchDate);
        tongJiReq.setSearchdate(searchDate);
        presenter.queryStatistics(tongJiReq, 1);
    }
}
