/*
 * Groups a record, results and a patient under a single type parameter T, so all three must be the
 * same type. Serializing it only succeeds if the T instances held are themselves serializable.
 */
package com.obnoro.kangxi.business.model.swk;

import java.io.Serializable;

public class SwkAnalysisResult<T> implements Serializable {

    private T Record;
    private T Results;
    private T patient;

    public SwkAnalysisResult() {
    }

    public T getPatient() {
        return patient;
    }

    public T getRecord() {
        return Record;
    }

    public T getResults() {
        return Results;
    }

    public void setPatient(T patient) {
        this.patient = patient;
    }

    public void setRecord(T record) {
        Record = record;
    }

    public void setResults(T results) {
        Results = results;
    }
}
