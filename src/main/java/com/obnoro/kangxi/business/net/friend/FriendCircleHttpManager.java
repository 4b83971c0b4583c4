/*
 * Sends the friend circle requests: finding, adding and listing friend requests, handling incoming
 * requests, unread notices, renaming, listing and deleting friends. Each public method sets the
 * shared request type, and all but loadUnread also set the body, before calling the inherited
 * request. getUrl, getMethod and getBody read those fields, and parseResponse reads the type again
 * to decide how to unpack the reply. List replies are wrapped with their page info in a
 * RequestResult, while add, deal and rename replies are reduced to their result code.
 */
package com.obnoro.kangxi.business.net.friend;

import android.content.Context;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.obnoro.kangxi.business.model.PageableInfo;
import com.obnoro.kangxi.business.model.RequestResult;
import com.obnoro.kangxi.business.model.friend.ApplyFriendInfo;
import com.obnoro.kangxi.business.model.friend.FriendDetailInfo;
import com.obnoro.kangxi.business.model.friend.UnreadInfo;
import com.obnoro.kangxi.business.net.BodyProvider;
import com.obnoro.kangxi.business.net.CommonParamRequest;
import com.obnoro.kangxi.business.net.ResultCallback;
import com.obnoro.kangxi.framework.component.net.NetHeader;
import com.obnoro.kangxi.framework.component.net.NetRequest;
import com.obnoro.kangxi.framework.component.net.NetResponse;
import com.obnoro.kangxi.framework.util.AppLog;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 好友圈http接口管理类
 */
public class FriendCircleHttpManager extends CommonParamRequest {
    private Context context;
    /**
     * Starts at 0 (typeUnset): with no call made, getUrl returns null and getMethod returns GET.
     */
    private int requestType;
    private static String logTag = "FriendCircleHttpManager";
    /**
     * Body of the most recent call that set one. loadUnread leaves it unchanged.
     */
    private BodyProvider requestBody;
    private final int typeUnset = 0;// 未知请求
    private final int typeSearch = 1;// 查找好友
    private final int typeAdd = 2;// 添加好友请求
    private final int typeMyAddRecord = 3;// 好友圈，我添加的历史记录
    private final int typeAddMeRecord = 4;// 添加我的用户查询
    private final int typeDeal = 5;// 添加我的请求的处理
    private final int typeAddMeUnread = 6;// 添加我的未读通知
    private final int typeAddMeUnreadTopNDetail = 7;// 添加我的历史记录中最新未查看记录
    private final int typeRenameFriend = 8;// 重命名好友信息
    private final int typeMyFriends = 9;// 查询好友列表
    private final int typeDelete = 10;// 删除好友

    public FriendCircleHttpManager(Context context) {
        super();
        this.context = context;
    }

    @Override
    protected Object parseResponse(NetResponse response) {
        Object obj = null;
        // Only result code "1" is unpacked. Any other code, or a reply without a data key, gives
        // null.
        if ("1".equals(response.getResultCode())) {
            try {
                JSONObject result = new JSONObject(response.getData());
                if (result.has("data")) {
                    String data = result.get("data").toString();
                    // Here Gson parses the models directly, using a TypeToken for each list type.
                    Gson dataParsor = new Gson();
                    switch (requestType) {
                        case typeSearch:
                            obj = dataParsor.fromJson(data, FriendDetailInfo.class);
                            break;
                        case typeAdd:
                            // Reached only when the code is "1" and data is present, so a
                            // successful add yields the string "1"; the data content is not read.
                            obj = response.getResultCode();
                            break;
                        case typeMyAddRecord:
                            List<ApplyFriendInfo> myAddFriendInfos = dataParsor.fromJson(data, new TypeToken<List<ApplyFriendInfo>>() {
                            }.getType());
                            // pageInfo is read from beside data. If it is absent, get throws
                            // JSONException, which is caught below, and the result is null.
                            PageableInfo myAddRecordPageInfo = dataParsor.fromJson(result.get("pageInfo").toString(), PageableInfo.class);
                            obj = new RequestResult(myAddFriendInfos, myAddRecordPageInfo);
                            break;
                        case typeAddMeRecord:
                            List<ApplyFriendInfo> addMeFriendInfos = dataParsor.fromJson(data, new TypeToken<List<ApplyFriendInfo>>() {
                            }.getType());
                            PageableInfo addMeRecordPageInfo = dataParsor.fromJson(result.get("pageInfo").toString(), PageableInfo.class);
                            obj = new RequestResult(addMeFriendInfos, addMeRecordPageInfo);
                            break;
                        case typeDeal:
                            // As with add, the caller receives the result code string "1".
                            obj = response.getResultCode();
                            break;
                        case typeAddMeUnread:
                            obj = dataParsor.fromJson(data, UnreadInfo.class);
                            break;
                        case typeAddMeUnreadTopNDetail:
                            List<ApplyFriendInfo> unreadFriendInfos = dataParsor.fromJson(data, new TypeToken<List<ApplyFriendInfo>>() {
                            }.getType());
                            PageableInfo unreadDetailPageInfo = dataParsor.fromJson(result.get("pageInfo").toString(), PageableInfo.class);
                            obj = new RequestResult(unreadFriendInfos, unreadDetailPageInfo);
                            break;
                        case typeRenameFriend:
                            obj = response.getResultCode();
                            break;
                        case typeMyFriends:
                            List<FriendDetailInfo> myFriendRecords = dataParsor.fromJson(data, new TypeToken<List<FriendDetailInfo>>() {
                            }.getType());
                            PageableInfo myFriendPageInfo = dataParsor.fromJson(result.get("pageInfo").toString(), PageableInfo.class);
                            obj = new RequestResult(myFriendRecords, myFriendPageInfo);
                            break;
                        // No object is built, so a successful delete also returns null.
                        case typeDelete:
                            break;
                    }
                }
            } catch (JSONException e) {
                // Only JSONException is caught and logged. Gson syntax errors are unchecked and
                // pass through.
                AppLog.error(logTag, e);
            }
        }
        return obj;
    }

