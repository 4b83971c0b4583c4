package com.obnoro.kangxi.business.data.patient;

import com.obnoro.kangxi.business.net.ResultCallback;
import com.obnoro.kangxi.business.net.StringMapRequestBody;
import com.obnoro.kangxi.business.net.patient.PatientHealthBankHttpManager;
import com.obnoro.kangxi.framework.component.net.NetResponse;
import com.obnoro.kangxi.framework.data.BaseLogic;

/**
 * Presenter for a patient's health bank; every request sends only the given id.
 */
public class HealthBankDataManager extends BaseLogic {

    public void loadHealthInfo(String id) {
        StringMapRequestBody body = new StringMapRequestBody();
        body.putParam("id", id);
        new PatientHealthBankHttpManager(getContext()).fetchHealthInfo(null, body, new ResultCallback() {
            @Override
            public void onSuccess(Object param, Object result) {
                dispatch(160001015, result);
            }

            @Override
            public void onFailure(Object param, String error, String msg) {
                if ("2008".equals(error)) {
                    dispatchEmpty(10001002);
                } else if ("2009".equals(error)) {
                    dispatchEmpty(10001003);
                } else {
                    dispatch(160001016, error);
                }
            }

            @Override
            public void onError(NetResponse.ResponseCode code) {
                dispatch(10001001, code);
            }
        });
    }

    public void loadIndexRecords(String id) {
        StringMapRequestBody body = new StringMapRequestBody();
        body.putParam("id", id);
        new PatientHealthBankHttpManager(getContext()).fetchPhysiologicalIndexRecords(null, body, new ResultCallback() {
            @Override
            public void onSuccess(Object param, Object result) {
                dispatch(160001009, result);
            }

            @Override
            public void onFailure(Object param, String error, String msg) {
                if ("2008".equals(error)) {
                    dispatchEmpty(10001002);
                } else if ("2009".equals(error)) {
                    dispatchEmpty(10001003);
                } else {
                    dispatch(160001010, error);
                }
            }

            @Override
            public void onError(NetResponse.ResponseCode code) {
                dispatch(10001001, code);
            }
        });
    }

    public void queryPhysiologicalRecords(String id) {
        StringMapRequestBody body = new StringMapRequestBody();
        body.putParam("id", id);
        new PatientHealthBankHttpManager(getContext()).fetchAllPhysiologicalRecords(null, body, new ResultCallback() {
            @Override
            public void onSuccess(Object param, Object result) {
                dispatch(160001013, result);
            }

            @Override
            public void onFailure(Object param, String error, String msg) {
                if ("2008".equals(error)) {
                    dispatchEmpty(10001002);
                } else if ("2009".equals(error)) {
                    dispatchEmpty(10001003);
                } else {
                    dispatch(160001014, error);
                }
            }

            @Override
            public void onError(NetResponse.ResponseCode code) {
                dispatch(10001001, code);
            }
        });
    }
}
