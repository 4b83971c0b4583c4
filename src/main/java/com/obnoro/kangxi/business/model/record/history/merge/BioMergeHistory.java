/*
 * Plain holder that pairs a date string with the biochemistry records grouped under it. Both
 * fields are null until set, and nothing here checks that the records belong to that date.
 */
package com.obnoro.kangxi.business.model.record.history.merge;

import com.obnoro.kangxi.business.model.record.history.BioHistory;
import java.util.List;

/**
 * Biochemistry records of one day, shown under one date header.
 */
public class BioMergeHistory {

    private String date;
    private List<BioHistory> list;

    public String getDate() {
        return date;
    }

    public List<BioHistory> getList() {
        return list;
    }

    public void setDate(String date) {
        this.date = date;
    }

    public void setList(List<BioHistory> list) {
        this.list = list;
    }
}
