/*
 * Holds one training session: its start time and evaluation as strings and its duration as an int.
 * With no initializer, both strings are null and duration is 0 until the setters run.
 */
package com.obnoro.kangxi.business.model.healthBank;

/**
 * 各类训练记录的详情
 */
public class RecordInfo {
	private int duration;
	private String evaluate;
	private String startTime;

	public int getDuration() {
		return duration;
	}

	public String getEvaluate() {
		return evaluate;
	}

	public String getStartTime() {
		return startTime;
	}

	public void setDuration(int duration) {
		this.duration = duration;
	}

	public void setEvaluate(String evaluate) {
		this.evaluate = evaluate;
	}

	public void setStartTime(String startTime) {
		this.startTime = startTime;
	}

}
