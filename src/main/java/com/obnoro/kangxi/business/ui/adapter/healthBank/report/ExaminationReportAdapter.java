/*
 * Lists health-check reports by date and expands only the report at currentIndex, with one axis
 * row per checked item. setData replaces the reports and the lookup maps for item titles, ranges
 * and units, picks the current report and asks the ScrollRequestListener to scroll to it. Clicking
 * a date makes that report current and redraws the whole list so the previous one collapses. It
 * then sends the same scroll request.
 */
package com.obnoro.kangxi.business.ui.adapter.healthBank.report;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.obnoro.kangxi.R;
import com.obnoro.kangxi.business.model.healthBank.report.PrescriptionInfos;
import com.obnoro.kangxi.business.model.healthBank.report.UserHealthHistoryInfos;
import com.obnoro.kangxi.business.model.healthBank.report.UserHealthHistoryStructureList;
import com.obnoro.kangxi.business.ui.basic.view.MyMedicalExaminationReportAxisView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;

/**
 * 体检报告列表: 每份报告一行, 显示体检日期; 当前报告展开, 每个检查项一条刻度轴(正常范围和本次数值).
 * 点击日期切换当前报告, 编辑按钮作用于当前报告.
 */
public class ExaminationReportAdapter extends RecyclerView.Adapter<ExaminationReportAdapter.ReportViewHolder> {

    private Context context;
    private List<PrescriptionInfos> reports = new ArrayList<>();
    /**
     * Keyed by item field and supplies the title and the normal and full ranges for each axis. A
     * field with no entry shows its raw field name and leaves the axis bounds unset.
     */
    private LinkedHashMap<String, UserHealthHistoryStructureList> structureMap = new LinkedHashMap<>();
    /**
     * Unit text for each item field, appended to the value. A missing unit adds nothing.
     */
    private HashMap<String, String> unitMap = new HashMap<>();
    private ScrollRequestListener listener;
    //当前展开的报告
    private int currentIndex = 0;
    //重新加载后是否保持当前报告
    private boolean keepPosition = false;

    public ExaminationReportAdapter(Context context) {
        this.context = context;
    }

    public void setListener(ScrollRequestListener listener) {
        this.listener = listener;
    }

    public int getCurrentIndex() {
        return currentIndex;
    }

    /**
     * 下一次setData保持当前报告, 否则回到第一份
     */
    public void keepCurrentPosition() {
        // The flag is cleared by the next setData, whether or not the index could be kept.
        keepPosition = true;
    }

    public void setData(List<PrescriptionInfos> list, LinkedHashMap<String, UserHealthHistoryStructureList> structureMap, HashMap<String, String> unitMap) {
        reports.clear();
        if (list != null) {
            reports.addAll(list);
        }
        // A null map keeps the previous one instead of clearing it, so item titles and units
        // survive a reload that sends only reports.
        if (structureMap != null) {
            this.structureMap = structureMap;
        }
        if (unitMap != null) {
            this.unitMap = unitMap;
        }
        // Example: a kept index of 3 with a reloaded list of two reports resets to 0, and so does
        // any reload without keepCurrentPosition. With an empty list the index is 0 and the scroll
        // request is still sent.
        if (!keepPosition || currentIndex >= reports.size()) {
            currentIndex = 0;
        }
        keepPosition = false;
        notifyDataSetChanged();
        // The scroll request comes after notifyDataSetChanged, so the listener works with the new
        // item count.
        if (listener != null) {
            listener.onScrollRequested(currentIndex);
        }
    }

    @Override
    public int getItemCount() {
        return reports.size();
    }

    @Override
    public ReportViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(context).inflate(R.layout.item_examination_report, parent, false);
        return new ReportViewHolder(view);
    }

    @Override
    public void onBindViewHolder(ReportViewHolder holder, int position) {
        PrescriptionInfos report = reports.get(position);
        holder.dateText.setText(report.getPracticeDate());
        holder.dateText.setTag(position);
        // Rows are recycled, so item views added on an earlier bind are removed first; otherwise a
        // collapsed row could keep another report's items. A report with no item list stays
        // collapsed even when it is current.
        holder.contentLayout.removeAllViews();
        if (position != currentIndex || report.getUserHealthHistoryInfos() == null) {
            holder.contentLayout.setVisibility(View.GONE);
            return;
        }
        holder.contentLayout.setVisibility(View.VISIBLE);
        for (UserHealthHistoryInfos info : report.getUserHealthHistoryInfos()) {
            holder.contentLayout.addView(createItemView(info));
        }
    }

    /**
     * 一个检查项: 名称, 数值和单位, 以及刻度轴
     */
    private View createItemView(UserHealthHistoryInfos info) {
        // Inflated with no parent; the caller adds the returned view to contentLayout.
        View view = LayoutInflater.from(context).inflate(R.layout.item_examination_report_value, null);
        TextView titleView = (TextView) view.findViewById(R.id.tv_title);
        TextView valueView = (TextView) view.findViewById(R.id.tv_value);
        MyMedicalExaminationReportAxisView axisView = (MyMedicalExaminationReportAxisView) view.findViewById(R.id.examination_axis_view);

        UserHealthHistoryStructureList structure = structureMap.get(info.getField());
        String unit = unitMap.get(info.getField());
        titleView.setText(structure == null ? info.getField() : structure.getTitle());
        valueView.setText(info.getNumericalValue() + (unit == null ? "" : unit));
        // Values flagged 1 are shown in red, and all others in the normal font colour.
        valueView.setTextColor(context.getResources().getColor(info.getIsphysicalexaminationdata() == 1 ? R.color.red : R.color.v3_font_color));
        axisView.setCurrentValue(info.getNumericalValue());
        // Axis bounds are set only when the field has a structure entry, while the current value
        // is always set.
        if (structure != null) {
            axisView.setNormalMin(structure.getNormalValueMin());
            axisView.setNormalMax(structure.getNormalValueMax());
            axisView.setMin(structure.getValueMin());
            axisView.setMax(structure.getValueMax());
        }
        return view;
    }

    class ReportViewHolder extends RecyclerView.ViewHolder {
        TextView dateText;
        LinearLayout contentLayout;

        ReportViewHolder(View itemView) {
            super(itemView);
            dateText = (TextView) itemView.findViewById(R.id.tv_date);
            contentLayout = (LinearLayout) itemView.findViewById(R.id.ll_content);
            dateText.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The date's tag is the position set at bind time, so currentIndex follows the
                    // clicked row. A full redraw is needed because both the old and the new
                    // current rows change.
                    currentIndex = (int) v.getTag();
                    notifyDataSetChanged();
                    if (listener != null) {
                        listener.onScrollRequested(currentIndex);
                    }
                }
            });
        }
    }

    /**
     * 请求列表滚动到某份报告
     */
    public interface ScrollRequestListener {
        void onScrollRequested(int position);
    }
}
