/*
 * Top of a parsed exercise-log tree: parseToObj hands JSON to Gson, which fills userid and uses
 * the generic field types to build the nested PrescriptionInfos list and the schedule entries
 * inside each element.
 */
package com.obnoro.kangxi.business.model.healthBank.sportnote;

import com.google.gson.Gson;

import java.util.List;

public class MyMovementLogDetail1 {

	private int userid;// int 用户id UserId
	private List<PrescriptionInfos> prescriptionInfos;// List<object>运动处方 UserPrescriptionInfos

	public static Object parseToObj(String jsonStr) {
		return new Gson().fromJson(jsonStr, MyMovementLogDetail1.class);
	}

	public List<PrescriptionInfos> getPrescriptionInfos() {
		return prescriptionInfos;
	}

	public int getUserid() {
		return userid;
	}

	public void setPrescriptionInfos(List<PrescriptionInfos> prescriptionInfos) {
		this.prescriptionInfos = prescriptionInfos;
	}

	public void setUserid(int userid) {
		this.userid = userid;
	}

}
