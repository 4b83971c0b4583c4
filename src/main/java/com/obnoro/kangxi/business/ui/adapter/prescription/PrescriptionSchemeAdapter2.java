/*
 * Builds one tab per entry of a map from group name to scheme list, and separately splits the list
 * stored under "class" into warmup, practice and relax runs. setSchemeGroups copies each entry's
 * key and the ids of its first scheme into three parallel arrays indexed by tab position, in the
 * map's iteration order. onBindViewHolder reads those arrays at the same position. Each bound tab
 * carries a PrescriptionSchemeTabInfo as its tag and shares the one DebouncedClickListener passed
 * in, so that listener learns which tab was tapped from the tag. getCategorizedSchemes returns an
 * empty map until getSortedSchemes has run.
 */
package com.obnoro.kangxi.business.ui.adapter.prescription;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.obnoro.kangxi.R;
import com.obnoro.kangxi.business.model.prescription.PrescriptionSchemeInfo;
import com.obnoro.kangxi.business.model.prescription.PrescriptionSchemeTabInfo;
import com.obnoro.kangxi.business.ui.basic.DebouncedClickListener;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 处方方案标签头部适配器
 */
public class PrescriptionSchemeAdapter2 extends RecyclerView.Adapter {
    /**
     * 当前上下文
     */
    private Context context;

    /**
     * 点击事件
     */
    private DebouncedClickListener clickListener;

    /**
     * 需要显示的标签集合
     */
    private HashMap<String, List<PrescriptionSchemeInfo>> schemeGroups;

    /**
     * The three arrays share one index per tab and stay null until setSchemeGroups receives a
     * non-empty map; getItemCount is 0 until then, so binding never reads them while null.
     */
    private String[] tabNames;  //标签名称集合
    private int[] tabSchemeIds; //标签对应的schemeId集合
    private int[] tabScheduleIds;   //标签对应的scheduleIds

    /**
     * 当前选中标签的位置
     */
    private int selectedPosition = 0;

    /**
     * 选中标签对应的scheme集合
     */
    private List<PrescriptionSchemeInfo> selectedSchemes;

    /**
     * scheme分类
     */
    private HashMap<String,List<PrescriptionSchemeInfo>> categorizedSchemes=new HashMap<>();

    /**
     * Starting with an empty group map makes getItemCount report 0 before setSchemeGroups is
     * called, so onBindViewHolder is not reached with null arrays.
     */
    public PrescriptionSchemeAdapter2(Context context, DebouncedClickListener debouncedClickListener) {
        //param declare
        this.context = context;
        this.clickListener = debouncedClickListener;
        //变量初始化
        this.schemeGroups = new HashMap<>();
        this.selectedSchemes = new ArrayList<>();
    }

    /**
     * 根据动作名称分类
     * 热身,练习,放松
     */
    private List<PrescriptionSchemeInfo> groupByActionType(List<PrescriptionSchemeInfo> prescriptionSchemeInfos) {
        // Three placeholder items act as section headers. Each counts the schemes of its movement
        // type (1, 2 or 3) and records the index of the first one, treating position -1 as not yet
        // seen. Null entries and schemes of any other movement type get no header and fall in no
        // group.
        try {
            PrescriptionSchemeInfo warmup = new PrescriptionSchemeInfo();
            warmup.actionType = "热身";
            PrescriptionSchemeInfo practice = new PrescriptionSchemeInfo();
            practice.actionType = "练习";
            PrescriptionSchemeInfo relax = new PrescriptionSchemeInfo();
            relax.actionType = "放松";

            for (int i = 0; i < prescriptionSchemeInfos.size(); i++) {
                PrescriptionSchemeInfo scheme = prescriptionSchemeInfos.get(i);
                if (scheme != null) {
                    switch (scheme.getMovementType()) {
                        case 1:
                            warmup.actionCount += 1;
                            if (warmup.position == -1) {
                                warmup.position = i;
                            }
                            break;
                        case 2:
                            practice.actionCount += 1;
                            if (practice.position == -1) {
                                practice.position = i;
                            }
                            break;
                        case 3:
                            relax.actionCount += 1;
                            if (relax.position == -1) {
                                relax.position = i;
                            }
                            break;
                    }
                }

            }
            // Each header is inserted before its group's first item. Every earlier insert shifts
            // later indexes by one. A type that does not occur gets no header. This assumes the
            // input is already ordered warmup, practice, relax.
            int inserted = 0;
            // Worked example for movement types [1,1,2,3,3]: warmup has position 0 and count 2,
            // practice has 2 and 1, relax has 3 and 2. The inserts land at 0, 2+1=3 and 3+2=5,
            // giving [W,1,1,P,2,R,3,3].
            if (warmup.position != -1) prescriptionSchemeInfos.add(warmup.position + inserted++, warmup);
            if (practice.position != -1) prescriptionSchemeInfos.add(practice.position + inserted++, practice);
            if (relax.position != -1) prescriptionSchemeInfos.add(relax.position + inserted++, relax);

            //按动作种类分类: each group holds the actionCount items after its header; a missing
            // header (index -1) gives an empty group.
            int warmupAt = prescriptionSchemeInfos.indexOf(warmup);
            int practiceAt = prescriptionSchemeInfos.indexOf(practice);
            int relaxAt = prescriptionSchemeInfos.indexOf(relax);
            // Continuing the example: W at 0 gives subList(1,3), P at 3 gives subList(4,5), R at 5
            // gives subList(6,8). These are views backed by the same list, so a later structural
            // change to that list, such as another call inserting headers again, can make them
            // throw ConcurrentModificationException when used.
            categorizedSchemes.put("热身", prescriptionSchemeInfos.subList(warmupAt + 1, warmupAt + 1 + warmup.actionCount));
            categorizedSchemes.put("练习", prescriptionSchemeInfos.subList(practiceAt + 1, practiceAt + 1 + practice.actionCount));
            categorizedSchemes.put("放松", prescriptionSchemeInfos.subList(relaxAt + 1, relaxAt + 1 + relax.actionCount));

        } catch (Exception e) {
            // Any exception is only printed. For example, a null input fails at size() and null is
            // returned; otherwise the list is returned as far as it was modified.
            e.printStackTrace();
        }

        return prescriptionSchemeInfos;
    }

