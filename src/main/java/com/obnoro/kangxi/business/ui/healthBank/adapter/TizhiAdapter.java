/*
 * Shows one body-measurement report, the entry of reportData keyed by selectedDate, as a single
 * RecyclerView row. setData replaces the report map, the reference ranges and units per
 * measurement key, and the date, then rebinds. The one view holder looks up that date's map and
 * fills nineteen texts through formatValue. formatValue joins each value with its unit and a level
 * word that levelOf picks from the key's ranges. A date with no report shows the no-data view
 * instead.
 */
package com.obnoro.kangxi.business.ui.healthBank.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.obnoro.kangxi.R;
import com.obnoro.kangxi.business.model.healthBank.report.UserHealthHistoryInfos;
import com.obnoro.kangxi.business.model.healthBank.report.UserHealthHistoryStructureList;

import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;

public class TizhiAdapter extends RecyclerView.Adapter {
    private Context context;
    /**
     * Keyed by date, then by measurement key; an empty map at construction means no row until
     * setData.
     */
    private Map<String, LinkedHashMap<String, UserHealthHistoryInfos>> reportData;
    /**
     * Reference ranges per measurement key; each key that has a value needs an entry here.
     */
    LinkedHashMap<String,UserHealthHistoryStructureList> structures;
    /**
     * Unit suffix per key; a missing unit adds nothing, but the map must be set before any value
     * is formatted.
     */
    HashMap<String, String> units;
    private final int maxColumns = 2;
    private String selectedDate = null;


    public TizhiAdapter(Context context) {
        this.context = context;
        reportData = new HashMap<>();
    }

    /**
     * Stores the given references, not copies, and notifies so the one row is rebound for the new
     * date.
     */
    public void setData(Map<String, LinkedHashMap<String, UserHealthHistoryInfos>> reportData, LinkedHashMap<String,UserHealthHistoryStructureList> structures,HashMap<String, String> units,String selectedDate) {
        this.selectedDate = selectedDate;
        this.reportData = reportData;
        this.units = units;
        this.structures = structures;
        notifyDataSetChanged();
    }

    @Override
    public int getItemCount() {
        if (reportData == null) return 0;
        // Yields 0 for an empty map and otherwise exactly 1, whatever the number of dates.
        return Math.min(reportData.size(), 1);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Inflates adapter_ti_zhi_item, which must hold views txt1 to txt19, no_data_txt and
        // layout_div.
        View view = LayoutInflater.from(context).inflate(R.layout.adapter_ti_zhi_item, parent, false);
        TizhiViewHolder viewHolder = new TizhiViewHolder(view);
        return viewHolder;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int position) {
        TizhiViewHolder holder = (TizhiViewHolder) viewHolder;
        // position is ignored because there is only ever one row.
        holder.bindData();
    }

    public class TizhiViewHolder extends RecyclerView.ViewHolder{

        /**
         * Each field is tied to a txtN view in the constructor and to one measurement key in
         * bindData.
         */
        private TextView highBloodPressureText,lowBloodPressureText,heightText,weightText,bmiText,waistText,hipText,whrText,
        bodyProteinText,bodySkeletalMuscleText,bodyBoneText,bodyFatText,basalMetabolismText,fatPercentageText,bodyMuscleText,
                bodyWaterText,fattyLiverDiseaseText,visceralFatLevelText,heartRateText;
        private TextView noDataText;
        private View layoutDiv;

        public TizhiViewHolder(View itemView) {
            super(itemView);
            highBloodPressureText = (TextView) itemView.findViewById(R.id.txt1);
            lowBloodPressureText = (TextView) itemView.findViewById(R.id.txt2);
            heightText = (TextView) itemView.findViewById(R.id.txt3);
            weightText = (TextView) itemView.findViewById(R.id.txt4);
            bmiText = (TextView) itemView.findViewById(R.id.txt5);
            waistText = (TextView) itemView.findViewById(R.id.txt6);
            hipText = (TextView) itemView.findViewById(R.id.txt7);
            whrText = (TextView) itemView.findViewById(R.id.txt8);
            bodyProteinText = (TextView) itemView.findViewById(R.id.txt9);
            bodySkeletalMuscleText = (TextView) itemView.findViewById(R.id.txt10);
            bodyBoneText = (TextView) itemView.findViewById(R.id.txt11);
            bodyFatText = (TextView) itemView.findViewById(R.id.txt12);
            basalMetabolismText = (TextView) itemView.findViewById(R.id.txt13);
            fatPercentageText = (TextView) itemView.findViewById(R.id.txt14);
            bodyMuscleText = (TextView) itemView.findViewById(R.id.txt15);
            bodyWaterText = (TextView) itemView.findViewById(R.id.txt16);
            fattyLiverDiseaseText = (TextView) itemView.findViewById(R.id.txt17);
            visceralFatLevelText = (TextView) itemView.findViewById(R.id.txt18);
            heartRateText = (TextView) itemView.findViewById(R.id.txt19);
            noDataText = (TextView) itemView.findViewById(R.id.no_data_txt);
            layoutDiv = itemView.findViewById(R.id.layout_div);
        }

