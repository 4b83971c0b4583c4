/*
 * Groups exercise schedule entries under one practice date; Gson fills it as an element of
 * MyMovementLogDetail1's list and in turn builds its PrescriptionScheduleInfos list.
 */
package com.obnoro.kangxi.business.model.healthBank.sportnote;

import java.util.List;

public class PrescriptionInfos {

	/**
	 * Kept as raw text; nothing here parses or checks the date format.
	 */
	private String practiceDate;
	private List<PrescriptionScheduleInfos> prescriptionScheduleInfos;

	public String getPracticeDate() {
		return practiceDate;
	}

	public List<PrescriptionScheduleInfos> getPrescriptionScheduleInfos() {
		return prescriptionScheduleInfos;
	}

	public void setPracticeDate(String practiceDate) {
		this.practiceDate = practiceDate;
	}

	public void setPrescriptionScheduleInfos(List<PrescriptionScheduleInfos> prescriptionScheduleInfos) {
		this.prescriptionScheduleInfos = prescriptionScheduleInfos;
	}

}
