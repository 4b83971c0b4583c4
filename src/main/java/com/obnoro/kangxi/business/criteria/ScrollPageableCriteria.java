/*
 * Criteria for scroll-refresh list queries: course type and movement type plus the inherited
 * paging fields, serialized to JSON by toBody.
 */
package com.obnoro.kangxi.business.criteria;

import com.google.gson.Gson;
import com.obnoro.kangxi.business.net.BodyProvider;

/**
 * 滚动刷新查询条件类
 */
public class ScrollPageableCriteria extends PageableCriteria implements  BodyProvider {
    /**
     * Boxed Integer rather than int, so when left null Gson drops the field from the body instead
     * of sending 0; the same holds for movementType.
     */
    private Integer courseType;
    private Integer movementType;


    public Integer getCourseType() {
        return courseType;
    }

    public Integer getMovementType() {
        return movementType;
    }

    public void setCourseType(Integer courseType) {
        this.courseType = courseType;
    }

    public void setMovementType(Integer movementType) {
        this.movementType = movementType;
    }

    @Override
    public String toBody() {
        return new Gson().toJson(this);
    }
}
