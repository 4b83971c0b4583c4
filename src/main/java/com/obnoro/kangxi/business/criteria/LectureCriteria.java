/*
 * Request body for a single lecture lookup by lecture id and column, serialized to JSON by toBody.
 */
package com.obnoro.kangxi.business.criteria;

import com.google.gson.Gson;
import com.obnoro.kangxi.business.net.BodyProvider;

/**
 * Unlike the other criteria classes it does not extend PageableCriteria, so its body carries no
 * paging fields.
 */
public class LectureCriteria implements BodyProvider {
    private String  lectureid;
    private String column;

    public String getColumn() {
        return column;
    }

    public String getLectureid() {
        return lectureid;
    }


    public void setColumn(String column) {
        this.column = column;
    }

    public void setLectureid(String lectureid) {
        this.lectureid = lectureid;
    }

    @Override
    public String toBody() {
        return new Gson().toJson(this);
    }
}
