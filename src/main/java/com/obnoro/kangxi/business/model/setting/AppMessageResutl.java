/*
 * Groups the outcome of a message-list request: action and result ids, an error code and message,
 * the list of AppMessageInfo entries, PageInfo paging figures and the AppMessageParame it belongs
 * to. It only stores and returns these values, and nothing here checks that they agree with each
 * other.
 */
package com.obnoro.kangxi.business.model.setting;

import com.obnoro.kangxi.framework.component.net.NetResponse;

import java.util.List;

/**
 * 返回消息列表
 */
public class AppMessageResutl {
	private int actionId;

	private NetResponse.ResponseCode errorCode;
	private String errorMsg;
	/**
	 * msgData stays null until a list is set, so callers should check it before iterating.
	 */
	private List<AppMessageInfo> msgData;

	private PageInfo pageInfo;

	private AppMessageParame parame;
	private int resultId;

	public int getActionId() {
		return actionId;
	}

	public NetResponse.ResponseCode getErrorCode() {
		return errorCode;
	}

	public String getErrorMsg() {
		return errorMsg;
	}

	public List<AppMessageInfo> getMsgData() {
		return msgData;
	}

	public PageInfo getPageInfo() {
		return pageInfo;
	}

	public AppMessageParame getParame() {
		return parame;
	}

	public int getResultId() {
		return resultId;
	}

	public void setActionId(int actionId) {
		this.actionId = actionId;
	}

	public void setErrorCode(NetResponse.ResponseCode errorCode) {
		this.errorCode = errorCode;
	}

	public void setErrorMsg(String errorMsg) {
		this.errorMsg = errorMsg;
	}

	/**
	 * Stores the given list itself rather than a copy, so later changes to that list show through
	 * getMsgData.
	 */
	public void setMsgData(List<AppMessageInfo> msgData) {
		this.msgData = msgData;
	}

	public void setPageInfo(PageInfo pageInfo) {
		this.pageInfo = pageInfo;
	}

	public void setParame(AppMessageParame parame) {
		this.parame = parame;
	}

	public void setResultId(int resultId) {
		this.resultId = resultId;
	}
}
