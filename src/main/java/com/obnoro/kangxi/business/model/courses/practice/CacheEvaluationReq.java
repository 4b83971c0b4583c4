package com.obnoro.kangxi.business.model.courses.practice;

import com.obnoro.kangxi.business.model.courses.practice.newmodel.prescriptionevalation.PrescriptionRecordRegBody;

import java.sql.Timestamp;

/**
 * Cached evaluation upload. It tracks whether the upload finished and counts failed attempts so
 * that retries can be scheduled.
 */
public class CacheEvaluationReq {
	private int id;//主键ID
	private String userId;
	private PrescriptionRecordRegBody evaluationReqBody;
	//私有变量
	private int coursesType;//数据缓存期间课程类型保存(0:自编,1:专业课程)
	/**
	 * Starts as "" so the getter does not return null unless setCoursesTitle(null) is called.
	 */
	private String coursesTitle = "";//数据缓存期间课程名称
	private int scheduleId;
	private int isDone;//1:完成;0:没有完成未次收藏
	private int isUploaded;//1:是；0：否
	/**
	 * Timestamps stay null until they are set. Readers must check for null before comparing them.
	 */
	private Timestamp overTime;
	private int ucourseId;
	/**
	 * Paired with uploadFailTimes. It should be updated together with the counter on each failed
	 * upload.
	 */
	private Timestamp latestUploadFailTime;//最后一次失败时间
	/**
	 * Counts failed upload attempts and starts at 0. Nothing here resets it, so callers must clear
	 * it after a successful upload.
	 */
	private int uploadFailTimes;//上传失败的次数
	
	
	/**
	 * @return the coursesTitle
	 */
	public String getCoursesTitle() {
		return coursesTitle;
	}
	/**
	 * @return the coursesType
	 */
	public int getCoursesType() {
		return coursesType;
	}
	/**
	 * @return the evaluationReqBody
	 */
	public PrescriptionRecordRegBody getEvaluationReqBody() {
		return evaluationReqBody;
	}
	/**
	 * @return the id
	 */
	public int getId() {
		return id;
	}
	/**
	 * @return the isDone
	 */
	public int getIsDone() {
		return isDone;
	}
	/**
	 * @return the isUploaded
	 */
	public int getIsUploaded() {
		return isUploaded;
	}
	/**
	 * @return the latestUploadFailTime
	 */
	public Timestamp getLatestUploadFailTime() {
		return latestUploadFailTime;
	}
	/**
	 * @return the overTime
	 */
	public Timestamp getOverTime() {
		return overTime;
	}
	/**
	 * @return the scheduleId
	 */
	public int getScheduleId() {
		return scheduleId;
	}
	/**
	 * @return the ucourseId
	 */
	public int getUcourseId() {
		return ucourseId;
	}
	/**
	 * @return the uploadFailTimes
	 */
	public int getUploadFailTimes() {
		return uploadFailTimes;
	}
	/**
	 * @return the userId
	 */
	public String getUserId() {
		return userId;
	}
	/**
	 * @param coursesTitle the coursesTitle to set
	 */
	public void setCoursesTitle(String coursesTitle) {
		this.coursesTitle = coursesTitle;
	}
	/**
	 * @param coursesType the coursesType to set
	 */
	public void setCoursesType(int coursesType) {
		this.coursesType = coursesType;
	}
	/**
	 * @param evaluationReqBody the evaluationReqBody to set
	 */
	public void setEvaluationReqBody(PrescriptionRecordRegBody evaluationReqBody) {
		this.evaluationReqBody = evaluationReqBody;
	}
	/**
	 * @param id the id to set
	 */
	public void setId(int id) {
		this.id = id;
	}
	/**
	 * @param isDone the isDone to set
	 */
	public void setIsDone(int isDone) {
		this.isDone = isDone;
	}
	/**
	 * @param isUploaded the isUploaded to set
	 */
	public void setIsUploaded(int isUploaded) {
		this.isUploaded = isUploaded;
	}
	/**
	 * @param latestUploadFailTime the latestUploadFailTime to set
	 */
	public void setLatestUploadFailTime(Timestamp latestUploadFailTime) {
		this.latestUploadFailTime = latestUploadFailTime;
	}
	/**
	 * @param overTime the overTime to set
	 */
	public void setOverTime(Timestamp overTime) {
		this.overTime = overTime;
	}
	/**
	 * @param scheduleId the scheduleId to set
	 */
	public void setScheduleId(int scheduleId) {
		this.scheduleId = scheduleId;
	}
	/**
	 * @param ucourseId the ucourseId to set
	 */
	public void setUcourseId(int ucourseId) {
		this.ucourseId = ucourseId;
	}
	/**
	 * @param uploadFailTimes the uploadFailTimes to set
	 */
	public void setUploadFailTimes(int uploadFailTimes) {
		this.uploadFailTimes = uploadFailTimes;
	}
	/**
	 * @param userId the userId to set
	 */
	public void setUserId(String userId) {
		this.userId = userId;
	}
}
