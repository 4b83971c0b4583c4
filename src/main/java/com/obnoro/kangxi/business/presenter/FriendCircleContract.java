/*
 * Declares the friend operations a presenter carries out: phone lookup, paged loads of friends and
 * add records, sending and answering friend requests, deletion, renaming and the unread request
 * count. Every method returns void, so results reach the caller some other way.
 */
package com.obnoro.kangxi.business.presenter;

import com.obnoro.kangxi.business.criteria.ScrollPageableCriteria;
import com.obnoro.kangxi.business.model.friend.FriendDetailInfo;
import com.obnoro.kangxi.business.model.friend.req.ApplyFriendReq;
import com.obnoro.kangxi.business.model.friend.req.DeleteFriendReq;
import com.obnoro.kangxi.business.model.friend.req.FriendDealReq;
import com.obnoro.kangxi.business.model.friend.req.SetFriendRelationInfo;

public interface FriendCircleContract {
    void queryFriendByPhone(long phone);

    void loadAddRecords(ScrollPageableCriteria criteria);

    void applyFriend(ApplyFriendReq req);

    /**
     * position is not sent to the server; FriendCirclePresenter hands it back as the success
     * payload.
     */
    void deleteFriend(DeleteFriendReq req, int position);

    void setFriendRelation(SetFriendRelationInfo info, FriendDetailInfo detail);

    /**
     * friend is returned as the dispatch payload on both success and failure.
     */
    void dealFriendRequest(Object friend, FriendDealReq req);

    void loadFriends(ScrollPageableCriteria criteria);

    void loadUnreadRequestCount();
}
