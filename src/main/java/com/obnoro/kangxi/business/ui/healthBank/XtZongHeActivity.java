/*
 * Shows a summary screen for blood-sugar records. It reads a record count, two label texts and a
 * three-bucket float array from the intent extras, and turns the buckets into percentages. The
 * largest bucket becomes the conclusion, and the nonzero buckets are drawn as pie slices. The
 * conclusion then fills a tip text through a format string, and a recycler lists four fixed
 * reference ranges. The conclusion field is shared state: updatePieChart must run before initData
 * formats the tip text. The header's right button shares a fixed message with a generated image.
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
import com.obnoro.kangxi.business.model.healthBank.tongji.XtzhStandard;
import com.obnoro.kangxi.business.ui.basic.BasicFragmentActivity;
import com.obnoro.kangxi.business.ui.basic.share.ShareTool;
import com.obnoro.kangxi.business.ui.basic.view.HeaderView;
import com.obnoro.kangxi.business.ui.healthBank.adapter.XtzhAdapter;
import com.obnoro.kangxi.business.ui.healthBank.celiang.PieChartHelper;
import com.obnoro.kangxi.business.utils.ShareImageBuilder;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;

/**
 * 血糖综合
 */
public class XtZongHeActivity extends BasicFragmentActivity implements View.OnClickListener {

    private HeaderView headerView;
    private TextView tipText;
    private PieChart pieChart;
    private RecyclerView recyclerView;

    private String[] periodNames = {"周", "月"};
    private String[] typeNames = {"血压", "血糖"};
    private String[] levelNames = {"正常血压", "轻度高血压", "重度高血压"};
    private XtzhAdapter adapter;

    @Override
    protected void initPresenter() {

    }
    /**
     * Set only by updatePieChart and read afterwards in initData; it holds the empty string until
     * then.
     */
    String conclusion="";
    /**
     * data is expected to hold at least three counts (normal, low, diabetes at indexes 0 to 2),
     * and sum is the record count. Float division keeps fractions: data {6,3,1} with sum 10 gives
     * 60, 30 and 10. If sum is 0, a zero bucket becomes NaN and a nonzero one becomes Infinity.
     */
    private void updatePieChart(float[] data, int sum) {
        DecimalFormat df = new DecimalFormat("0");
        float normalPercent = data[0] / sum * 100;
        float lowPercent = data[1] / sum * 100;
        float diabetesPercent = data[2] / sum * 100;
        // Ties go to the earlier bucket in the order normal, low, diabetes, so 40, 40, 20 picks
        // normal. The final else is reached only when NaN makes every comparison false.
        if (normalPercent >= lowPercent && normalPercent >= diabetesPercent) {
            conclusion = "正常血糖";
        } else if (lowPercent >= normalPercent && lowPercent >= diabetesPercent) {
            conclusion = "低血糖";
        } else if (diabetesPercent >= normalPercent && diabetesPercent >= lowPercent) {
            conclusion = "糖尿病";
        } else {
            conclusion = "";
        }
        Log.e("QQQq", normalPercent + "===" + lowPercent + "===" + diabetesPercent);
        List<Float> yVals1 = new ArrayList<>();
        List<String> xVals = new ArrayList<>();
        List<Integer> colorVals = new ArrayList<>();

        // Slices are added only for positive percentages, and labels, values and colours are
        // appended together, so the three lists stay parallel and in the same order.
        if (normalPercent > 0) {
            // Exactly 100 is kept as is; other values go through the "0" pattern, which rounds to
            // a whole number (33.33 becomes "33", then 33f) before being parsed back.
            if (normalPercent == 100f) {
                yVals1.add(100f);
            } else {
                yVals1.add(Float.parseFloat(df.format(normalPercent)));
            }
            xVals.add("正常血糖");
            colorVals.add(getResources().getColor(R.color.dot_3399ff));
        }
        if (lowPercent > 0) {
            yVals1.add(Float.parseFloat(df.format(lowPercent)));
            xVals.add("低血糖");
            colorVals.add(getResources().getColor(R.color.dot_63cdb8));
        }
        if (diabetesPercent > 0) {
            yVals1.add(Float.parseFloat(df.format(diabetesPercent)));
            xVals.add("糖尿病");
            colorVals.add(getResources().getColor(R.color.dot_ff7a45));
        }
        // A fresh helper wraps the same chart view on each call and receives the three parallel
        // lists.
        PieChartHelper pieChartHelper = new PieChartHelper(pieChart);
        pieChartHelper.setPieData(xVals, yVals1, colorVals);
    }

    /**
     * Builds four fixed rows, each with a level name and two range strings, and replaces the
     * adapter items with them; the adapter must already exist from initViews.
     */
    private void initStandardList() {
       List<XtzhStandard> xtzhStandards=new ArrayList<>();
        XtzhStandard level1=new XtzhStandard("正常血糖","3.9mmol/L-6.1mmol/L","≤7.8mmol/L");
        XtzhStandard level2=new XtzhStandard("空腹血糖受损","5.6mmol/L-7.0mmol/L","<7.8mmol/L");
        XtzhStandard level3=new XtzhStandard("糖耐量受损","6.1mmol/L-7.0mmol/L","<11.1mmol/L");
        XtzhStandard level4=new XtzhStandard("糖尿病","≥6.1mmol/L","≥10.0mmol/L");
        xtzhStandards.add(level1);
        xtzhStandards.add(level2);
        xtzhStandards.add(level3);
        xtzhStandards.add(level4);
        adapter.setItems(xtzhStandards);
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
        return R.layout.activity_xt_zong_he;
    }

    @Override
    protected void initViews() {

        headerView=(HeaderView)findViewById(R.id.header_view);
        headerView.rightBtnLayout.setVisibility(View.VISIBLE);
        headerView.backImage.setImageResource(R.mipmap.back);
        headerView.backLayout.setVisibility(View.VISIBLE);
        tipText=(TextView)findViewById(R.id.tip_txt);
        pieChart=(PieChart)findViewById(R.id.chart1);
        recyclerView=(RecyclerView)findViewById(R.id.recycler_view);
        // The adapter is created here, empty, and receives its rows later in initStandardList.
        adapter=new XtzhAdapter(this);

        LinearLayoutManager mLayoutManager=new LinearLayoutManager(this);
        recyclerView.setLayoutManager(mLayoutManager);
        recyclerView.setHasFixedSize(true);
        recyclerView.setAdapter(adapter);
    }

    @Override
    protected void initData() {
        // The launching intent must carry extras: "strwm" and "type" fall back to an empty string
        // and "count" to 0, but a missing "piedata" array makes updatePieChart fail on data[0].
        Bundle bundle = getIntent().getExtras();
        String typeTxt= bundle.getString("strwm","");
        int countResp=bundle.getInt("count");
        String conclusionResp=bundle.getString("type","");
        float[] pieData=bundle.getFloatArray("piedata");

        headerView.titleView.setText("综合记录");
        headerView.rightButton.setTextSize(15);
        headerView.rightButton.setText("分享");

        // Must run before the format call below, because that call reads the conclusion this
        // method computes.
        updatePieChart(pieData, countResp);

        // Format arguments in order: type text, count as a string, the passed-in type label and
        // the locally computed conclusion.
        String info= String.format(getResources().getString(R.string.zong_he_ji_lu_txt2),typeTxt,""+countResp,conclusionResp,conclusion);
        tipText.setText(info);

        initStandardList();

    }

    @Override
    protected void initListeners() {
        headerView.backLayout.setOnClickListener(this);
        headerView.rightBtnLayout.setOnClickListener(this);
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
        }
    }
}
