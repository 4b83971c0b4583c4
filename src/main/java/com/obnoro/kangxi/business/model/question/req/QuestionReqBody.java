/*
 * Submission body grouping body-composition scores, a diabetes-type string and the question
 * answers, turned into JSON for the network layer by toBody. Callers fill it through setters
 * before calling toBody.
 */
package com.obnoro.kangxi.business.model.question.req;

import com.google.gson.Gson;
import com.obnoro.kangxi.business.model.question.BodyCompositionInfos;
import com.obnoro.kangxi.business.model.question.QuestionnaireProblemsInfos;
import com.obnoro.kangxi.business.net.BodyProvider;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * 健康档案提交体
 */
public class QuestionReqBody implements BodyProvider ,Serializable{
	private BodyCompositionInfos bodyCompositionInfos;
	private String diabetesMellitusType;

	private ArrayList<QuestionnaireProblemsInfos> questionnaireProblemsInfos;

	public BodyCompositionInfos getBodyCompositionInfos() {
		return bodyCompositionInfos;
	}

	public String getDiabetesMellitusType() {
		return diabetesMellitusType;
	}

	/**
	 * Unlike the person data class, no empty list is created here, so this returns null until a
	 * list is set.
	 */
	public ArrayList<QuestionnaireProblemsInfos> getQuestionnaireProblemsInfos() {
		return questionnaireProblemsInfos;
	}

	public void setBodyCompositionInfos(BodyCompositionInfos bodyCompositionInfos) {
		this.bodyCompositionInfos = bodyCompositionInfos;
	}

	public void setDiabetesMellitusType(String diabetesMellitusType) {
		this.diabetesMellitusType = diabetesMellitusType;
	}

	public void setQuestionnaireProblemsInfos(ArrayList<QuestionnaireProblemsInfos> questionnaireProblemsInfos) {
		this.questionnaireProblemsInfos = questionnaireProblemsInfos;
	}

	@Override
	public String toBody() {
		// Gson skips null fields by default, so members never set are left out of the JSON.
		Gson gson = new Gson();
		return gson.toJson(this);
	}
}
