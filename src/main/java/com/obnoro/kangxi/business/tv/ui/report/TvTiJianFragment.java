/*
 * Shows one examination record as a page of 28 text rows, each holding a measured value, its unit
 * and a level label. The hosting activity builds one fragment per examination date. It passes in
 * the shared map from date to record, the field structure map holding normal and value ranges, and
 * the date this page shows. onCreateView inflates the layout and finds the rows, then
 * onActivityCreated calls bindData, which looks up this page's record and runs each field through
 * formatValue and levelOf. If no record exists for the date, every row is left blank.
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

public class TvTiJianFragment extends BasicFragment {
    /**
     * This is the key into healthByDate for this page. The activity also reads it directly to set
     * the date label.
     */
    public String practiceDate = null;
    /**
     * This map is shared with every other page built from the same report, and each fragment reads
     * only the entry for its own practiceDate.
     */
    private Map<String, LinkedHashMap<String, UserHealthHistoryInfos>> healthByDate;
    /**
     * Maps a field name to its structure, which holds the normal and value ranges. A field with no
     * entry here gets "-" as its level.
     */
    private LinkedHashMap<String, UserHealthHistoryStructureList> structures;
    /**
     * Holds a unit suffix for each field name and is filled by both constructors. A field not
     * listed here is shown as the bare number.
     */
    private HashMap<String, String> units = new HashMap<>();
    private View rootView;

    private TextView weightText;//体重(KG)
    private TextView tcText;//总胆固醇(TC)(mmol/L)
    private TextView ldlText;//低密度脂蛋白(LDL、LDL-C)(mmol/L)
    private TextView triglycerideText;//甘油三酯(TG、Triglyceride)(mmol/L)
    private TextView hdlText;//高密度脂蛋白(HDL、HDL-C)(mmol/L)
    private TextView hgbText;//血红蛋白(HGB)(g/L)
    private TextView hctText;//红细胞压积(HCT)(%)
    private TextView rbcText;//红细胞(RBC)(x10^9/L)
    private TextView mchcText;//平均红细胞血红蛋白浓度(MCHC)(g/L)
    private TextView wbcText;//白细胞(WBC)(x10^9/L)
    private TextView pltText;//血小板(PLT)(x10^9/L)
    private TextView hba1cText;//糖化血红蛋白(HbA1c)(%)
    private TextView bloodLacticAcidText;//血乳酸()(mmol/L)
    private TextView creatinineText;//肌酐(Cr)(umol/L)
    private TextView uricAcidText;//尿酸(UA低密度脂蛋白)(umol/L)
    private TextView atlText;//胰岛素基础评估(HOMA)
    private TextView glicentinEmptyText;//空腹肠促血糖素()(pmol/L)
    private TextView glicentin30Text;//30min肠促血糖素()(pmol/L)
    private TextView glicentin120Text;//120min肠促血糖素()(pmol/L)
    private TextView giText;//空腹血糖(GI)(mmol/L)
    private TextView gi30Text;//30min血糖(mmol/L)
    private TextView giAfterMealText;//餐后血糖(mmol/L)
    private TextView insulinEmptyText;//空腹胰岛素()(mIU/L)
    private TextView insulin30Text;//30min胰岛素()(mIU/L)
    private TextView insulin120Text;//120min胰岛素()(mIU/L)
    private TextView cpEmptyText;//空腹C肽水平()(nmol/L)
    private TextView cp30Text;//30minC肽水平()(nmol/L)
    private TextView cp120Text;//120minC肽水平()(nmol/L)

    /**
     * The system uses this constructor when it recreates the fragment. healthByDate then stays
     * null, so bindData blanks every row.
     */
    public TvTiJianFragment() {
        fillUnits();
    }

    public TvTiJianFragment(final Map<String, LinkedHashMap<String, UserHealthHistoryInfos>> healthByDate,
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
        // attachToRoot is false because the pager adds the returned view itself.
        rootView = inflater.inflate(R.layout.adapter_ti_jian_item, container, false);
        prepareView();
        findViews();
        return rootView;
    }

    @Override
    public void onActivityCreated(@Nullable final Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // This runs after onCreateView, so the rows found there are ready to be filled.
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
     * Maps a value to a level label using the field's normal range, with both bounds inclusive. If
     * both normal bounds are zero or less, the result is "-". For example, with a normal range of
     * 3.9 to 6.1, a value of 5.0 gives the normal label and 7.0 gives the high label, or the
     * highest label when it is above the field's value range or no value range is set.
     */
    private String levelOf(final UserHealthHistoryStructureList st, final double value) {
        // A field without a structure entry has no range to compare against, so it gets "-".
        if (st == null) {
            return "-";
        }
        if ((st.getNormalValueMax() > 0) || (st.getNormalValueMin() > 0)) {    //如果正常值不为空，马上和正常值进行比较
            // A value range counts as set when either of its bounds is positive, and then five
            // bands are used. Example with a value range of 2 to 20 and a normal range of 3.9 to
            // 6.1: 1.5 gives lowest, 3.0 gives low, 6.1 gives normal because the bound is
            // inclusive, 15 gives high and 25 gives highest.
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
            // Without a value range only three labels are possible. With a normal range of 3.9 to
            // 6.1, a value of 3.0 goes straight to lowest and 7.0 to highest, never to low or
            // high.
            if ((value >= st.getNormalValueMin()) && (value <= st.getNormalValueMax())) {    //如果符合正态，则正常
                return getString(R.string.examination_lv_normal);
            } else if (value < st.getNormalValueMin()) {//如果小于正常值最小值
                return getString(R.string.examination_lv_lowest);//极低
            } else if (value > st.getNormalValueMax()) {//如果大于正常值的最大值
                return getString(R.string.examination_lv_hightest);//极高
            }
        }
        // This is reached when no normal bound is positive. It is also reached when the value
        // compares false against both bounds in the three-way check above, as NaN does.
        return "-";
    }

    private String formatValue(final LinkedHashMap<String, UserHealthHistoryInfos> map, final String field) {
        // A field that is missing shows as "-", and that includes the null placeholders the
        // activity inserts for every structured field.
        if ((map.get(field) == null)
                || TextUtils.isEmpty(map.get(field).getNumericalValue() + "")) {
            return "-";
        }
        final UserHealthHistoryInfos info = map.get(field);
        // This may be null when the report's structure list lacks the field, and levelOf then
        // returns "-".
        final UserHealthHistoryStructureList st = structures.get(field);
        final double value = info.getNumericalValue();
        final String level = levelOf(st, value);
        // The text is the value, then the unit with no space between, then a space and the level.
        // For example, "tc" with a value of 5.2 inside its normal range becomes "5.2mmol/L "
        // followed by the normal label.
        return map.get(field).getNumericalValue() + (units.get(field) == null ? "" : units.get(field)) + " " + level;
    }

    private void prepareView() {
    }

    private void findViews() {
        // Rows are matched to fields by their position in the layout, txt1 to txt28, so the
        // layout's order must match the order used here and in bindData.
        weightText = (TextView) rootView.findViewById(R.id.txt1);
        tcText = (TextView) rootView.findViewById(R.id.txt2);
        ldlText = (TextView) rootView.findViewById(R.id.txt3);
        triglycerideText = (TextView) rootView.findViewById(R.id.txt4);
        hdlText = (TextView) rootView.findViewById(R.id.txt5);
        hgbText = (TextView) rootView.findViewById(R.id.txt6);
        hctText = (TextView) rootView.findViewById(R.id.txt7);
        rbcText = (TextView) rootView.findViewById(R.id.txt8);
        mchcText = (TextView) rootView.findViewById(R.id.txt9);
        wbcText = (TextView) rootView.findViewById(R.id.txt10);
        pltText = (TextView) rootView.findViewById(R.id.txt11);
        hba1cText = (TextView) rootView.findViewById(R.id.txt12);
        bloodLacticAcidText = (TextView) rootView.findViewById(R.id.txt13);
        creatinineText = (TextView) rootView.findViewById(R.id.txt14);
        uricAcidText = (TextView) rootView.findViewById(R.id.txt15);
        atlText = (TextView) rootView.findViewById(R.id.txt16);
        glicentinEmptyText = (TextView) rootView.findViewById(R.id.txt17);
        glicentin30Text = (TextView) rootView.findViewById(R.id.txt18);
        glicentin120Text = (TextView) rootView.findViewById(R.id.txt19);
        giText = (TextView) rootView.findViewById(R.id.txt20);
        gi30Text = (TextView) rootView.findViewById(R.id.txt21);
        giAfterMealText = (TextView) rootView.findViewById(R.id.txt22);
        insulinEmptyText = (TextView) rootView.findViewById(R.id.txt23);
        insulin30Text = (TextView) rootView.findViewById(R.id.txt24);
        insulin120Text = (TextView) rootView.findViewById(R.id.txt25);
        cpEmptyText = (TextView) rootView.findViewById(R.id.txt26);
        cp30Text = (TextView) rootView.findViewById(R.id.txt27);
        cp120Text = (TextView) rootView.findViewById(R.id.txt28);
    }

    public void bindData() {
        // Two cases lead to the blank branch: a null map, as after recreation through the
        // no-argument constructor, and a date with no record.
        final LinkedHashMap<String, UserHealthHistoryInfos> date = healthByDate == null ? null : healthByDate.get(practiceDate);
        if (date != null) {
            // Each key here must match a key of the record map; a key that is not present shows
            // "-".
            weightText.setText(formatValue(date, "weight"));
            tcText.setText(formatValue(date, "tc"));
            ldlText.setText(formatValue(date, "ldl_c"));
            triglycerideText.setText(formatValue(date, "triglyceride"));
            hdlText.setText(formatValue(date, "hdl_c"));
            hgbText.setText(formatValue(date, "hgb"));
            hctText.setText(formatValue(date, "hct"));
            rbcText.setText(formatValue(date, "rbc"));
            mchcText.setText(formatValue(date, "mchc"));
            wbcText.setText(formatValue(date, "wbc"));
            pltText.setText(formatValue(date, "plt"));
            hba1cText.setText(formatValue(date, "hba1c"));
            bloodLacticAcidText.setText(formatValue(date, "blood_lactic_acid"));
            creatinineText.setText(formatValue(date, "creatinine"));
            uricAcidText.setText(formatValue(date, "uric_acid"));
            atlText.setText(formatValue(date, "atl"));
            glicentinEmptyText.setText(formatValue(date, "glicentin_empty"));
            glicentin30Text.setText(formatValue(date, "glicentin_30_minutes"));
            glicentin120Text.setText(formatValue(date, "glicentin_120_minutes"));
            giText.setText(formatValue(date, "gi"));
            gi30Text.setText(formatValue(date, "gi_30_minutes"));
            giAfterMealText.setText(formatValue(date, "gi_after_meal"));
            insulinEmptyText.setText(formatValue(date, "insulin_empty"));
            insulin30Text.setText(formatValue(date, "insulin_30_minutes"));
            insulin120Text.setText(formatValue(date, "insulin_120_minutes"));
            cpEmptyText.setText(formatValue(date, "cp_empty"));
            cp30Text.setText(formatValue(date, "cp_30_minutes"));
            cp120Text.setText(formatValue(date, "cp_120_minutes"));
        } else {
            // Rows are blanked rather than set to "-", so a page with no record at all looks
            // different from a record that is missing one field.
            weightText.setText("");
            tcText.setText("");
            ldlText.setText("");
            triglycerideText.setText("");
            hdlText.setText("");
            hgbText.setText("");
            hctText.setText("");
            rbcText.setText("");
            mchcText.setText("");
            wbcText.setText("");
            pltText.setText("");
            hba1cText.setText("");
            bloodLacticAcidText.setText("");
            creatinineText.setText("");
            uricAcidText.setText("");
            atlText.setText("");
            glicentinEmptyText.setText("");
            glicentin30Text.setText("");
            glicentin120Text.setText("");
            giText.setText("");
            gi30Text.setText("");
            giAfterMealText.setText("");
            insulinEmptyText.setText("");
            insulin30Text.setText("");
            insulin120Text.setText("");
            cpEmptyText.setText("");
            cp30Text.setText("");
            cp120Text.setText("");
        }
    }
}
