/*
 * Builds the JSON body for a friend request: toBody hands this object to Gson, which writes each
 * field under its own name.
 */
package com.obnoro.kangxi.business.model.friend.req;

import com.google.gson.Gson;
import com.obnoro.kangxi.business.net.BodyProvider;

public class ApplyFriendReq implements BodyProvider {

	/**
	 * Sent as -1 if setFriendUserid is never called. The two Strings default to "" so they appear
	 * in the body instead of being dropped as null.
	 */
	private int friendUserid = -1;//好友的userId
	private String addMsg="";//加好友消息
	private String friendRename="";//好友重名名 如 奶奶，姐姐，弟弟(暂支持8个汉字)
	
	public String getAddMsg() {
		return addMsg;
	}
	public String getFriendRename() {
		return friendRename;
	}
	public int getFriendUserid() {
		return friendUserid;
	}
	
	public void setAddMsg(String addMsg) {
		this.addMsg = addMsg;
	}
	public void setFriendRename(String friendRename) {
		this.friendRename = friendRename;
	}
	public void setFriendUserid(int friendUserid) {
		this.friendUserid = friendUserid;
	}
  
	@Override
	public String toBody() {
		Gson gson = new Gson();
		String body=gson.toJson(this);
		return body;
	}

}
