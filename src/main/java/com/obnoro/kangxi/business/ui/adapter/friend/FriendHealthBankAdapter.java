/*
 * Drives a one-row RecyclerView that shows a friend's health summary: a five-axis pentagon chart
 * with a grade label on each axis, a summary line taken from the user info array, and a sentence
 * comparing practice counts with the previous period. setIndexRecords feeds the chart and its
 * labels, and setHealthInfo feeds the practice counts and the movement list; both refresh the
 * list. One shared ClickHandler cycles the practice period when the period layout is tapped and
 * opens the KPI chart screen from the KPI layout. getItemCount reports a single item, so only the
 * summary row at position 0 is created and bound.
 */
package com.obnoro.kangxi.business.ui.adapter.friend;

import android.content.Context;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.squareup.picasso.Picasso;
import com.obnoro.kangxi.R;
import com.obnoro.kangxi.business.model.State;
import com.obnoro.kangxi.business.model.healthBank.HealthInfo;
import com.obnoro.kangxi.business.model.healthBank.MovementInfo;
import com.obnoro.kangxi.business.model.healthBank.PhysiologicalIndexRecordInfo;
import com.obnoro.kangxi.business.model.healthBank.PhysiologicalInfo;
import com.obnoro.kangxi.business.model.healthBank.PhysiologicalRecordInfo;
import com.obnoro.kangxi.business.presenter.FriendHealthBankContract;
import com.obnoro.kangxi.business.ui.basic.view.HorizontalProgressBarWithNumber;
import com.obnoro.kangxi.business.ui.basic.view.PentagonImageView;
import com.obnoro.kangxi.business.ui.friend.FriendPhysiologicalChartKPIActivity;
import com.obnoro.kangxi.framework.util.StringUtils;

import java.util.ArrayList;
import java.util.List;

public class FriendHealthBankAdapter extends RecyclerView.Adapter {

    /**
     * View type codes returned by getItemViewType and checked by onCreateViewHolder and
     * onBindViewHolder: position 0 maps to typeSummary, and any other position maps to typeRecord.
     */
    private final int typeSummary = 0;
    private final int typeRecord = 1;
    //时间状态
    private State periodState;

    private Context context;

    /**
     * Resource arrays loaded once in the constructor from sport_type_ids, sport_type_desces and
     * grade_desces.
     */
    private int[] sportTypeIds;
    private String[] sportTypeDescs;
    private String[] gradeDescs;

    /**
     * Index 0 always holds a null placeholder, both after the constructor and after setHealthInfo,
     * so real movements start at index 1, which is the first position whose view type is
     * typeRecord.
     */
    private List<MovementInfo> movementInfos;
    //雷达图五项指标的值
    private float[] radarValues = new float[5];
    private String heartRateTitle = "";

    /**
     * One listener instance is shared by every clickable view, and onClick tells them apart by
     * view id.
     */
    private ClickHandler clickHandler;

    protected String className = FriendHealthBankAdapter.class.getSimpleName();

    private FriendHealthBankContract healthBankData;
    /**
     * Index 2 is shown as the summary text, and the whole array goes to the KPI chart screen under
     * the "uid" extra, so it must have at least three entries.
     */
    private String [] userInfos;
    /**
     * Replaced as a whole by setIndexRecords and read on every summary bind.
     */
    List<PhysiologicalIndexRecordInfo> indexRecords;
    List<PhysiologicalInfo> physiologicalInfos;
    List<PhysiologicalRecordInfo> heartRateRecords = new ArrayList<>();
    List<PhysiologicalRecordInfo> bloodPressureRecords = new ArrayList<>();
    List<PhysiologicalRecordInfo> giRecords = new ArrayList<>();
    List<PhysiologicalRecordInfo> tgRecords = new ArrayList<>();
    List<PhysiologicalRecordInfo> bmiRecords = new ArrayList<>();
    Callback listener;
    private HealthInfo healthInfo;
    //练习次数变化幅度的阈值
    private static double lowChangeRatio = 0.2;
    /**
     * Together with lowChangeRatio this splits the relative change in practice count into three
     * bands: up to 0.2 gives "略有", above 0.2 up to 0.5 gives "有所", and above 0.5 gives "大幅".
     */
    private static double highChangeRatio = 0.5;
    /**
     * Empty interface; the constructor only stores the given instance in listener.
     */
    public interface Callback {
    }


