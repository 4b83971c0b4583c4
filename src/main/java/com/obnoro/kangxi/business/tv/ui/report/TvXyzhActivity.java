/*
 * Shows a report screen that turns three per-category counts from the launching intent into a pie
 * chart of percentages, a summary sentence naming the largest category, and a fixed table of
 * blood-pressure ranges. initViews wires the chart and list. initData then reads the extras and
 * calls showPieChart, which sets the shared level field, and only after that formats the tip text,
 * so that order must be kept. Clicks go through onClick to close the screen, share, or toggle the
 * chart's centre hole.
 */
package com.obnoro.kangxi.business.tv.ui.report;

import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.View;
import android.widget.TextView;

import com.github.mikephil.charting.charts.PieChart;
import com.obnoro.kangxi.R;
import com.obnoro.kangxi.business.model.healthBank.tongji.XyzhStandard;
import com.obnoro.kangxi.business.tv.ui.report.adapter.XyzhAdapter;
import com.obnoro.kangxi.business.ui.basic.BasicFragmentActivity;
import com.obnoro.kangxi.business.ui.basic.share.ShareTool;
import com.obnoro.kangxi.business.ui.healthBank.celiang.PieChartHelper;
import com.obnoro.kangxi.business.utils.ShareImageBuilder;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;

public class TvXyzhActivity extends BasicFragmentActivity implements View.OnClickListener {

    //返回
    private View backLayout;//返回的布局
    private TextView tipText;
    private PieChart pieChart;
    private TextView percentText;
    private RecyclerView recyclerView;
    private XyzhAdapter adapter;


    /**
     * Label of the category with the largest share. It is written by showPieChart and read by
     * initData, and holds "" until the chart has been built.
     */
    String level = "";

    /**
     * Turns counts into percentages of days: each of data[0..2] is divided by days and scaled by
     * 100. For example, data {3,2,2} with days 7 gives about 42.86, 28.57 and 28.57. data must
     * hold at least three entries.
     */
    private void showPieChart(float[] data, int days) {

        DecimalFormat fnum = new DecimalFormat("0");
        float normalValue = data[0] / days * 100;
        float midPBValue = data[1] / days * 100;
        float hightBValue = data[2] / days * 100;

        // Ties go to the earlier category because normal is tested first, then mild, so data
        // {2,2,0} yields the normal label.
        if (normalValue >= midPBValue && normalValue >= hightBValue) {
            level = "正常血压";
        } else if (midPBValue >= normalValue && midPBValue >= hightBValue) {
            level = "轻度血压";
        } else if (hightBValue >= normalValue && hightBValue >= midPBValue) {
            level = "中度高度血压";
        } else {
            level = "";
        }
        Log.e("QQQq", normalValue + "===" + midPBValue + "===" + hightBValue);
        List<Float> valueDatas = new ArrayList<Float>();
        List<String> txts = new ArrayList<String>();
        List<Integer> colors = new ArrayList<Integer>();


        // Only categories above zero get a slice. Each one adds to all three lists together, so
        // label, value and colour share an index. Values are rounded to whole percents by fnum, so
        // 42.86 becomes 43.
        if (normalValue > 0) {
            valueDatas.add(Float.valueOf(fnum.format(normalValue)));
            txts.add("正常血压");
            colors.add(getResources().getColor(R.color.dot_3399ff));
        }
        if (midPBValue > 0) {
            valueDatas.add(Float.valueOf(fnum.format(midPBValue)));
            txts.add("轻度高血压");
            colors.add(getResources().getColor(R.color.dot_63cdb8));
        }
        if (hightBValue > 0) {
            valueDatas.add(Float.valueOf(fnum.format(hightBValue)));
            txts.add("中度重度高血压");
            colors.add(getResources().getColor(R.color.dot_ff7a45));
        }
        new PieChartHelper(pieChart).setPieData(txts, valueDatas, colors);
    }

