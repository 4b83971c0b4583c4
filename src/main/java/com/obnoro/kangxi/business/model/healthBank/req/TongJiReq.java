/*
 * Holds a name, a date category and a search date as strings and turns them into a JSON request
 * body; parseToObj rebuilds an instance from JSON.
 */
package com.obnoro.kangxi.business.model.healthBank.req;

import com.google.gson.Gson;
import com.obnoro.kangxi.business.net.BodyProvider;

public class TongJiReq implements BodyProvider {

	private String name;// 名称
	private String dateCategory;// 日期分类
	/**
	 * Gson uses the field name exactly as the JSON key, so renaming this field, including its
	 * casing, changes the request.
	 */
	private String searchdate;// 查询日期

	public static Object parseToObj(String jsonStr) {
		return new Gson().fromJson(jsonStr, TongJiReq.class);
	}

	public String getDateCategory() {
		return dateCategory;
	}

	public String getName() {
		return name;
	}

	public String getSearchdate() {
		return searchdate;
	}

	public void setDateCategory(String dateCategory) {
		this.dateCategory = dateCategory;
	}

	public void setName(String name) {
		this.name = name;
	}

	public void setSearchdate(String searchdate) {
		this.searchdate = searchdate;
	}

	@Override
	public String toBody() {

		return new Gson().toJson(this);
	}

}
