/*
 * Pairs one patient with one record as a single entry of SwkRecordData's list. It implements
 * neither Parcelable nor Serializable.
 */
package com.obnoro.kangxi.business.model.swk;

/**
 * 动态心电Record
 */
public class SwkRecordList {

    private SwkPatient patient;

    private SwkRecord record;


    public SwkRecordList() {
    }

    public SwkPatient getPatient() {
        return patient;
    }

    public SwkRecord getRecord() {
        return record;
    }

    public void setPatient(SwkPatient patient) {
        this.patient = patient;
    }

    public void setRecord(SwkRecord record) {
        this.record = record;
    }
}
