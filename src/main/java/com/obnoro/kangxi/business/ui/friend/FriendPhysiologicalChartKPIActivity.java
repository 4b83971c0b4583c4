/*
 * Shows a friend's health history as five line charts, one per indicator, all filled from a single
 * presenter request. initData reads the friend's id and display name from the intent and asks the
 * presenter for every record. The reply arrives in handleCommonMessage, which stores it in
 * recordList, sets the no-data prompts and hands each indicator's list to renderChart. renderChart
 * turns dated records into at most two series, split by field name, each with its own y bounds and
 * one x position per element; a formatter maps each position back to a date label. findViews must
 * run before any data call because every chart reference comes from it, and dataLoaded lets
 * onNetworkConnected retry only a load that has not yet succeeded.
 */
package com.obnoro.kangxi.business.ui.friend;

import android.graphics.Color;
import android.os.Message;
import android.support.v4.content.ContextCompat;
import android.view.View;
import android.widget.TextView;

import com.github.mikephil.charting.charts.LineChart;
import com.github.mikephil.charting.components.AxisBase;
import com.github.mikephil.charting.components.Description;
import com.github.mikephil.charting.components.XAxis;
import com.github.mikephil.charting.components.YAxis;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.data.LineData;
import com.github.mikephil.charting.data.LineDataSet;
import com.github.mikephil.charting.formatter.IAxisValueFormatter;
import com.github.mikephil.charting.formatter.IValueFormatter;
import com.github.mikephil.charting.interfaces.datasets.ILineDataSet;
import com.github.mikephil.charting.utils.ViewPortHandler;
import com.obnoro.kangxi.R;
import com.obnoro.kangxi.business.presenter.FriendHealthBankContract;
import com.obnoro.kangxi.business.model.healthBank.PhysiologicalAllRecordInfo;
import com.obnoro.kangxi.business.model.healthBank.PhysiologicalInfo;
import com.obnoro.kangxi.business.model.healthBank.PhysiologicalRecordInfo;
import com.obnoro.kangxi.business.ui.basic.BasicActivity;
import com.obnoro.kangxi.business.ui.basic.view.HeaderView;

import java.text.DecimalFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;

public class FriendPhysiologicalChartKPIActivity extends BasicActivity
{
    protected String tag = FriendPhysiologicalChartKPIActivity.class.getSimpleName();

    private FriendHealthBankContract presenter;
    /**
     * Holds the intent extra named "uid": element 0 is the id sent to the presenter and element 1
     * is the name shown on screen; either may be missing.
     */
    private String[] uidParts;

    /**
     * Slots in the charts array; renderAllCharts maps each indicator name to one of these, and
     * findViews binds each slot to its view.
     */
    private final int heartRateIndex = 0;
    private final int bmiIndex = 1;
    private final int giIndex = 2;
    private final int bloodPressureIndex = 3;
    private final int triglycerideIndex = 4;
    private final int chartCount = 5;

    private HeaderView headerView;
    private TextView friendNameView;
    /**
     * Filled by findViews; every slot stays null until then.
     */
    private LineChart[] charts = new LineChart[chartCount];
    private List<PhysiologicalAllRecordInfo> recordList;
    /**
     * Shared by the value formatters of both series; initData sets the pattern that limits labels
     * to one decimal.
     */
    private DecimalFormat decimalFormat = new DecimalFormat();
    /**
     * Set on the first successful data message and never cleared, so a reconnect after that does
     * not reload.
     */
    private boolean dataLoaded = false;

    //设置图表无数据时显示的提示文字
    private void showNoDataText(int chartIndex, String text)
    {
        // Indices at or past chartCount are ignored; negative indices are not checked.
        if (chartIndex >= chartCount)
        {
            return;
        }

        charts[chartIndex].setNoDataText(text);
    }

