/*
 * Builds a paged history query made of a field name, a date range and nested page info, serialized
 * to JSON by toBody. Call setCurrentPage to fill the page info before sending.
 */
package com.obnoro.kangxi.business.model.record.req;

import com.google.gson.Gson;
import com.obnoro.kangxi.business.model.PageableInfo;
import com.obnoro.kangxi.business.net.BodyProvider;

public class HistoryDataReq implements BodyProvider {

	/**
	 * 历史记录类型
	 */
	private String field = "";
	/**
	 * 开始日期
	 */
	private String startDate = "";
	/**
	 * 结束日期
	 */
	private String endDate = "";
	/**
	 * 页码信息
	 */
	private PageableInfo pageInfo = new PageableInfo();

	public String getEndDate() {
		return endDate;
	}

	public String getField() {
		return field;
	}

	public PageableInfo getPageInfo() {
		return pageInfo;
	}

	public String getStartDate() {
		return startDate;
	}

	/**
	 * Writes a page size of 20 on every call, replacing any size set earlier through getPageInfo.
	 * It needs pageInfo to be non-null, so any setPageInfo must pass a real object.
	 */
	public void setCurrentPage(int currentPageno) {
		pageInfo.setCurrentPageno(currentPageno);
		pageInfo.setEachPageRows(20);
	}

	public void setEndDate(String endDate) {
		this.endDate = endDate;
	}

	public void setField(String field) {
		this.field = field;
	}

	public void setPageInfo(PageableInfo pageInfo) {
		this.pageInfo = pageInfo;
	}

	public void setStartDate(String startDate) {
		this.startDate = startDate;
	}

	/**
	 * The string fields start as empty strings rather than null, so Gson always writes them;
	 * pageInfo is nested as its own JSON object.
	 */
	@Override
	public String toBody() {
		return new Gson().toJson(this);
	}
}
