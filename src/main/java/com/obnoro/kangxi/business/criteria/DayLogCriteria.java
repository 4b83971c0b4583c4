/*
 * Query filter for one day's practice log, with the inherited paging fields, serialized to a JSON
 * request body by toBody.
 */
package com.obnoro.kangxi.business.criteria;

import com.google.gson.Gson;
import com.obnoro.kangxi.business.net.BodyProvider;

public class DayLogCriteria extends PageableCriteria implements BodyProvider {
    /**
     * Starts as an empty string rather than null, so Gson always writes practiceDate into the body
     * even when no date was set.
     */
    private String  practiceDate = "";
    /**
     * A primitive int, so it is always serialized, as 0 when never set.
     */
    private int  totalNumber;
    public String getPracticeDate() {
        return practiceDate;
    }

    public int getTotalNumber() {
        return totalNumber;
    }

    public void setPracticeDate(String practiceDate) {
        this.practiceDate = practiceDate;
    }

    public void  setTotalNumber(int totalNumber) {
        this.totalNumber = totalNumber;
    }

    @Override
    public String toBody() {
        return new Gson().toJson(this);
    }

}
