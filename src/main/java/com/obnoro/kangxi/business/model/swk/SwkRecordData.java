/*
 * Holds a page of records together with a total count. It is neither Parcelable nor Serializable.
 * totalCount is stored separately from allRecords, so it need not equal allRecords.size().
 */
package com.obnoro.kangxi.business.model.swk;

import java.util.List;

public class SwkRecordData {

    //动态心电
    private List<SwkRecordList> allRecords;

    private int totalCount;

    public SwkRecordData() {
    }


    public List<SwkRecordList> getAllRecords() {
        return allRecords;
    }

    public int getTotalCount() {
        return totalCount;
    }

    public void setAllRecords(List<SwkRecordList> allRecords) {
        this.allRecords = allRecords;
    }

    public void setTotalCount(int totalCount) {
        this.totalCount = totalCount;
    }
}
