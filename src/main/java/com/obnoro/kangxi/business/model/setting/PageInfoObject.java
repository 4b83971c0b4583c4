/*
 * Pairs one page of data, typed only as Object, with its PageInfo; callers must cast pageData to
 * the type they expect.
 */
package com.obnoro.kangxi.business.model.setting;

public class PageInfoObject {

	/**
	 * 页面信息
	 */
	private Object pageData;

	private PageInfo pageInfo;

	public Object getPageData() {
		return pageData;
	}

	public PageInfo getPageInfo() {
		return pageInfo;
	}

	public void setPageData(Object pageData) {
		this.pageData = pageData;
	}

	public void setPageInfo(PageInfo pageInfo) {
		this.pageInfo = pageInfo;
	}
}
