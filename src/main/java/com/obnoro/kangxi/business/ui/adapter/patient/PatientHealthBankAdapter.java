/*
 * Adapts a patient's health-bank summary into a single RecyclerView row that holds a five-axis
 * radar chart, colored level labels, an exercise-count message and links to related screens.
 * Callers push data in through setHealthInfo and setIndexRecords, each of which refreshes the
 * list, and onBindViewHolder then maps the index records onto radar axes and builds the weekly
 * comparison text. One shared ClickHandler serves every clickable view: taps on the summary strip
 * rotate through week, month and season summaries using the mutable period field, and the other
 * tiles start new activities with values taken from the patientArgs array.
 */
package com.obnoro.kangxi.business.ui.adapter.patient;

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
import com.obnoro.kangxi.business.component.h5.BrowserActivity;
import com.obnoro.kangxi.business.data.patient.HealthBankDataManager;
import com.obnoro.kangxi.business.model.State;
import com.obnoro.kangxi.business.model.healthBank.HealthInfo;
import com.obnoro.kangxi.business.model.healthBank.MovementInfo;
import com.obnoro.kangxi.business.model.healthBank.PhysiologicalIndexRecordInfo;
import com.obnoro.kangxi.business.model.healthBank.PhysiologicalInfo;
import com.obnoro.kangxi.business.model.healthBank.PhysiologicalRecordInfo;
import com.obnoro.kangxi.business.ui.basic.view.HorizontalProgressBarWithNumber;
import com.obnoro.kangxi.business.ui.basic.view.PentagonImageView;
import com.obnoro.kangxi.business.ui.friend.FriendPhysiologicalChartKPIActivity;
import com.obnoro.kangxi.framework.util.StringUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * Reports exactly one item, so only the pentagon view type is created and bound; the grade holder
 * is built only when a view type other than 0 is requested.
 */
public class PatientHealthBankAdapter extends RecyclerView.Adapter {
    /**
     * Per-period record lists, each starting empty and distinct from the index records that drive
     * the radar chart.
     */
    List<PhysiologicalRecordInfo> recordsDay = new ArrayList<PhysiologicalRecordInfo>();
    List<PhysiologicalRecordInfo> recordsWeek = new ArrayList<PhysiologicalRecordInfo>();
    List<PhysiologicalRecordInfo> recordsMonth = new ArrayList<PhysiologicalRecordInfo>();
    List<PhysiologicalRecordInfo> recordsSeason = new ArrayList<PhysiologicalRecordInfo>();

    List<PhysiologicalRecordInfo> recordsYear = new ArrayList<PhysiologicalRecordInfo>();
    /**
     * Holds the latest index records handed to setIndexRecords; bind reads them by record name to
     * fill the radar axes and level labels.
     */
    List<PhysiologicalIndexRecordInfo> indexRecords;
    List<PhysiologicalInfo> physiologicalInfos;
    /**
     * View type 0 selects the pentagon layout and any other value selects the grade layout;
     * getItemViewType maps position 0 to the first and every other position to the second.
     */
    private final int viewTypeOne = 0;
    private final int viewTypeOther = 1;
    private ClickHandler clickHandler;
    /**
     * Loaded once from resources in the constructor, so the context passed in must already have
     * these arrays defined.
     */
    private int[] sportTypeIds;
    private String[] sportTypeDescs;
    private String[] gradeDescs;
    private enum DATA_STATE {
        HEART_RATE,
        BLOOD_PRESSURE,
        BMI,
        GI,
        TRIGLYCERIDE
    }

    HealthBankCallback callback;
    /**
     * Radar axis ratios in order top, right-above, right-below, left-below, left-above; values
     * persist between binds, so an axis with no matching record keeps its previous value (0 before
     * the first record).
     */
    private float[] radarValues = new float[5];
    private String heartRateLabel = "";
    private DATA_STATE dataState = DATA_STATE.HEART_RATE;
    protected String tag = PatientHealthBankAdapter.class.getSimpleName();
    private HealthBankDataManager dataManager;
    private Context context;
    private List<MovementInfo> movements;
    private String[] patientArgs;
    public interface HealthBankCallback {

    }

