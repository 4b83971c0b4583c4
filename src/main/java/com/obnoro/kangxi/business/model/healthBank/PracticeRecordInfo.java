/*
 * Holds one practice date with the list of RecordInfo sessions recorded under it.
 */
package com.obnoro.kangxi.business.model.healthBank;

import java.util.List;

/**
 * 各类训练记录
 */
public class PracticeRecordInfo {

	private int id;
	private String practiceDate;
	private List<RecordInfo> practiceRecords;

	public int getId() {
		return id;
	}

	public String getPracticeDate() {
		return practiceDate;
	}

	/**
	 * Returns the field as a raw List, so a caller reading sessions must cast each element to
	 * RecordInfo.
	 */
	public List getPracticeRecords() {
		return practiceRecords;
	}

	public void setId(int id) {
		this.id = id;
	}

	public void setPracticeDate(String practiceDate) {
		this.practiceDate = practiceDate;
	}

	public void setPracticeRecords(List practiceRecords) {
		this.practiceRecords = practiceRecords;
	}

}
