/*
 * Plain holder for one message entry, with an id, a receiver id, a state flag and a title, and no
 * serialization of its own.
 */
package com.obnoro.kangxi.business.model.setting;

/**
 * APP消息
 */
public class AppMessageInfo {
	/**
	 * ID
	 */
	private int id;
	/**
	 * 用户Id
	 */
	private int receiverid;
	/**
	 * 是否已读
	 */
	private int state;

	/**
	 * 标题
	 */
	private String title;

	public int getId() {
		return id;
	}

	public int getReceiverid() {
		return receiverid;
	}

	/**
	 * state is a bare int; this class defines no constants for its values, so callers compare the
	 * raw numbers.
	 */
	public int getState() {
		return state;
	}

	public String getTitle() {
		return title;
	}

	public void setId(int id) {
		this.id = id;
	}

	public void setReceiverid(int receiverid) {
		this.receiverid = receiverid;
	}

	public void setState(int state) {
		this.state = state;
	}

	public void setTitle(String title) {
		this.title = title;
	}

}