    //渲染图表
    private void renderChart(LineChart chart, List<PhysiologicalInfo> data)
    {
        // Clearing happens before the null and empty checks, so a null or empty list leaves the
        // chart with no data and its prompt visible.
        if (chart != null)
        {
            chart.clear();
        }

        if (data == null) return;
        if (data.size() == 0) return;

        // Maps each x position, as a string, to the formatted date of its element; the x-axis
        // formatter reads labels back from here.
        Map<String, String> xAxleDateMap = new HashMap<String, String>();
        ArrayList<Entry> yAxleValues = new ArrayList<Entry>();
        // Second series, drawn against the right axis. It receives records whose field differs
        // from the first one seen; if that first field is height, the roles swap, so height comes
        // here and the other field goes to yAxleValues.
        ArrayList<Entry> yAxleValue_Height = new ArrayList<Entry>();

        yAxleValues.clear();
        yAxleValue_Height.clear();

        xAxleDateMap.clear();
        int position = 0;
        // Maximums start at 0 and minimums are seeded from records at position 1, so for values
        // 80, 60 and 70 of one field the bounds end as 80 and 60.
        float mostMaxValue = 0;
        float mostMaxValue_Height = 0;
        float mostMinValue = 0;
        float mostMinValue_Height = 0;
        boolean isHeight = false;
        String legendOneLabel = "";

        // Walks data from its last element to its first, so the last element gets x position 1,
        // the one before it 2, and so on; position rises once per element, so all records of one
        // element share an x position.
        for (int i = data.size() - 1; i >= 0; i--)
        {
            PhysiologicalInfo info = data.get(i);

            List<PhysiologicalRecordInfo> records = info.getRecords();
            position++;
            for (PhysiologicalRecordInfo r : records)
            {
                // The first field seen names the primary series. Any record whose field differs
                // from it, compared ignoring case against the lowercased name, goes to the
                // secondary series.
                if (legendOneLabel.equals(""))
                {
                    legendOneLabel = r.getField().toLowerCase();
                    // The match ignores case, so with height first seen, height always ends on the
                    // right-hand series whichever order the fields come in.
                    if (legendOneLabel.equals("height".toLowerCase()))
                    {
                        isHeight = true;
                    }
                }

                if (legendOneLabel.equalsIgnoreCase(r.getField()))
                {
                    float value = (float) r.getValue();

                    if (value > mostMaxValue)
                    {
                        mostMaxValue = value;
                    }

                    if (position == 1 || value < mostMinValue)
                    {
                        mostMinValue = value;
                    }

                    if (isHeight)
                    {
                        Entry entry = new Entry(position, value);
                        yAxleValue_Height.add(entry);
                    }
                    else
                    {
                        Entry entry = new Entry(position, value);
                        yAxleValues.add(entry);
                    }
                }
                else
                {
                    float value = (float) r.getValue();

                    if (value > mostMaxValue_Height)
                    {
                        mostMaxValue_Height = value;
                    }

                    if (position == 1 || value < mostMinValue_Height)
                    {
                        mostMinValue_Height = value;
                    }

                    if (isHeight == false)
                    {
                        Entry entry = new Entry(position, value);
                        yAxleValue_Height.add(entry);
                    }
                    else
                    {
                        Entry entry = new Entry(position, value);
                        yAxleValues.add(entry);
                    }
                }

                // Written once per record, so each record of an element stores the same key and
                // date again.
                xAxleDateMap.put(String.valueOf(position), formatDate(info.getCreatetime()));
            }
        }

        Description description = new Description();
        description.setText("");

        chart.setDescription(description);
        chart.setNoDataText("");
        chart.getLegend().setFormSize(0f);
        //禁止图表手势交互
        chart.setTouchEnabled(false);

        /**
         * 背景不显示网格
         */
        chart.setDrawGridBackground(false);

        // Bounds were collected per field, not per list. When height came first, its bounds belong
        // to the right-hand list, so swapping keeps mostMaxValue and mostMinValue matched to
        // yAxleValues and the _Height pair matched to yAxleValue_Height.
        if (isHeight)
        {
            float temp = mostMaxValue;
            mostMaxValue = mostMaxValue_Height;
            mostMaxValue_Height = temp;

            temp = mostMinValue;
            mostMinValue = mostMinValue_Height;
            mostMinValue_Height = temp;
        }

        YAxis leftAxis = chart.getAxisLeft();

        // A single left point gets a band from half to one and a half times its value, e.g. 70
        // gives 35 to 105. More points get 1.1 times the maximum and 0.6 times the minimum, e.g.
        // 80 and 60 give 88 and 36.
        if (yAxleValues.size() == 1)
        {
            leftAxis.setAxisMaximum(mostMaxValue * 1.5f);
            leftAxis.setAxisMinimum(mostMaxValue * 0.5f);
        }
        else
        {
            float y = mostMaxValue + mostMaxValue * 0.1f;//y轴最大值为最高值的1.1倍
            leftAxis.setAxisMaximum(y);
            float x = mostMinValue - mostMinValue * 0.4f;//y轴最小值为最低值的0.6倍
            leftAxis.setAxisMinimum(x);
        }

        leftAxis.removeAllLimitLines();
        leftAxis.setTextSize(12f);//字体大小
        leftAxis.setTextColor(Color.DKGRAY);

        leftAxis.setDrawGridLines(false);

        // With a second series, the left maximum is raised to 2.5 times the highest value, e.g. 80
        // gives 200, replacing the bound set just above, while the right series gets its own
        // range.
        if (yAxleValue_Height.size() > 0)
        {
            YAxis yAxis = chart.getAxisRight();

            if (yAxleValues.size() == 1)
            {
                leftAxis.setAxisMaximum(mostMaxValue * 2.5f);
                leftAxis.setAxisMinimum(mostMaxValue * 0.5f);
            }
            else
            {
                leftAxis.setAxisMaximum(mostMaxValue * 2.5f);
                float x1 = mostMinValue - mostMinValue * 0.4f;//y轴最小值为最低值的0.6倍
                leftAxis.setAxisMinimum(x1);
            }

            // A single right-hand point gets a band from a quarter to one and a quarter of its
            // value, e.g. 40 gives 10 to 50.
            if (yAxleValue_Height.size() == 1)
            {
                yAxis.setAxisMaximum(mostMaxValue_Height * 1.25f);
                yAxis.setAxisMinimum(mostMaxValue_Height * 0.25f);
            }
            else
            {
                float y1_Height = mostMaxValue_Height * 1.1f;//右侧y轴最大值为最高值的1.1倍
                yAxis.setAxisMaximum(y1_Height);
                float x1_Height = mostMinValue_Height - mostMinValue_Height * 2.5f;
                yAxis.setAxisMinimum(x1_Height);
            }

            yAxis.removeAllLimitLines();
            yAxis.setTextSize(12f);//字体大小
            yAxis.setTextColor(Color.DKGRAY);
        }

//      XAxis x轴属性
        XAxis xAxis = chart.getXAxis();
        xAxis.setPosition(XAxis.XAxisPosition.BOTTOM);
        xAxis.setTextSize(10f);
        xAxis.setTextColor(0xff706e6f);
        xAxis.setAxisLineColor(0xffffba00);
        xAxis.setGranularity(1f);//设置x轴间隔
        // The x range is fixed from 0.8 to 7.2, so positions 1 to 7 fall inside it with a small
        // margin on each side, however many elements there are.
        xAxis.setAxisMaximum(7.2f);
        xAxis.setAxisMinimum(0.8f);

        chart.getAxisLeft().setEnabled(false);
        chart.getAxisRight().setEnabled(false);
        chart.getAxisLeft().setDrawGridLines(false);
        chart.getXAxis().setDrawGridLines(false);

        //自定义X轴标签显示的内容
        IAxisValueFormatter formatter = new IAxisValueFormatter()
        {
            @Override
            public String getFormattedValue(float value, AxisBase axis)
            {
                // "value" represents the position of the label on the axis (x or y)
                int intValue = (int) value;
                // Casting truncates, so a value of 3.0 reads the label stored for position 3;
                // positions with no record get an empty label.
                if (xAxleDateMap.containsKey(String.valueOf(intValue)))
                {
                    return xAxleDateMap.get(String.valueOf(intValue));
                }
                return "";
            }
        };
        chart.getXAxis().setValueFormatter(formatter);

        LineDataSet heartRateDataSet = null, heartRateDataSet_Height = null;

        // When the chart already holds data, the existing sets take the new entries and the chart
        // is notified; otherwise fresh sets are built, styled and animated in.
        if (chart.getData() != null)
        {
            // get the set
            heartRateDataSet = (LineDataSet) (chart.getData()).getDataSetByIndex(0);
            heartRateDataSet.setValues(yAxleValues);

            if ((chart.getData()).getDataSetCount() > 0)
            {
                heartRateDataSet_Height = (LineDataSet) (chart.getData()).getDataSetByIndex(1);
                heartRateDataSet_Height.setValues(yAxleValue_Height);
            }

            (chart.getData()).notifyDataChanged();
            chart.notifyDataSetChanged();
        }
        else
        {
            heartRateDataSet = new LineDataSet(yAxleValues, "");
            heartRateDataSet.setAxisDependency(YAxis.AxisDependency.LEFT);//设置Y轴
            // The first field seen always gets the legend_1 colour: when height came first, this
            // left series holds the other field and takes legend_2 instead.
            heartRateDataSet.setColor(ContextCompat.getColor(this,
                    (isHeight ? R.color.physiological_linechart_legend_2 : R.color.physiological_linechart_legend_1)));
            heartRateDataSet.setLineWidth(1.5f);
            heartRateDataSet.setHighlightEnabled(true);
            heartRateDataSet.setDrawValues(true);
            heartRateDataSet.setDrawCircles(true);
            heartRateDataSet.setCircleColor(ContextCompat.getColor(this,
                    (isHeight ? R.color.physiological_linechart_legend_2 : R.color.physiological_linechart_legend_1)));
            heartRateDataSet.setValueTextColor(ContextCompat.getColor(this,
                    (isHeight ? R.color.physiological_linechart_legend_2 : R.color.physiological_linechart_legend_1)));

            if (yAxleValue_Height.size() > 0)
            {
                heartRateDataSet_Height = new LineDataSet(yAxleValue_Height, "");
                heartRateDataSet_Height.setAxisDependency(YAxis.AxisDependency.RIGHT);//设置Y轴
                heartRateDataSet_Height.setColor(ContextCompat.getColor(this,
                        (isHeight ? R.color.physiological_linechart_legend_1 : R.color.physiological_linechart_legend_2)));
                heartRateDataSet_Height.setLineWidth(1.5f);
                heartRateDataSet_Height.setHighlightEnabled(true);
                heartRateDataSet_Height.setDrawValues(true);
                heartRateDataSet_Height.setDrawCircles(true);
                heartRateDataSet_Height.setCircleColor(ContextCompat.getColor(this,
                        (isHeight ? R.color.physiological_linechart_legend_1 : R.color.physiological_linechart_legend_2)));
                heartRateDataSet_Height.setValueTextColor(ContextCompat.getColor(this,
                        (isHeight ? R.color.physiological_linechart_legend_1 : R.color.physiological_linechart_legend_2)));
                heartRateDataSet_Height.setValueFormatter(new IValueFormatter()
                {
                    @Override
                    public String getFormattedValue(float value, Entry entry, int dataSetIndex,
                                                    ViewPortHandler viewPortHandler)
                    {
                        return decimalFormat.format(value);
                    }
                });
            }

            // Both series print their labels through decimalFormat, so 72.0 shows as 72 and 72.36
            // as 72.4.
            heartRateDataSet.setValueFormatter(new IValueFormatter()
            {
                @Override
                public String getFormattedValue(float value, Entry entry, int dataSetIndex,
                                                ViewPortHandler viewPortHandler)
                {
                    return decimalFormat.format(value);
                }
            });

            List<ILineDataSet> dataSetList = new ArrayList<>();
            dataSetList.add(heartRateDataSet);

            // The right-hand set is built only when its list has entries, so LineData holds one or
            // two sets.
            if (yAxleValue_Height.size() > 0)
            {
                dataSetList.add(heartRateDataSet_Height);
            }

            // create a data object with the datasets
            LineData lineData = new LineData(dataSetList);
            lineData.setValueTextSize(9f);//设置值显示的字体大小

            // set data
            chart.setData(lineData);
            chart.invalidate();
            // randomInt(2) is 0 or 1 and randomInt(4) is 0 to 3, so the animation lasts 600, 700,
            // 800 or 900 ms; e.g. 1 and 3 give 1 × 100 × 3 + 600 = 900.
            int duration = randomInt(2) * 100 * randomInt(4) + 600;
            chart.animateX(duration);
        }
    }

