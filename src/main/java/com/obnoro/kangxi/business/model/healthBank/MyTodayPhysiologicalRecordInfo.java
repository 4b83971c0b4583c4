package com.obnoro.kangxi.business.model.healthBank;

/**
 * One of today's physiological records: a field such as heart_rate, its value and title.
 */
public class MyTodayPhysiologicalRecordInfo {

    private String field;
    /**
     * A double, so readings with decimals keep them.
     */
    private double value;
    /**
     * No accessor here; filled only by deserialization.
     */
    private String title;

    public void setField(String field) {
        this.field = field;
    }

    public void setValue(double value) {
        this.value = value;
    }
}
