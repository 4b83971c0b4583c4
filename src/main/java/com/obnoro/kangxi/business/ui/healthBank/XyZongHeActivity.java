/*
 * Shows a summary screen for blood-pressure records. It reads a record count, two label texts and
 * a three-bucket float array from the intent extras, and converts the buckets into percentages.
 * The largest bucket becomes the conclusion, and the positive buckets are drawn as pie slices. The
 * conclusion is merged into a tip text through a format string, and a recycler shows six fixed
 * reference levels. updatePieChart writes the shared conclusion field, so it has to run before
 * initData formats the tip. Tapping the percent text toggles the chart's center hole, and the
 * header's right button shares a fixed message with a generated image.
 */
package com.obnoro.kangxi.business.ui.healthBank;

import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.View;
import android.widget.TextView;

import com.github.mikephil.charting.charts.PieChart;
import com.obnoro.kangxi.R;
import com.obnoro.kangxi.business.model.healthBank.tongji.XyzhStandard;
import com.obnoro.kangxi.business.ui.basic.BasicFragmentActivity;
import com.obnoro.kangxi.business.ui.basic.share.ShareTool;
import com.obnoro.kangxi.business.ui.basic.view.HeaderView;
import com.obnoro.kangxi.business.ui.healthBank.adapter.XyzhAdapter;
import com.obnoro.kangxi.business.ui.healthBank.celiang.PieChartHelper;
import com.obnoro.kangxi.business.utils.ShareImageBuilder;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;

/**
 * 血压综合
 */
public class XyZongHeActivity extends BasicFragmentActivity implements View.OnClickListener {

    private HeaderView headerView;
    private TextView tipText;
    private PieChart pieChart;
    private RecyclerView recyclerView;
    /**
     * The only view besides the header that takes clicks; its handler in onClick toggles the pie
     * chart's hole.
     */
    private TextView percentText;
    private String[] periodNames = {"周", "月"};
    private String[] typeNames = {"血压", "血糖"};
    private String[] levelNames = {"正常血压", "轻度高血压", "重度高血压"};
    private XyzhAdapter adapter;

    @Override
    protected void initPresenter() {

    }

    /**
     * Written by updatePieChart and read right after it in initData; empty until that method has
     * run.
     */
    String conclusion="";
    /**
     * Expects at least three counts (normal, mild, severe at indexes 0 to 2) and the record count
     * as sum. For example {2,5,3} with sum 10 gives 20, 50 and 30, so the mild label wins. A sum
     * of 0 turns a zero bucket into NaN and a nonzero one into Infinity.
     */
    private void updatePieChart(float[] data, int sum) {
        DecimalFormat df = new DecimalFormat("0");
        float normalPercent = data[0] / sum * 100;
        float mildPercent = data[1] / sum * 100;
        float severePercent = data[2] / sum * 100;
        // Ties favour the earlier bucket (normal, then mild, then severe), and the final else is
        // hit only when a NaN makes every comparison false.
        if (normalPercent >= mildPercent && normalPercent >= severePercent) {
            conclusion = "正常血压";
        } else if (mildPercent >= normalPercent && mildPercent >= severePercent) {
            conclusion = "轻度血压";
        } else if (severePercent >= normalPercent && severePercent >= mildPercent) {
            conclusion = "中度高度血压";
        } else {
            conclusion = "";
        }
        Log.e("QQQq", normalPercent + "===" + mildPercent + "===" + severePercent);
        List<Float> yVals1 = new ArrayList<>();
        List<String> xVals = new ArrayList<>();
        List<Integer> colorVals = new ArrayList<>();

        // Only positive percentages become slices, and each one appends a label, a value and a
        // colour together, so the lists handed to the helper stay aligned.
        if (normalPercent > 0) {
            // Every value is rounded to a whole number by the "0" pattern and parsed back, so
            // 66.67 is drawn as 67.
            yVals1.add(Float.parseFloat(df.format(normalPercent)));
            xVals.add("正常血压");
            colorVals.add(getResources().getColor(R.color.dot_3399ff));
        }
        if (mildPercent > 0) {
            yVals1.add(Float.parseFloat(df.format(mildPercent)));
            xVals.add("轻度高血压");
            colorVals.add(getResources().getColor(R.color.dot_63cdb8));
        }
        if (severePercent > 0) {
            yVals1.add(Float.parseFloat(df.format(severePercent)));
            xVals.add("中度重度高血压");
            colorVals.add(getResources().getColor(R.color.dot_ff7a45));
        }
        // A new helper wraps the same chart on each call and draws the three parallel lists.
        PieChartHelper pieChartHelper = new PieChartHelper(pieChart);
        pieChartHelper.setPieData(xVals, yVals1, colorVals);
    }

