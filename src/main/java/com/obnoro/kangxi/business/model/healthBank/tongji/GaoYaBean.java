/*
 * Mutable pair of a trade date String and a double value; the value reads 0.0 until setValue is
 * called.
 */
package com.obnoro.kangxi.business.model.healthBank.tongji;

public class GaoYaBean {
	private String tradeDate;
	private double value;
	
	public String getTradeDate() {
		return tradeDate;
	}
	public double getValue() {
		return value;
	}
	public void setTradeDate(String tradeDate) {
		this.tradeDate = tradeDate;
	}
	public void setValue(double value) {
		this.value = value;
	}
	

}
