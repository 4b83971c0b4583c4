/*
 * Groups questionnaire answers by answer time into LiveMergeHistory entries, keeping the order in
 * which each time first appears. Before grouping, it rewrites date-only answer dates on the input
 * records themselves into date-time strings, so a date-only value and its converted form end up in
 * the same group. The map and the result list are reused fields, so the returned list is replaced
 * by the next call.
 */
package com.obnoro.kangxi.business.model.record.history.merge;

import com.obnoro.kangxi.business.model.record.history.QuestionnaireProblemList;
import com.obnoro.kangxi.business.utils.DateUtils;
import com.obnoro.kangxi.framework.util.StringUtils;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * 问题合并记录转换器
 */
public class LiveHistoryMergeConvert {
    private LinkedHashMap<String, List<QuestionnaireProblemList>> mData = new LinkedHashMap<String, List<QuestionnaireProblemList>>();
    private List<LiveMergeHistory> mList = new ArrayList<LiveMergeHistory>();

    public List<LiveMergeHistory> buildMergeRecord(List<QuestionnaireProblemList> data) {
        // 按回答时间把记录归并成一组, 保持原有顺序
        mData.clear();
        for (QuestionnaireProblemList h : data) {
            if (!StringUtils.isEmpty(h.getAnswerDate())) {
                // A value without a colon is taken as date-only. Records whose answer date is
                // empty skip the conversion and are grouped under that unchanged value.
                if (h.getAnswerDate().indexOf(":") == -1) {
                    // answerDate返回的是日期类型，在这里需要转换为日期和时间类型
                    h.setAnswerDate(DateUtils.toDateTimeString(h.getAnswerDate()));
                }
            }

            // The lookup uses the value after conversion, so the group key is the converted
            // string.
            List<QuestionnaireProblemList> list = mData.get(h.getAnswerDate());
            // noFirst is true when a group for this time already exists. That list is changed in
            // place, so only a new group needs to be put into the map.
            boolean noFirst = true;
            if (list == null) {
                list = new ArrayList<QuestionnaireProblemList>();
                noFirst = false;
            }

            list.add(h);
            if (!noFirst) {
                mData.put(h.getAnswerDate(), list);
            }
        }

        mList.clear();
        // 分组合并记录
        if (mData != null && mData.size() > 0) {
            for (Map.Entry<String, List<QuestionnaireProblemList>> entry : mData.entrySet()) {
                String date = entry.getKey();
                List<QuestionnaireProblemList> list = entry.getValue();

                LiveMergeHistory merge = new LiveMergeHistory();
                merge.setDate(date);
                merge.setList(list);

                mList.add(merge);
            }
        }

        return mList;
    }

}
