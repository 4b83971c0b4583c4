/*
 * One physiological record: a named field with a double value and a display title. Every field has
 * a setter, so records can be built locally.
 */
package com.obnoro.kangxi.business.model.healthBank;

/**
 * One physiological record: its field (e.g. high_blood_pressure, gi), value and title.
 */
public class PhysiologicalRecordInfo {

    private String field;
    private double value;
    private String title;

    public String getField() {
        return field;
    }

    /**
     * value is a double and starts at 0.0, so an unset record reads as zero rather than missing.
     */
    public double getValue() {
        return value;
    }

    public String getTitle() {
        return title;
    }

    public void setField(String field) {
        this.field = field;
    }

    public void setValue(double value) {
        this.value = value;
    }

    public void setTitle(String title) {
        this.title = title;
    }
}
