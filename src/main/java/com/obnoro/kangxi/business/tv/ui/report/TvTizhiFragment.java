/*
 * Shows one body measurement record as a page of 19 text rows, each holding the value, any unit
 * and a level label. The host passes in a shared map from date to record, the field structure map
 * and the date to show. onCreateView inflates the layout and finds the rows, and onActivityCreated
 * then calls bindData to fill them through formatValue and levelOf. When the date has no record,
 * every row is cleared instead.
 */
package com.obnoro.kangxi.business.tv.ui.report;

import android.os.Bundle;
import android.os.Message;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.obnoro.kangxi.R;
import com.obnoro.kangxi.business.model.healthBank.report.UserHealthHistoryInfos;
import com.obnoro.kangxi.business.model.healthBank.report.UserHealthHistoryStructureList;
import com.obnoro.kangxi.business.ui.basic.BasicFragment;

import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;

public class TvTizhiFragment extends BasicFragment {
    /**
     * This is the key into healthByDate for this page, and the host can read it directly.
     */
    public String practiceDate = null;
    /**
     * This map is shared with other pages, and only the entry for practiceDate is read here.
     */
    private Map<String, LinkedHashMap<String, UserHealthHistoryInfos>> healthByDate;
    /**
     * Maps a field name to the structure holding its normal and value ranges, and supplies the
     * ranges that levelOf compares against.
     */
    private LinkedHashMap<String, UserHealthHistoryStructureList> structures;
    /**
     * This is filled with the same entries as the examination page. Of the fields bound here only
     * "weight" has a unit entry, so the other rows show the bare number.
     */
    private HashMap<String, String> units = new HashMap<>();
    private View rootView;

    private TextView highBloodPressureText;//高血压(mmHg)
    private TextView lowBloodPressureText;//低血压(mmHg)
    private TextView heightText;//身高(cm)
    private TextView weightText;//体重(KG)
    private TextView bmiText;//BMI(kg/m²)
    private TextView waistText;//腰围(cm)
    private TextView hipText;//臀围(cm)
    private TextView whrText;//腰臀比(%)
    private TextView bodyProteinText;//身体蛋白(kg)
    private TextView bodySkeletalMuscleText;//骨骼肌(kg)
    private TextView bodyBoneText;
    private TextView bodyFatText;//脂肪(kg)
    private TextView basalMetabolismText;//基础代谢(kcal)
    private TextView fatPercentageText;//脂肪率(%)
    private TextView bodyMuscleText;//身体肌肉(kg)
    private TextView bodyWaterText;//水（体重百分比(%)）(kg)
    private TextView fattyLiverText;//脂肪肝()
    private TextView visceralFatLevelText;//内脏脂肪级别()
    private TextView heartRateText;//心率(bpm)

    /**
     * This constructor is used when the system recreates the fragment; healthByDate is then null
     * and bindData clears every row.
     */
    public TvTizhiFragment() {
        fillUnits();
    }

    public TvTizhiFragment(final Map<String, LinkedHashMap<String, UserHealthHistoryInfos>> healthByDate,
            final LinkedHashMap<String, UserHealthHistoryStructureList> structures,
            final String practiceDate) {
        this.healthByDate = healthByDate;
        this.structures = structures;
        this.practiceDate = practiceDate;
        fillUnits();
    }

    @Override
    public void handleMessage(final Message msg) {
    }

    @Override
    protected void initData() {
    }

    @Nullable
    @Override
    public View onCreateView(final LayoutInflater inflater, @Nullable final ViewGroup container, @Nullable final Bundle savedInstanceState) {
        container.requestDisallowInterceptTouchEvent(true);
        // attachToRoot is false because the pager attaches the returned view itself.
        rootView = inflater.inflate(R.layout.adapter_ti_zhi_item, container, false);
        prepareView();
        findViews();
        return rootView;
    }

    @Override
    public void onActivityCreated(@Nullable final Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // This runs after onCreateView, so the rows found there already exist.
        bindData();
    }

    private void fillUnits() {
        units.put("gi", "mmol/L");
        units.put("tc", "mmol/L");
        units.put("triglyceride", "mmol");
        units.put("gi_after_meal", "mmol");
        units.put("hba1c", "%");
        units.put("ldl_c", "mmol");
        units.put("hdl_c", "mmol");
        units.put("weight", "kg");
    }

