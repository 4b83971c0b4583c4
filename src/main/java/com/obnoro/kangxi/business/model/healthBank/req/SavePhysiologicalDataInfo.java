/*
 * Wraps a list of physiological records so that toBody can send them as one JSON object whose
 * records key holds the array.
 */
package com.obnoro.kangxi.business.model.healthBank.req;

import com.google.gson.Gson;
import com.obnoro.kangxi.business.model.healthBank.PhysiologicalRecordInfo;
import com.obnoro.kangxi.business.net.BodyProvider;

import java.util.List;

public class SavePhysiologicalDataInfo implements BodyProvider {
	private List<PhysiologicalRecordInfo> records;

	public List<PhysiologicalRecordInfo> getRecords() {
		return records;
	}

	public void setRecords(List<PhysiologicalRecordInfo> records) {
		this.records = records;
	}

	@Override
	public String toBody() {
		// If the list is null, Gson's default settings leave the key out, giving an empty object.
		return new Gson().toJson(this);
	}
}
