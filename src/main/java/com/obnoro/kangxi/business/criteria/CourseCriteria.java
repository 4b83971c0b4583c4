/*
 * Holds the filters for a course query (movement name, movement type, lecture type and id) on top
 * of the paging fields inherited from PageableCriteria, and turns them into a request body. toBody
 * serializes the whole object with Gson, inherited paging fields included. Gson leaves out fields
 * that are still null by default, so only the filters that were set reach the body.
 */
package com.obnoro.kangxi.business.criteria;

import com.google.gson.Gson;
import com.obnoro.kangxi.business.net.BodyProvider;

/**
 *
 * 课程查询条件实体类
 */
public class CourseCriteria extends PageableCriteria implements BodyProvider {
    private String  movementName;
    private String  movementType;
    private String  lectureType;
    private String  id;


    public String getId() {
        return id;
    }

    public String getLectureType() {
        return lectureType;
    }
    public String getMovementName() {
        return movementName;
    }

    public String getMovementType() {
        return movementType;
    }

    public void setId(String id) {
        this.id = id;
    }

    public void setLectureType(String lectureType) {
        this.lectureType = lectureType;
    }

    public void setMovementName(String movementName) {
        this.movementName = movementName;
    }

    public void setMovementType(String movementType) {
        this.movementType = movementType;
    }


    @Override
    public String toBody() {
        return new Gson().toJson(this);
    }

}