    /**
     * Same rule as the examination page: bounds are inclusive, and "-" is returned when both
     * normal bounds are zero or less. For example, with a normal range of 60 to 100, a value of
     * 110 gives the high label, or the highest label when it is above the field's value range or
     * no value range is set.
     */
    private String levelOf(final UserHealthHistoryStructureList st, final double value) {
        if ((st.getNormalValueMax() > 0) || (st.getNormalValueMin() > 0)) {    //如果正常值不为空，马上和正常值进行比较
            // Example with a value range of 30 to 200 and a normal range of 60 to 100: 20 gives
            // lowest, 50 gives low, 100 gives normal because the bound is inclusive, 150 gives
            // high and 210 gives highest.
            if ((st.getValueMax() > 0) || (st.getValueMin() > 0)) {
                if (value < st.getValueMin()) {//如果小于数值范围的最小值
                    return getString(R.string.examination_lv_lowest);//极低
                } else if ((value >= st.getValueMin()) && (value < st.getNormalValueMin())) {    //如果处在数值范围最小值和正常值最小值之间
                    return getString(R.string.examination_lv_low);//偏低
                } else if ((value >= st.getNormalValueMin()) && (value <= st.getNormalValueMax())) {    //如果处在正态
                    return getString(R.string.examination_lv_normal);//正常
                } else if ((value > st.getNormalValueMax()) && (value <= st.getValueMax())) {    //如果处在正常值最大值和数值范围最大值之间
                    return getString(R.string.examination_lv_high);//偏高
                } else {    //如果大于数值范围的最大值
                    return getString(R.string.examination_lv_hightest);//极高
                }
            }
            // Without a value range and with a normal range of 60 to 100, a value of 50 gives
            // lowest and 110 gives highest. The low and high labels are never used in this case.
            if ((value >= st.getNormalValueMin()) && (value <= st.getNormalValueMax())) {    //如果符合正态，则正常
                return getString(R.string.examination_lv_normal);
            } else if (value < st.getNormalValueMin()) {//如果小于正常值最小值
                return getString(R.string.examination_lv_lowest);//极低
            } else if (value > st.getNormalValueMax()) {//如果大于正常值的最大值
                return getString(R.string.examination_lv_hightest);//极高
            }
        }
        // This is reached when no normal bound is positive, or when the value compares false
        // against both normal bounds.
        return "-";
    }

    private String formatValue(final LinkedHashMap<String, UserHealthHistoryInfos> map, final String field) {
        // A missing field, and any null placeholder inserted for a structured field, shows as "-".
        if ((map.get(field) == null)
                || TextUtils.isEmpty(map.get(field).getNumericalValue() + "")) {
            return "-";
        }
        final UserHealthHistoryInfos info = map.get(field);
        final UserHealthHistoryStructureList st = structures.get(field);
        final double value = info.getNumericalValue();
        final String level = levelOf(st, value);
        // The text is the value, then any unit with no space between, then a space and the level.
        // For example, "weight" is followed directly by "kg", while a field with no unit entry
        // shows just the number, a space and the level.
        return map.get(field).getNumericalValue() + (units.get(field) == null ? "" : units.get(field)) + " " + level;
    }

    private void prepareView() {
    }