    /**
     * Starts in the MONTH period state, seeds the movement list with its null placeholder and
     * reads the sport, grade and heart rate resources, so the context must resolve them at
     * construction time.
     */
    public FriendHealthBankAdapter(Context context, FriendHealthBankContract healthBankData, Callback listener, String [] userInfos) {

        periodState = State.MONTH;
        this.userInfos = userInfos;
        this.context = context;
        movementInfos = new ArrayList<>();
        movementInfos.add(null);

        clickHandler = new ClickHandler();

        sportTypeIds = this.context.getResources().getIntArray(R.array.sport_type_ids);
        sportTypeDescs = this.context.getResources().getStringArray(R.array.sport_type_desces);
        gradeDescs = this.context.getResources().getStringArray(R.array.grade_desces);

        this.healthBankData = healthBankData;
        indexRecords = new ArrayList<>();
        physiologicalInfos = new ArrayList<>();

        this.listener = listener;
        heartRateTitle = this.context.getResources().getString(R.string.health_bank_heart_rate);

    }

    /**
     * Picks a background from the label's trimmed text: a match at index i of the local grade list
     * selects the drawable at the same index. For example, "良好" picks radar_level_good_bg, and the
     * " 无 " written at bind time trims to "无" and picks the default background. A null view is
     * ignored.
     */
    private void setGradeBackground(TextView gradeDescTextView) {
        if (gradeDescTextView == null) {
            return;
        }

        String gradeDesc = gradeDescTextView.getText().toString().trim();
        int gradeBackgroundResId = R.drawable.radar_level_default_bg;
        String[] gradeDescs = new String[]{"优秀", "良好", "一般", "较差", "很差", "无"};
        int[] gradeBackgroundResIds = new int[]{R.drawable.radar_level_best_bg, R.drawable.radar_level_good_bg, R.drawable.radar_level_normal_bg, R.drawable.radar_level_pool_bg, R.drawable.radar_level_bad_bg, R.drawable.radar_level_default_bg};
        for (int i = 0; i < gradeDescs.length; i++) {
            if (gradeDescs[i].equals(gradeDesc)) {
                gradeBackgroundResId = gradeBackgroundResIds[i];
                break;
            } else {
                gradeBackgroundResId = gradeBackgroundResIds[0];
            }
        }
        gradeDescTextView.setBackgroundResource(gradeBackgroundResId);
    }


    /**
     * A null argument is ignored. The movement list is replaced only when the new info carries a
     * non-empty list, and the null placeholder is kept at index 0. Otherwise the earlier movements
     * stay while the practice counts come from the new info. The adapter refreshes after every
     * non-null argument.
     */
    public void setHealthInfo(HealthInfo healthInfo) {
        if (healthInfo != null) {
            this.healthInfo = healthInfo;
            if (this.healthInfo.getMovementInfos() != null && this.healthInfo.getMovementInfos().size() > 0) {
                movementInfos.clear();
                movementInfos.add(null);
                movementInfos.addAll(this.healthInfo.getMovementInfos());
            }
            notifyDataSetChanged();
        }
    }

    private enum DATA_STATE {
        HEART_RATE, BLOOD_PRESSURE, BMI, GI, TRIGLYCERIDE
    }

    private DATA_STATE dataState = DATA_STATE.HEART_RATE;

    /**
     * Copies the records into the adapter's own list and then refreshes. The argument must not be
     * null, because addAll rejects null. Later changes to the caller's list do not show until this
     * is called again.
     */
    public void setIndexRecords(List<PhysiologicalIndexRecordInfo> physiologicalIndexRecordInfos) {
        indexRecords.clear();
        indexRecords.addAll(physiologicalIndexRecordInfos);
        notifyDataSetChanged();
    }


    @Override
    public int getItemCount() {
        // With one item, only position 0, the summary row, is ever requested.
        return 1;
    }