    /**
     * patientArgs is indexed at 0 and 2 later on, so it must hold at least three entries; context
     * is kept for inflating layouts, loading images and starting activities.
     */
    public PatientHealthBankAdapter(Context context,HealthBankDataManager manager,HealthBankCallback callback,String[] patientArgs) {
        this.patientArgs=patientArgs;
        this.context = context;
        movements = new ArrayList<MovementInfo>();
        // The movement list always begins with a single null entry, and setHealthInfo keeps that
        // leading null when it refills the list.
        movements.add(null);
        clickHandler = new ClickHandler();
        sportTypeIds = this.context.getResources().getIntArray(R.array.sport_type_ids);
        sportTypeDescs = this.context.getResources().getStringArray(R.array.sport_type_desces);
        gradeDescs = this.context.getResources().getStringArray(R.array.grade_desces);
        dataManager = manager;
        indexRecords = new ArrayList<PhysiologicalIndexRecordInfo>();
        physiologicalInfos = new ArrayList<>();
        this.callback = callback;
        heartRateLabel = this.context.getResources().getString(R.string.health_bank_heart_rate);

    }

    /**
     * Looks up the trimmed label text in a table of six level words and applies the background at
     * the same index, so the two arrays must stay the same length and order.
     */
    private void setLevelBackground(TextView levelText) {
        if (levelText == null)
            return;
        // Trimming lets the " 无 " text written for a missing index (-1) match the last entry and
        // get the default background.
        String text = levelText.getText().toString().trim();

        String[] levels = {
                "优秀",
                "良好",
                "一般",
                "较差",
                "很差",
                "无"
        };
        // Backgrounds run from best to default, matching the order of the level words above.
        int[] levelBackgrounds = {
                R.drawable.radar_level_best_bg,
                R.drawable.radar_level_good_bg,
                R.drawable.radar_level_normal_bg,
                R.drawable.radar_level_pool_bg,
                R.drawable.radar_level_bad_bg,
                R.drawable.radar_level_default_bg
        };

        // After the loop, index equals levels.length when no word matched, which the check below
        // catches.
        int index = 0;
        for (index = 0; index < levels.length; index++) {
            if (levels[index].equals(text)) {
                break;
            }
        }
        // Unknown level text falls back to the first background
        if (index >= levels.length) {
            index = 0;
        }
        levelText.setBackgroundResource(levelBackgrounds[index]);
    }

    /**
     * Set only through setHealthInfo; while it is null, bind and the period taps leave the summary
     * text untouched.
     */
    private HealthInfo healthInfo;

    /**
     * Starts at MONTH, so the first tap on the summary strip shows the monthly summary, while the
     * initial bind always shows the weekly one.
     */
    private State period = State.MONTH;

    /**
     * A null argument is ignored with no refresh; a non-null one replaces the summary even when
     * its movement list is empty, in which case the old movements are kept.
     */
    public void setHealthInfo(HealthInfo healthInfo) {
        if (null != healthInfo) {

            this.healthInfo = healthInfo;
            // Rebuilds the list as the null placeholder followed by the new movements, only when
            // at least one movement is present.
            if (null != this.healthInfo.getMovementInfos()
                    && this.healthInfo.getMovementInfos().size() > 0) {
                movements.clear();
                movements.add(null);
                movements.addAll(this.healthInfo.getMovementInfos());
            }

            notifyDataSetChanged();
        }
    }

    /**
     * Replaces the contents rather than the list object itself; passing null makes
     * ArrayList.addAll throw a NullPointerException after the list has already been cleared.
     */
    public void setIndexRecords(List<PhysiologicalIndexRecordInfo> records) {

        indexRecords.clear();
        indexRecords.addAll(records);
        notifyDataSetChanged();
    }


    /**
     * Thresholds for the change wording: a relative change up to 0.2 counts as slight, above 0.2
     * and up to 0.5 as moderate, and above 0.5 as large.
     */
    private static double lowChangeRatio = 0.2;
    private static double highChangeRatio = 0.5;

    @Override
    public int getItemCount() {
        return 1;
    }

    @Override
    public int getItemViewType(int position) {
        if(position==0)
        {
            return viewTypeOne;
        }
        return viewTypeOther;
    }

