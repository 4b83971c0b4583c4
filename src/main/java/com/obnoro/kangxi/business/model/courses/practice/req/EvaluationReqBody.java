/*
 * Carries the ids for a course evaluation request. toBody turns them into JSON and parseToObj
 * reads them back, both using Gson's field-name mapping.
 */
package com.obnoro.kangxi.business.model.courses.practice.req;

import com.google.gson.Gson;
import com.obnoro.kangxi.business.net.BodyProvider;

/**
 * 课程评价实体
 */
public class EvaluationReqBody implements BodyProvider {
    private int scheduleid;
    private int ucourseid;
    private int isAllActionMain;  //是否全是主要动作 1:是,0:否

    /**
     * The result is typed as Object, so callers cast it; a key missing from the JSON leaves the
     * matching int at 0.
     */
    public static Object parseToObj(String json) {
        return new Gson().fromJson(json, EvaluationReqBody.class);
    }

    public int getIsAllActionMain() {
        return isAllActionMain;
    }

    public int getScheduleid() {
        return scheduleid;
    }

    public int getUcourseid() {
        return ucourseid;
    }

    public void setIsAllActionMain(int isAllActionMain) {
        this.isAllActionMain = isAllActionMain;
    }

    public void setScheduleid(int scheduleid) {
        this.scheduleid = scheduleid;
    }

    public void setUcourseid(int ucourseid) {
        this.ucourseid = ucourseid;
    }

    @Override
    public String toBody() {
        return new Gson().toJson(this);
    }
}
