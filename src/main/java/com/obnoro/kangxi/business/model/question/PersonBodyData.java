/*
 * Serializable bundle of a person's body scores, one free-text field and a list of question
 * answers, read and written only through plain accessors.
 */
package com.obnoro.kangxi.business.model.question;

import java.io.Serializable;
import java.util.ArrayList;

public class PersonBodyData implements Serializable {
	private BodyCompositionInfos bodyCompositionInfos;
	private String bingzheng;

	private ArrayList<QuestionnaireProblemsInfos> questionnaireProblemsInfos;

	public String getBingzheng() {
		return bingzheng;
	}

	public BodyCompositionInfos getBodyCompositionInfos() {
		return bodyCompositionInfos;
	}

	public ArrayList<QuestionnaireProblemsInfos> getQuestionnaireProblemsInfos() {
		// Creates an empty list on first read so callers can add answers without a null check; if
		// null is set later, the next read replaces it again.
		if (questionnaireProblemsInfos == null) {
			questionnaireProblemsInfos = new ArrayList<QuestionnaireProblemsInfos>();
		}
		return questionnaireProblemsInfos;
	}

	public void setBingzheng(String bingzheng) {
		this.bingzheng = bingzheng;
	}

	public void setBodyCompositionInfos(BodyCompositionInfos bodyCompositionInfos) {
		this.bodyCompositionInfos = bodyCompositionInfos;
	}

	public void setQuestionnaireProblemsInfos(ArrayList<QuestionnaireProblemsInfos> questionnaireProblemsInfos) {
		this.questionnaireProblemsInfos = questionnaireProblemsInfos;
	}
}
