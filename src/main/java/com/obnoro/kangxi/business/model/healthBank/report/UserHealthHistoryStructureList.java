/*
 * Describes one kind of check item as returned in ExaminationReportInfo: its field key, display
 * title, and its normal range and full range as doubles. Gson fills it by field name, so a missing
 * key leaves that number at 0.0 or that string null.
 */
package com.obnoro.kangxi.business.model.healthBank.report;

/**
 * 返回的UserHealthHistoryStructureList
 */
public class UserHealthHistoryStructureList {

    private String field;    //检查项字段
    /**
     * Stored as given; nothing here checks that a minimum is below its maximum or that the normal
     * range lies inside valueMin to valueMax.
     */
    private double normalValueMax;    //正常值的最大值
    private double normalValueMin;    //正常值的最小值
    private String title;    //检查项目中文名
    private double valueMax;    //最大值
    private double valueMin;    //最小值

    public String getField() {
        return field;
    }

    public double getNormalValueMax() {
        return normalValueMax;
    }

    public double getNormalValueMin() {
        return normalValueMin;
    }

    public String getTitle() {
        return title;
    }

    public double getValueMax() {
        return valueMax;
    }

    public double getValueMin() {
        return valueMin;
    }

    public void setField(String field) {
        this.field = field;
    }

    public void setNormalValueMax(double normalValueMax) {
        this.normalValueMax = normalValueMax;
    }

    public void setNormalValueMin(double normalValueMin) {
        this.normalValueMin = normalValueMin;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setValueMax(double valueMax) {
        this.valueMax = valueMax;
    }

    public void setValueMin(double valueMin) {
        this.valueMin = valueMin;
    }
}
