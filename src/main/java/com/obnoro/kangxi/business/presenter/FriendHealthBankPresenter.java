/*
 * Fetches a friend's health data through a new FriendHealthBankHttpManager per call and reports
 * the outcome as dispatched events. All three methods send the same one-field body holding id and
 * route failures the same way: "2008" and "2009" become the shared empty events 10001002 and
 * 10001003. Any other failure sends a method-specific code with the error string, and a transport
 * error sends 10001001.
 */
package com.obnoro.kangxi.business.presenter;

import com.obnoro.kangxi.business.net.ResultCallback;
import com.obnoro.kangxi.business.net.StringMapRequestBody;
import com.obnoro.kangxi.business.net.friend.FriendHealthBankHttpManager;
import com.obnoro.kangxi.framework.component.net.NetResponse;
import com.obnoro.kangxi.framework.data.BaseLogic;

/**
 * Holds no fields; every method depends only on the context and dispatch support inherited from
 * BaseLogic.
 */
public class FriendHealthBankPresenter extends BaseLogic implements FriendHealthBankContract {
    @Override
    public void loadPhysiologicalIndexRecords(String id) {
        StringMapRequestBody body = new StringMapRequestBody();
        // id goes into the body as given; no check is made for null or empty before the request is
        // sent.
        body.putParam("id", id);
        new FriendHealthBankHttpManager(getContext()).loadPhysiologicalIndexRecords(null, body, new ResultCallback() {
            @Override
            public void onSuccess(Object param, Object result) {
                // Codes pair up per method: 110001009/110001010 here, 110001013/110001014 for all
                // records and 110001015/110001016 for health info.
                dispatch(110001009, result);
            }

            @Override
            public void onFailure(Object param, String error, String msg) {
                if ("2008".equals(error)) {
                    dispatchEmpty(10001002);
                } else if ("2009".equals(error)) {
                    dispatchEmpty(10001003);
                } else {
                    dispatch(110001010, error);
                }
            }

            @Override
            public void onError(NetResponse.ResponseCode code) {
                // A transport error reports the shared code in all three methods, so listeners
                // cannot tell from the code which load failed.
                dispatch(10001001, code);
            }
        });
    }

    /**
     * This loads all physiological records and does not send a follow request.
     */
    @Override
    public void loadAllPhysiologicalRecords(String id) {
        StringMapRequestBody body = new StringMapRequestBody();
        body.putParam("id", id);
        new FriendHealthBankHttpManager(getContext()).loadAllPhysiologicalRecords(null, body, new ResultCallback() {
            @Override
            public void onSuccess(Object param, Object result) {
                dispatch(110001013, result);
            }

            @Override
            public void onFailure(Object param, String error, String msg) {
                if ("2008".equals(error)) {
                    dispatchEmpty(10001002);
                } else if ("2009".equals(error)) {
                    dispatchEmpty(10001003);
                } else {
                    dispatch(110001014, error);
                }
            }

            @Override
            public void onError(NetResponse.ResponseCode code) {
                dispatch(10001001, code);
            }
        });
    }

    /**
     * This loads health info and does not send an unfollow request.
     */
    @Override
    public void loadHealthInfo(String id) {
        StringMapRequestBody body = new StringMapRequestBody();
        body.putParam("id", id);
        new FriendHealthBankHttpManager(getContext()).loadHealthInfo(null, body, new ResultCallback() {
            @Override
            public void onSuccess(Object param, Object result) {
                // The raw result is dispatched without wrapping; neither the id nor any criteria
                // travels with it, unlike the paged friend loads.
                dispatch(110001015, result);
            }

            @Override
            public void onFailure(Object param, String error, String msg) {
                if ("2008".equals(error)) {
                    dispatchEmpty(10001002);
                } else if ("2009".equals(error)) {
                    dispatchEmpty(10001003);
                } else {
                    dispatch(110001016, error);
                }
            }

            @Override
            public void onError(NetResponse.ResponseCode code) {
                dispatch(10001001, code);
            }
        });
    }
}