    private String[] timeUnits = new String[]{"周", "月"};
    private String[] indicatorNames = new String[]{"血压", "血糖"};
    private String[] bpLevelNames = new String[]{"正常血压", "轻度高血压", "重度高血压"};


    /**
     * Fills the list with six fixed rows, each a label plus two range strings, ordered from normal
     * up to the highest grade.
     */
    private void showStandards() {
        //2.设置列表数据
        List<XyzhStandard> list = new ArrayList<>();

        XyzhStandard xyzhStandard1 = new XyzhStandard("正常血压", "<120", "<80");
        XyzhStandard xyzhStandard2 = new XyzhStandard("正常高值", "120-139", "80-90");
        XyzhStandard xyzhStandard3 = new XyzhStandard("高血压", ">140", ">90");
        XyzhStandard xyzhStandard4 = new XyzhStandard("一级高血压(轻度)", "140-159", "90-99");
        XyzhStandard xyzhStandard5 = new XyzhStandard("二级高血压(中度)", "160-179", "100-109");
        XyzhStandard xyzhStandard6 = new XyzhStandard("三级高血压(重度)", ">180", ">110");

        list.add(xyzhStandard1);
        list.add(xyzhStandard2);
        list.add(xyzhStandard3);
        list.add(xyzhStandard4);
        list.add(xyzhStandard5);
        list.add(xyzhStandard6);

        adapter.setData(list);
    }

    /**
     * Builds the share payload from a fixed title, link and text plus an image path made by
     * ShareImageBuilder, then hands it to the base class's shareContent.
     */
    private void shareReport() {
        ShareTool.ShareContent shareContent = new ShareTool.ShareContent();
        shareContent.setTitle("康兮运动，您的运动健康专家");
        shareContent.setUrl("http://sports-app.example/");
        shareContent.setText("健康数据跟踪、时尚运动课程学习、引领健康生活元素！让人们在生活中体验到体育科技带给生活的便捷，享受运动健康生活，传播运动健康生活方式！");

        shareContent.setImagePath(new ShareImageBuilder(this).build(this));
        super.shareContent(this, shareContent);
    }


    @Override
    protected void initPresenter() {

    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_xy_zong_he;
    }

    @Override
    protected void initViews() {
        backLayout = findViewById(R.id.back_layout);

        tipText = (TextView) findViewById(R.id.tip_txt);
        pieChart = (PieChart) findViewById(R.id.chart1);
        percentText = (TextView) findViewById(R.id.percent_txt);

        recyclerView = (RecyclerView) findViewById(R.id.recycler_view);
        adapter = new XyzhAdapter(this);
        LinearLayoutManager manager = new LinearLayoutManager(this);
        recyclerView.setLayoutManager(manager);
        recyclerView.setHasFixedSize(true);
        recyclerView.setAdapter(adapter);

    }

    @Override
    protected void initData() {
        // Reads the extras "strwm", "count", "type" and "piedata"; count is the day total that the
        // pie values are divided by.
        Bundle bundle = getIntent().getExtras();

        String type = bundle.getString("strwm","");
        int sumNum = bundle.getInt("count");
        String testType =  bundle.getString("type","");;
        float[] pieData = bundle.getFloatArray("piedata");

        showPieChart(pieData, sumNum);
        // Runs after showPieChart, so level is already set when it fills the fourth format
        // argument.
        String tip = String.format(getResources().getString(R.string.zong_he_ji_lu_txt1),type , sumNum + "", testType,level);
        tipText.setText(tip);

        showStandards();


    }

    @Override
    protected void initListeners() {
        backLayout.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.back_layout:
                finish();
                break;
            case R.id.right_btn_Layout:
                shareReport();
                break;
            case R.id.percent_txt:
                // Flips the hole setting; invalidate makes the chart redraw with it.
                pieChart.setDrawHoleEnabled(pieChart.isDrawHoleEnabled() ? false : true);
                pieChart.invalidate();;

                break;
        }
    }
}