    public int getSelectedPosition() {
        return selectedPosition;
    }

    /**
     * Only stores the index; tab colors change on the next bind, so callers refresh the adapter
     * themselves.
     */
    public void setSelectedPosition(int selectedPosition) {
        this.selectedPosition = selectedPosition;
    }

    /**
     * A null or empty map is ignored, keeping the previous tabs without notifying. A null list
     * yields -1 for both ids. A non-null list must hold at least one scheme, because its first
     * element supplies the tab's scheme and schedule ids.
     */
    public void setSchemeGroups(HashMap<String, List<PrescriptionSchemeInfo>> schemeGroups) {
        if (schemeGroups != null && schemeGroups.size()>0) {
            this.schemeGroups = schemeGroups;

            int index = 0;
            this.tabNames = new String[schemeGroups.size()];
            this.tabSchemeIds = new int[schemeGroups.size()];
            this.tabScheduleIds = new int[schemeGroups.size()];
            for (Map.Entry<String, List<PrescriptionSchemeInfo>> entry : schemeGroups.entrySet()) {
                this.tabNames[index] = entry.getKey()!=null?entry.getKey():"";  //key为空时写入空字符串
                List<PrescriptionSchemeInfo> schemeInfos = entry.getValue(); //获取对应分类下的scheme信息
                this.tabSchemeIds[index] = schemeInfos==null?-1:schemeInfos.get(0).getSchemeid();
                this.tabScheduleIds[index] = schemeInfos==null?-1:schemeInfos.get(0).getUprescriptionscheduleid();

                index++;
            }

            notifyDataSetChanged();
        }
    }

    /**
     * 获取最新分组好的数据
     */
    public List<PrescriptionSchemeInfo> getSortedSchemes() {
        // Returns the list stored under "class" after headers were inserted into it in place, or
        // null when no groups are set. A map without that key passes null on, which also ends in
        // null.
        if (schemeGroups != null && schemeGroups.size() > 0) {

             //把 scheme做 热身,练习,放松 的分类
            return groupByActionType(schemeGroups.get("class"));
        }

        return null;
    }

    /**
     * 获取分类后的scheme分组
     */
    public HashMap<String, List<PrescriptionSchemeInfo>> getCategorizedSchemes() {
        return categorizedSchemes;
    }

    @Override
    public int getItemCount() {
        if (schemeGroups == null) {
            return 0;
        }
        return schemeGroups.size();
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        if (schemeGroups.size()==0) {
            return;
        }
        SchemeHeadViewHolder viewHolder = (SchemeHeadViewHolder)holder;
        //set data here
        {
            PrescriptionSchemeTabInfo tabInfo = new PrescriptionSchemeTabInfo();
            tabInfo.setPostion(position);
            tabInfo.setName(this.tabNames[position]);
            tabInfo.setSchemeid(this.tabSchemeIds[position]);
            tabInfo.setUprescriptionscheduleid(this.tabScheduleIds[position]);
            tabInfo.setPrescriptionSchemeInfos(schemeGroups.get(tabNames[position]));

            viewHolder.titleLayout.setTag(tabInfo);
        }

        viewHolder.titleLayout.setOnClickListener(this.clickListener);

        viewHolder.titleText.setText(this.tabNames[position]);
        // selectedSchemes is refreshed only while the selected tab is bound, so after
        // setSelectedPosition it follows the new tab only once that tab is rebound.
        if (this.selectedPosition == position) {
            selectedSchemes = schemeGroups.get(this.tabNames[position]);
            viewHolder.titleText.setTextColor(0xFF292929);
        } else {
            viewHolder.titleText.setTextColor(0xFF90908E);
        }

        // Only the last tab hides its divider.
        if (position == (schemeGroups.size() - 1)){
            viewHolder.dividerLayout.setVisibility(View.INVISIBLE);
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.adapter_prescription_scheme_head_item, parent, false);
        return new SchemeHeadViewHolder(view);
    }

    public class SchemeHeadViewHolder extends RecyclerView.ViewHolder {
        public RelativeLayout titleLayout;
        public TextView titleText;
        public LinearLayout dividerLayout;

        public SchemeHeadViewHolder(View itemView) {
            super(itemView);

            dividerLayout = (LinearLayout) itemView.findViewById(R.id.divider_ll);
            titleLayout = (RelativeLayout) itemView.findViewById(R.id.title_item_layout);
            titleText = (TextView) itemView.findViewById(R.id.tv_scheme_item_text);

        }
    }
}
