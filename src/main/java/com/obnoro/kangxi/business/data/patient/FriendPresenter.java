/*
 * Sends patient circle requests through PatientCircleHttpManager and dispatches each outcome as a
 * code. Most methods use a Reply that is given the failure code and override only onSuccess. List
 * loads wrap the result together with the criteria that produced it, through dispatchPage.
 * loadAddRecords also remembers its criteria in friendCriteria so that loadMore can ask for the
 * next page. Methods that override onFailure pass the error to dispatchTokenError before doing
 * anything else.
 */
package com.obnoro.kangxi.business.data.patient;

import com.obnoro.kangxi.business.criteria.ScrollPageableCriteria;
import com.obnoro.kangxi.business.data.RequestLogic;
import com.obnoro.kangxi.business.model.courses.ResultMessageAction2;
import com.obnoro.kangxi.business.model.friend.FriendDetailInfo;
import com.obnoro.kangxi.business.model.friend.req.DeleteFriendReq;
import com.obnoro.kangxi.business.model.friend.req.FriendDealReq;
import com.obnoro.kangxi.business.model.patient.BindPatientReq;
import com.obnoro.kangxi.business.model.patient.req.SetPatientRelationInfo;
import com.obnoro.kangxi.business.net.ResultCallback;
import com.obnoro.kangxi.business.net.patient.PatientCircleHttpManager;
import com.obnoro.kangxi.framework.component.net.NetResponse;

/**
 * Presenter for the doctor's patient circle: patient list, new patient requests, binding,
 * renaming and deleting. Results are dispatched under the 160001xxx codes.
 */
public class FriendPresenter extends RequestLogic {

    /**
     * The criteria of the last request list load; loadMore asks for the page after it.
     */
    private ScrollPageableCriteria friendCriteria;

    public void getPatientList(final ScrollPageableCriteria criteria) {
        // criteria is captured here so the page dispatched with the result is the one that was
        // asked for, even if another load starts in the meantime.
        new PatientCircleHttpManager(getContext()).fetchMyPatients(null, criteria, new Reply(160001008) {
            @Override
            public void onSuccess(Object param, Object result) {
                dispatchPage(160001007, result, criteria);
            }
        });
    }

    public void loadAddRecords(final ScrollPageableCriteria criteria) {
        // Stored before the request is sent, so loadMore counts from the page most recently
        // requested, not from the last one that arrived.
        friendCriteria = criteria;
        new PatientCircleHttpManager(getContext()).fetchMyAddRecords(null, criteria, new Reply(160001018) {
            @Override
            public void onSuccess(Object param, Object result) {
                dispatchPage(160001017, result, criteria);
            }
        });
    }

    public void loadMore() {
        // Requires loadAddRecords to have run at least once, since friendCriteria is read here.
        // Only the page number carries over; other settings take the new object's defaults. For
        // example, after page 3 was requested this asks for page 4.
        ScrollPageableCriteria criteria = new ScrollPageableCriteria();
        criteria.setCurrentPageno(friendCriteria.getCurrentPageno() + 1);
        loadAddRecords(criteria);
    }

    /**
     * tag comes back as the payload on success and failure, so the screen knows what was done.
     */
    public void dealFriend(String tag, FriendDealReq req) {
        // The tag is passed as the request's param and comes back unchanged in both callbacks.
        new PatientCircleHttpManager(getContext()).dealFriendRequest(tag, req, new Reply(160001020) {
            @Override
            public void onSuccess(Object param, Object result) {
                dispatch(160001019, param);
            }

            @Override
            public void onFailure(Object param, String error, String msg) {
                // The tag is dispatched under 160001020 only when dispatchTokenError returns
                // false.
                if (!dispatchTokenError(error)) {
                    dispatch(160001020, param);
                }
            }
        });
    }

    public void bindPatient(BindPatientReq req) {
        new PatientCircleHttpManager(getContext()).addPatients(null, req, new Reply(160001022) {
            @Override
            public void onSuccess(Object param, Object result) {
                dispatch(160001021, result);
            }
        });
    }

    /**
     * On success the list position is dispatched, so the screen can remove that row.
     */
    public void deletePatient(DeleteFriendReq req, final int position) {
        new PatientCircleHttpManager(getContext()).deletePatients(null, req, new Reply(160001024) {
            @Override
            public void onSuccess(Object param, Object result) {
                // The server result is dropped; only the position captured at call time reaches
                // the screen, so it must still match the row when the reply arrives.
                dispatch(160001023, position);
            }
        });
    }

    /**
     * The detail passed in takes the new name once the server accepts it.
     */
    public void setPatientRelation(final SetPatientRelationInfo info, final FriendDetailInfo detail) {
        new PatientCircleHttpManager(getContext()).renamePatients(null, info, new Reply(160001012) {
            @Override
            public void onSuccess(Object param, Object result) {
                // The detail object is changed in place before dispatch, so anything holding the
                // same object sees the new name as well.
                detail.setFriendRename(info.getPatientRename());
                dispatch(160001011, detail);
            }
        });
    }

    public void loadUnreadCount() {
        // A plain ResultCallback rather than a Reply, so that failures and network errors can be
        // kept silent.
        new PatientCircleHttpManager(getContext()).fetchUnread(null, new ResultCallback() {
            @Override
            public void onSuccess(Object param, Object result) {
                dispatch(160001004, result);
            }

            // Other failures stay silent, like the friend circle's unread check.
            @Override
            public void onFailure(Object param, String error, String msg) {
                // The boolean result is ignored, so failures other than token errors produce no
                // dispatch.
                dispatchTokenError(error);
            }

            // A network error dispatches nothing, and the unread count on screen stays as it was.
            @Override
            public void onError(NetResponse.ResponseCode code) {
            }
        });
    }

    /**
     * The criteria travel with the result so the screen can tell which page it is.
     */
    private void dispatchPage(int what, Object result, ScrollPageableCriteria criteria) {
        // A new action object is made for every result, so two loads never share one.
        ResultMessageAction2 action = new ResultMessageAction2();
        action.setResultData(result);
        action.setCriteria(criteria);
        dispatch(what, action);
    }
}