    protected int randomInt(int max)
    {
        // A new Random is created on each call. The max argument is an exclusive upper bound,
        // and it must be positive.
        Random random = new Random();
        return random.nextInt(max);
    }

    //为各图表设置无数据提示
    private void setNoDataTexts()
    {
        // Each prompt joins a fixed prefix, the indicator's string resource and a fixed suffix,
        // and appears only on a chart left without data.
        String noDataContent = "您还没有";
        showNoDataText(heartRateIndex, noDataContent + getResources().getString(R.string.health_bank_heart_rate) + "历史数据");
        showNoDataText(bmiIndex, noDataContent + getResources().getString(R.string.health_bank_bmi) + "历史数据");
        showNoDataText(giIndex, noDataContent + getResources().getString(R.string.health_bank_gi) + "历史数据");
        showNoDataText(bloodPressureIndex, noDataContent + getResources().getString(R.string.health_bank_blood_pressure) + "历史数据");
        showNoDataText(triglycerideIndex, noDataContent + getResources().getString(R.string.health_bank_triglyceride) + "历史数据");
    }

    //按指标名称把数据渲染到对应图表
    private void renderAllCharts()
    {
        // With an empty list nothing is rendered, so every chart keeps the prompt set just before
        // this call.
        if (recordList.size() == 0) return;

        // index is reset for each record, so a record with an unknown name is skipped and the
        // remaining records are still rendered.
        for (PhysiologicalAllRecordInfo info : recordList)
        {
            int index = -1;
            String name = info.getName();

            switch (name)
            {
                case "oto_gi":
                    index = giIndex;
                    break;
                case "oto_bmi":
                    index = bmiIndex;
                    break;
                case "oto_blood_pressure":
                    index = bloodPressureIndex;
                    break;
                case "oto_tg":
                    index = triglycerideIndex;
                    break;
                case "oto_heart_rate":
                    index = heartRateIndex;
                    break;
            }

            if (index < 0) continue;

            List<PhysiologicalInfo> indexInfos = info.getIndexInfos();
            LineChart chart = charts[index];

            // Each matching record replaces what its chart showed, so if two records share a name,
            // the later one wins.
            renderChart(chart, indexInfos);
        }
    }

