/*
 * Holds a prescription course response that Gson fills from JSON. It has one exercise prescription
 * plus lists of sports classifications, movement infos, warm-up actions and stretch actions.
 * parseToObj hands the whole JSON text to Gson, which matches keys to the field names below. A key
 * missing from the JSON leaves its field null, so each getter may return null.
 */
package com.obnoro.kangxi.business.model.courses.practice;

import com.google.gson.Gson;
import com.obnoro.kangxi.business.model.courses.practice.plan.SportsClassificationInfos;
import com.obnoro.kangxi.business.model.prescription.MovementInfos.PrescriptionMovementInfo;

import java.util.ArrayList;

public class PrescriptionCoursesResult {

	/**
	 * Uses the same NewPracticeResult type as the warm-up and stretch list elements, so one
	 * element type serves all three.
	 */
	private NewPracticeResult exercisePrescription;
	private ArrayList<SportsClassificationInfos> sportsClassificationInfos;
	private ArrayList<PrescriptionMovementInfo> prescriptionMovementInfos;
	// 拉伸动作
	private ArrayList<NewPracticeResult> scheduleInfoRelaxinfos;
	// 热身动作列表
	private ArrayList<NewPracticeResult> scheduleInfoWarmupinfos;
	
	/**
	 * Returns Object, so the caller must cast; Gson builds the instance through the public
	 * no-argument constructor.
	 */
	public static Object parseToObj(String json) {
		Gson gson = new Gson();
		return gson.fromJson(json, PrescriptionCoursesResult.class);
	}

	public PrescriptionCoursesResult() {
	}

	public NewPracticeResult getExercisePrescription() {
		return exercisePrescription;
	}

	public ArrayList<PrescriptionMovementInfo> getPrescriptionMovementInfos() {
		return prescriptionMovementInfos;
	}

	public ArrayList<NewPracticeResult> getScheduleInfoRelaxinfos() {
		return scheduleInfoRelaxinfos;
	}

	public ArrayList<NewPracticeResult> getScheduleInfoWarmupinfos() {
		return scheduleInfoWarmupinfos;
	}

	public ArrayList<SportsClassificationInfos> getSportsClassificationInfos() {
		return sportsClassificationInfos;
	}

	public void setExercisePrescription(NewPracticeResult exercisePrescription) {
		this.exercisePrescription = exercisePrescription;
	}

	public void setPrescriptionMovementInfos(ArrayList<PrescriptionMovementInfo> prescriptionMovementInfos) {
		this.prescriptionMovementInfos = prescriptionMovementInfos;
	}

	public void setScheduleInfoRelaxinfos(ArrayList<NewPracticeResult> scheduleInfoRelaxinfos) {
		this.scheduleInfoRelaxinfos = scheduleInfoRelaxinfos;
	}

	public void setScheduleInfoWarmupinfos(ArrayList<NewPracticeResult> scheduleInfoWarmupinfos) {
		this.scheduleInfoWarmupinfos = scheduleInfoWarmupinfos;
	}

	public void setSportsClassificationInfos(ArrayList<SportsClassificationInfos> sportsClassificationInfos) {
		this.sportsClassificationInfos = sportsClassificationInfos;
	}
}