    private void findViews() {
        // Rows map to fields by their layout position, txt1 to txt19, so the layout's order and
        // the order used in bindData must stay in step.
        highBloodPressureText = (TextView) rootView.findViewById(R.id.txt1);
        lowBloodPressureText = (TextView) rootView.findViewById(R.id.txt2);
        heightText = (TextView) rootView.findViewById(R.id.txt3);
        weightText = (TextView) rootView.findViewById(R.id.txt4);
        bmiText = (TextView) rootView.findViewById(R.id.txt5);
        waistText = (TextView) rootView.findViewById(R.id.txt6);
        hipText = (TextView) rootView.findViewById(R.id.txt7);
        whrText = (TextView) rootView.findViewById(R.id.txt8);
        bodyProteinText = (TextView) rootView.findViewById(R.id.txt9);
        bodySkeletalMuscleText = (TextView) rootView.findViewById(R.id.txt10);
        bodyBoneText = (TextView) rootView.findViewById(R.id.txt11);
        bodyFatText = (TextView) rootView.findViewById(R.id.txt12);
        basalMetabolismText = (TextView) rootView.findViewById(R.id.txt13);
        fatPercentageText = (TextView) rootView.findViewById(R.id.txt14);
        bodyMuscleText = (TextView) rootView.findViewById(R.id.txt15);
        bodyWaterText = (TextView) rootView.findViewById(R.id.txt16);
        fattyLiverText = (TextView) rootView.findViewById(R.id.txt17);
        visceralFatLevelText = (TextView) rootView.findViewById(R.id.txt18);
        heartRateText = (TextView) rootView.findViewById(R.id.txt19);
    }

    public void bindData() {
        // A null map, as after recreation, or a date with no record sends control to the clearing
        // branch.
        final LinkedHashMap<String, UserHealthHistoryInfos> date = healthByDate == null ? null : healthByDate.get(practiceDate);
        if (date != null) {
            // Each key here must match a key in the record map; a key that is not present shows
            // "-".
            highBloodPressureText.setText(formatValue(date, "high_blood_pressure"));//高血压(mmHg)
            lowBloodPressureText.setText(formatValue(date, "low_blood_pressure"));//低血压(mmHg)
            heightText.setText(formatValue(date, "heigh"));//身高(cm)
            weightText.setText(formatValue(date, "weight"));//体重(KG)
            bmiText.setText(formatValue(date, "bmi"));//BMI(kg/m²)
            waistText.setText(formatValue(date, "waist"));//腰围(cm)
            hipText.setText(formatValue(date, "hip"));//臀围(cm)
            whrText.setText(formatValue(date, "whr"));//腰臀比(%)
            bodyProteinText.setText(formatValue(date, "body_protein"));//身体蛋白(kg)
            bodySkeletalMuscleText.setText(formatValue(date, "body_skeletal_muscle"));//骨骼肌(kg)
            bodyBoneText.setText(formatValue(date, "body_bone"));
            bodyFatText.setText(formatValue(date, "body_fat"));//脂肪(kg)
            basalMetabolismText.setText(formatValue(date, "basal_metabolism"));//基础代谢(kcal)
            fatPercentageText.setText(formatValue(date, "fat_percentage"));//脂肪率(%)
            bodyMuscleText.setText(formatValue(date, "body_muscle"));//身体肌肉(kg)
            bodyWaterText.setText(formatValue(date, "body_water"));//水（体重百分比(%)）(kg)
            fattyLiverText.setText(formatValue(date, "fatty_liver_disease"));//脂肪肝()
            visceralFatLevelText.setText(formatValue(date, "visceral_fat_level"));//内脏脂肪级别()
            heartRateText.setText(formatValue(date, "heart_rate"));//心率(bpm)
        } else {
            // Rows are set to empty text rather than "-", so a page with no record looks different
            // from a record that lacks one field.
            highBloodPressureText.setText("");//高血压(mmHg)
            lowBloodPressureText.setText("");//低血压(mmHg)
            heightText.setText("");//身高(cm)
            weightText.setText("");//体重(KG)
            bmiText.setText("");//BMI(kg/m²)
            waistText.setText("");//腰围(cm)
            hipText.setText("");//臀围(cm)
            whrText.setText("");//腰臀比(%)
            bodyProteinText.setText("");//身体蛋白(kg)
            bodySkeletalMuscleText.setText("");//骨骼肌(kg)
            bodyBoneText.setText("");
            bodyFatText.setText("");//脂肪(kg)
            basalMetabolismText.setText("");//基础代谢(kcal)
            fatPercentageText.setText("");//脂肪率(%)
            bodyMuscleText.setText("");//身体肌肉(kg)
            bodyWaterText.setText("");//水（体重百分比(%)）(kg)
            fattyLiverText.setText("");//脂肪肝()
            visceralFatLevelText.setText("");//内脏脂肪级别()
            heartRateText.setText("");//心率(bpm)
        }
    }
}
