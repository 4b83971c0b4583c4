/*
 * Shows a blood-glucose summary: a pie chart of three category shares, a sentence built from
 * intent extras, and a fixed table of reference ranges. initData reads the counts from the intent.
 * showPieChart turns them into percentages and picks the largest category as summary. Only then is
 * the tip text formatted, because it embeds summary. The reference table is built in code and
 * handed to the list adapter.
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
import com.obnoro.kangxi.business.model.healthBank.tongji.XtzhStandard;
import com.obnoro.kangxi.business.tv.ui.report.adapter.XtzhAdapter;
import com.obnoro.kangxi.business.ui.basic.BasicFragmentActivity;
import com.obnoro.kangxi.business.ui.basic.share.ShareTool;
import com.obnoro.kangxi.business.ui.healthBank.celiang.PieChartHelper;
import com.obnoro.kangxi.business.utils.ShareImageBuilder;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;

public class TvXtzhActivity extends BasicFragmentActivity implements View.OnClickListener {

    private View backLayout;
    private TextView tipText;
    private PieChart pieChart;
    private RecyclerView recyclerView;

    private XtzhAdapter adapter;
    private String[] choicesGroup1 = {"周", "月"};
    private String[] choicesGroup2 = {"血压", "血糖"};
    private String[] choicesGroup3 = {"正常血压", "轻度高血压", "重度高血压"};
    /**
     * Set by showPieChart and read when the tip text is formatted, so it stays empty until the
     * chart has been built.
     */
    String summary = "";

    @Override
    protected void initPresenter() {

    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_xt_zong_he;
    }

    @Override
    protected void initViews() {
        backLayout = findViewById(R.id.back_layout);
        tipText = (TextView) findViewById(R.id.tip_txt);
        pieChart = (PieChart) findViewById(R.id.chart1);
        recyclerView = (RecyclerView) findViewById(R.id.recycler_view);
        adapter = new XtzhAdapter(this);
        LinearLayoutManager layoutManager = new LinearLayoutManager(this);
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setHasFixedSize(true);
        recyclerView.setAdapter(adapter);
    }

    @Override
    protected void initData() {
        // Requires extras: strwm and type strings, a count used as the divisor for every share,
        // and piedata holding at least three category counts.
        Bundle extras = getIntent().getExtras();
        String type = extras.getString("strwm", "");
        int num = extras.getInt("count");
        String xtType = extras.getString("type", "");
        float[] data = extras.getFloatArray("piedata");

        // Must run before the format call because it sets summary, the last format argument.
        showPieChart(data, num);
        String zt = String.format(getResources().getString(R.string.zong_he_ji_lu_txt2), type, num + "", xtType, summary);
        tipText.setText(zt);
        loadStandards();
    }

    @Override
    protected void initListeners() {
        backLayout.setOnClickListener(this);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.back_layout:
                finish();
                break;
            case R.id.right_btn_Layout:
                share();
                break;
        }
    }

    /**
     * 显示饼图
     */
    private void showPieChart(float[] data, int num) {
        DecimalFormat df = new DecimalFormat("0");
        // Each share is a percentage of num. For example, data {3, 1, 0} with num 4 gives 75, 25
        // and 0.
        float item1 = (data[0] / num) * 100;
        float item2 = (data[1] / num) * 100;
        float item3 = (data[2] / num) * 100;

        // The largest share wins, and ties go to the earlier category: shares of 50, 50 and 0 pick
        // the first label.
        if (item1 >= item2 && item1 >= item3) {
            summary = "正常血糖";
        } else if (item2 >= item1 && item2 >= item3) {
            summary = "低血糖";
        } else if (item3 >= item1 && item3 >= item2) {
            summary = "糖尿病";
        } else {
            summary = "";
        }

        Log.e("QQQq", item1 + "===" + item2 + "===" + item3);

        List<Float> values = new ArrayList<>();
        List<String> labels = new ArrayList<>();
        List<Integer> colours = new ArrayList<>();
        // Only non-zero shares become slices, so values, labels and colours stay index-aligned
        // with no empty segments. In the 75/25/0 example the chart gets two slices.
        if (item1 > 0) {
            // The "0" pattern rounds to whole numbers with half-even rounding. For data {5, 3, 0}
            // with num 8, the shares 62.5 and 37.5 become 62 and 38. A share of exactly 100 is
            // stored directly instead of being formatted.
            values.add(item1 == 100 ? 100 : Float.valueOf(df.format(item1)));
            labels.add("正常血糖");
            colours.add(getResources().getColor(R.color.dot_3399ff));
        }
        if (item2 > 0) {
            values.add(Float.valueOf(df.format(item2)));
            labels.add("低血糖");
            colours.add(getResources().getColor(R.color.dot_63cdb8));
        }
        if (item3 > 0) {
            values.add(Float.valueOf(df.format(item3)));
            labels.add("糖尿病");
            colours.add(getResources().getColor(R.color.dot_ff7a45));
        }

        // Labels, values and colours are passed as three parallel lists.
        PieChartHelper pieHelper = new PieChartHelper(pieChart);
        pieHelper.setPieData(labels, values, colours);
    }

    /**
     * 加载参考标准
     */
    private void loadStandards() {
        // A fixed four-row table, each row a name with two range strings; it does not depend on
        // the data passed in.
        List<XtzhStandard> standards = new ArrayList<>();
        XtzhStandard s1 = new XtzhStandard("正常血糖", "3.9mmol/L-6.1mmol/L", "≤7.8mmol/L");
        XtzhStandard s2 = new XtzhStandard("空腹血糖受损", "5.6mmol/L-7.0mmol/L", "<7.8mmol/L");
        XtzhStandard s3 = new XtzhStandard("糖耐量受损", "6.1mmol/L-7.0mmol/L", "<11.1mmol/L");
        XtzhStandard s4 = new XtzhStandard("糖尿病", "≥6.1mmol/L", "≥10.0mmol/L");

        standards.add(s1);
        standards.add(s2);
        standards.add(s3);
        standards.add(s4);

        adapter.setData(standards);
    }

    // 分享
    private void share() {
        // Builds the share payload from fixed text plus an image that ShareImageBuilder produces
        // from this activity, then hands it to the base class's shareContent.
        ShareTool.ShareContent shareContent = new ShareTool.ShareContent();
        shareContent.setTitle("乐跃健身，您的运动健康专家");
        shareContent.setUrl("http://app-download.example/");
        shareContent.setText("健康数据跟踪、时尚运动课程学习、引领健康生活元素！让人们在生活中体验到体育科技带给生活的便捷，享受运动健康生活，传播运动健康生活方式！");
        String path = new ShareImageBuilder(this).build(this);
        shareContent.setImagePath(path);

        super.shareContent(this, shareContent);
    }
}
