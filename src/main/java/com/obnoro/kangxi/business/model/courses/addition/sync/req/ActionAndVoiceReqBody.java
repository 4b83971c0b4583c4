/*
 * Request body holding one schedule id, turned into JSON by toBody with a default Gson.
 */
package com.obnoro.kangxi.business.model.courses.addition.sync.req;

import com.google.gson.Gson;
import com.obnoro.kangxi.business.net.BodyProvider;

/**
 * 动作与声音同步请求对象
 * 
 */
public class ActionAndVoiceReqBody implements BodyProvider {

	/**
	 * Boxed so it can be null; a default Gson omits null fields, so an unset id gives an empty
	 * JSON object.
	 */
	private Integer scheduleid;

	public Integer getScheduleid() {
		return scheduleid;
	}

	public void setScheduleid(Integer scheduleid) {
		this.scheduleid = scheduleid;
	}

	@Override
	public String toBody() {
		Gson gosn = new Gson();
		return gosn.toJson(this);
	}
}
