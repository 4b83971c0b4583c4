/*
 * Plain holder that bundles a source code, optional movement and course types, an action id and
 * two untyped payloads. It has no logic, so each reader must agree with the sender on what the
 * fields hold.
 */
package com.obnoro.kangxi.business.model.event;

/**
 * 运动功能-记录
 */
public class CoursesLoadDataEvent {
    /**
     * 消息来源
     */
    private int from;

    /**
     * 动作类型
     */
    private Integer movementType;

    /**
     * 课程阶段
     */
    private Integer courseType;

    /**
     * 动作ID
     */
    private int actionId;


    /**
     * 对应的参数
     */
    private Object obj;
    /**
     * 对应的view对象
     */
    private Object obj_view;

    public int getActionId() {
        return actionId;
    }

    public Integer getCourseType() {
        return courseType;
    }

    public int getFrom() {
        return from;
    }

    /**
     * Returns null when the type was never set, since the field is an Integer; assigning that to
     * an int would throw.
     */
    public Integer getMovementType() {
        return movementType;
    }

    public Object getObj() {
        return obj;
    }

    public Object getObj_view() {
        return obj_view;
    }

    public void setActionId(int actionId) {
        this.actionId = actionId;
    }

    public void setCourseType(Integer courseType) {
        this.courseType = courseType;
    }

    public void setFrom(int from) {
        this.from = from;
    }

    public void setMovementType(Integer movementType) {
        this.movementType = movementType;
    }

    /**
     * The value is stored as an Object, so the receiver casts it back to the type the sender used.
     */
    public void setObj(Object obj) {
        this.obj = obj;
    }

    public void setObj_view(Object obj_view) {
        this.obj_view = obj_view;
    }
}
