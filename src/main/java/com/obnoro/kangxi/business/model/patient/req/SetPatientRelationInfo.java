/*
 * Request body that gives a relation record, chosen by id, a new patient name; toBody emits it as
 * JSON with Gson, using the field names as keys.
 */
package com.obnoro.kangxi.business.model.patient.req;

import com.google.gson.Gson;
import com.obnoro.kangxi.business.net.BodyProvider;

public class SetPatientRelationInfo implements BodyProvider {

	/**
	 * An unset id is still sent as 0, while a null patientRename is left out by Gson's default
	 * settings.
	 */
	private int id;

	private String patientRename;

	public int getId() {
		return id;
	}

	public String getPatientRename() {
		return patientRename;
	}

	public void setId(int id) {
		this.id = id;
	}

	public void setPatientRename(String patientRename) {
		this.patientRename = patientRename;
	}

	@Override
	public String toBody() {
		return new Gson().toJson(this);
	}

}
