/*
 * Shows the outcome of a morning-pulse session from the extras sent by the monitor page, and then
 * loads the history. The heart-rate text goes into a TextView and the session's readings JSON goes
 * into the first web view's page. Next the device API is asked for stored heart-rate records. When
 * the reply arrives as message 140001005, each record is flattened into a [createtime, value]
 * pair, the list order is reversed, and the pairs are passed as JSON to the second web view's
 * history page.
 */
package com.obnoro.kangxi.business.ui.healthdevice;

import android.graphics.Color;
import android.os.Bundle;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.TextView;

import com.obnoro.kangxi.R;
import com.obnoro.kangxi.business.component.h5.MyWebView;
import com.obnoro.kangxi.business.healthdevice.DeviceListApi;
import com.obnoro.kangxi.business.model.healthBank.PhysiologicalInfo;
import com.obnoro.kangxi.business.model.healthBank.PhysiologicalRecordInfo;
import com.obnoro.kangxi.business.ui.basic.BasicActivity;
import com.obnoro.kangxi.business.ui.basic.view.HeaderView;
import com.obnoro.kangxi.business.utils.GsonUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * 晨脉检测结果 Activity
 */
public class MorningPulseMonitorResultActivity extends BasicActivity implements View.OnClickListener {

    private HeaderView headerView;
    private TextView monitorTimeView;
    private TextView monitorResultView;
    private MyWebView detailWebView;
    private MyWebView historyWebView;

    DeviceListApi deviceListApi;

    /**
     * 初始化页面数据 Action
     */
    @Override
    protected void initData() {
        detailWebView.setHorizontalScrollBarEnabled(false);
        detailWebView.setVerticalScrollBarEnabled(false);
        historyWebView.setHorizontalScrollBarEnabled(false);
        historyWebView.setVerticalScrollBarEnabled(false);

        // Requires the extras bundle from the monitor page. Without extras, getExtras returns null
        // and the next line throws. The views and deviceListApi must already be set by findViews
        // and initPresenter.
        Bundle bundle = getIntent().getExtras();
        String monitorTime = bundle.getString("monitorTime");
        String monitorData = bundle.getString("monitorData");
        String monitorDataDetail = bundle.getString("monitorDataDetail");

        // 填充检测结果
        monitorResultView.setText(monitorData);
        // The JSON is set before loadUrl, so the page is given its data before it is loaded.
        detailWebView.setShareToPageJson(monitorDataDetail);
        detailWebView.loadUrl("file:///android_asset/app-h5/reports/morningPulseTodayResult.html");
        // Starts the request whose reply arrives as message 140001005 in handleCommonMessage.
        deviceListApi.loadHeartRateRecords();
    }


    /**
     * 加载晨脉历史数据 Action
     */
    @Override
    protected void handleCommonMessage(Message msg) {
        // Every message reaches the base class first, including 140001005, before the history case
        // runs.
        super.handleCommonMessage(msg);
        switch (msg.what) {
            case 140001005:
                super.hideLoading();
                // If obj is not a List, the history page is never loaded, though the loading
                // indicator is still hidden.
                if (msg.obj instanceof List) {
                    Log.i("===>>", GsonUtils.toJson(msg.obj));
                    List<PhysiologicalInfo> list = (List<PhysiologicalInfo>) msg.obj;
                    List<String[]> bplist = new ArrayList<>();
                    // Each entry may hold several records, and each one becomes a pair sharing the
                    // entry's createtime. For entries A(t1: 60) and B(t2: 58, 59) the result is
                    // [[t1,"60"],[t2,"58"],[t2,"59"]], and the reverse below makes it
                    // [[t2,"59"],[t2,"58"],[t1,"60"]].
                    for (PhysiologicalInfo info : list) {
                        for (PhysiologicalRecordInfo rec : info.getRecords()) {
                            bplist.add(new String[]{info.getCreatetime(), String.valueOf(rec.getValue())});
                        }
                    }

                    Collections.reverse(bplist);
                    // Gson writes the list of String arrays as a JSON array of two-element arrays,
                    // and this is the data the history page receives.
                    String data = GsonUtils.toJson(bplist);
                    Log.i("=== result >>", data);
                    historyWebView.setShareToPageJson(data);
                    historyWebView.loadUrl("file:///android_asset/app-h5/reports/morningPulseHistoryResult.html");
                }
                break;
        }
    }

    /**
     * 绑定Action
     */
    @Override
    protected void bindListeners() {

    }

    @Override
    public void onClick(View v) {

    }

    /**
     * 设置界面资源文件
     *
     * @return 布局资源ID
     */
    @Override
    protected int getLayoutId() {
        return R.layout.activity_morning_pulse_monitor_result;
    }

    /**
     * 查找界面控件
     */
    @Override
    protected void findViews() {
        headerView = (HeaderView) findViewById(R.id.headView);
        headerView.headerLayout.setBackgroundColor(Color.parseColor("#ffa63e"));
        headerView.titleView.setText(R.string.morning_pulse_monitor_result);
        headerView.backImage.setImageResource(R.mipmap.back);

        headerView.backLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        monitorTimeView = (TextView)findViewById(R.id.tv_monitor_time);
        monitorResultView = (TextView)findViewById(R.id.tv_monitor_result);
        detailWebView = (MyWebView)findViewById(R.id.myWebView1);
        historyWebView = (MyWebView)findViewById(R.id.myWebView2);
    }

    @Override
    protected void initPresenter() {
        deviceListApi = getService(DeviceListApi.class);
    }
}
