/*
 * Serializable answer entry pairing an int question id with the chosen option ids held as one
 * string; used by both the person data and the submission body.
 */
package com.obnoro.kangxi.business.model.question;

import java.io.Serializable;

public class QuestionnaireProblemsInfos implements Serializable{
	private int questionsid;
	private String optionsid;

	public String getOptionsid() {
		return optionsid;
	}

	public int getQuestionsid() {
		return questionsid;
	}

	public void setOptionsid(String optionsid) {
		this.optionsid = optionsid;
	}

	public void setQuestionsid(int questionsid) {
		this.questionsid = questionsid;
	}

}
