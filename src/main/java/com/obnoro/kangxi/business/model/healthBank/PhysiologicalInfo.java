/*
 * Ties a user id and a creation time string to a list of PhysiologicalRecordInfo records.
 */
package com.obnoro.kangxi.business.model.healthBank;

import java.util.List;

/**
 * 体征指标信息
 */
public class PhysiologicalInfo {
	private String createtime;
	private List<PhysiologicalRecordInfo> records;
	private int userid;
	
	{
		createtime = "";
	}

	public String getCreatetime() {
		return createtime;
	}

	public List<PhysiologicalRecordInfo> getRecords() {
		return records;
	}

	public int getUserid() {
		return userid;
	}

	public void setCreatetime(String createtime) {
		this.createtime = createtime;
	}

	public void setRecords(List records) {
		this.records = records;
	}

	public void setUserid(int userid) {
		this.userid = userid;
	}

	@Override
	public String toString() {
		// String concatenation prints the list through its own toString, or null when it is unset.
		// A fresh instance gives PhysiologicalRecordsInfo[userid = 0, createtime = ,
		// PhysiologicalRecordInfo = null].
		return "PhysiologicalRecordsInfo[userid = " + userid + ", createtime = " + createtime +", PhysiologicalRecordInfo = " + records +  "]";
	}
}
