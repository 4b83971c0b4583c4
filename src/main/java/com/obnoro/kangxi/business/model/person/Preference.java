/*
 * Request body holding a single prefer string, sent as JSON through Gson; when prefer is null the
 * body is {}.
 */
package com.obnoro.kangxi.business.model.person;

import com.google.gson.Gson;
import com.obnoro.kangxi.business.net.BodyProvider;

public class Preference implements BodyProvider {

	private String prefer;

	public String getPrefer() {
		return prefer;
	}

	public void setPrefer(String prefer) {
		this.prefer = prefer;
	}

	@Override
	public String toBody() {
		return new Gson().toJson(this);
	}

}