    /**
     * Six fixed rows, each with a level name and two range strings, replace the adapter items;
     * adapter must already be built by initViews.
     */
    private void initStandardList() {
       List<XyzhStandard> xyzhStandards=new ArrayList<>();
        XyzhStandard level1=new XyzhStandard("正常血压","<120","<80");
        XyzhStandard level2=new XyzhStandard("正常高值","120-139","80-90");
        XyzhStandard level3=new XyzhStandard("高血压",">140",">90");
        XyzhStandard level4=new XyzhStandard("一级高血压(轻度)","140-159","90-99");
        XyzhStandard level5=new XyzhStandard("二级高血压(中度)","160-179","100-109");
        XyzhStandard level6=new XyzhStandard("三级高血压(重度)",">180",">110");
        xyzhStandards.add(level1);
        xyzhStandards.add(level2);
        xyzhStandards.add(level3);
        xyzhStandards.add(level4);
        xyzhStandards.add(level5);
        xyzhStandards.add(level6);
        adapter.setItems(xyzhStandards);
    }

    private void share() {
        ShareTool.ShareContent content=new ShareTool.ShareContent();
        content.setTitle( "康兮运动，您的运动健康专家");
        content.setUrl("http://share.example/");
        content.setText( "健康数据跟踪、时尚运动课程学习、引领健康生活元素！让人们在生活中体验到体育科技带给生活的便捷，" +
                "享受运动健康生活，传播运动健康生活方式！");
        content.setImagePath(new ShareImageBuilder(this).build(this));
        super.shareContent(this, content);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_xy_zong_he;
    }

    @Override
    protected void initViews() {

        headerView=(HeaderView)findViewById(R.id.header_view);
        headerView.rightBtnLayout.setVisibility(View.VISIBLE);
        headerView.backImage.setImageResource(R.mipmap.back);
        headerView.backLayout.setVisibility(View.VISIBLE);
        tipText=(TextView)findViewById(R.id.tip_txt);
        pieChart=(PieChart)findViewById(R.id.chart1);
        percentText=(TextView)findViewById(R.id.percent_txt);

        recyclerView=(RecyclerView)findViewById(R.id.recycler_view);
        // Created empty here; its rows arrive in initStandardList, called at the end of initData.
        adapter=new XyzhAdapter(this);

        LinearLayoutManager mLayoutManager=new LinearLayoutManager(this);
        recyclerView.setLayoutManager(mLayoutManager);
        recyclerView.setHasFixedSize(true);
        recyclerView.setAdapter(adapter);
    }

    @Override
    protected void initData() {
        // The launching intent must carry extras: missing "strwm" or "type" give an empty string
        // and missing "count" gives 0, but a missing "piedata" array makes updatePieChart fail on
        // data[0].
        Bundle bundle = getIntent().getExtras();
        String typeTxt= bundle.getString("strwm","");
        int countResp=bundle.getInt("count");
        String conclusionResp=bundle.getString("type","");
        float[] pieData=bundle.getFloatArray("piedata");

        headerView.titleView.setText("综合记录");
        headerView.rightButton.setTextSize(15);
        headerView.rightButton.setText("分享");

        // Must come before the format call, which reads the conclusion computed here.
        updatePieChart(pieData, countResp);

        // Arguments in order are the type text, the count as a string, the passed-in type label
        // and the locally computed conclusion.
        String info= String.format(getResources().getString(R.string.zong_he_ji_lu_txt1),typeTxt,""+countResp,conclusionResp,conclusion);
        tipText.setText(info);

        initStandardList();
    }

    @Override
    protected void initListeners() {
        headerView.backLayout.setOnClickListener(this);
        headerView.rightBtnLayout.setOnClickListener(this);
        percentText.setOnClickListener(this);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()){
            case R.id.backLayout:
                this.finish();
                break;
            case R.id.right_btn_Layout:
                share();
                break;
            case R.id.percent_txt:
                // toggle the pie chart's center hole
                pieChart.setDrawHoleEnabled(pieChart.isDrawHoleEnabled()?false:true);
                // invalidate forces a redraw so the changed hole setting shows at once.
                pieChart.invalidate();
                break;
        }
    }
}