    @Override
    public int getItemViewType(int position) {
        if (position == 0) {
            return typeSummary;
        }
        return typeRecord;
    }


    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder viewholder, int position) {

        // Only the summary view type is bound here; any other type is left untouched.
        if (getItemViewType(position) == typeSummary) {

            SummaryViewHolder holder = (SummaryViewHolder) viewholder;

            holder.periodLayout.setOnClickListener(clickHandler);
            // The tag carries the holder so ClickHandler can reach the period image and content
            // text from the clicked view alone.
            holder.periodLayout.setTag(holder);

            if (indexRecords != null && indexRecords.size() > 0) {
                for (PhysiologicalIndexRecordInfo physiologicalIndexRecordInfo : indexRecords) {
                    if (physiologicalIndexRecordInfo == null) {
                        continue;
                    }

                    // Scales the index by 100 into a radar ratio, so 85 becomes 0.85. An index of
                    // -1 marks missing data: it is shown as " 无 " and stored as -0.01.
                    float value = (float) physiologicalIndexRecordInfo.getIndex() / 100.f;

                    TextView gradeDescTextView = null;
                    // Each known name fills one grade label and one fixed radar slot: heart rate
                    // 0, oto_gi 1, blood pressure 2, triglyceride 3, BMI 4. An unknown name leaves
                    // gradeDescTextView null, so setGradeBackground skips it.
                    switch (physiologicalIndexRecordInfo.getName()) {
                        //甘油三酯
                        case "oto_tg":
                            holder.leftBelowText.setText(physiologicalIndexRecordInfo.getIndex() == -1 ? " 无 " : physiologicalIndexRecordInfo.getClasses());
                            gradeDescTextView = holder.leftBelowText;
                            radarValues[3] = value;
                            break;
                        //血压
                        case "oto_blood_pressure":
                            holder.rightBelowText.setText(physiologicalIndexRecordInfo.getIndex() == -1 ? " 无 " : physiologicalIndexRecordInfo.getClasses());
                            gradeDescTextView = holder.rightBelowText;
                            radarValues[2] = value;
                            break;
                        //心率
                        case "oto_heart_rate":
                            holder.topAdditionText.setText(physiologicalIndexRecordInfo.getIndex() == -1 ? " 无 " : physiologicalIndexRecordInfo.getClasses());
                            gradeDescTextView = holder.topAdditionText;
                            radarValues[0] = value;
                            break;
                        case "oto_gi":
                            holder.rightAboveText.setText(physiologicalIndexRecordInfo.getIndex() == -1 ? " 无 " : physiologicalIndexRecordInfo.getClasses());
                            gradeDescTextView = holder.rightAboveText;
                            radarValues[1] = value;
                            break;
                        //BMI
                        case "oto_bmi":
                            holder.leftAboveText.setText(physiologicalIndexRecordInfo.getIndex() == -1 ? " 无 " : physiologicalIndexRecordInfo.getClasses());
                            gradeDescTextView = holder.leftAboveText;
                            radarValues[4] = value;
                            break;
                    }
                    setGradeBackground(gradeDescTextView);
                }
            }
            // radarValues is a field, so a slot with no record in this bind keeps its value from
            // an earlier bind, which is zero at first.
            holder.pentagonView.setRatios(radarValues[0], radarValues[1], radarValues[2], radarValues[3], radarValues[4]);


            // The summary text is written only when userInfos[2] is non-null; otherwise the view
            // keeps its previous text.
            if (userInfos[2] != null) {
                holder.summaryText.setText(StringUtils.isEmpty(userInfos[2]) ? "" : userInfos[2]);
            }
            // The bind always shows the weekly comparison, whatever periodState holds.
            if (healthInfo != null) {

                int weeknum = healthInfo.getWeeknum();
                int differ =  healthInfo.getWeeknum() - healthInfo.getPrevWeeknum();
                double result = healthInfo.getWeekGrowup();
                double resultFloat = 1.0;
                String notice = "";
                // With no previous count the ratio stays 1.0, so any change lands in the "大幅"
                // band. For example, 12 against 10 gives differ 2 and ratio 0.2, which yields
                // "练习12次比上周略有增加", while 6 against 10 gives 0.4, which yields "有所减少".
                if (healthInfo.getPrevWeeknum() != 0){
                    resultFloat = 1.0 * Math.abs(differ) / healthInfo.getPrevWeeknum();
                }

                //结果为零，说明两次相等
                if (differ == 0) {
                    notice = "练习"+ weeknum + "次和上周一样";
                }
                //结果比较小
                else if (resultFloat <= lowChangeRatio) {
                    notice = "练习"+ weeknum + "次比上周略有";
                }  else if (resultFloat > lowChangeRatio && resultFloat <= highChangeRatio) {
                    notice = "练习"+ weeknum + "次比上周有所";
                } else {
                    //结果比较大
                    notice = "练习" + weeknum + "次比上周大幅";
                }

                // The direction word is added only for a non-zero difference, because the equal
                // case already ends with "一样".
                if (differ > 0 ) {
                    notice +="增加";
                } else if (differ < 0) {
                    notice +="减少";
                }
                holder.contentText.setText(notice);

            }
        }

    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
        // i is the view type from getItemViewType, and it chooses between the summary and the
        // record layout.
        if (i == typeSummary) {
            View itemView = LayoutInflater.from(context).inflate(R.layout.adapter_friend_health_bank_one, viewGroup, false);
            return new SummaryViewHolder(itemView);
        } else {
            View itemView = LayoutInflater.from(context).inflate(R.layout.adapter_friend_health_bank, viewGroup, false);
            return new RecordViewHolder(itemView);
        }
    }

    /**
     * Dispatches on view id. Only the period layout and the KPI layout ids have cases, so clicks
     * on the five metric labels, which also use this listener, do nothing.
     */
    class ClickHandler implements View.OnClickListener {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.linlayout:
                    SummaryViewHolder holder = (SummaryViewHolder)v.getTag();
                    // Each tap renders the period named by the current case and stores the next
                    // one, cycling WEEK, MONTH, SEASON and back to WEEK. Since the state starts at
                    // MONTH, the first tap shows the monthly numbers with the month image.
                    switch (periodState) {
                        case WEEK:
                            periodState = State.MONTH;
                            Picasso.with(context).load(R.mipmap.week_imageview).into(holder.weekImage);

                            if (healthInfo != null ) {
                                int weeknum = healthInfo.getWeeknum();
                                int differ =  healthInfo.getWeeknum() - healthInfo.getPrevWeeknum();
                                double result = healthInfo.getWeekGrowup();
                                double resultFloat = 1.0;
                                String notice = "";

                                if (healthInfo.getPrevWeeknum() != 0){
                                    resultFloat = 1.0 * Math.abs(differ) / healthInfo.getPrevWeeknum();
                                }
                                //结果为零，说明两次相等
                                if (differ == 0) {
                                    notice = "练习"+ weeknum + "次和上周一样";
                                }
                                //结果比较小
                                else if (resultFloat <= lowChangeRatio) {
                                    notice = "练习"+ weeknum + "次比上周略有";
                                }  else if (resultFloat > lowChangeRatio && resultFloat <= highChangeRatio) {
                                    notice = "练习"+ weeknum + "次比上周有所";
                                } else {
                                    //结果比较大
                                    notice = "练习" + weeknum + "次比上周大幅";
                                }

                                if (differ > 0 ) {
                                    notice +="增加";
                                } else if (differ < 0) {
                                    notice +="减少";
                                }
                                holder.contentText.setText(notice);
                            }


                            break;
                        case MONTH:
                            periodState = State.SEASON;
                            Picasso.with(context).load(R.mipmap.month_imageview).into(holder.weekImage);
                            if (healthInfo != null) {
                                int monthnum = healthInfo.getMonthnum();
                                int differ =  healthInfo.getMonthnum() - healthInfo.getPrevMonthnum();
                                double result = healthInfo.getMonthGrowup();
                                double resultFloat = 1.0;
                                String notice = "";
                                if (differ >= 0) {
                                    holder.contentText.setText("练习"+monthnum + "次比上月略有增加");
                                } else {
                                    holder.contentText.setText("练习"+monthnum + "次比上月略有减少");
                                }
                                // Same banding as the weekly case, against the previous month's
                                // count: 30 against 20 gives ratio 0.5, which yields "有所增加". The
                                // banded notice at the end of this block is what remains on
                                // screen.
                                if (healthInfo.getPrevMonthnum() != 0){
                                    resultFloat = 1.0 * Math.abs(differ) / healthInfo.getPrevMonthnum();
                                }

                                //结果为零，说明两次相等
                                if (differ == 0) {
                                    notice = "练习"+ monthnum + "次和上月一样";
                                }
                                //结果比较小
                                else if (resultFloat <= lowChangeRatio) {
                                    notice = "练习"+ monthnum + "次比上月略有";
                                }  else if (resultFloat > lowChangeRatio && resultFloat <= highChangeRatio) {
                                    notice = "练习"+ monthnum + "次比上月有所";
                                } else {
                                    //结果比较大
                                    notice = "练习" + monthnum + "次比上月大幅";
                                }

                                if (differ > 0 ) {
                                    notice +="增加";
                                } else if (differ < 0) {
                                    notice +="减少";
                                }
                                holder.contentText.setText(notice);

                            }

                            break;
                        case SEASON:
                            periodState = State.WEEK;
                            Picasso.with(context).load(R.mipmap.season_imageview).into(holder.weekImage);
                            // The season case shows only the count, with no comparison.
                            if (healthInfo != null) {
                                int quarternum = healthInfo.getQuarternum();
                                double result = healthInfo.getQuarterGrowup();
                                holder.contentText.setText("练习"+quarternum + "次");
                            }


                            break;
                    }
                    break;
                case R.id.layout_div_healthkpi:

                    Intent intent  = new Intent(context, FriendPhysiologicalChartKPIActivity.class);

                    // The whole userInfos array is sent, not just one id.
                    intent.putExtra("uid",userInfos);

                    context.startActivity(intent);

                    break;
            }
        }
    }

    /**
     * Looks up the summary views and wires the shared click handler to the five metric labels and
     * the KPI layout. The period layout gets its listener and tag in onBindViewHolder instead.
     */
    class SummaryViewHolder extends RecyclerView.ViewHolder {

        public TextView summaryText;
        public TextView leftBelowText;
        public TextView rightBelowText;
        public TextView leftAboveText;
        public TextView rightAboveText;
        public TextView topAdditionText;

        public PentagonImageView pentagonView;
        public LinearLayout kpiLayout;
        public TextView heartRateText;
        public TextView bloodPressureText;
        public TextView giText;
        public TextView bmiText;
        public TextView triglycerideText;
        //统计周期切换布局
        public LinearLayout periodLayout;
        public ImageView weekImage;
        public TextView contentText;

        public SummaryViewHolder(View view) {
            super(view);
            summaryText = (TextView) view.findViewById(R.id.textView18);
            topAdditionText = (TextView) view.findViewById(R.id.top_tv_addition);
            rightBelowText = (TextView) view.findViewById(R.id.right_below_tv_addition);
            rightAboveText = (TextView) view.findViewById(R.id.right_above_tv_addition);
            leftAboveText = (TextView) view.findViewById(R.id.left_above_tv_addition);
            leftBelowText = (TextView) view.findViewById(R.id.left_below_tv_addition);

            kpiLayout = (LinearLayout) view.findViewById(R.id.layout_div_healthkpi);
            heartRateText = (TextView) view.findViewById(R.id.adapter_health_bank_one_tv_heartrate);
            bloodPressureText = (TextView) view.findViewById(R.id.adapter_health_bank_one_tv_bloodpressed);
            giText = (TextView) view.findViewById(R.id.adapter_health_bank_one_tv_gi);
            bmiText = (TextView) view.findViewById(R.id.adapter_health_bank_one_tv_bmi);
            triglycerideText = (TextView) view.findViewById(R.id.adapter_health_bank_one_tv_triglyceride);

            heartRateText.setOnClickListener(clickHandler);
            bloodPressureText.setOnClickListener(clickHandler);
            giText.setOnClickListener(clickHandler);
            bmiText.setOnClickListener(clickHandler);
            triglycerideText.setOnClickListener(clickHandler);
            kpiLayout.setOnClickListener(clickHandler);

            weekImage = (ImageView) view.findViewById(R.id.imag_week);
            contentText = (TextView) view.findViewById(R.id.tv_content);
            periodLayout = (LinearLayout) view.findViewById(R.id.linlayout);
            pentagonView = (PentagonImageView) view.findViewById(R.id.pentagon_view);
        }

    }

    /**
     * Holds the views of the record layout; onBindViewHolder writes nothing into them.
     */
    class RecordViewHolder extends RecyclerView.ViewHolder {

        public TextView titleText;
        public TextView valueText;
        public TextView unitText;
        public TextView changeText;
        public TextView levelText;
        public TextView numberText;
        public HorizontalProgressBarWithNumber progressBar;
        public TextView gradeDescText;
        public ImageView icon;
        public RelativeLayout container;

        public RecordViewHolder(View view) {
            super(view);
            titleText = (TextView) view.findViewById(R.id.textView8);
            valueText = (TextView) view.findViewById(R.id.textView9);
            unitText = (TextView) view.findViewById(R.id.textView10);
            changeText = (TextView) view.findViewById(R.id.textView11);
            levelText = (TextView) view.findViewById(R.id.textView12);
            numberText = (TextView) view.findViewById(R.id.textView13);
            progressBar = (HorizontalProgressBarWithNumber) view.findViewById(R.id.progressBar);

            icon = (ImageView) view.findViewById(R.id.imag);
            container = (RelativeLayout) view.findViewById(R.id.relative_layout);
            gradeDescText = (TextView) view.findViewById(R.id.grade_desc);

        }

    }

}
