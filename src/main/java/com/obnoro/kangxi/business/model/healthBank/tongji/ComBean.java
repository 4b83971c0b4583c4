/*
 * Mutable holder pairing a double rate with a trade date kept as a plain String; an unset rate
 * reads 0.0.
 */
package com.obnoro.kangxi.business.model.healthBank.tongji;

public class ComBean {
	private double rate;
	private String tradeDate;
	
	public double getRate() {
		return rate;
	}
	public String getTradeDate() {
		return tradeDate;
	}
	public void setRate(double rate) {
		this.rate = rate;
	}
	public void setTradeDate(String tradeDate) {
		this.tradeDate = tradeDate;
	}
	
}
