/*
 * Runs each friend operation as a network call through a freshly built FriendCircleHttpManager and
 * turns the callback into dispatched events. Most operations follow one pattern: success sends an
 * operation-specific code with its payload. A server failure with error string "2008" or "2009"
 * sends one of two shared empty events, and any other failure sends an operation-specific failure
 * code. A transport error sends the shared code 10001001 with the response code.
 * loadUnreadRequestCount is the exception, reporting only success and the two shared failures;
 * nothing is kept in the presenter between calls.
 */
package com.obnoro.kangxi.business.presenter;

import com.obnoro.kangxi.business.criteria.ScrollPageableCriteria;
import com.obnoro.kangxi.business.model.courses.ResultMessageAction2;
import com.obnoro.kangxi.business.model.friend.FriendDetailInfo;
import com.obnoro.kangxi.business.model.friend.req.ApplyFriendReq;
import com.obnoro.kangxi.business.model.friend.req.DeleteFriendReq;
import com.obnoro.kangxi.business.model.friend.req.FriendDealReq;
import com.obnoro.kangxi.business.model.friend.req.SetFriendRelationInfo;
import com.obnoro.kangxi.business.net.ResultCallback;
import com.obnoro.kangxi.business.net.StringMapRequestBody;
import com.obnoro.kangxi.business.net.friend.FriendCircleHttpManager;
import com.obnoro.kangxi.framework.component.net.NetResponse;
import com.obnoro.kangxi.framework.data.BaseLogic;

/**
 * Uses getContext, dispatch and dispatchEmpty inherited from BaseLogic in every handler; the class
 * declares no fields of its own.
 */
public class FriendCirclePresenter extends BaseLogic implements FriendCircleContract {
    @Override
    public void queryFriendByPhone(long phone) {
        StringMapRequestBody body = new StringMapRequestBody();
        // The long is sent as its decimal string, so a phone value of 13800000000 becomes
        // "13800000000"; a leading zero cannot be represented in a long.
        body.putParam("phone", "" + phone);
        // The first argument is null here; dealFriendRequest is the only method in this class that
        // passes a caller-supplied value in this slot.
        new FriendCircleHttpManager(getContext()).searchFriend(null, body, new ResultCallback() {
            @Override
            public void onSuccess(Object param, Object result) {
                dispatch(110001001, result);
            }

            @Override
            public void onFailure(Object param, String error, String msg) {
                // Error strings "2008" and "2009" are checked first and map to the shared empty
                // events 10001002 and 10001003, so in those cases the operation's own failure code
                // is not sent; every onFailure in this class repeats these two checks.
                if ("2008".equals(error)) {
                    dispatchEmpty(10001002);
                } else if ("2009".equals(error)) {
                    dispatchEmpty(10001003);
                } else {
                    // Any other failure dispatches the error string as payload; msg is not passed
                    // on.
                    dispatch(110001002, error);
                }
            }

            @Override
            public void onError(NetResponse.ResponseCode code) {
                // Transport-level errors go to the shared code 10001001 with the ResponseCode,
                // whichever operation failed.
                dispatch(10001001, code);
            }
        });
    }

    @Override
    public void loadAddRecords(final ScrollPageableCriteria criteria) {
        // criteria is final so the anonymous callback can capture it and attach it to the result.
        new FriendCircleHttpManager(getContext()).loadMyAddRecords(null, criteria, new ResultCallback() {
            @Override
            public void onSuccess(Object param, Object result) {
                // The result is wrapped together with the criteria that requested it, so a
                // receiver can tell which request the data answers.
                ResultMessageAction2 action = new ResultMessageAction2();
                action.setResultData(result);
                action.setCriteria(criteria);
                dispatch(110001017, action);
            }

            @Override
            public void onFailure(Object param, String error, String msg) {
                if ("2008".equals(error)) {
                    dispatchEmpty(10001002);
                } else if ("2009".equals(error)) {
                    dispatchEmpty(10001003);
                } else {
                    dispatch(110001018, error);
                }
            }

            @Override
            public void onError(NetResponse.ResponseCode code) {
                dispatch(10001001, code);
            }
        });
    }

    @Override
    public void applyFriend(ApplyFriendReq req) {
        new FriendCircleHttpManager(getContext()).addFriend(null, req, new ResultCallback() {
            @Override
            public void onSuccess(Object param, Object result) {
                dispatch(110001021, result);
            }

            @Override
            public void onFailure(Object param, String error, String msg) {
                if ("2008".equals(error)) {
                    dispatchEmpty(10001002);
                } else if ("2009".equals(error)) {
                    dispatchEmpty(10001003);
                } else {
                    dispatch(110001022, error);
                }
            }

            @Override
            public void onError(NetResponse.ResponseCode code) {
                dispatch(10001001, code);
            }
        });

    }

