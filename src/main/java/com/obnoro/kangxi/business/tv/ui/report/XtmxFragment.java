/*
 * Shows the records of the "oto_gi" statistics for a week or a month, chosen through two tabs and
 * a calendar. onCreateView builds the views and writes today's date into dateText,
 * onActivityCreated attaches the listeners, and initData fetches the presenter. Tab clicks and
 * date selections call loadRecords, which builds a request from dateText and the mode flags. The
 * reply arrives in handleMessage, which flattens it into rows for the adapter. pendingLoad and
 * lastSelectedDate together hold date-driven loads to one at a time and reload when the shown date
 * changed during a load.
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
import com.obnoro.kangxi.business.model.healthBank.tongji.XtmxInfo;
import com.obnoro.kangxi.business.tv.ui.report.adapter.XtmxAdapter;
import com.obnoro.kangxi.business.ui.basic.BasicFragment;
import com.obnoro.kangxi.framework.util.AppLog;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * 血糖明细
 */
public class XtmxFragment extends BasicFragment implements View.OnClickListener,
        CalendarView.OnDateSelectedListener, CalendarView.OnYearChangeListener {

    private View rootView;

    private View currentWeekLayout;
    private View currentMonthLayout;

    /**
     * Index 0 holds the week tab and index 1 the month tab; selectTab relies on this layout.
     */
    private TextView[] tabTexts = new TextView[2];
    private ImageView[] tabIcons = new ImageView[2];

    /**
     * Returns a fragment with an empty arguments bundle; nothing here reads it.
     */
    public static XtmxFragment newInstance() {
        Bundle bundle = new Bundle();
        XtmxFragment xyzhFragment = new XtmxFragment();
        xyzhFragment.setArguments(bundle);
        return xyzhFragment;
    }


    /**
     * Sets the week/month mode flags and colours the chosen tab, showing the underline icon only
     * under it. It then shrinks the calendar for week or expands it for month. Values other than 0
     * or 1 change nothing.
     */
    private void selectTab(int selectTag) {
        if (selectTag == 0) {
            isWeekMode = true;
            isMonthMode = false;
            tabTexts[selectTag].setTextColor(getResources().getColor(R.color.tab_date_txt_selected_color));
            tabIcons[selectTag].setImageResource(R.mipmap.bottom_line);
            tabTexts[1].setTextColor(getResources().getColor(R.color.white));
            tabIcons[1].setImageDrawable(null);

            calendarLayout.shrink();
        } else if (selectTag == 1) {
            isWeekMode = false;
            isMonthMode = true;
            tabTexts[selectTag].setTextColor(getResources().getColor(R.color.tab_date_txt_selected_color));
            tabIcons[selectTag].setImageResource(R.mipmap.bottom_line);
            tabTexts[0].setTextColor(getResources().getColor(R.color.white));
            tabIcons[0].setImageDrawable(null);

            calendarLayout.expand();
        }

    }

    private View leftArrow;
    private View rightArrow;

    private TextView dateText;
    private CalendarView calendarView;
    private CalendarLayout calendarLayout;
    private RecyclerView recyclerView;
    private View contentLayout;

    private List<HashMap<String, String>> records = new ArrayList<>();

    /**
     * Shows the loading indicator and asks the presenter for the "oto_gi" statistics of
     * dateCategory; the reply comes back later through handleMessage. In week mode the full date
     * text is sent. In month mode only the first two dash-separated parts are sent, so Y-03-15
     * becomes Y-03, and the text must then contain at least one dash.
     */
    private void loadRecords(String dateCategory){
        showLoading();
        TongJiReq req = new TongJiReq();
        req.setName("oto_gi");
        req.setDateCategory(dateCategory);
        String dateStr = "";
        if(isWeekMode){
            dateStr = dateText.getText().toString();
        }else if (isMonthMode){
            String[] strs = dateText.getText().toString().split("-");
            dateStr = strs[0] +"-"+ strs[1];
            req.setSearchdate(dateStr);
        }
        req.setSearchdate(dateStr);

        req.setSearchdate(dateStr);
        presenter.queryStatistics(req,1);
    }

    /**
     * Set in initData; loadRecords calls it, so it must be set before any load starts.
     */
    private HealthContract presenter;

    /**
     * Replaced with a new list on every reply, then handed to the adapter.
     */
    private List<XtmxInfo> xtmxInfos;
    private XtmxAdapter adapter;

    private void initExtras() {

    }

    private void initViews() {
        tabTexts[0] = (TextView) rootView.findViewById(R.id.current_week_text);
        tabTexts[1] = (TextView) rootView.findViewById(R.id.current_month_text);
        tabIcons[0] = (ImageView) rootView.findViewById(R.id.iv_week_action);
        tabIcons[1] = (ImageView) rootView.findViewById(R.id.iv_month_content);
        currentWeekLayout = rootView.findViewById(R.id.current_week_layout);
        currentMonthLayout = rootView.findViewById(R.id.current_month_layout);
        leftArrow = rootView.findViewById(R.id.rl_left_arrow);
        rightArrow = rootView.findViewById(R.id.rl_right_arrow);
        dateText = (TextView) rootView.findViewById(R.id.tv_date);
        contentLayout = rootView.findViewById(R.id.content_layout);
        calendarView = (CalendarView) rootView.findViewById(R.id.calendarView);
        calendarLayout = (CalendarLayout) rootView.findViewById(R.id.calendarLayout);

        // Called after calendarLayout is looked up, since selectTab shrinks it; this also puts the
        // fragment in week mode at start.
        selectTab(0);
        recyclerView = (RecyclerView) rootView.findViewById(R.id.recycler_view);
        LinearLayoutManager manager = new LinearLayoutManager(getActivity());
        manager.setOrientation(LinearLayoutManager.VERTICAL);
        adapter = new XtmxAdapter(getActivity());
        recyclerView.setLayoutManager(manager);
        recyclerView.setHasFixedSize(true);
        recyclerView.setAdapter(adapter);

    }

    /**
     * Writes today's date from the calendar as year-month-day without zero padding. onDateSelected
     * pads month and day to two digits, so the same day can appear as two different strings.
     */
    private void setDefaultDate() {
        StringBuilder dateSb = new StringBuilder();
        dateSb.append(calendarView.getCurYear()).append("-")
                .append(calendarView.getCurMonth()).append("-")
                .append(calendarView.getCurDay());
        dateText.setText(dateSb.toString());
    }

    /**
     * Called from onActivityCreated, after onCreateView has assigned every view used here.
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
    public void handleMessage(Message msg) {
        // Any reply ends the running load: the indicator is hidden and pendingLoad is set so the
        // next date selection may load.
        hideLoading();
        pendingLoad = true;
        // A date picked while the load was running is loaded now, instead of showing the earlier
        // date's reply under it.
        if ((msg.what == 60001034 || msg.what == 60001035 || msg.what == 10001001)
                && !lastSelectedDate.equals(dateText.getText().toString())) {
            lastSelectedDate = dateText.getText().toString();
            pendingLoad = false;
            // Uses month only when month mode is on; otherwise it uses week, which also covers the
            // case where neither flag is set.
            loadRecords(isWeekMode || !isMonthMode ? "week" : "month");
            return;
        }
        switch (msg.what) {
            case 60001034:
                Gson gson = new Gson();
                pendingLoad = true;
                // Expects msg.obj to be a non-empty list and reads only its first element.
                PhysiologicalAllRecordInfo data = ((List<PhysiologicalAllRecordInfo>) msg.obj).get(0);
                // An empty result clears the list and shows a toast instead of rows.
                if (data.getIndexInfos() == null || data.getIndexInfos().size() == 0) {
                    xtmxInfos = new ArrayList<>();
                    adapter.setData(xtmxInfos);

                    showToast("您还没有" + getResources().getString(R.string.health_bank_gi) + "数据", 0, null);
                    return;
                }


                if (data.getIndexInfos() != null && data.getIndexInfos().size() > 0) {
                    xtmxInfos = new ArrayList<>();

                    // Flattens every record of every index info into rows in reply order, and each
                    // row takes its parent's createtime. Only fields "threemeals_gi_avg" (fixed
                    // title) and "gi" (the record's own title) become rows, compared ignoring
                    // case; other fields are skipped. So records [gi, x, threemeals_gi_avg] give
                    // two rows.
                    for (int i = 0; i < data.getIndexInfos().size(); i++) {
                        PhysiologicalInfo d = data.getIndexInfos().get(i);
                        for (int j = 0; j < d.getRecords().size(); j++) {

                            XtmxInfo xtmxInfo = new XtmxInfo();
                            xtmxInfo.setTestTime(d.getCreatetime());
                            PhysiologicalRecordInfo r = d.getRecords().get(j);

                            if ("threemeals_gi_avg".equalsIgnoreCase(r.getField())) {
                                xtmxInfo.setTitle("餐后平均");
                                xtmxInfo.setValue(r.getValue() + "");
                            } else if ("gi".equalsIgnoreCase(r.getField())) {
                                xtmxInfo.setValue(r.getValue() + "");
                                xtmxInfo.setTitle(r.getTitle());
                            } else {
                                continue;
                            }


                            xtmxInfo.setField(r.getField());

                            xtmxInfos.add(xtmxInfo);
                        }
                    }
                }

                adapter.setData(xtmxInfos);

                break;
        }


    }

    @Override
    public void handleStateMessage(Message msg) {

    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        bindListeners();
    }


    /**
     * Mode flags set together by selectTab and onClick, so at most one is true after either runs.
     */
    private boolean isWeekMode;
    private boolean isMonthMode = false;
    private int selectedTab = 0;
    /**
     * Date text of the last load started from onDateSelected. It starts empty so the first
     * selection always differs.
     */
    private String lastSelectedDate="";
    /**
     * True when no date-driven load is in flight. It is cleared when such a load starts and set
     * again by handleMessage.
     */
    private boolean pendingLoad = true;

    /**
     * Tab clicks switch mode and reload for the date on screen. The arrows only page the calendar,
     * and the date text toggles contentLayout; neither loads. Tab loads leave pendingLoad and
     * lastSelectedDate untouched.
     */
    @Override
    public void onClick(View v) {
        String dateCategory ;
        switch (v.getId()) {
            case R.id.current_week_layout: {
                selectTab(0);
                isWeekMode = true;
                isMonthMode = false;

                calendarLayout.shrink();
                dateCategory = "week";
            }break;
            case R.id.current_month_layout: {
                selectTab(1);
                isWeekMode = false;
                isMonthMode = true;

                calendarLayout.expand();
                dateCategory = "month";
            }break;
            case R.id.rl_left_arrow: {
                calendarView.scrollToPre();
                return;
            }
            case R.id.rl_right_arrow: {
                calendarView.scrollToNext();
                return;
            }
            case R.id.tv_date: {
                if (contentLayout.isShown()) {
                    contentLayout.setVisibility(View.GONE);
                } else {
                    contentLayout.setVisibility(View.VISIBLE);
                }
                return;
            }
            default: {
                return;
            }
        }
        loadRecords(dateCategory);
    }


    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {


        // Asks the parent and its ancestors not to intercept touch events.
        container.requestDisallowInterceptTouchEvent(true);
        rootView = inflater.inflate(R.layout.xue_tang_ming_xi_fragment, container, false);
        AppLog.debug("XueYaMingXiFragment", "onCreateView");

        // 抽取 Bundle 数据
        initExtras();

        // 初始化控件
        initViews();
        // Runs after initViews because it reads calendarView and writes dateText.
        setDefaultDate();
        return rootView;
    }

    /**
     * Shows the picked date as year-MM-dd and stops if it equals the last loaded date. Otherwise
     * it reveals contentLayout and starts a load only when none is pending. A date picked during a
     * load is left to handleMessage, which reloads when the text no longer matches.
     */
    @SuppressLint("SetTextI18n")
    @Override
    public void onDateSelected(Calendar calendar, boolean isClick) {

        dateText.setText(new StringBuilder().append(calendar.getYear()).append("-")
                .append(calendar.getMonth() < 10 ? "0" + calendar.getMonth() : calendar.getMonth()).append("-")
                .append(calendar.getDay() < 10 ? "0" + calendar.getDay() : calendar.getDay()).toString());

        if(lastSelectedDate.equals(dateText.getText().toString())){
            return;
        }

        contentLayout.setVisibility(View.VISIBLE);
        if(pendingLoad){
            // Kept only for a date that is loaded, so a date picked while a load runs can be
            // picked again.
            lastSelectedDate = dateText.getText().toString();
            pendingLoad=false;
            // Falls back to week when neither mode flag is set.
            String dateCategory = "week";
            if (isWeekMode) {
                dateCategory = "week";
            } else if (isMonthMode) {
                dateCategory = "month";
            }
            loadRecords(dateCategory);
        }

    }

    @Override
    public void onYearChange(int year) {
    }
}
