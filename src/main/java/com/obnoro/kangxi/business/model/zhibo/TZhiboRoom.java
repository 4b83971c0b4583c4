/*
 * Describes a room with its counts, name, group, state, token and an attached UserInfo. An
 * instance can be written by Java serialization and can also serve as a JSON request body through
 * toBody.
 */
package com.obnoro.kangxi.business.model.zhibo;

import com.google.gson.Gson;
import com.obnoro.kangxi.business.model.login.UserInfo;
import com.obnoro.kangxi.business.net.BodyProvider;

import java.io.Serializable;

/**
 * Java serialization of an instance succeeds only if the UserInfo in userInfo is itself
 * serializable, or if that field is null.
 */
public class TZhiboRoom implements BodyProvider, Serializable{

    private int eventType;
    private int id;
    private int onlineNumber;
    private int personNumber;
    private String roomGroup;
    private String roomName;
    private int roomState;
    /**
     * The token is a plain field, so it goes into both the JSON body and any serialized form.
     */
    private String token;
    private UserInfo userInfo;
    private int userid;

    public int getEventType() {
        return eventType;
    }

    public int getId() {
        return id;
    }

    public int getOnlineNumber() {
        return onlineNumber;
    }

    public int getPersonNumber() {
        return personNumber;
    }

    public String getRoomGroup() {
        return roomGroup;
    }

    public String getRoomName() {
        return roomName;
    }

    public int getRoomState() {
        return roomState;
    }

    public String getToken() {
        return token;
    }

    public UserInfo getUserInfo() {
        return userInfo;
    }

    public int getUserid() {
        return userid;
    }

    public void setEventType(int eventType) {
        this.eventType = eventType;
    }

    public void setId(int id) {
        this.id = id;
    }

    public void setOnlineNumber(int onlineNumber) {
        this.onlineNumber = onlineNumber;
    }

    public void setPersonNumber(int personNumber) {
        this.personNumber = personNumber;
    }

    public void setRoomGroup(String roomGroup) {
        this.roomGroup = roomGroup;
    }

    public void setRoomName(String roomName) {
        this.roomName = roomName;
    }

    public void setRoomState(int roomState) {
        this.roomState = roomState;
    }

    public void setToken(String token) {
        this.token = token;
    }

    public void setUserInfo(UserInfo userInfo) {
        this.userInfo = userInfo;
    }

    public void setUserid(int userid) {
        this.userid = userid;
    }

    @Override
    public String toBody() {
        // Gson writes userInfo as a nested JSON object and leaves out null fields. Int fields
        // always appear, as 0 when unset.
        return new Gson().toJson(this);
    }
}
