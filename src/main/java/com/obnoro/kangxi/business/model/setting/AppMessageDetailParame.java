/*
 * Carries a message id and a receiver id as strings and serializes them to JSON through toBody.
 */
package com.obnoro.kangxi.business.model.setting;

import com.google.gson.Gson;
import com.obnoro.kangxi.business.net.BodyProvider;

public class AppMessageDetailParame implements BodyProvider {

	/**
	 * 消息ID
	 */
	private String messageid;
	/**
	 * 用户ID
	 */
	private String receiverid;

	public String getMessageid() {
		return messageid;
	}

	public String getReceiverid() {
		return receiverid;
	}

	public void setMessageid(String messageid) {
		this.messageid = messageid;
	}

	public void setReceiverid(String receiverid) {
		this.receiverid = receiverid;
	}

	/**
	 * Gson skips an id that is left null, so the body holds only the ids that were set.
	 */
	@Override
	public String toBody() {
		return new Gson().toJson(this);
	}
}
