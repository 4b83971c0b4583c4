/*
 * Holds one set of readings (nine gi values, heart rate, two blood pressure figures, weight and a
 * nowDay string) and turns them into a JSON request body. Callers fill it through the setters and
 * then call toBody; the getters only read back what was set.
 */
package com.obnoro.kangxi.business.model.record.req;

import com.google.gson.Gson;
import com.obnoro.kangxi.business.net.BodyProvider;

import java.io.Serializable;

public class BioReq implements BodyProvider, Serializable {

	/**
	 * serialVersionUID is static, so Gson leaves it out of the JSON; it only fixes the Java
	 * serialization identity of this class.
	 */
	private static final long serialVersionUID = -485173231333611558L;

	/**
	 * The nine gi fields are primitive doubles, so a reading that was never set still goes into
	 * the body as 0.0, and the body cannot tell an unset reading from a real zero.
	 */
	private double giAfterBreakfast;

	private double giAfterDinner;

	private double giAfterLunch;

	private double giAt02Clock;

	private double giAtMorning;

	private double giBeforeBreakfast;

	private double giBeforeDinner;

	private double giBeforeLunch;

	private double giBeforeSleep;

	/**
	 * Heart rate and both pressures are ints, so unset values are sent as 0. For example, a body
	 * with only weight 70.5 set still carries "heartRate":0.
	 */
	private int heartRate;

	private int highBloodPressure;

	private int lowBloodPressure;

	/**
	 * nowDay is the only reference field; if it is left null, Gson omits it from the body rather
	 * than writing null.
	 */
	private String nowDay;

	private double weight;

	public double getGiAfterBreakfast() {
		return giAfterBreakfast;
	}

	public double getGiAfterDinner() {
		return giAfterDinner;
	}

	public double getGiAfterLunch() {
		return giAfterLunch;
	}

	public double getGiAt02Clock() {
		return giAt02Clock;
	}

	public double getGiAtMorning() {
		return giAtMorning;
	}

	public double getGiBeforeBreakfast() {
		return giBeforeBreakfast;
	}

	public double getGiBeforeDinner() {
		return giBeforeDinner;
	}

	public double getGiBeforeLunch() {
		return giBeforeLunch;
	}

	public double getGiBeforeSleep() {
		return giBeforeSleep;
	}

	public int getHeartRate() {
		return heartRate;
	}

	public int getHighBloodPressure() {
		return highBloodPressure;
	}

	public int getLowBloodPressure() {
		return lowBloodPressure;
	}

	public String getNowDay() {
		return nowDay;
	}

	public double getWeight() {
		return weight;
	}

	public void setGiAfterBreakfast(double giAfterBreakfast) {
		this.giAfterBreakfast = giAfterBreakfast;
	}

	public void setGiAfterDinner(double giAfterDinner) {
		this.giAfterDinner = giAfterDinner;
	}

	public void setGiAfterLunch(double giAfterLunch) {
		this.giAfterLunch = giAfterLunch;
	}

	public void setGiAt02Clock(double giAt02Clock) {
		this.giAt02Clock = giAt02Clock;
	}

	public void setGiAtMorning(double giAtMorning) {
		this.giAtMorning = giAtMorning;
	}

	public void setGiBeforeBreakfast(double giBeforeBreakfast) {
		this.giBeforeBreakfast = giBeforeBreakfast;
	}

	public void setGiBeforeDinner(double giBeforeDinner) {
		this.giBeforeDinner = giBeforeDinner;
	}

	public void setGiBeforeLunch(double giBeforeLunch) {
		this.giBeforeLunch = giBeforeLunch;
	}

	public void setGiBeforeSleep(double giBeforeSleep) {
		this.giBeforeSleep = giBeforeSleep;
	}

	public void setHeartRate(int heartRate) {
		this.heartRate = heartRate;
	}

	public void setHighBloodPressure(int highBloodPressure) {
		this.highBloodPressure = highBloodPressure;
	}

	public void setLowBloodPressure(int lowBloodPressure) {
		this.lowBloodPressure = lowBloodPressure;
	}

	public void setNowDay(String nowDay) {
		this.nowDay = nowDay;
	}

	public void setWeight(double weight) {
		this.weight = weight;
	}

	/**
	 * Serializes every instance field with a fresh Gson on each call, using the field names as
	 * JSON keys, so renaming a field changes the key in the body.
	 */
	@Override
	public String toBody() {
		return new Gson().toJson(this);
	}

}