    private boolean hasUid()
    {
        // Only element 0 is checked; without an id no request is sent.
        return (uidParts != null && uidParts[0] != null && uidParts[0].length() > 0);
    }

    @Override
    protected void initData()
    {
        // The pattern "0.#" keeps at most one decimal and drops a zero decimal.
        decimalFormat.applyPattern("0.#");

        // Element 1 is shown as the friend's name only when it is present and non-empty.
        uidParts = getIntent().getStringArrayExtra("uid");

        if (uidParts != null && uidParts[1] != null && uidParts[1].length() > 0)
        {
            friendNameView.setText(uidParts[1]);
        }

        // recordList must exist before any message arrives, because handleCommonMessage clears and
        // fills it.
        recordList = new ArrayList<>();
        showLoading();

        if (hasUid()) presenter.loadAllPhysiologicalRecords(uidParts[0]);
    }

    @Override
    protected void handleCommonMessage(Message msg)
    {
        super.handleCommonMessage(msg);
        // Loading is hidden for every message, including ones this screen does not handle.
        hideLoading();

        switch (msg.what)
        {
            // 收到好友健康数据
            case 110001013:
                // The stored records are replaced rather than appended. The prompts are set before
                // rendering, so charts that renderAllCharts skips still show one.
                recordList.clear();

                dataLoaded = true;
                // The message object must be a non-null list of PhysiologicalAllRecordInfo,
                // because the cast is unchecked and addAll needs a collection.
                List<PhysiologicalAllRecordInfo> list = (List<PhysiologicalAllRecordInfo>) msg.obj;
                recordList.addAll(list);
                setNoDataTexts();
                renderAllCharts();
                break;
            // 仅显示无数据提示
            case 110001014:
                // On this message, charts keep whatever data they hold and only their prompts are
                // set.
                setNoDataTexts();
                break;
            default:
                break;
        }
    }

