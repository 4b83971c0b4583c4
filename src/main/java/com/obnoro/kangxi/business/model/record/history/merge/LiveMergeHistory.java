/*
 * Plain holder that pairs a date string with the questionnaire answer lists shown under it. Date
 * and list stay null until their setters run, and this class does no grouping or date check
 * itself.
 */
package com.obnoro.kangxi.business.model.record.history.merge;

import com.obnoro.kangxi.business.model.record.history.QuestionnaireProblemList;
import java.util.List;

/**
 * Life questionnaire answers of one day, shown under one date header.
 */
public class LiveMergeHistory {

    private String date;
    private List<QuestionnaireProblemList> list;

    public String getDate() {
        return date;
    }

    public List<QuestionnaireProblemList> getList() {
        return list;
    }

    public void setDate(String date) {
        this.date = date;
    }

    public void setList(List<QuestionnaireProblemList> list) {
        this.list = list;
    }
}
