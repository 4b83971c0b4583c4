/*
 * Lists blood pressure readings for a chosen week or month. A calendar and two tabs set the date
 * and mode, and requestData sends a statistics query for the "oto_blood_pressure" series.
 * handleStateMessage turns the first reply element into one XymxInfo row per entry, holding its
 * createtime and its "high_blood_pressure" and "low_blood_pressure" values, and XymxAdapter shows
 * the rows in the RecyclerView. As in XueTangTuFragment, lastDate and firstLoad hold back further
 * date-pick requests until the pending one is answered.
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
import com.obnoro.kangxi.business.model.healthBank.tongji.XymxInfo;
import com.obnoro.kangxi.business.ui.basic.BasicFragment;
import com.obnoro.kangxi.business.ui.healthBank.adapter.XymxAdapter;
import com.obnoro.kangxi.framework.util.AppLog;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * Registers itself as the click, date and year listener in bindListeners.
 */
public class XueYaMingXiFragment extends BasicFragment implements View.OnClickListener,
        CalendarView.OnDateSelectedListener, CalendarView.OnYearChangeListener {
    private View rootView;
    private View currentWeekLayout, currentMonthLayout, leftArrow, rightArrow, contentLayout;
    private TextView dateText;
    private CalendarView calendarView;
    private CalendarLayout calendarLayout;
    private TextView[] tabTexts = new TextView[2];
    private ImageView[] tabImages = new ImageView[2];
    private int selectedTab = 0;
    /**
     * Date text last sent by a date pick or a catch-up request, compared with the shown date to
     * skip repeats.
     */
    private String lastDate = "";
    /**
     * switchTab sets one of these true and the other false; requestData chooses the search date
     * form from them.
     */
    private boolean weekMode, monthMode;
    private HealthContract requester;
    /**
     * Rows built from the latest reply, replaced rather than appended each time.
     */
    private List<XymxInfo> records;
    private List<HashMap<String, String>> rowData = new ArrayList<>();
    private XymxAdapter adapter;
    private RecyclerView recyclerView;
    /**
     * True while no date-pick request is pending; cleared when onDateSelected sends, set again
     * when a reply or a failure arrives.
     */
    private boolean firstLoad = true;

    /**
     * Sets the mode flags, marks the chosen tab and resets the other, then shrinks the calendar
     * for week mode or expands it for month mode; other values change nothing.
     */
    private void switchTab(int current) {
        if (current == 0) {
            weekMode = true;
            monthMode = false;
            tabTexts[current].setTextColor(getResources().getColor(R.color.tab_date_txt_selected_color));
            tabImages[current].setImageResource(R.mipmap.bottom_line);
            tabTexts[1].setTextColor(getResources().getColor(R.color.tab_date_txt_normal_color));
            tabImages[1].setImageDrawable(null);
            calendarLayout.shrink();
        } else if (current == 1) {
            weekMode = false;
            monthMode = true;
            tabTexts[current].setTextColor(getResources().getColor(R.color.tab_date_txt_selected_color));
            tabImages[current].setImageResource(R.mipmap.bottom_line);
            tabTexts[0].setTextColor(getResources().getColor(R.color.tab_date_txt_normal_color));
            tabImages[0].setImageDrawable(null);
            calendarLayout.expand();
        }
    }

    private void initViews() {
    }

    private void bindViews() {
        tabTexts[0] = (TextView) rootView.findViewById(R.id.current_week_text);
        tabTexts[1] = (TextView) rootView.findViewById(R.id.current_month_text);
        tabImages[0] = (ImageView) rootView.findViewById(R.id.iv_week_action);
        tabImages[1] = (ImageView) rootView.findViewById(R.id.iv_month_content);
        currentWeekLayout = rootView.findViewById(R.id.current_week_layout);
        currentMonthLayout = rootView.findViewById(R.id.current_month_layout);
        leftArrow = rootView.findViewById(R.id.rl_left_arrow);
        rightArrow = rootView.findViewById(R.id.rl_right_arrow);
        dateText = (TextView) rootView.findViewById(R.id.tv_date);
        contentLayout = rootView.findViewById(R.id.content_layout);

        calendarView = (CalendarView) rootView.findViewById(R.id.calendarView);
        calendarLayout = (CalendarLayout) rootView.findViewById(R.id.calendarLayout);
        // Needs calendarLayout and the tab views found above; starts in week mode.
        switchTab(0);
        recyclerView = (RecyclerView) rootView.findViewById(R.id.recycler_view);
        LinearLayoutManager layoutManager = new LinearLayoutManager(getActivity());
        adapter = new XymxAdapter(getActivity());
        recyclerView.setLayoutManager(layoutManager);
        // Declares that item changes do not resize the RecyclerView itself.
        recyclerView.setHasFixedSize(true);
        recyclerView.setAdapter(adapter);
    }

    /**
     * Month and day are not zero-padded here, unlike in onDateSelected: month 3 and day 5 show as
     * "-3-5".
     */
    private void initDate() {
        dateText.setText(calendarView.getCurYear() + "-" + (calendarView.getCurMonth()) + "-" + calendarView.getCurDay());
    }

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
        requester = getService(HealthContract.class);
    }

    @Override
    protected void handleStateMessage(Message msg) {
        hideLoading();
        if (msg.what == 60001034 || msg.what == 60001035 || msg.what == 10001001) {
            // A reply or a failure re-arms firstLoad so the next new date picked triggers a fresh
            // request. A date picked while the request was pending is requested now, instead of
            // showing the earlier date's reply under it.
            firstLoad = true;
            if(!lastDate.equals(dateText.getText().toString())) {
                firstLoad = false;
                lastDate = dateText.getText().toString();
                requestData(weekMode?"week":(monthMode?"month":"week"));
                return;
            }
        }
        // Only 60001034 carries rows; the other codes above only end loading and re-arm date
        // picks.
        switch (msg.what) {
            case 60001034:
                Gson gson = new Gson();
                // Only the first element of the reply list is read.
                PhysiologicalAllRecordInfo allRecordInfo = ((List<PhysiologicalAllRecordInfo>)msg.obj).get(0);
                // An empty result clears the list and shows a toast naming the missing blood
                // pressure data.
                if(allRecordInfo.getIndexInfos() == null || allRecordInfo.getIndexInfos().size()==0) {
                    records = new ArrayList<>();
                    adapter.setItems(records);
                    showToast("您还没有" + getResources().getString(R.string.health_bank_blood_pressure) + "数据", 0, null);
                    break;
                }
                if(allRecordInfo.getIndexInfos()!=null && allRecordInfo.getIndexInfos().size()>0) {
                    records = new ArrayList<>();
                    // Rows keep the reply's entry order, one row per entry.
                    for(int i=0; i<allRecordInfo.getIndexInfos().size(); i++) {
                        PhysiologicalInfo info = allRecordInfo.getIndexInfos().get(i);
                        XymxInfo xymxInfo = new XymxInfo();
                        xymxInfo.setTestTime(info.getCreatetime());
                        // Fields other than the two pressure names are skipped; if a name repeats,
                        // its last value wins.
                        for (int j=0; j<info.getRecords().size(); j++) {
                            PhysiologicalRecordInfo rcdi = info.getRecords().get(j);
                            if ("high_blood_pressure".equalsIgnoreCase(rcdi.getField())) {
                                // The cast drops the fraction, so 120.7 becomes 120.
                                xymxInfo.setShousuoya((int)rcdi.getValue());
                            } else if("low_blood_pressure".equalsIgnoreCase(rcdi.getField())){
                                xymxInfo.setSuzhangya((int)rcdi.getValue());
                            }
                        }
                        records.add(xymxInfo);
                    }
                }
                adapter.setItems(records);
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
        String dateCat = "week";
        switch (v.getId()) {
            // Tab taps request at once for the shown date, without waiting on firstLoad.
            case R.id.current_month_layout:
                switchTab(1);
                weekMode = false;
                monthMode = true;
                calendarLayout.expand();
                dateCat = "month";
                requestData(dateCat);
                break;
            case R.id.current_week_layout:
                switchTab(0);
                weekMode = true;
                monthMode = false;
                calendarLayout.shrink();
                dateCat = "week";
                requestData(dateCat);
                break;
            // The arrows page the calendar back or forward.
            case R.id.rl_left_arrow:
                calendarView.scrollToPre();
                break;
            case R.id.rl_right_arrow:
                calendarView.scrollToNext();
                break;
            // Tapping the date text toggles the content area.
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
        // Keeps the parent from intercepting touches meant for this fragment's views.
        container.requestDisallowInterceptTouchEvent(true);
        rootView = inflater.inflate(R.layout.xue_ya_ming_xi_fragment, container, false);
        AppLog.debug("XueYaMingXiFragment", "onCreateView");
        initViews();
        // bindViews must run before initDate, which reads calendarView and dateText.
        bindViews();
        initDate();
        return rootView;
    }

    @Override
    @SuppressLint("SetTextI18n")
    public void onDateSelected(Calendar calendar, boolean isClick) {
        // Writes the picked date with zero-padded month and day, so month 3 and day 5 become
        // "-03-05".
        dateText.setText(calendar.getYear() + "-" + (calendar.getMonth()<10?"0"+calendar.getMonth():calendar.getMonth()) + "-" + (calendar.getDay()<10?"0"+calendar.getDay():calendar.getDay()));
        // The same date as the last one requested returns early, so repeated selections of one day
        // do nothing.
        if(lastDate.equals(dateText.getText().toString()))
            return;
        // A new date reopens the content area, even when its request must wait.
        contentLayout.setVisibility(View.VISIBLE);
        // Requests only while firstLoad is set. A reply or a failure sets it again, and tab taps
        // request directly.
        if(firstLoad) {
            firstLoad = false;
            lastDate = dateText.getText().toString();
            requestData(weekMode?"week":(monthMode?"month":"week"));
        }
    }

    @Override
    public void onYearChange(int year) {

    }

    private void requestData(String dateCat) {
        showLoading();
        TongJiReq req = new TongJiReq();
        req.setName("oto_blood_pressure");
        req.setDateCategory(dateCat);
        String searchDate = "";
        // Week mode sends the full shown date. Month mode joins the first two hyphen-separated
        // parts, so a text ending "-03-05" is sent with "-05" cut off. With neither mode set, the
        // search date stays empty.
        if(weekMode) {
            searchDate = dateText.getText().toString();
        }
        else if(monthMode) {
            String[] array = dateText.getText().toString().split("-");
            searchDate = array[0]+"-"+array[1];
            req.setSearchdate(searchDate);
        }
        req.setSearchdate(searchDate);
        req.setSearchdate(searchDate);
        // Asks for the "oto_blood_pressure" statistics.
        requester.queryStatistics(req, 1);
    }

    /**
     * Creates the fragment with an empty arguments bundle.
     */
    public static XueYaMingXiFragment newInstance() {
        Bundle bundle = new Bundle();
        XueYaMingXiFragment fragment = new XueYaMingXiFragment();
        fragment.setArguments(bundle);
        return fragment;
    }
}
