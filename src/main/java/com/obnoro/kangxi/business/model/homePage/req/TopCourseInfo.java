/*
 * Request body carrying a course id and a placedTop string; toBody turns it into JSON through
 * Gson, using the field names id and placedTop as keys, and leaves placedTop out when it is null.
 */
package com.obnoro.kangxi.business.model.homePage.req;

import com.google.gson.Gson;
import com.obnoro.kangxi.business.net.BodyProvider;

public class TopCourseInfo implements BodyProvider {

    private int id;
    private String placedTop;

    public int getId() {
        return id;
    }

    public String getPlacedTop() {
        return placedTop;
    }

    public void setId(int id) {
        this.id = id;
    }

    public void setPlacedTop(String placedTop) {
        this.placedTop = placedTop;
    }

    @Override
    public String toBody() {
        return new Gson().toJson(this);
    }
}
