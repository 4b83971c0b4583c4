/*
 * Holds an id and an isKeep value and serializes both to JSON with Gson. The package-private
 * fields are still written, because Gson reads fields by reflection.
 */
package com.obnoro.kangxi.business.model.courses.practice.req;

import com.google.gson.Gson;
import com.obnoro.kangxi.business.net.BodyProvider;

/**
 * 参加课程
 */
public class JoinBody implements BodyProvider {
    int id;
    int isKeep;

    public int getId() {
        return id;
    }

    public int getIsKeep() {
        return isKeep;
    }

    public void setId(int id) {
        this.id = id;
    }

    public void setIsKeep(int isKeep) {
        this.isKeep = isKeep;
    }

    @Override
    public String toBody() {
        return new Gson().toJson(this);
    }
}
