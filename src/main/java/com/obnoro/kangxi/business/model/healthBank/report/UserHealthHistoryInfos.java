/*
 * One check item as read back inside PrescriptionInfos, with its value, field key, flags and time
 * string, plus three public fields holding list display state. Gson builds it through the implicit
 * no-arg constructor, so type, isExpand and id keep 0, false and -1. If the JSON carries keys with
 * those names, the parsed values replace these defaults.
 */
package com.obnoro.kangxi.business.model.healthBank.report;

/**
 * 细项的UserHealthHistoryInfos
 */
public class UserHealthHistoryInfos {

	private String createtimestr;
	private String field;        //检查项字段
	private int isphysicalexaminationdata;     //是否超出正常值 0是无超出，数值正常   1是超出
	private int issystem;
	private double numericalValue;        //检查指标数值

    public int type=0;  //0-重复项健康档案，1-普通项健康档案
    public boolean isExpand = false;  //type=0条件下的重复项列表项目是否展开; type=1条件下则无意义
    
    public int id = -1;//type=0的唯一值
    
    

	public String getCreatetimestr() {
		return createtimestr;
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

	public void setCreatetimestr(String createtimestr) {
		this.createtimestr = createtimestr;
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
