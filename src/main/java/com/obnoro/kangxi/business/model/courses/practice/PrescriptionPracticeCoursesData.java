/*
 * Gathers what a prescription practice session uses into one Serializable object: plan detail,
 * practice result, warm-up and stretch lists, heart-rate rules, removed practice levels, course
 * ids and consumption figures. There is no logic beyond getters and setters, so callers fill it
 * step by step and read it back later. Java serialization writes every field, so each object put
 * into these fields must itself be serializable at runtime.
 */
package com.obnoro.kangxi.business.model.courses.practice;

import com.obnoro.kangxi.business.model.courses.practice.newmodel.PracticeLevel;
import com.obnoro.kangxi.business.model.prescription.MovementInfos.PrescriptionMovementInfo;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class PrescriptionPracticeCoursesData implements Serializable {
	/**
	 * Fixed so that a stored or passed instance still deserializes after compatible edits to this
	 * class; changing it makes older serialized copies unreadable.
	 */
	private static final long serialVersionUID = -4575660770761266668L;

	/**
	 * False until setNormalPrescription(true) is called.
	 */
	private boolean isNormalPrescription = false;
	/**
	 * Holds the same PrescriptionMovementInfo type as prescriptionMovementInfos in
	 * PrescriptionCoursesResult.
	 */
	private ArrayList<PrescriptionMovementInfo> heartRateRules;
	// 拉伸动作
	private ArrayList<NewPracticeResult> scheduleInfoRelaxinfos;
	// 热身动作列表
	private ArrayList<NewPracticeResult> scheduleInfoWarmupinfos;
	
	// 获取plan信息
	private NewPracticePlanDetail mPracticePlanDetail;
	private List<PracticeLevel> delPracticeLevels;
	// 预计消耗的维脂能
	private double losefat = 0;
	/**
	 * The warm-up, practice and relax figures are stored separately, and no code here adds them
	 * into losefat, so callers keep the four consistent.
	 */
	private double losefatWarm = 0;
	private double losefatPractice = 0;
	private double losefatRelax = 0;
	/**
	 * These ints read 0 until set, so a value of 0 cannot be told apart from an id that was never
	 * assigned.
	 */
	private int unprescriptionid;
	private int ucoursesid;
	private int scheduleid;
	/**
	 * Kept apart from the warm-up and stretch lists, although all three use NewPracticeResult.
	 */
	private NewPracticeResult practiceResult;
	
	public List<PracticeLevel> getDelPracticeLevels() {
		return delPracticeLevels;
	}

	public ArrayList<PrescriptionMovementInfo> getHeartRateRules() {
		return heartRateRules;
	}

	public double getLosefat() {
		return losefat;
	}

	public double getLosefatPractice() {
		return losefatPractice;
	}

	public double getLosefatRelax() {
		return losefatRelax;
	}

	public double getLosefatWarm() {
		return losefatWarm;
	}

	public NewPracticeResult getPracticeResult() {
		return practiceResult;
	}

	public ArrayList<NewPracticeResult> getScheduleInfoRelaxinfos() {
		return scheduleInfoRelaxinfos;
	}

	public ArrayList<NewPracticeResult> getScheduleInfoWarmupinfos() {
		return scheduleInfoWarmupinfos;
	}

	public int getScheduleid() {
		return scheduleid;
	}

	public int getUcoursesid() {
		return ucoursesid;
	}

	public int getUnprescriptionid() {
		return unprescriptionid;
	}

	public NewPracticePlanDetail getmPracticePlanDetail() {
		return mPracticePlanDetail;
	}

	public boolean isNormalPrescription() {
		return isNormalPrescription;
	}

	public void setDelPracticeLevels(List<PracticeLevel> delPracticeLevels) {
		this.delPracticeLevels = delPracticeLevels;
	}

	public void setHeartRateRules(ArrayList<PrescriptionMovementInfo> heartRateRules) {
		this.heartRateRules = heartRateRules;
	}

	public void setLosefat(double losefat) {
		this.losefat = losefat;
	}

	public void setLosefatPractice(double losefatPractice) {
		this.losefatPractice = losefatPractice;
	}

	public void setLosefatRelax(double losefatRelax) {
		this.losefatRelax = losefatRelax;
	}

	public void setLosefatWarm(double losefatWarm) {
		this.losefatWarm = losefatWarm;
	}

	public void setNormalPrescription(boolean isNormalPrescription) {
		this.isNormalPrescription = isNormalPrescription;
	}

	public void setPracticeResult(NewPracticeResult practiceResult) {
		this.practiceResult = practiceResult;
	}

	public void setScheduleInfoRelaxinfos(ArrayList<NewPracticeResult> scheduleInfoRelaxinfos) {
		this.scheduleInfoRelaxinfos = scheduleInfoRelaxinfos;
	}

	public void setScheduleInfoWarmupinfos(ArrayList<NewPracticeResult> scheduleInfoWarmupinfos) {
		this.scheduleInfoWarmupinfos = scheduleInfoWarmupinfos;
	}

	public void setScheduleid(int scheduleid) {
		this.scheduleid = scheduleid;
	}

	public void setUcoursesid(int ucoursesid) {
		this.ucoursesid = ucoursesid;
	}

	public void setUnprescriptionid(int unprescriptionid) {
		this.unprescriptionid = unprescriptionid;
	}

	public void setmPracticePlanDetail(NewPracticePlanDetail mPracticePlanDetail) {
		this.mPracticePlanDetail = mPracticePlanDetail;
	}

}
