/*
 * Loads a patient's health bank in three requests: health info, physiological index records and
 * all physiological records. Each method builds a body holding only the id under "id" and hands it
 * to a new PatientHealthBankHttpManager. The result is dispatched under a success code, and the
 * Reply gets the next code up for failures, for example 160001015 and 160001016.
 */
package com.obnoro.kangxi.business.data.patient;

import com.obnoro.kangxi.business.data.RequestLogic;
import com.obnoro.kangxi.business.net.StringMapRequestBody;
import com.obnoro.kangxi.business.net.patient.PatientHealthBankHttpManager;

/**
 * Presenter for a patient's health bank; every request sends only the given id.
 */
public class HealthBankDataManager extends RequestLogic {

    public void loadHealthInfo(String id) {
        StringMapRequestBody body = new StringMapRequestBody();
        body.putParam("id", id);
        // The first argument is passed as null. The reply carries its own failure code, so each
        // request reports its failures separately.
        new PatientHealthBankHttpManager(getContext()).fetchHealthInfo(null, body, new Reply(160001016) {
            @Override
            public void onSuccess(Object param, Object result) {
                dispatch(160001015, result);
            }
        });
    }

    public void loadIndexRecords(String id) {
        StringMapRequestBody body = new StringMapRequestBody();
        body.putParam("id", id);
        new PatientHealthBankHttpManager(getContext()).fetchPhysiologicalIndexRecords(null, body, new Reply(160001010) {
            @Override
            public void onSuccess(Object param, Object result) {
                dispatch(160001009, result);
            }
        });
    }

    public void queryPhysiologicalRecords(String id) {
        StringMapRequestBody body = new StringMapRequestBody();
        body.putParam("id", id);
        new PatientHealthBankHttpManager(getContext()).fetchAllPhysiologicalRecords(null, body, new Reply(160001014) {
            @Override
            public void onSuccess(Object param, Object result) {
                dispatch(160001013, result);
            }
        });
    }
}
