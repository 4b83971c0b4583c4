/*
 * Carries a question id and the chosen option id, both sent as JSON by toBody.
 */
package com.obnoro.kangxi.business.model.record.req;

import com.google.gson.Gson;
import com.obnoro.kangxi.business.net.BodyProvider;

public class ChooseReq implements BodyProvider {

	private int optionsid;

	private int questionsid;

	public int getOptionsid() {
		return optionsid;
	}

	public int getQuestionsid() {
		return questionsid;
	}

	public void setOptionsid(int optionsid) {
		this.optionsid = optionsid;
	}

	public void setQuestionsid(int questionsid) {
		this.questionsid = questionsid;
	}

	@Override
	public String toBody() {
		return new Gson().toJson(this);
	}

	/**
	 * Returns the same JSON as toBody; both serialize the two int fields, so an unset id appears
	 * as 0.
	 */
	public String toJson() {
		return new Gson().toJson(this);
	}
}
