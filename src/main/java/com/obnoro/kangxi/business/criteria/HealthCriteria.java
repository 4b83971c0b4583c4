/*
 * Query filter by course category and id, carrying the inherited paging fields, which toBody
 * serializes with Gson into a JSON request body; fields left null are omitted from it.
 */
package com.obnoro.kangxi.business.criteria;

import com.google.gson.Gson;
import com.obnoro.kangxi.business.net.BodyProvider;

public class HealthCriteria extends PageableCriteria implements BodyProvider {
    private String courseCategory;
    private String  id;

    public String getCourseCategory() {
        return courseCategory;
    }

    public String getId() {
        return id;
    }

    public void setCourseCategory(String courseCategory) {
        this.courseCategory = courseCategory;
    }

    public void setId(String id) {
        this.id = id;
    }

    @Override
    public String toBody() {
        return new Gson().toJson(this);
    }
}
