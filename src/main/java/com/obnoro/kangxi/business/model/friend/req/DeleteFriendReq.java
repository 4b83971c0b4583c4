package com.obnoro.kangxi.business.model.friend.req;

import com.google.gson.Gson;
import com.obnoro.kangxi.business.net.BodyProvider;

/**
 * Request body that removes a friend relation by its id.
 */
public class DeleteFriendReq implements BodyProvider {

    /**
     * Serialized as "id"; 0 unless setId was called.
     */
    private int id;

    public void setId(int id) {
        this.id = id;
    }

    @Override
    public String toBody() {
        return new Gson().toJson(this);
    }
}
