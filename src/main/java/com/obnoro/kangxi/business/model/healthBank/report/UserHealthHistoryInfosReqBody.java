/*
 * One check item sent inside AddMyPhysicalExaminationReportReqBody and serialized by that class's
 * toBody, with field names as JSON keys.
 */
package com.obnoro.kangxi.business.model.healthBank.report;

/**
 * 添加报告参验请求中的检查项
 */
public class UserHealthHistoryInfosReqBody{
	
	private String createtime;        //检查时间
	private String field;        //检查项字段
	private int isphysicalexaminationdata;    //是否超出正常值 0是无超出，数值正常   1是超出
	/**
	 * Gson always writes int fields, so an item whose setIssystem is never called goes out as 0,
	 * the manual, deletable kind. Likewise, isphysicalexaminationdata defaults to 0, meaning
	 * normal.
	 */
	private int issystem;    //0 手动输入，可删除     1 权威检查机构，只读不可删除
	private double numericalValue;        //检查指标数值

	public String getCreatetime() {
		return createtime;
	}

	public String getField() {
		return field;
	}

	public int getIsphysicalexaminationdata() {
		return isphysicalexaminationdata;
	}

	public int getIssystem() {
		return issystem;
	}

	public double getNumericalValue() {
		return numericalValue;
	}

	public void setCreatetime(String createtime) {
		this.createtime = createtime;
	}

	public void setField(String field) {
		this.field = field;
	}

	public void setIsphysicalexaminationdata(int isphysicalexaminationdata) {
		this.isphysicalexaminationdata = isphysicalexaminationdata;
	}

	public void setIssystem(int issystem) {
		this.issystem = issystem;
	}

	public void setNumericalValue(double numericalValue) {
		this.numericalValue = numericalValue;
	}
}