        /**
         * Picks a level word, checking the normal range first; with no positive normal bound it
         * gives "-".
         */
        private String levelOf(UserHealthHistoryStructureList structureList, double value) {
            if (structureList.getNormalValueMax() > 0 || structureList.getNormalValueMin()>0) {
                // Both normal bounds are inclusive, so with normalMin 10 and normalMax 20 both 10
                // and 20 are normal.
                if (value >= structureList.getNormalValueMin() && value <= structureList.getNormalValueMax()) {
                    return context.getString(R.string.examination_lv_normal);
                } else if (structureList.getValueMax() <= 0 && structureList.getValueMin() <= 0 && value < structureList.getNormalValueMin()) {
                    return context.getString(R.string.examination_lv_lowest);
                } else if (structureList.getValueMax() <= 0 && structureList.getValueMin() <= 0 && value > structureList.getNormalValueMax()) {
                    return context.getString(R.string.examination_lv_hightest);
                } else if (structureList.getValueMax() > 0 || structureList.getValueMin()>0) {

                    if (value < structureList.getValueMin()) {
                        return context.getString(R.string.examination_lv_lowest);
                    } else if (value >= structureList.getValueMin() && value < structureList.getNormalValueMin()) {
                        return context.getString(R.string.examination_lv_low);
                    } else if (value >= structureList.getNormalValueMin() && value <= structureList.getNormalValueMax()) {
                        return context.getString(R.string.examination_lv_normal);
                    } else if (value > structureList.getNormalValueMax() && value <= structureList.getValueMax()) {
                        return context.getString(R.string.examination_lv_high);
                    } else {
                        return context.getString(R.string.examination_lv_hightest);
                    }
                } else {
                    // Reached only for a NaN value when no outer bound is positive, since every
                    // comparison with NaN is false.
                    return "-";
                }
            }else{
                return "-";
            }

        }

        private String formatValue(LinkedHashMap<String, UserHealthHistoryInfos> map,String key) {
            // An absent key gives "--"; otherwise the value's string form is checked for
            // emptiness.
            if (map.get(key)==null ||TextUtils.isEmpty(""+map.get(key).getNumericalValue())) {
                return "--";
            }

            UserHealthHistoryInfos userHealthHistoryInfos = map.get(key);
            // structures.get(key) must not be null here, since levelOf reads its bounds at once.
            String level = levelOf(structures.get(key),userHealthHistoryInfos.getNumericalValue());

            // Two spaces separate the value and unit from the level word.
            return map.get(key).getNumericalValue() + (units.get(key)==null?"":units.get(key)) + "  " + level;
        }

        public void bindData() {
            // A null report map shows the no-data view and writes no texts.
            if(reportData == null){
                layoutDiv.setVisibility(View.GONE);
                noDataText.setVisibility(View.VISIBLE);
                return;
            }

            // A date absent from the map gives null and takes the no-data branch below.
            LinkedHashMap<String, UserHealthHistoryInfos> map = reportData.get(selectedDate);
            if (map!=null) {
                layoutDiv.setVisibility(View.VISIBLE);
                noDataText.setVisibility(View.GONE);

                // Each key string must match the keys used in reportData, structures and units; a
                // key missing from map shows "--".
                highBloodPressureText.setText(formatValue(map,"high_blood_pressure"));
                lowBloodPressureText.setText(formatValue(map,"low_blood_pressure"));
                heightText.setText(formatValue(map,"height"));
                weightText.setText(formatValue(map,"weight"));
                bmiText.setText(formatValue(map,"bmi"));
                waistText.setText(formatValue(map,"waist"));
                hipText.setText(formatValue(map,"hip"));
                whrText.setText(formatValue(map,"whr"));
                bodyProteinText.setText(formatValue(map,"body_protein"));
                bodySkeletalMuscleText.setText(formatValue(map,"body_skeletal_muscle"));
                bodyBoneText.setText(formatValue(map,"body_bone"));
                bodyFatText.setText(formatValue(map,"body_fat"));
                basalMetabolismText.setText(formatValue(map,"basal_metabolism"));
                fatPercentageText.setText(formatValue(map,"fat_percentage"));
                bodyMuscleText.setText(formatValue(map,"body_muscle"));
                bodyWaterText.setText(formatValue(map,"body_water"));
                fattyLiverDiseaseText.setText(formatValue(map,"fatty_liver_disease"));
                visceralFatLevelText.setText(formatValue(map,"visceral_fat_level"));
                heartRateText.setText(formatValue(map,"heart_rate"));
            } else {

                // Every text is cleared so the reused view keeps no values from an earlier date.
                layoutDiv.setVisibility(View.GONE);
                noDataText.setVisibility(View.VISIBLE);

                highBloodPressureText.setText("");
                lowBloodPressureText.setText("");
                heightText.setText("");
                weightText.setText("");
                bmiText.setText("");
                waistText.setText("");
                hipText.setText("");
                whrText.setText("");
                bodyProteinText.setText("");
                bodySkeletalMuscleText.setText("");
                bodyBoneText.setText("");
                bodyFatText.setText("");
                basalMetabolismText.setText("");
                fatPercentageText.setText("");
                bodyMuscleText.setText("");
                bodyWaterText.setText("");
                fattyLiverDiseaseText.setText("");
                visceralFatLevelText.setText("");
                heartRateText.setText("");
            }
        }
    }
}
