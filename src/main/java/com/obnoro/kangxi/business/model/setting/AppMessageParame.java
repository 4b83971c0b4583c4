package com.obnoro.kangxi.business.model.setting;

import com.google.gson.Gson;
import com.obnoro.kangxi.business.net.BodyProvider;

/**
 * Request body of a message page: page number, id of the last shown message and
 * queryType (0 未读, 1 已读, 2 全部).
 */
public class AppMessageParame implements BodyProvider {

    /**
     * The field names, underscores included, are the JSON keys; unset ints go out as 0, so an
     * unset queryType sends 0.
     */
    private int current_page;
    /**
     * Stays null until set, and Gson then leaves the key out of the body.
     */
    private String last_record_id;
    private int queryType;

    public int getCurrent_page() {
        return current_page;
    }

    public int getQueryType() {
        return queryType;
    }

    public void setCurrent_page(int current_page) {
        this.current_page = current_page;
    }

    public void setLast_record_id(String last_record_id) {
        this.last_record_id = last_record_id;
    }

    public void setQueryType(int queryType) {
        this.queryType = queryType;
    }

    @Override
    public String toBody() {
        return new Gson().toJson(this);
    }
}
