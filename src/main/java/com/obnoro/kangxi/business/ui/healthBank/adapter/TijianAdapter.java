/*
 * Shows one health-examination report, the entry of reportData keyed by selectedDate, as a single
 * RecyclerView row. setData swaps in the report map, the reference ranges and units per
 * measurement key, and the date, then asks for a rebind. The one view holder looks up that date's
 * map and writes one text per measurement key. formatValue builds each text from the value, its
 * unit and a level word that levelOf picks from the key's ranges. When the date has no report, the
 * row shows its no-data view instead.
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

public class TijianAdapter extends RecyclerView.Adapter {
    private Context context;
    /**
     * Keyed by date, then by measurement key; starts as an empty map so no row exists before
     * setData.
     */
    private Map<String, LinkedHashMap<String, UserHealthHistoryInfos>> reportData;
    /**
     * Reference ranges per measurement key; formatValue expects an entry for every key that has a
     * value.
     */
    LinkedHashMap<String,UserHealthHistoryStructureList> structures;
    /**
     * Unit suffix per key; a missing unit is shown as nothing, but the map itself must be set once
     * any value is formatted.
     */
    HashMap<String, String> units;
    private final int maxColumns = 2;
    private String selectedDate = null;


    public TijianAdapter(Context context) {
        this.context = context;
        reportData = new HashMap<>();
    }

    /**
     * Keeps the given references rather than copies, and notifies so the single row is rebound for
     * the new date.
     */
    public void setData(Map<String, LinkedHashMap<String, UserHealthHistoryInfos>> reportData,LinkedHashMap<String,UserHealthHistoryStructureList> structures,HashMap<String, String> units,String selectedDate) {
        this.selectedDate = selectedDate;
        this.reportData = reportData;
        this.units = units;
        this.structures = structures;
        notifyDataSetChanged();
    }

    @Override
    public int getItemCount() {
        // At most one row: 0 when there is no report at all, otherwise 1, even if selectedDate is
        // absent from the map.
        if (reportData == null) return 0;
        return reportData.isEmpty() ? 0 : 1;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Inflates adapter_ti_jian_item, which must hold views txt1 to txt28, no_data_txt and
        // layout_div.
        View view = LayoutInflater.from(context).inflate(R.layout.adapter_ti_jian_item, parent, false);
        TijianViewHolder viewHolder = new TijianViewHolder(view);
        return viewHolder;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int position) {
        TijianViewHolder holder = (TijianViewHolder) viewHolder;
        // position is ignored because there is only ever one row.
        holder.bindData();
    }

    public class TijianViewHolder extends RecyclerView.ViewHolder{

        /**
         * Each field is bound to a txtN view in the constructor and filled from its own
         * measurement key in bindData.
         */
        private TextView weightText,tcText,ldlCText,triglycerideText,hdlCText,hgbText,hctText,rbcText,mchcText,wbcText,pltText,hba1cText,bloodLacticAcidText,
                creatinineText,uricAcidText,atlText,glicentinEmptyText,glicentin30MinutesText,glicentin120MinutesText,giText,gi30MinutesText,giAfterMealText,
                insulinEmptyText,insulin30MinutesText,insulin120MinutesText,cpEmptyText,cp30MinutesText,cp120MinutesText;
        private TextView noDataText;
        private View layoutDiv;

        public TijianViewHolder(View itemView) {
            super(itemView);
            weightText = (TextView) itemView.findViewById(R.id.txt1);
            tcText = (TextView) itemView.findViewById(R.id.txt2);
            ldlCText = (TextView) itemView.findViewById(R.id.txt3);
            triglycerideText = (TextView) itemView.findViewById(R.id.txt4);
            hdlCText = (TextView) itemView.findViewById(R.id.txt5);
            hgbText = (TextView) itemView.findViewById(R.id.txt6);
            hctText = (TextView) itemView.findViewById(R.id.txt7);
            rbcText = (TextView) itemView.findViewById(R.id.txt8);
            mchcText = (TextView) itemView.findViewById(R.id.txt9);
            wbcText = (TextView) itemView.findViewById(R.id.txt10);
            pltText = (TextView) itemView.findViewById(R.id.txt11);
            hba1cText = (TextView) itemView.findViewById(R.id.txt12);
            bloodLacticAcidText = (TextView) itemView.findViewById(R.id.txt13);
            creatinineText = (TextView) itemView.findViewById(R.id.txt14);
            uricAcidText = (TextView) itemView.findViewById(R.id.txt15);
            atlText = (TextView) itemView.findViewById(R.id.txt16);
            glicentinEmptyText = (TextView) itemView.findViewById(R.id.txt17);
            glicentin30MinutesText = (TextView) itemView.findViewById(R.id.txt18);
            glicentin120MinutesText = (TextView) itemView.findViewById(R.id.txt19);
            giText = (TextView) itemView.findViewById(R.id.txt20);
            gi30MinutesText = (TextView) itemView.findViewById(R.id.txt21);
            giAfterMealText = (TextView) itemView.findViewById(R.id.txt22);
            insulinEmptyText = (TextView) itemView.findViewById(R.id.txt23);
            insulin30MinutesText = (TextView) itemView.findViewById(R.id.txt24);
            insulin120MinutesText = (TextView) itemView.findViewById(R.id.txt25);
            cpEmptyText = (TextView) itemView.findViewById(R.id.txt26);
            cp30MinutesText = (TextView) itemView.findViewById(R.id.txt27);
            cp120MinutesText = (TextView) itemView.findViewById(R.id.txt28);
            noDataText = (TextView) itemView.findViewById(R.id.no_data_txt);
            layoutDiv = itemView.findViewById(R.id.layout_div);
        }

        /**
         * Picks a level word from a normal range nested inside an outer range. With no positive
         * normal bound it gives "-". If the outer range also has a positive bound, five bands
         * apply; otherwise only normal, lowest below it and highest above it.
         */
        private String levelOf(UserHealthHistoryStructureList structureList, double value) {
            if (structureList.getNormalValueMax() > 0 || structureList.getNormalValueMin()>0 ) {
                if (structureList.getValueMax() > 0 || structureList.getValueMin()>0 ) {

                    // Example with valueMin 3, normalMin 4, normalMax 6, valueMax 7: 2 is lowest,
                    // 3.5 low, 4 to 6 normal, 6.5 and 7 high, 8 highest.
                    if (value < structureList.getValueMin()) {
                        return context.getString(R.string.examination_lv_lowest);
                    } else if (value >= structureList.getValueMin() && value < structureList.getNormalValueMin()) {
                        return context.getString(R.string.examination_lv_low);
                    } else if (value >= structureList.getNormalValueMin() && value <= structureList.getNormalValueMax()) {
                        return context.getString(R.string.examination_lv_normal);
                    } else if (value > structureList.getNormalValueMax() && value <= structureList.getValueMax()) {
                        return context.getString(R.string.examination_lv_high);
                    } else {
                        // Everything above valueMax ends here, and so does a NaN value, since each
                        // comparison above is false for NaN.
                        return context.getString(R.string.examination_lv_hightest);
                    }
                } else if (value >= structureList.getNormalValueMin() && value <= structureList.getNormalValueMax()) {
                    return context.getString(R.string.examination_lv_normal);
                } else if (value < structureList.getNormalValueMin()) {
                    return context.getString(R.string.examination_lv_lowest);
                } else if (value > structureList.getNormalValueMax()) {
                    return context.getString(R.string.examination_lv_hightest);
                } else {
                    // Reached only when value is NaN, since every comparison with NaN is false.
                    return "-";
                }
            }else{
                return "-";
            }

        }

        private String formatValue(LinkedHashMap<String, UserHealthHistoryInfos> map,String key) {
            // An absent key gives "--"; otherwise the value is turned into a string and tested for
            // emptiness.
            if (map.get(key)==null || TextUtils.isEmpty(""+map.get(key).getNumericalValue())) {
                return "--";
            }

            UserHealthHistoryInfos userHealthHistoryInfos = map.get(key);
            // structures.get(key) must not be null here, since levelOf reads its bounds straight
            // away.
            String level = levelOf(structures.get(key),userHealthHistoryInfos.getNumericalValue());

            // Joins value, unit, one space and the level word; a value of 5.2 with unit "mmol/L"
            // gives "5.2mmol/L" followed by a space and the level string.
            return map.get(key).getNumericalValue() + (units.get(key)==null?"":units.get(key)) + " " + level;
        }

        public void bindData() {
            // A null report map shows the no-data view and writes no texts.
            if (reportData == null){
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
                // key with no entry in map shows "--".
                weightText.setText(formatValue(map,"weight"));
                tcText.setText(formatValue(map,"tc"));
                ldlCText.setText(formatValue(map,"ldl_c"));
                triglycerideText.setText(formatValue(map,"triglyceride"));
                hdlCText.setText(formatValue(map,"hdl_c"));
                hgbText.setText(formatValue(map,"hgb"));
                hctText.setText(formatValue(map,"hct"));
                rbcText.setText(formatValue(map,"rbc"));
                mchcText.setText(formatValue(map,"mchc"));
                wbcText.setText(formatValue(map,"wbc"));
                pltText.setText(formatValue(map,"plt"));
                hba1cText.setText(formatValue(map,"hba1c"));
                bloodLacticAcidText.setText(formatValue(map,"blood_lactic_acid"));
                creatinineText.setText(formatValue(map,"creatinine"));
                uricAcidText.setText(formatValue(map,"uric_acid"));
                atlText.setText(formatValue(map,"atl"));
                glicentinEmptyText.setText(formatValue(map,"glicentin_empty"));
                glicentin30MinutesText.setText(formatValue(map,"glicentin_30_minutes"));
                glicentin120MinutesText.setText(formatValue(map,"glicentin_120_minutes"));
                giText.setText(formatValue(map,"gi"));
                gi30MinutesText.setText(formatValue(map,"gi_30_minutes"));
                giAfterMealText.setText(formatValue(map,"gi_after_meal"));
                insulinEmptyText.setText(formatValue(map,"insulin_empty"));
                insulin30MinutesText.setText(formatValue(map,"insulin_30_minutes"));
                insulin120MinutesText.setText(formatValue(map,"insulin_120_minutes"));
                cpEmptyText.setText(formatValue(map,"cp_empty"));
                cp30MinutesText.setText(formatValue(map,"cp_30_minutes"));
                cp120MinutesText.setText(formatValue(map,"cp_120_minutes"));
            } else {

                // Every text is cleared so the reused view keeps no values from an earlier date.
                layoutDiv.setVisibility(View.GONE);
                noDataText.setVisibility(View.VISIBLE);

                weightText.setText("");
                tcText.setText("");
                ldlCText.setText("");
                triglycerideText.setText("");
                hdlCText.setText("");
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
                glicentin30MinutesText.setText("");
                glicentin120MinutesText.setText("");
                giText.setText("");
                gi30MinutesText.setText("");
                giAfterMealText.setText("");
                insulinEmptyText.setText("");
                insulin30MinutesText.setText("");
                insulin120MinutesText.setText("");
                cpEmptyText.setText("");
                cp30MinutesText.setText("");
                cp120MinutesText.setText("");
            }

        }
    }
}
