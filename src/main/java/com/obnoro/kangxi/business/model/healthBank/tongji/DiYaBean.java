/*
 * Same shape as ComBean: a double rate that defaults to 0.0, plus a trade date stored as an
 * unparsed String.
 */
package com.obnoro.kangxi.business.model.healthBank.tongji;

public class DiYaBean {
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