    @Override
    protected List<NetHeader> getHeaders() {
        // Adds nothing to the inherited headers.
        return super.getHeaders();
    }

    @Override
    protected String getUrl() {
        // typeUnset has no case, so it yields a null url.
        String url = null;

        switch (requestType) {
            case typeSearch:
                url = "https://api.example/s/appuc/friend/search";
                break;
            case typeAdd:
                url = "https://api.example/s/appuc/friend/add";
                break;
            case typeMyAddRecord:
                url = "https://api.example/s/appuc/friend/myAddRecord";
                break;
            case typeAddMeRecord:
                url = "https://api.example/s/appuc/friend/addMeRecord";
                break;
            case typeDeal:
                url = "https://api.example/s/appuc/friend/deal";
                break;
            case typeAddMeUnread:
                url = "https://api.example/s/appuc/friend/addMeUnread";
                break;
            case typeAddMeUnreadTopNDetail:
                url = "https://api.example/s/appuc/friend/addMeUnreadTopNDetail";
                break;
            case typeRenameFriend:
                url = "https://api.example/s/appuc/friend/renameFriend";
                break;
            case typeMyFriends:
                url = "https://api.example/s/appuc/friend/myfriends";
                break;
            case typeDelete:
                url = "https://api.example/s/appuc/friend/delete";
                break;
        }
        return url;
    }

    /**
     * On success, the reply is parsed as a single FriendDetailInfo.
     */
    public void searchFriend(Object tag, BodyProvider reqBody, ResultCallback callback) {
        requestType = typeSearch;
        this.requestBody = reqBody;
        this.request(tag, callback);
    }

    @Override
    protected NetRequest.RequestMethod getMethod() {
        // Defaults to GET. Only typeAddMeUnread and the unset type keep it; every other type is
        // sent as POST.
        NetRequest.RequestMethod method = NetRequest.RequestMethod.GET;

        switch (requestType) {
            case typeSearch:
            case typeAdd:
            case typeMyAddRecord:
            case typeAddMeRecord:
            case typeDeal:
            case typeAddMeUnreadTopNDetail:
            case typeRenameFriend:
            case typeMyFriends:
            case typeDelete:
                method = NetRequest.RequestMethod.POST;
                break;
        }
        return method;
    }

    @Override
    protected String getBody() {
        // Null when no call has set a body on this instance.
        return requestBody == null ? null : requestBody.toBody();
    }

    /**
     * Sends as GET and does not set requestBody, so getBody returns the body left by the previous
     * call on this instance, or null if there was none. The reply is parsed as UnreadInfo.
     */
    public void loadUnread(Object tag, ResultCallback callback) {
        requestType = typeAddMeUnread;
        this.request(tag, callback);
    }

    /**
     * A successful add yields the result code string, not a model.
     */
    public void addFriend(Object tag, BodyProvider reqBody, ResultCallback callback) {
        requestType = typeAdd;
        this.requestBody = reqBody;
        this.request(tag, callback);
    }

    /**
     * Yields a RequestResult holding the ApplyFriendInfo list and its page info.
     */
    public void loadMyAddRecords(Object tag, BodyProvider reqBody, ResultCallback callback) {
        requestType = typeMyAddRecord;
        this.requestBody = reqBody;
        this.request(tag, callback);
    }

    /**
     * Like addFriend, a successful call yields the result code string.
     */
    public void dealFriendRequest(Object tag, BodyProvider reqBody, ResultCallback callback) {
        requestType = typeDeal;
        this.requestBody = reqBody;
        this.request(tag, callback);
    }

    /**
     * A successful rename yields the result code string.
     */
    public void renameFriend(Object tag, BodyProvider reqBody, ResultCallback callback) {
        requestType = typeRenameFriend;
        this.requestBody = reqBody;
        this.request(tag, callback);
    }

    /**
     * Yields a RequestResult holding the FriendDetailInfo list and its page info.
     */
    public void loadFriends(Object tag, BodyProvider reqBody, ResultCallback callback) {
        requestType = typeMyFriends;
        this.requestBody = reqBody;
        this.request(tag, callback);
    }

    /**
     * parseResponse builds nothing for this type, so the result is null whatever the reply.
     */
    public void deleteFriend(Object tag, BodyProvider reqBody, ResultCallback callback) {
        requestType = typeDelete;
        this.requestBody = reqBody;
        this.request(tag, callback);
    }
}
