/*
 * Records how far a prescription practice session has got, as a Serializable snapshot. It holds
 * the current position, the data cached for the server, maps of user actions and counts, one
 * record body per stage, and the indices where stages begin. Only getters and setters exist, so a
 * caller saves this object and later restores it to resume. Every map and record starts null and
 * must be set before use.
 */
package com.obnoro.kangxi.business.model.courses.practice;

import com.obnoro.kangxi.business.model.courses.practice.newmodel.UserPracticeRecordRegBody;

import java.io.Serializable;
import java.util.HashMap;

public class PrescriptionPracticeCoursesProgress implements Serializable {
	private static final long serialVersionUID = 3888411303449430640L;
	
	/**
	 * Starts at 0, so a new progress object points at the first item.
	 */
	private int coursePostion = 0;
	
	// 缓存的用户数据
	private NewPracticeActionData cacheDataToServer;
	/**
	 * Each Integer key holds one action; putting another action under the same key replaces the
	 * earlier one.
	 */
	private HashMap<Integer, NewUserAction> userActionLevelHashMap;
	private HashMap<Integer, NewUserAction> delUserActionLevelHashMap;
	/**
	 * Values are boxed Integers, so a missing key reads back as null, not 0.
	 */
	private HashMap<Integer, Integer> userActionTimesHashMap;
	
	/**
	 * One record body per stage: warm-up, practice and relax.
	 */
	private UserPracticeRecordRegBody userPracticeWarmupRecord;
	private UserPracticeRecordRegBody userPracticeRecord;
	private UserPracticeRecordRegBody userPracticeRelaxRecord;
	
	// 本地缓存热身/处方/拉伸三阶段的开始位置
	private int practiceStartIdx;
	/**
	 * Nothing here checks these three indices against each other or against coursePostion; callers
	 * keep them consistent.
	 */
	private int practiceEndPosition;
	private int relaxStartIdx;
	
	public HashMap<Integer, NewUserAction> getDelUserActionLevelHashMap() {
		return delUserActionLevelHashMap;
	}

	public NewPracticeActionData getCacheDataToServer() {
		return cacheDataToServer;
	}
		
	public void setDelUserActionLevelHashMap(HashMap<Integer, NewUserAction> delUserActionLevelHashMap) {
		this.delUserActionLevelHashMap = delUserActionLevelHashMap;
	}

	public int getCoursePostion() {
		return coursePostion;
	}
	
	public void setCoursePostion(int coursePostion) {
		this.coursePostion = coursePostion;
	}
	
	public UserPracticeRecordRegBody getUserPracticeRecord() {
		return userPracticeRecord;
	}

	public UserPracticeRecordRegBody getUserPracticeRelaxRecord() {
		return userPracticeRelaxRecord;
	}

	public UserPracticeRecordRegBody getUserPracticeWarmupRecord() {
		return userPracticeWarmupRecord;
	}

	public void setUserPracticeRecord(UserPracticeRecordRegBody userPracticeRecord) {
		this.userPracticeRecord = userPracticeRecord;
	}

	public void setUserPracticeRelaxRecord(UserPracticeRecordRegBody userPracticeRelaxRecord) {
		this.userPracticeRelaxRecord = userPracticeRelaxRecord;
	}

	public void setUserPracticeWarmupRecord(UserPracticeRecordRegBody userPracticeWarmupRecord) {
		this.userPracticeWarmupRecord = userPracticeWarmupRecord;
	}

	public HashMap<Integer, NewUserAction> getUserActionLevelHashMap() {
		return userActionLevelHashMap;
	}

	public HashMap<Integer, Integer> getUserActionTimesHashMap() {
		return userActionTimesHashMap;
	}
	
	public void setPracticeEndPosition(int practiceEndPosition) {
		this.practiceEndPosition = practiceEndPosition;
	}

	public void setCacheDataToServer(NewPracticeActionData cacheDataToServer) {
		this.cacheDataToServer = cacheDataToServer;
	}

	public void setPracticeStartIdx(int practiceStartIdx) {
		this.practiceStartIdx = practiceStartIdx;
	}

	public void setRelaxStartIdx(int relaxStartIdx) {
		this.relaxStartIdx = relaxStartIdx;
	}

	public void setUserActionLevelHashMap(HashMap<Integer, NewUserAction> userActionLevelHashMap) {
		this.userActionLevelHashMap = userActionLevelHashMap;
	}

	public void setUserActionTimesHashMap(HashMap<Integer, Integer> userActionTimesHashMap) {
		this.userActionTimesHashMap = userActionTimesHashMap;
	}

	public int getPracticeEndPosition() {
		return practiceEndPosition;
	}

	public int getPracticeStartIdx() {
		return practiceStartIdx;
	}

	public int getRelaxStartIdx() {
		return relaxStartIdx;
	}
	

}
