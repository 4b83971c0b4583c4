/*
 * Request body answering a friend request; toBody turns id and state into JSON with Gson.
 */
package com.obnoro.kangxi.business.model.friend.req;

import com.google.gson.Gson;
import com.obnoro.kangxi.business.net.BodyProvider;

/**
 * Request body answering a friend request: 1 accept, -1 delete.
 */
public class FriendDealReq implements BodyProvider {

    private int id;
    private int state;

    public void setId(int id) {
        this.id = id;
    }

    public void setState(int state) {
        this.state = state;
    }

    /**
     * Both ints are always written, so an unset state goes out as 0, which is neither accept nor
     * delete.
     */
    @Override
    public String toBody() {
        return new Gson().toJson(this);
    }
}
