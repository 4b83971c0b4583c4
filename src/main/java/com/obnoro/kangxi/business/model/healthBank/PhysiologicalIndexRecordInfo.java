/*
 * Holds one measured indicator: a numeric index as a double alongside name, title, class, warning
 * level and warning message strings.
 */
package com.obnoro.kangxi.business.model.healthBank;

/**
 * 单个体征指标详细信息
 */
public class PhysiologicalIndexRecordInfo {
	private String classes;
	private double index;
	private String name;
	private String title;
	private String warningLevel;
	private String warningMsg;
	
	{
		// Every string starts empty, so the getters and toString never meet null unless a setter
		// stores it.
		name = "";
		title = "";
		classes = "";
		warningLevel = "";
		warningMsg ="";
	}

	public String getClasses() {
		return classes;
	}

	public double getIndex() {
		return index;
	}

	public String getName() {
		return name;
	}

	public String getTitle() {
		return title;
	}

	public String getWarningLevel() {
		return warningLevel;
	}

	public String getWarningMsg() {
		return warningMsg;
	}

	public void setClasses(String classes) {
		this.classes = classes;
	}

	public void setIndex(double index) {
		this.index = index;
	}

	public void setName(String name) {
		this.name = name;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public void setWarningLevel(String warningLevel) {
		this.warningLevel = warningLevel;
	}

	public void setWarningMsg(String warningMsg) {
		this.warningMsg = warningMsg;
	}

	/**
	 * Quotes each string and prints index as a double. A fresh instance gives
	 * PhysiologicalIndexRecordInfo{name='', title='', index=0.0, classes='', warningLevel='',
	 * warningMsg=''}.
	 */
	@Override
	public String toString() {
		return "PhysiologicalIndexRecordInfo{" +
				"name='" + name + '\'' +
				", title='" + title + '\'' +
				", index=" + index +
				", classes='" + classes + '\'' +
				", warningLevel='" + warningLevel + '\'' +
				", warningMsg='" + warningMsg + '\'' +
				'}';
	}
}
