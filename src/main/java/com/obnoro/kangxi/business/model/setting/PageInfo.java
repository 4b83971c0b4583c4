/*
 * Holds paging figures (current page, rows per page, total pages and total rows) as strings and
 * serializes them to JSON through toBody.
 */
package com.obnoro.kangxi.business.model.setting;

import com.google.gson.Gson;
import com.obnoro.kangxi.business.net.BodyProvider;

public class PageInfo implements BodyProvider {

	/**
	 * Numbers are kept as text, so callers must parse them; for example,
	 * Integer.parseInt(getTotalPages()) throws on null or non-numeric text.
	 */
	private String currentPageno;

	private String eachPageRows;

	private String totalPages;

	private String totalRows;

	public String getCurrentPageno() {
		return currentPageno;
	}

	public String getEachPageRows() {
		return eachPageRows;
	}

	public String getTotalPages() {
		return totalPages;
	}

	public String getTotalRows() {
		return totalRows;
	}

	public void setCurrentPageno(String currentPageno) {
		this.currentPageno = currentPageno;
	}

	public void setEachPageRows(String eachPageRows) {
		this.eachPageRows = eachPageRows;
	}

	public void setTotalPages(String totalPages) {
		this.totalPages = totalPages;
	}

	public void setTotalRows(String totalRows) {
		this.totalRows = totalRows;
	}

	/**
	 * Gson omits fields left null from the body.
	 */
	@Override
	public String toBody() {
		return new Gson().toJson(this);
	}
}
