/*
 * Request body that pairs a doctor id with a user id; toBody sends both ints as JSON through Gson,
 * and each id is sent as -1 unless it has been set.
 */
package com.obnoro.kangxi.business.model.patient;

import com.google.gson.Gson;
import com.obnoro.kangxi.business.net.BodyProvider;

public class BindPatientReq implements BodyProvider {

	/**
	 * The -1 default is sent as is: setting only userid to 5 gives a body with doctorid -1 and
	 * userid 5.
	 */
	private int doctorid = -1;

	private int userid = -1;

	public int getDoctorid() {
		return doctorid;
	}

	public int getUserid() {
		return userid;
	}

	public void setDoctorid(int doctorid) {
		this.doctorid = doctorid;
	}

	public void setUserid(int userid) {
		this.userid = userid;
	}

	@Override
	public String toBody() {
		return new Gson().toJson(this);
	}
}