    @Override
    protected void bindListeners()
    {
        headerView.backLayout.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                finish();
            }
        });
    }

    @Override
    protected int getLayoutId()
    {
        return R.layout.activity_friend_physiological_kpi_chart;
    }

    public String formatDate(String date)
    {
        // Parses a yyyy-MM-dd string and reformats it as month and day without leading zeros, both
        // in the default locale; text that cannot be parsed gives an empty label.
        SimpleDateFormat format = new SimpleDateFormat("M月d日");
        try
        {
            Date retTime = new SimpleDateFormat("yyyy-MM-dd").parse(date);

            return format.format(retTime).toString();
        }
        catch (ParseException e)
        {
            e.printStackTrace();
            return "";
        }
    }

    @Override
    protected void findViews()
    {
        // Views are looked up here, so the header, the name view and all five charts exist before
        // initData and the message handler use them.
        headerView = findViewById(R.id.heade_view);
        headerView.titleView.setText("");
        headerView.backImage.setImageResource(R.mipmap.back);

        friendNameView = findViewById(R.id.activity_friend_healthbank_kpi_friendname);

        charts[heartRateIndex] = (LineChart) findViewById(R.id.chart_heart_rate);
        charts[bmiIndex] = (LineChart) findViewById(R.id.chart_bmi);
        charts[giIndex] = (LineChart) findViewById(R.id.chart_gi);
        charts[bloodPressureIndex] = (LineChart) findViewById(R.id.chart_blood_pressed);
        charts[triglycerideIndex] = (LineChart) findViewById(R.id.chart_triglyceride);
        // Prompts start empty, so no text shows until the data message or the no-data message sets
        // them.
        charts[heartRateIndex].setNoDataText("");
        charts[bmiIndex].setNoDataText("");
        charts[giIndex].setNoDataText("");
        charts[bloodPressureIndex].setNoDataText("");
        charts[triglycerideIndex].setNoDataText("");
    }

    @Override
    public void onNetworkConnected()
    {
        super.onNetworkConnected();
        // Retries the load only while no successful result has arrived; loading is shown even when
        // there is no id to request.
        if (!dataLoaded)
        {
            showLoading();

            if (hasUid()) presenter.loadAllPhysiologicalRecords(uidParts[0]);
        }
    }

    @Override
    protected void initPresenter()
    {
        presenter = getService(FriendHealthBankContract.class);
    }
}
