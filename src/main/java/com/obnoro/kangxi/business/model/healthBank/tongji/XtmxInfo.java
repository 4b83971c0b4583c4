/*
 * Four-String record of one reading: title, test time, value and field. Nothing is parsed, so
 * value and testTime keep whatever text the caller set, and any unset field stays null.
 */
package com.obnoro.kangxi.business.model.healthBank.tongji;

/**
 * 血糖明细返回类
 *
 */
public class XtmxInfo {
	private String title;
	private String testTime;
	private String value;   //值
	private String field;   //序列
	
	public String getField() {
		return field;
	}
	public String getTestTime() {
		return testTime;
	}
	public String getTitle() {
		return title;
	}
	public String getValue() {
		return value;
	}
	public void setField(String field) {
		this.field = field;
	}
	public void setTestTime(String testTime) {
		this.testTime = testTime;
	}
	public void setTitle(String title) {
		this.title = title;
	}
	public void setValue(String value) {
		this.value = value;
	}
	
	
}
