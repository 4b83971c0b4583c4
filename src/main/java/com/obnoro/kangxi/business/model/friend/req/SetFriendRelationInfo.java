/*
 * Serialises an id and a new friend nickname to JSON through Gson for the request body.
 */
package com.obnoro.kangxi.business.model.friend.req;

import com.google.gson.Gson;
import com.obnoro.kangxi.business.net.BodyProvider;

public class SetFriendRelationInfo implements BodyProvider {//修改好友备注信息

	private int id;
	/**
	 * Has no initialiser, so if never set it stays null and Gson's default settings leave it out
	 * of the body, while id is sent as 0.
	 */
	private String friendRename;//好友重名名 如 奶奶，姐姐，弟弟(暂支持8个汉字)
	
 
	public String getFriendRename() {
		return friendRename;
	}
	 
	public int getId() {
		return id;
	}
	 
	public void setFriendRename(String friendRename) {
		this.friendRename = friendRename;
	}
 
	public void setId(int id) {
		this.id = id;
	}


	@Override
	public String toBody() {
		Gson gson = new Gson();
		String body=gson.toJson(this);
		return body;
	}

}
