/*
 * Serializable holder of two int scores, a danger level and a risk classification, nested inside
 * the question payloads; both stay 0 when never set.
 */
package com.obnoro.kangxi.business.model.question;

import java.io.Serializable;

public class BodyCompositionInfos implements Serializable{
	private int dangerouslevels;
	private int riskclassification;

	public int getDangerouslevels() {
		return dangerouslevels;
	}

	public void setDangerouslevels(int dangerouslevels) {
		this.dangerouslevels = dangerouslevels;
	}

	public int getRiskclassification() {
		return riskclassification;
	}

	public void setRiskclassification(int riskclassification) {
		this.riskclassification = riskclassification;
	}

}
