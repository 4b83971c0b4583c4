/*
 * Holds three user setting switches as Integer values and serializes them to JSON through toBody.
 */
package com.obnoro.kangxi.business.model.setting;

import com.google.gson.Gson;
import com.obnoro.kangxi.business.net.BodyProvider;

/**
 * 用户设置
 */
public class UserSettingInfo implements BodyProvider {
	/**
	 * WiFi下自动下载
	 */
	private Integer autoDownloadIfWIFI;

	/**
	 * 教练联系
	 */
	private Integer coach;

	/**
	 * APP消息通知
	 */
	private Integer orderMessage;

	public Integer getAutoDownloadIfWIFI() {
		return autoDownloadIfWIFI;
	}

	public Integer getCoach() {
		return coach;
	}

	public Integer getOrderMessage() {
		return orderMessage;
	}

	public void setAutoDownloadIfWIFI(Integer autoDownloadIfWIFI) {
		this.autoDownloadIfWIFI = autoDownloadIfWIFI;
	}

	public void setCoach(Integer coach) {
		this.coach = coach;
	}

	public void setOrderMessage(Integer orderMessage) {
		this.orderMessage = orderMessage;
	}

	/**
	 * Because the fields are boxed Integers, Gson leaves any null field out of the body, so only
	 * the settings that were set are sent; a primitive int would have been sent as 0.
	 */
	@Override
	public String toBody() {
		return new Gson().toJson(this);
	}
}
