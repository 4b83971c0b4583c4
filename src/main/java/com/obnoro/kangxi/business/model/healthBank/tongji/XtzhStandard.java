/*
 * Holds a type with two String thresholds, kfXt and chXt; the three-argument constructor leaves id
 * at 0, so id changes only through setId.
 */
package com.obnoro.kangxi.business.model.healthBank.tongji;

public class XtzhStandard {
	private int id;
	private String type;
	private String kfXt;
	private String chXt;
	
	public XtzhStandard(){}
	/**
	 * Argument order is type, kfXt, chXt; all are Strings, so swapping them still compiles.
	 */
	public XtzhStandard(String type,String kfXt,String chXt){
		this.type=type;
		this.kfXt=kfXt;
		this.chXt=chXt;
	}
	public String getChXt() {
		return chXt;
	}
	public int getId() {
		return id;
	}
	public String getKfXt() {
		return kfXt;
	}
	public String getType() {
		return type;
	}
	public void setChXt(String chXt) {
		this.chXt = chXt;
	}
	public void setId(int id) {
		this.id = id;
	}
	public void setKfXt(String kfXt) {
		this.kfXt = kfXt;
	}
	public void setType(String type) {
		this.type = type;
	}
	
	
}