    /**
     * Only the pentagon row is filled here; a holder of any other view type is left as inflated.
     */
    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        if(getItemViewType(position)==viewTypeOne)
        {
            PentagonViewHolder vh = (PentagonViewHolder)holder;
            // The holder is stored as the strip's tag so ClickHandler can reach its image and text
            // views when the strip is tapped.
            vh.clickLayout.setOnClickListener(clickHandler);
            vh.clickLayout.setTag(vh);

            // Each known record name drives one axis and one label; unknown names and null records
            // are skipped.
            if (null != indexRecords && indexRecords.size() > 0) {
                for (PhysiologicalIndexRecordInfo record : indexRecords) {
                    if (record == null)
                        continue;
                    // The index is scaled by 100 into a ratio, e.g. 85 becomes 0.85; an index of
                    // -1 gives -0.01 while its label shows " 无 ".
                    float value = (float) record.getIndex() / 100;
                    switch (record.getName()) {
                        case "oto_heart_rate":
                            vh.topAdditionText.setText(record.getIndex() == -1 ? " 无 " : record.getClasses());
                            radarValues[0] = value;
                            setLevelBackground(vh.topAdditionText);
                            break;
                        case "oto_gi":
                            vh.rightAboveText.setText(record.getIndex() == -1 ? " 无 " : record.getClasses());
                            radarValues[1] = value;
                            setLevelBackground(vh.rightAboveText);
                            break;
                        case "oto_blood_pressure":
                            vh.rightBelowText.setText(record.getIndex() == -1 ? " 无 " : record.getClasses());
                            radarValues[2] = value;
                            setLevelBackground(vh.rightBelowText);
                            break;
                        case "oto_tg":
                            vh.leftBelowText.setText(record.getIndex() == -1 ? " 无 " : record.getClasses());
                            radarValues[3] = value;
                            setLevelBackground(vh.leftBelowText);
                            break;
                        case "oto_bmi":
                            vh.leftAboveText.setText(record.getIndex() == -1 ? " 无 " : record.getClasses());
                            radarValues[4] = value;
                            setLevelBackground(vh.leftAboveText);
                            break;
                    }
                }
            }
            // Draws all five axes every bind, including axes kept from earlier binds.
            vh.pentagonView.setRatios(radarValues[0], radarValues[1], radarValues[2],
                    radarValues[3], radarValues[4]);
            // patientArgs[2] fills the heart-rate text; a null entry leaves whatever text the view
            // already had.
            if (patientArgs[2] != null) {
                vh.heartRateText.setText(StringUtils.isEmpty(patientArgs[2]) ? "" : patientArgs[2]);
            }
            // Builds the weekly message: the count, then the change wording, then increase or
            // decrease depending on the sign of the change.
            if (null != healthInfo) {
                int weekNum = healthInfo.getWeeknum();
                int weekFix = healthInfo.getWeeknum() - healthInfo.getPrevWeeknum();
                healthInfo.getWeekGrowup();
                String message = "练习" + weekNum + "次";
                // The rate is the absolute change over last week's count; with no previous
                // practice it is forced to 1, so any change reads as large. Example: previous 10,
                // now 12 gives change 2, rate 0.2, a slight increase; previous 0, now 3 gives rate
                // 1, a large increase.
                double weekRate = healthInfo.getPrevWeeknum() == 0 ? 1
                        : (Math.abs(weekFix) * 1.0 / healthInfo.getPrevWeeknum());
                // With no change the message reads as same as last week and no increase or
                // decrease word is added, because the sign checks below both fail.
                if (weekFix == 0) {
                    message = message + "和上周一样";
                } else {
                    if (weekRate <= lowChangeRatio) {
                        message = message + "比上周略有";

                    } else if (weekRate > lowChangeRatio
                            && weekRate <= highChangeRatio) {
                        message = message + "比上周有所";
                    } else {
                        message = message + "比上周大幅";
                    }

                }

                if (weekFix > 0)

                {
                    message = message + "增加";
                } else if (weekFix < 0) {
                    message = message + "减少";

                }
                vh.contentText.setText(message);
            }
        }
    }

    /**
     * Inflates with attachToRoot false, leaving attachment to the RecyclerView.
     */
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        PentagonViewHolder pentagonViewHolder;
        GradeViewHolder gradeViewHolder;
        View view;
        if(viewType ==viewTypeOne)
        {
            view = LayoutInflater.from(context).inflate(R.layout.adapter_patient_health_bank_one, parent,false);
            pentagonViewHolder = new PentagonViewHolder(view);
            return pentagonViewHolder;
        }else
        {
            view = LayoutInflater.from(context).inflate(R.layout.adapter_patient_health_bank, parent,false);
            gradeViewHolder = new GradeViewHolder(view);
            return gradeViewHolder;
        }
    }

    /**
     * Holds the views of the grade layout, looked up by id once per holder.
     */
    class GradeViewHolder extends RecyclerView.ViewHolder{
        public TextView titleText;
        public TextView valueText;
        public TextView levelText;
        public TextView scoreText;
        public TextView rankText;
        public TextView tipText;
        public HorizontalProgressBarWithNumber progressBar;
        public ImageView iconImage;
        public RelativeLayout container;
        public TextView gradeDescText;
        public GradeViewHolder(View view) {
            super(view);
            titleText = (TextView)view.findViewById(R.id.textView8);
            valueText = (TextView)view.findViewById(R.id.textView9);
            levelText = (TextView)view.findViewById(R.id.textView10);
            scoreText = (TextView)view.findViewById(R.id.textView11);
            rankText = (TextView)view.findViewById(R.id.textView12);
            tipText = (TextView)view.findViewById(R.id.textView13);
            progressBar = (HorizontalProgressBarWithNumber)view.findViewById(R.id.progressBar);
            iconImage = (ImageView)view.findViewById(R.id.imag);
            container = (RelativeLayout)view.findViewById(R.id.relative_layout);
            gradeDescText = (TextView)view.findViewById(R.id.grade_desc);
        }
    }

    /**
     * Holds the radar chart, its five labels, the summary strip and the four navigation tiles; the
     * tiles get the shared click handler here, while the strip's listener and tag are set at bind
     * time.
     */
    class PentagonViewHolder extends RecyclerView.ViewHolder{
        public TextView topAdditionText;
        public TextView rightBelowText;
        public TextView rightAboveText;
        public TextView leftBelowText;
        public TextView leftAboveText;
        public LinearLayout healthKpiLayout;
        public LinearLayout athleticAbilityLayout;
        public LinearLayout athleticLogLayout;
        public LinearLayout healthExamLayout;
        public ImageView weekImage;
        public TextView contentText;
        public LinearLayout clickLayout;
        public PentagonImageView pentagonView;
        public TextView heartRateText;
        public PentagonViewHolder(View view)
        {
            super(view);
            heartRateText=(TextView)view.findViewById(R.id.textView18);
            topAdditionText = (TextView) view.findViewById(R.id.top_tv_addition);
            rightBelowText = (TextView) view.findViewById(R.id.right_below_tv_addition);
            rightAboveText = (TextView) view.findViewById(R.id.right_above_tv_addition);
            leftAboveText = (TextView) view.findViewById(R.id.left_above_tv_addition);
            leftBelowText = (TextView) view.findViewById(R.id.left_below_tv_addition);
            healthKpiLayout=(LinearLayout)view.findViewById(R.id.layout_div_healthkpi);
            athleticAbilityLayout=(LinearLayout)view.findViewById(R.id.layout_div_athletic_ability_test);
            athleticLogLayout=(LinearLayout)view.findViewById(R.id.layout_div_athletic_log);
            healthExamLayout=(LinearLayout)view.findViewById(R.id.layout_div_health_examination);
            healthKpiLayout.setOnClickListener(clickHandler);
            athleticAbilityLayout.setOnClickListener(clickHandler);
            athleticLogLayout.setOnClickListener(clickHandler);
            healthExamLayout.setOnClickListener(clickHandler);
            weekImage=(ImageView)view.findViewById(R.id.imag_week);
            contentText = (TextView) view.findViewById(R.id.tv_content);
            clickLayout=(LinearLayout)view.findViewById(R.id.linlayout);

            pentagonView = (PentagonImageView) view.findViewById(R.id.pentagon_view);
        }
    }

    /**
     * One instance serves every clickable view and branches on the view id, so each id that needs
     * handling must appear in the switch.
     */
    class ClickHandler implements View.OnClickListener {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.linlayout:
                    // Each tap shows the summary of the current period and advances to the next one
                    PentagonViewHolder vh = (PentagonViewHolder)v.getTag();
                    // The displayed image and text follow the period before advancing: WEEK shows
                    // the week summary and moves to MONTH, MONTH shows the month and moves to
                    // SEASON, SEASON shows the quarter count and moves back to WEEK.
                    switch (period) {

                        // Repeats the weekly message logic used in bind, so both copies must
                        // change together to stay consistent.
                        case WEEK:
                            period = State.MONTH;

                            Picasso.with(context).load(
                                    R.mipmap.week_imageview).into(vh.weekImage);
                            if (null != healthInfo) {
                                int weekNum = healthInfo.getWeeknum();
                                int weekFix = healthInfo.getWeeknum()
                                        - healthInfo.getPrevWeeknum();
                                healthInfo.getWeekGrowup();
                                String message = "练习" + weekNum + "次";
                                double weekRate = healthInfo.getPrevWeeknum() == 0 ? 1
                                        : (Math.abs(weekFix) * 1.0 / healthInfo
                                        .getPrevWeeknum());
                                if (weekFix == 0) {
                                    message = message + "和上周一样";
                                } else {
                                    if (weekRate <= lowChangeRatio) {
                                        message = message + "比上周略有";

                                    } else if (weekRate > lowChangeRatio
                                            && weekRate <= highChangeRatio) {
                                        message = message + "比上周有所";
                                    } else {
                                        message = message + "比上周大幅";
                                    }

                                }

                                if (weekFix > 0)

                                {
                                    message = message + "增加";
                                } else if (weekFix < 0) {
                                    message = message + "减少";

                                }
                                vh.contentText.setText(message);
                            }
                            break;
                        // Uses the same rate and threshold rules as the weekly case, with last
                        // month's count as the base; the final setText call decides the text
                        // shown.
                        case MONTH:
                            period = State.SEASON;
                            Picasso.with(context).load(
                                    R.mipmap.month_imageview).into(vh.weekImage);
                            if (null != healthInfo) {
                                int monthNum = healthInfo.getMonthnum();
                                int monthFix = healthInfo.getMonthnum()
                                        - healthInfo.getPrevMonthnum();
                                healthInfo.getMonthGrowup();
                                if (monthFix >= 0) {
                                    vh.contentText.setText(
                                            "练习" + monthNum + "次比上月略有增加");
                                } else {
                                    vh.contentText.setText(
                                            "练习" + monthNum + "次比上月略有减少");

                                }
                                String message = "练习" + monthNum + "次";
                                double monthRate = healthInfo
                                        .getPrevMonthnum() == 0 ? 1
                                        : (Math.abs(monthFix) * 1.0 / healthInfo
                                        .getPrevMonthnum());
                                if (monthFix == 0) {
                                    message = message + "和上月一样";
                                } else {
                                    if (monthRate <= lowChangeRatio) {
                                        message = message + "比上月略有";

                                    } else if (monthRate > lowChangeRatio
                                            && monthRate <= highChangeRatio) {
                                        message = message + "比上月有所";
                                    } else {
                                        message = message + "比上月大幅";
                                    }

                                }

                                if (monthFix > 0) {
                                    message = message + "增加";
                                } else if (monthFix < 0) {
                                    message = message + "减少";

                                }
                                vh.contentText.setText(message);

                            }
                            break;
                        // The quarter summary shows only the practice count, with no comparison.
                        case SEASON:
                            period = State.WEEK;

                            Picasso.with(context).load(
                                    R.mipmap.season_imageview).into(vh.weekImage);
                            if (null != healthInfo) {
                                int quarterNum = healthInfo.getQuarternum();
                                healthInfo.getQuarterGrowup();
                                vh.contentText.setText("练习" + quarterNum + "次");
                            }
                            break;
                    }
                    break;
                // Opens the KPI chart screen for this patient.
                case R.id.layout_div_healthkpi:
                    Intent intent = new Intent(context, FriendPhysiologicalChartKPIActivity.class);
                    // The entire patientArgs array goes under the "uid" key, so the receiver must
                    // read it as a String array.
                    intent.putExtra("uid",patientArgs);
                    context.startActivity(intent);
                    break;
                // The three remaining tiles share one browser screen and differ only in the page
                // code sent with it.
                case R.id.layout_div_athletic_ability_test:
                case R.id.layout_div_athletic_log:
                case R.id.layout_div_health_examination:
                    Intent myIntent = new Intent(context, BrowserActivity.class);

                    // Maps the tapped id to its page code; the final 0 is reached only by an id
                    // outside the three cases above.
                    int pageName = v.getId() == R.id.layout_div_athletic_ability_test ? 150001003 : v.getId() == R.id.layout_div_athletic_log ? 150001001 : v.getId() == R.id.layout_div_health_examination ? 150001002 : 0;
                    myIntent.putExtra("pageName", pageName);
                    // patientArgs[0] is sent under the "position" key.
                    myIntent.putExtra("position",patientArgs[0]);
                    context.startActivity(myIntent);
                    break;
            }
        }
    }
}
