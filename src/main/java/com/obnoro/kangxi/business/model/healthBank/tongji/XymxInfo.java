/*
 * Holds one reading of three int values, suzhangya, shousuoya and mobo, together with its test
 * time as a String and an int id.
 */
package com.obnoro.kangxi.business.model.healthBank.tongji;

public class XymxInfo {
	private int id;
	/**
	 * Unset int fields read 0, so a missing value cannot be told apart from a real 0.
	 */
	private int suzhangya;
	private int shousuoya;
	private int mobo;
	private String testTime;
	
	public int getId() {
		return id;
	}
	public int getMobo() {
		return mobo;
	}
	public int getShousuoya() {
		return shousuoya;
	}
	public int getSuzhangya() {
		return suzhangya;
	}
	public String getTestTime() {
		return testTime;
	}
	public void setId(int id) {
		this.id = id;
	}
	public void setMobo(int mobo) {
		this.mobo = mobo;
	}
	public void setShousuoya(int shousuoya) {
		this.shousuoya = shousuoya;
	}
	public void setSuzhangya(int suzhangya) {
		this.suzhangya = suzhangya;
	}
	public void setTestTime(String testTime) {
		this.testTime = testTime;
	}

}
