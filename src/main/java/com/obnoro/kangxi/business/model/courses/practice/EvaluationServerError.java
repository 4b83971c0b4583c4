package com.obnoro.kangxi.business.model.courses.practice;

import com.google.gson.Gson;

public class EvaluationServerError {
	/**
	 * The value is text, not a number: "1" or "0". It stays "" if the key is absent.
	 */
	private String isDelete = "";//1表示可以直接删除，0表示不能删除
	private int scheduleid;//服务器添加返回的ID
	private int ucourseid;//服务器添加返回的推荐的课程ID
	
	
	/**
	 * A null input yields null, and malformed JSON throws from Gson; the caller must cast the
	 * result.
	 */
	public static Object parseToObj(String result){
		return new Gson().fromJson(result, EvaluationServerError.class);
	}
	
	/**
	 * @return the isDelete
	 */
	public String getIsDelete() {
		return isDelete;
	}
	
	/**
	 * @return the scheduleid
	 */
	public int getScheduleid() {
		return scheduleid;
	}
	
	/**
	 * @return the ucourseid
	 */
	public int getUcourseid() {
		return ucourseid;
	}
	
	/**
	 * @param isDelete the isDelete to set
	 */
	public void setIsDelete(final String isDelete) {
		this.isDelete = isDelete;
	}
	
	/**
	 * @param scheduleid the scheduleid to set
	 */
	public void setScheduleid(final int scheduleid) {
		this.scheduleid = scheduleid;
	}
	
	/**
	 * @param ucourseid the ucourseid to set
	 */
	public void setUcourseid(final int ucourseid) {
		this.ucourseid = ucourseid;
	}
}
