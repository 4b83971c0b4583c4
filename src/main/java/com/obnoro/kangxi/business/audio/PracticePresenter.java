/*
 * Runs the practice requests. Each method builds a new HealthCareHttpManager from getContext(),
 * sends one request with a null first argument, and turns the three callback outcomes into events
 * through dispatch or dispatchEmpty. Success passes the response data under an event specific to
 * the method. In every method, failure codes "2008" and "2009" go to the shared empty events
 * 10001002 and 10001003. The class declares no fields of its own, so the requests do not depend on
 * one another or on call order.
 */
package com.obnoro.kangxi.business.audio;

import com.obnoro.kangxi.business.model.courses.practice.newmodel.UserPracticeRecordRegBody;
import com.obnoro.kangxi.business.model.courses.practice.req.BorgReqBody;
import com.obnoro.kangxi.business.model.courses.practice.req.JoinBody;
import com.obnoro.kangxi.business.model.courses.practice.req.PracticeReqBody;
import com.obnoro.kangxi.business.net.ResultCallback;
import com.obnoro.kangxi.business.net.courses.HealthCareHttpManager;
import com.obnoro.kangxi.framework.component.net.NetResponse;
import com.obnoro.kangxi.framework.data.BaseLogic;

/**
 * 练习回调
 * 
 */
public class PracticePresenter extends BaseLogic implements
        PracticeContract {

	/**
	 * Calls loadIntroduction, so the result dispatched on 50001027 is the practice introduction.
	 */
	@Override
	public void loadIntroduction(int practiceId) {
		HealthCareHttpManager mgr = new HealthCareHttpManager(getContext());
		// onError receives only a ResponseCode, while onFailure receives the server's code string
		// and a message; every method here ignores that message.
		mgr.loadIntroduction(null, practiceId, new ResultCallback() {
            @Override
            public void onError(NetResponse.ResponseCode code) {
                // Event 10001001 is shared with loadPracticeDetail, while the other three methods
                // raise their own event on onError.
                dispatch(10001001, code);
            }

            @Override
            public void onSuccess(Object object, Object data) {
                dispatch(50001027, data);
            }

            @Override
            public void onFailure(Object object, String code, String message) {
                // The constant is on the left, so a null code falls through to the else branch
                // instead of throwing.
                if ("2008".equals(code)) {
                    dispatchEmpty(10001002);
                } else if ("2009".equals(code)) {
                    dispatchEmpty(10001003);
                } else {
                    // Only the code string is dispatched; the message text is dropped.
                    dispatch(50001028, code);
                }
            }
        });
	}



    /**
     * Sends the record through submitEvaluation; the parameter is final so the anonymous callback
     * can read it.
     */
    @Override
    public void savePracticeRecord(final UserPracticeRecordRegBody record) {
        HealthCareHttpManager mgr = new HealthCareHttpManager(getContext());
        mgr.submitEvaluation(null, record, new ResultCallback() {
            @Override
            public void onError(NetResponse.ResponseCode code) {
                // Both here and in the generic failure branch, the listener gets back the record
                // that was sent, not the error code.
                dispatch(50001061, record);
            }

            @Override
            public void onSuccess(Object object, Object data) {
                // Two empty events are raised, 50001042 first and then 50001059; the response data
                // itself is not passed on.
                dispatchEmpty(50001042);
                dispatchEmpty(50001059);
            }

            @Override
            public void onFailure(Object object, String code, String message) {
                if ("2008".equals(code)) {
                    dispatchEmpty(10001002);
                } else if ("2009".equals(code)) {
                    dispatchEmpty(10001003);
                } else {
                    dispatch(50001060, record);
                }

            }
        });
    }

	@Override
	public void submitBorgScale(BorgReqBody body, final boolean notifySuccess) {
		HealthCareHttpManager mgr = new HealthCareHttpManager(getContext());
		mgr.submitBorg(null, body, new ResultCallback() {
            @Override
            public void onError(NetResponse.ResponseCode code) {
                // This error event carries no payload, unlike the code-carrying failure event
                // 50001036.
                dispatchEmpty(50001048);
            }

            @Override
            public void onSuccess(Object object, Object data) {
                // 50001035 always carries the data on success, and 50001043 follows only when
                // notifySuccess is true, so true yields two events and false yields one.
                dispatch(50001035, data);
                if (notifySuccess) {
                    dispatchEmpty(50001043);
                }
            }

            @Override
            public void onFailure(Object object, String code, String message) {
                if ("2008".equals(code)) {
                    dispatchEmpty(10001002);
                } else if ("2009".equals(code)) {
                    dispatchEmpty(10001003);
                } else {
                    dispatch(50001036, code);
                }
            }
        });
	}

	@Override
	public void joinPractice(JoinBody body) {
		HealthCareHttpManager mgr = new HealthCareHttpManager(getContext());
		mgr.joinPractice(null, body, new ResultCallback() {
            @Override
            public void onError(NetResponse.ResponseCode code) {
                dispatch(50001055, code);
            }

            @Override
            public void onSuccess(Object object, Object data) {
                dispatch(50001029, data);
            }

            @Override
            public void onFailure(Object object, String code, String message) {
                if ("2008".equals(code)) {
                    dispatchEmpty(10001002);
                } else if ("2009".equals(code)) {
                    dispatchEmpty(10001003);
                } else {
                    dispatch(50001030, code);
                }
            }
        });
	}

	@Override
	public void loadPractice(PracticeReqBody body) {
		HealthCareHttpManager mgr = new HealthCareHttpManager(getContext());
		// loadPractice goes through the manager's submitPractice, not a load call.
		mgr.submitPractice(null, body, new ResultCallback() {
            @Override
            public void onError(NetResponse.ResponseCode code) {
                // The error is reported empty, without the ResponseCode.
                dispatchEmpty(50001047);
            }

            @Override
            public void onSuccess(Object object, Object data) {
                dispatch(50001033, data);
            }

            @Override
            public void onFailure(Object object, String code, String message) {
                if ("2008".equals(code)) {
                    dispatchEmpty(10001002);
                } else if ("2009".equals(code)) {
                    dispatchEmpty(10001003);
                } else {
                    dispatch(50001034, code);
                }
            }
        });
	}

	@Override
	public void loadPracticeDetail(int practiceId) {
		HealthCareHttpManager mgr = new HealthCareHttpManager(getContext());
		// The practice detail is fetched with the manager's loadPlan, using the practice id.
		mgr.loadPlan(null, practiceId, new ResultCallback() {
            @Override
            public void onError(NetResponse.ResponseCode code) {
                dispatch(10001001, code);
            }

            @Override
            public void onSuccess(Object object, Object data) {
                dispatch(50001031, data);
            }

            @Override
            public void onFailure(Object object, String code, String message) {
                if ("2008".equals(code)) {
                    dispatchEmpty(10001002);
                } else if ("2009".equals(code)) {
                    dispatchEmpty(10001003);
                } else {
                    dispatch(50001032, code);
                }
            }
        });
	}

}
