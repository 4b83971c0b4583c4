package com.obnoro.kangxi.business.model.courses.practice;

import com.google.gson.Gson;

import java.util.List;

//解Borg评级返回结果的JSON
public class BorgResult {
	/**
	 * Field names must match the server's JSON keys exactly, including their lower-case spelling
	 * such as actionorder and ucourseid.
	 */
	private int actionorder;
	private List<Evaluation> evaluations;
	private int id;
	private List<IntensityVideo> intensityVideo;
	private List<IntensityVideoTest> intensityVideoTest;
	private int isTest;
	private int scheduleid;
	private int soundEndMode;
	private int soundStartMode;
	private String title;
	private int type;
	private int ucourseid;
	
	/**
	 * Gson maps JSON keys onto the field names above, so renaming a field silently drops that key.
	 * A null input string yields null, and malformed JSON throws from Gson; callers must cast the
	 * Object result.
	 */
	public static Object parseToObj(String result){
		return new Gson().fromJson(result, BorgResult.class);
	}
	
	/**
	 * Copies the scalar fields and both video lists into a new action model. The lists are passed
	 * by reference and so are shared with this object. Evaluations are not carried over.
	 */
	public NewPracticeActionData convert(){
		NewPracticeActionData actionData = new NewPracticeActionData();
		actionData.setId(id);
		actionData.setTitle(title);
		actionData.setUcourseid(ucourseid);
		actionData.setScheduleid(scheduleid);
		actionData.setActionorder(actionorder);
		actionData.setIsTest(isTest);
		actionData.setType(type);
		actionData.setSoundStartMode(soundStartMode);
		actionData.setSoundEndMode(soundEndMode);
		actionData.setIntensityVideoTest(intensityVideoTest);
		actionData.setIntensityVideo(intensityVideo);
		return actionData;
	}
	
	/**
	 * @return the actionorder
	 */
	public int getActionorder() {
		return actionorder;
	}
	
	/**
	 * @return the evaluations
	 */
	public List<Evaluation> getEvaluations() {
		return evaluations;
	}
	
	/**
	 * @return the id
	 */
	public int getId() {
		return id;
	}
	
	/**
	 * @return the intensityVideo
	 */
	public List<IntensityVideo> getIntensityVideo() {
		return intensityVideo;
	}

	/**
	 * @return the intensityVideoTest
	 */
	public List<IntensityVideoTest> getIntensityVideoTest() {
		return intensityVideoTest;
	}

	/**
	 * @return the isTest
	 */
	public int getIsTest() {
		return isTest;
	}

	/**
	 * @return the scheduleid
	 */
	public int getScheduleid() {
		return scheduleid;
	}

	/**
	 * @return the soundEndMode
	 */
	public int getSoundEndMode() {
		return soundEndMode;
	}

	/**
	 * @return the soundStartMode
	 */
	public int getSoundStartMode() {
		return soundStartMode;
	}

	/**
	 * @return the title
	 */
	public String getTitle() {
		return title;
	}

	/**
	 * @return the type
	 */
	public int getType() {
		return type;
	}

	/**
	 * @return the ucourseid
	 */
	public int getUcourseid() {
		return ucourseid;
	}
	
	
	/**
	 * @param actionorder the actionorder to set
	 */
	public void setActionorder(final int actionorder) {
		this.actionorder=actionorder;
	}
	
	/**
	 * @param evaluations the evaluations to set
	 */
	public void setEvaluations(final List<Evaluation> evaluations) {
		this.evaluations=evaluations;
	}
	
	/**
	 * @param id the id to set
	 */
	public void setId(final int id) {
		this.id=id;
	}
	
	/**
	 * @param intensityVideo the intensityVideo to set
	 */
	public void setIntensityVideo(final List<IntensityVideo> intensityVideo) {
		this.intensityVideo=intensityVideo;
	}

	/**
	 * @param intensityVideoTest the intensityVideoTest to set
	 */
	public void setIntensityVideoTest(final List<IntensityVideoTest> intensityVideoTest) {
		this.intensityVideoTest = intensityVideoTest;
	}

	/**
	 * @param isTest the isTest to set
	 */
	public void setIsTest(final int isTest) {
		this.isTest = isTest;
	}

	/**
	 * @param scheduleid the scheduleid to set
	 */
	public void setScheduleid(final int scheduleid) {
		this.scheduleid = scheduleid;
	}

	/**
	 * @param soundEndMode the soundEndMode to set
	 */
	public void setSoundEndMode(final int soundEndMode) {
		this.soundEndMode = soundEndMode;
	}

	/**
	 * @param soundStartMode the soundStartMode to set
	 */
	public void setSoundStartMode(final int soundStartMode) {
		this.soundStartMode = soundStartMode;
	}

	/**
	 * @param title the title to set
	 */
	public void setTitle(final String title) {
		this.title = title;
	}

	/**
	 * @param type the type to set
	 */
	public void setType(final int type) {
		this.type = type;
	}

	/**
	 * @param ucourseid the ucourseid to set
	 */
	public void setUcourseid(final int ucourseid) {
		this.ucourseid = ucourseid;
	}
}