    @Override
    public void deleteFriend(DeleteFriendReq req, final int position) {
        new FriendCircleHttpManager(getContext()).deleteFriend(null, req, new ResultCallback() {
            @Override
            public void onSuccess(Object param, Object result) {
                // Success carries the caller's position instead of the server result, e.g.
                // deleteFriend(req, 3) dispatches 110001023 with 3 boxed to Integer.
                dispatch(110001023, position);
            }

            @Override
            public void onFailure(Object param, String error, String msg) {
                if ("2008".equals(error)) {
                    dispatchEmpty(10001002);
                } else if ("2009".equals(error)) {
                    dispatchEmpty(10001003);
                } else {
                    dispatch(110001024, error);
                }
            }

            @Override
            public void onError(NetResponse.ResponseCode code) {
                dispatch(10001001, code);
            }
        });
    }

    @Override
    public void setFriendRelation(final SetFriendRelationInfo info, final FriendDetailInfo detail) {
        new FriendCircleHttpManager(getContext()).renameFriend(null, info, new ResultCallback() {
            @Override
            public void onSuccess(Object param, Object result) {
                // The new name is copied onto the caller's detail object only after the server
                // accepts it, so a failed rename leaves detail untouched; the same mutated
                // instance is then dispatched.
                detail.setFriendRename(info.getFriendRename());
                dispatch(110001011, detail);
            }

            @Override
            public void onFailure(Object param, String error, String msg) {
                if ("2008".equals(error)) {
                    dispatchEmpty(10001002);
                } else if ("2009".equals(error)) {
                    dispatchEmpty(10001003);
                } else {
                    dispatch(110001012, error);
                }
            }

            @Override
            public void onError(NetResponse.ResponseCode code) {
                dispatch(10001001, code);
            }
        });
    }

    @Override
    public void dealFriendRequest(Object friend, FriendDealReq req) {
        new FriendCircleHttpManager(getContext()).dealFriendRequest(friend, req, new ResultCallback() {
            @Override
            public void onSuccess(Object param, Object result) {
                dispatch(110001019, param);
            }

            @Override
            public void onFailure(Object param, String error, String msg) {
                if ("2008".equals(error)) {
                    dispatchEmpty(10001002);
                } else if ("2009".equals(error)) {
                    dispatchEmpty(10001003);
                } else {
                    // Unlike the other handlers, a generic failure here dispatches param, not the
                    // error string, so the receiver gets no error code.
                    dispatch(110001020, param);
                }
            }

            @Override
            public void onError(NetResponse.ResponseCode code) {
                dispatch(10001001, code);
            }
        });
    }

    @Override
    public void loadFriends(final ScrollPageableCriteria criteria) {
        new FriendCircleHttpManager(getContext()).loadFriends(null, criteria, new ResultCallback() {
            @Override
            public void onSuccess(Object param, Object result) {
                // Same packaging as loadAddRecords, under the friend list codes.
                ResultMessageAction2 action = new ResultMessageAction2();
                action.setResultData(result);
                action.setCriteria(criteria);
                dispatch(110001007, action);
            }

            @Override
            public void onFailure(Object param, String error, String msg) {
                if ("2008".equals(error)) {
                    dispatchEmpty(10001002);
                } else if ("2009".equals(error)) {
                    dispatchEmpty(10001003);
                } else {
                    dispatch(110001008, error);
                }
            }

            @Override
            public void onError(NetResponse.ResponseCode code) {
                dispatch(10001001, code);
            }
        });
    }

    @Override
    public void loadUnreadRequestCount() {
        // No request body is built; the manager call takes only the param slot and the callback.
        new FriendCircleHttpManager(getContext()).loadUnread(null, new ResultCallback() {
            @Override
            public void onSuccess(Object param, Object result) {
                dispatch(110001004, result);
            }

            @Override
            public void onFailure(Object param, String error, String msg) {
                // Only "2008" and "2009" produce an event here; any other failure dispatches
                // nothing.
                if ("2008".equals(error)) {
                    dispatchEmpty(10001002);
                } else if ("2009".equals(error)) {
                    dispatchEmpty(10001003);
                }
            }

            @Override
            public void onError(NetResponse.ResponseCode code) {
            }
        });
    }
}
