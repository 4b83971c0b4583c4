/*
 * Request payload holding one int id on top of inherited paging criteria, sent as JSON text.
 */
package com.obnoro.kangxi.business.model.prescription.req;

import com.google.gson.Gson;
import com.obnoro.kangxi.business.criteria.PageableCriteria;
import com.obnoro.kangxi.business.net.BodyProvider;

public class PrescriptionScheduleReq extends PageableCriteria implements BodyProvider{
	private int uprescriptionid;

	public int getUprescriptionid() {
		return uprescriptionid;
	}

	public void setUprescriptionid(int uprescriptionid) {
		this.uprescriptionid = uprescriptionid;
	}

	@Override
	public String toBody() {
		// Gson also reflects over superclass fields, so the paging values go into the body too.
		Gson gson= new Gson();
		return gson.toJson(this);
	}
	
}
