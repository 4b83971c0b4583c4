package com.obnoro.kangxi.business.model.healthBank.sportnote;

/**
 * Heart-rate snapshot with public fields. The three time fields start as empty strings, so they
 * are never null unless something assigns null to them.
 */
public class SportNoteHeartRate {
	public String sendTime = "";// 发送时间
	/**
	 * The heart-rate values are kept as strings, not numbers, and stay null until set.
	 */
	public String rest;// 静息心率
	public String running;// 运动心率
	public String max;// 最高心率
	public String startTime = "";// 开始运动时间
	public String endTime = "";// 结束运动时间
}
