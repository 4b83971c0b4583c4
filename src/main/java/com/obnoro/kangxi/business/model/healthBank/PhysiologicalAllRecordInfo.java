/*
 * Groups a list of PhysiologicalInfo entries under a name.
 */
package com.obnoro.kangxi.business.model.healthBank;

import java.util.List;

/**
 * 各种体征指标
 */
public class PhysiologicalAllRecordInfo {
	private List<PhysiologicalInfo> indexInfos;
	private String name;
	
	{
		// Runs before any constructor body, so getName yields an empty string until set.
		// indexInfos gets no default and stays null.
		name = "";
	}

	public List<PhysiologicalInfo> getIndexInfos() {
		return indexInfos;
	}

	public String getName() {
		return name;
	}

	public void setIndexInfos(List<PhysiologicalInfo> indexInfos) {
		this.indexInfos = indexInfos;
	}

	public void setName(String name) {
		this.name = name;
	}

}
