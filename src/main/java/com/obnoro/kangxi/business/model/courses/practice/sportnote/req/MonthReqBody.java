/*
 * Wraps a single practiceDate string as a JSON request body. When practiceDate is null, Gson omits
 * it and toBody yields an empty JSON object.
 */
package com.obnoro.kangxi.business.model.courses.practice.sportnote.req;

import com.google.gson.Gson;
import com.obnoro.kangxi.business.net.BodyProvider;

public class MonthReqBody implements BodyProvider {

    private String practiceDate;

    public String getPracticeDate() {
        return practiceDate;
    }

    public void setPracticeDate(String practiceDate) {
        this.practiceDate = practiceDate;
    }

    @Override
    public String toBody() {
        return new Gson().toJson(this);
    }
}
