/*
 * Holds shiLi with two String values, ssy and szy; the three-argument constructor takes them in
 * that order and leaves id at 0 until setId.
 */
package com.obnoro.kangxi.business.model.healthBank.tongji;

public class XyzhStandard {
	private int id;
	private String shiLi;
	private String ssy ;
	private String szy;
	
	/**
	 * The no-argument form leaves every String null and id at 0.
	 */
	public XyzhStandard(){}
	public XyzhStandard(String shiLi,String ssy,String szy){
		this.shiLi=shiLi;
		this.ssy=ssy;
		this.szy=szy;
	}
	public int getId() {
		return id;
	}
	public String getShiLi() {
		return shiLi;
	}
	public String getSsy() {
		return ssy;
	}
	public String getSzy() {
		return szy;
	}
	public void setId(int id) {
		this.id = id;
	}
	public void setShiLi(String shiLi) {
		this.shiLi = shiLi;
	}
	public void setSsy(String ssy) {
		this.ssy = ssy;
	}
	public void setSzy(String szy) {
		this.szy = szy;
	}
	
	
}
