/*
 * Plain holder for the outcome of one action: an action id and type string, criteria and result
 * data typed as Object, a result id and course id, and an error code with message. It has only
 * paired getters and setters, so every int starts at 0 and every reference at null until a setter
 * runs.
 */
package com.obnoro.kangxi.business.model.courses;

import com.obnoro.kangxi.framework.component.net.NetResponse;

public class ResultMessageAction2 {
	private int actionId;
	/**
	 * Typed as Object, so readers must know and cast whatever concrete type the writer stored
	 * here.
	 */
	private Object criteria;
	/**
	 * Stays null unless setErrorCode is called, so readers should check for null before switching
	 * on it.
	 */
	private NetResponse.ResponseCode errorCode;
	private String errorMsg;
	private int resultCourseId;
	private Object resultData;
	private int resultId;
	private String type;
	
	public int getActionId() {
		return actionId;
	}


	public Object getCriteria() {
		return criteria;
	}

	public NetResponse.ResponseCode getErrorCode() {
		return errorCode;
	}

	public String getErrorMsg() {
		return errorMsg;
	}

	public int getResultCourseId() {
		return resultCourseId;
	}

	public Object getResultData() {
		return resultData;
	}

	public int getResultId() {
		return resultId;
	}

	public String getType() {
		return type;
	}
	public void setActionId(int actionId) {
		this.actionId = actionId;
	}
	public void setCriteria(Object criteria) {
		this.criteria = criteria;
	}

	public void setErrorCode(NetResponse.ResponseCode errorCode) {
		this.errorCode = errorCode;
	}

	public void setErrorMsg(String errorMsg) {
		this.errorMsg = errorMsg;
	}

	public void setResultCourseId(int resultCourseId) {
		this.resultCourseId = resultCourseId;
	}

	public void setResultData(Object resultData) {
		this.resultData = resultData;
	}

	public void setResultId(int resultId) {
		this.resultId = resultId;
	}

	public void setType(String type) {
		this.type = type;
	}
}
