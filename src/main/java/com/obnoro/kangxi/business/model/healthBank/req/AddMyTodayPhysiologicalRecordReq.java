/*
 * Carries a list of physiological record entries as a request body; parseToObj builds an instance
 * from JSON and toBody writes it back out, both through Gson field reflection.
 */
package com.obnoro.kangxi.business.model.healthBank.req;

import com.google.gson.Gson;
import com.obnoro.kangxi.business.model.healthBank.MyTodayPhysiologicalRecordInfo;
import com.obnoro.kangxi.business.net.BodyProvider;

import java.util.List;

public class AddMyTodayPhysiologicalRecordReq implements BodyProvider {

	private List<MyTodayPhysiologicalRecordInfo> records;

	public static Object parseToObj(String jsonStr) {
		// Returns Object, so callers must cast it, and malformed JSON makes Gson throw.
		return new Gson().fromJson(jsonStr, AddMyTodayPhysiologicalRecordReq.class);
	}

	public List<MyTodayPhysiologicalRecordInfo> getRecords() {
		return records;
	}

	public void setRecords(List<MyTodayPhysiologicalRecordInfo> records) {
		this.records = records;
	}

	@Override
	public String toBody() {
		return new Gson().toJson(this);
	}
}
