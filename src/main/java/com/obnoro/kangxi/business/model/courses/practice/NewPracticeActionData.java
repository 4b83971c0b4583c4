/*
 * Plain data holder for one practice session's content: tests, schedule modules, intensity videos
 * and intensity tests, practice and action levels, voice libraries and strategy classes. It also
 * carries scalar settings such as ids, modes and heart-rate values. It implements only Java
 * Serializable, with no Parcel support. It contains no logic beyond getters and setters, so every
 * value is stored and returned exactly as given.
 */
package com.obnoro.kangxi.business.model.courses.practice;

import com.obnoro.kangxi.business.model.courses.practice.newmodel.ActionLevel;
import com.obnoro.kangxi.business.model.courses.practice.newmodel.ActionTest;
import com.obnoro.kangxi.business.model.courses.practice.newmodel.PracticeLevel;
import com.obnoro.kangxi.business.model.courses.practice.newmodel.ScheduleModule;
import com.obnoro.kangxi.business.model.courses.practice.newmodel.VoiceLibrary;
import com.obnoro.kangxi.business.model.courses.practice.plan.StrategyActionClasses;

import java.io.Serializable;
import java.util.List;

public class NewPracticeActionData implements Serializable{

	/**
	 * Version tag for Java serialization; changing it makes previously serialized instances
	 * unreadable.
	 */
	private static final long serialVersionUID = -571393551728622601L;
	
	/**
	 * Public as well as wrapped by accessors, so code can write it directly without going through
	 * the setter.
	 */
	public String practiceLevelStr;

	public String getPracticeLevelStr() {
		return practiceLevelStr;
	}

	public void setPracticeLevelStr(String practiceLevelStr) {
		this.practiceLevelStr = practiceLevelStr;
	}

	/**
	 * Every list field starts as null and is filled only through its setter. The getters hand back
	 * the stored list itself, so changes a caller makes to it are seen by this object.
	 */
	private List<ActionTest> actionTests;
	  private int scheduleid;
	  private List<ScheduleModule> scheduleModules;
	  /**
	   * intensityVideo holds IntensityVideo entries and intensityVideoTest holds
	   * IntensityVideoTest entries; they are separate lists, and setting one never affects the
	   * other.
	   */
	  private List<IntensityVideo> intensityVideo;
	  private List<PracticeLevel> practiceLevels;
	  private int id;
	  private int movementType;
	  private List<VoiceLibrary> voiceLibrarys;
	  private List<ActionLevel> actionLevels;
	  private String title;
	  private int actionorder;
	  /**
	   * isTest, soundEndMode, soundStartMode and type are plain ints with no range checks here;
	   * they read as 0 until set.
	   */
	  private int isTest;
	  private int soundEndMode;
	  private int soundStartMode;
	  /**
	   * The only field with an initial value, so getPracticeDate returns an empty string rather
	   * than null when it was never set.
	   */
	  private String practiceDate="";
	  /**
	   * Heart-rate values are stored as given with no checks between them, and they read as 0
	   * until set.
	   */
	  private int aerobicMaxHeartRate;
	  private int aerobicRestHeartRate;
	  private List<IntensityVideoTest> intensityVideoTest;
	  private int type;
	  private List<StrategyActionClasses> strategyActionClasses;
	  private int ucourseid;
	public List<ActionTest> getActionTests() {
		return actionTests;
	}
	public void setActionTests(List<ActionTest> actionTests) {
		this.actionTests = actionTests;
	}
	public int getScheduleid() {
		return scheduleid;
	}
	public void setScheduleid(int scheduleid) {
		this.scheduleid = scheduleid;
	}
	public List<ScheduleModule> getScheduleModules() {
		return scheduleModules;
	}
	public void setScheduleModules(List<ScheduleModule> scheduleModules) {
		this.scheduleModules = scheduleModules;
	}
	public List<IntensityVideo> getIntensityVideo() {
		return intensityVideo;
	}
	public void setIntensityVideo(List<IntensityVideo> intensityVideo) {
		this.intensityVideo = intensityVideo;
	}
	public List<PracticeLevel> getPracticeLevels() {
		return practiceLevels;
	}
	public void setPracticeLevels(List<PracticeLevel> practiceLevels) {
		this.practiceLevels = practiceLevels;
	}
	public int getId() {
		return id;
	}
	public void setId(int id) {
		this.id = id;
	}
	public int getMovementType() {
		return movementType;
	}
	public void setMovementType(int movementType) {
		this.movementType = movementType;
	}
	public List<VoiceLibrary> getVoiceLibrarys() {
		return voiceLibrarys;
	}
	public void setVoiceLibrarys(List<VoiceLibrary> voiceLibrarys) {
		this.voiceLibrarys = voiceLibrarys;
	}
	public List<ActionLevel> getActionLevels() {
		return actionLevels;
	}
	public void setActionLevels(List<ActionLevel> actionLevels) {
		this.actionLevels = actionLevels;
	}
	public String getTitle() {
		return title;
	}
	public void setTitle(String title) {
		this.title = title;
	}
	public int getActionorder() {
		return actionorder;
	}
	public void setActionorder(int actionorder) {
		this.actionorder = actionorder;
	}
	public int getIsTest() {
		return isTest;
	}
	public void setIsTest(int isTest) {
		this.isTest = isTest;
	}
	public int getSoundEndMode() {
		return soundEndMode;
	}
	public void setSoundEndMode(int soundEndMode) {
		this.soundEndMode = soundEndMode;
	}
	public int getSoundStartMode() {
		return soundStartMode;
	}
	public void setSoundStartMode(int soundStartMode) {
		this.soundStartMode = soundStartMode;
	}
	public String getPracticeDate() {
		return practiceDate;
	}
	public void setPracticeDate(String practiceDate) {
		this.practiceDate = practiceDate;
	}
	public int getAerobicMaxHeartRate() {
		return aerobicMaxHeartRate;
	}
	public void setAerobicMaxHeartRate(int aerobicMaxHeartRate) {
		this.aerobicMaxHeartRate = aerobicMaxHeartRate;
	}
	public int getAerobicRestHeartRate() {
		return aerobicRestHeartRate;
	}
	public void setAerobicRestHeartRate(int aerobicRestHeartRate) {
		this.aerobicRestHeartRate = aerobicRestHeartRate;
	}
	public List<IntensityVideoTest> getIntensityVideoTest() {
		return intensityVideoTest;
	}
	public void setIntensityVideoTest(List<IntensityVideoTest> intensityVideoTest) {
		this.intensityVideoTest = intensityVideoTest;
	}
	public int getType() {
		return type;
	}
	public void setType(int type) {
		this.type = type;
	}
	public List<StrategyActionClasses> getStrategyActionClasses() {
		return strategyActionClasses;
	}
	public void setStrategyActionClasses(
			List<StrategyActionClasses> strategyActionClasses) {
		this.strategyActionClasses = strategyActionClasses;
	}
	public int getUcourseid() {
		return ucourseid;
	}
	public void setUcourseid(int ucourseid) {
		this.ucourseid = ucourseid;
	}
}
