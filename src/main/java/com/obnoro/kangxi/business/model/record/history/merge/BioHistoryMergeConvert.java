/*
 * Groups a flat list of BioHistory records into one BioMergeHistory per distinct creation-time
 * string, in the order each time first appears. The LinkedHashMap keeps that first-seen order.
 * Both the map and the result list are fields that each call clears and refills, so every call
 * returns the same list object, and the next call overwrites its contents.
 */
package com.obnoro.kangxi.business.model.record.history.merge;

import com.obnoro.kangxi.business.model.record.history.BioHistory;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * 生物数据合并记录转换器
 */
public class BioHistoryMergeConvert {
    private LinkedHashMap<String, List<BioHistory>> mData = new LinkedHashMap<String, List<BioHistory>>();
    private List<BioMergeHistory> mList = new ArrayList<BioMergeHistory>();

    public List<BioMergeHistory> buildMergeRecord(List<BioHistory> data) {
        // 按创建时间把记录归并成一组, 保持原有顺序
        mData.clear();
        for (BioHistory h : data) {
            List<BioHistory> list = mData.get(h.getCreatetime());
            if (list == null) {
                list = new ArrayList<BioHistory>();
            }

            list.add(h);
            // Putting an existing key again keeps its original position in a LinkedHashMap. For
            // example, times A, B, A give A:[1st, 3rd] and B:[2nd].
            mData.put(h.getCreatetime(), list);
        }

        mList.clear();
        // 分组合并记录
        if (mData != null && mData.size() > 0) {
            for (Map.Entry<String, List<BioHistory>> entry : mData.entrySet()) {
                String date = entry.getKey();
                List<BioHistory> list = entry.getValue();

                // Each group's list is handed to the merge object as is, not copied.
                BioMergeHistory merge = new BioMergeHistory();
                merge.setDate(date);
                merge.setList(list);

                mList.add(merge);
            }
        }

        return mList;
    }
}
