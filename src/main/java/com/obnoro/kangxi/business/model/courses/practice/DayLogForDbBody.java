/*
 * Carries one practice day-log row keyed by user, course and schedule, with paging values and the
 * DayLogData entries that go with it. getTime turns practiceDate into epoch milliseconds, and
 * toSaveString writes only the dayLogDataBody list out as JSON.
 */
package com.obnoro.kangxi.business.model.courses.practice;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import java.sql.Timestamp;
import java.util.List;

//保存数据库的DayLog的Body
public class DayLogForDbBody {
	private int id;
	private int ucourseId;
	private int scheduleId;
	/**
	 * Starts empty rather than null, so getTime yields 0 until a date is set.
	 */
	private String practiceDate = "";
	private String userId;
	private int eachPageRows;
	//额外变量
	private List<DayLogData> dayLogDataBody;//失败保存的对象T的List
	private DayLogData dayLogData;
	private String currentPageno = "";//当前页数
	
	public String getCurrentPageno() {
		return currentPageno;
	}
	
	public DayLogData getDayLogData() {
		return dayLogData;
	}
	
	public List<DayLogData> getDayLogDataBody() {
		return dayLogDataBody;
	}
	
	public int getEachPageRows() {
		return eachPageRows;
	}
	
	public int getId() {
		return id;
	}
	
	public String getPracticeDate() {
		return practiceDate;
	}
	
	public int getScheduleId() {
		return scheduleId;
	}
	
	public long getTime() {
		// Timestamp.valueOf needs the form yyyy-[m]m-[d]d hh:mm:ss[.f...] and throws
		// IllegalArgumentException on any other non-empty text, so only null or empty dates are
		// mapped to 0.
		if(practiceDate == null || practiceDate.length() == 0){
			return 0;
		}else{
			return Timestamp.valueOf(practiceDate).getTime();
		}
	}
	
	public int getUcourseId() {
		return ucourseId;
	}
	
	public String getUserId() {
		return userId;
	}
	
	public void setCurrentPageno(final String currentPageno) {
		this.currentPageno = currentPageno;
	}
	
	public void setDayLogData(final DayLogData dayLogData) {
		this.dayLogData = dayLogData;
	}
	
	public void setDayLogDataBody(final List<DayLogData> dayLogDataBody) {
		this.dayLogDataBody = dayLogDataBody;
	}
	
	public void setEachPageRows(final int eachPageRows) {
		this.eachPageRows = eachPageRows;
	}
	
	public void setId(final int id) {
		this.id = id;
	}
	
	public void setPracticeDate(final String practiceDate) {
		this.practiceDate = practiceDate;
	}
	
	public void setScheduleId(final int scheduleId) {
		this.scheduleId = scheduleId;
	}
	
	public void setUcourseId(final int ucourseId) {
		this.ucourseId = ucourseId;
	}
	
	public void setUserId(final String userId) {
		this.userId = userId;
	}
	
	public String toSaveString(){
		// No other field is written. A null list serializes as the text null, and Date values
		// inside entries use this pattern.
		Gson gson = new GsonBuilder().setDateFormat("yyyy-MM-dd HH:mm:ss").create();
		return gson.toJson(dayLogDataBody);
	}
}
