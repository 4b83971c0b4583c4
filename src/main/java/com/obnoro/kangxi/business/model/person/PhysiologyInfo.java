/*
 * Body measurements and health values sent as a JSON request body; toBody serializes every field
 * through Gson under its own name. The types decide what an unset value looks like. The int fields
 * always go out, as 0 when never set. height and weight are Strings and bloodFat and gi are boxed
 * Doubles, so when null Gson's default settings leave them out of the body.
 */
package com.obnoro.kangxi.business.model.person;

import com.google.gson.Gson;
import com.obnoro.kangxi.business.net.BodyProvider;

public class PhysiologyInfo implements BodyProvider{
	private int bust;//xiong wei
	private int footcode;//jiao mada
	/**
	 * Height and weight are kept as strings, so whatever text is set is sent unchanged, with no
	 * number check.
	 */
	private String height;//shenggao
	private int hip;// tun wei
	private String weight;//tizhong
	private int waist;//yao wei
	private int sleepQuality;//shuimian zhiliang
	/**
	 * Boxed Double lets "no value" stay null and be omitted; for example, a new object with only
	 * waist set to 70 yields waist 70, the other ints as 0, and no bloodFat, gi, height or weight
	 * keys.
	 */
	private Double bloodFat;//xuezhi
	private Double gi;//tang yuan zhi 
	private int skinfold;//pi ge hou du 
	private int liver;// gan gongneng
	/**
	 * An unset bloodGroup is sent as 0, like the other int fields.
	 */
	private int bloodGroup;
	
	
	public Double getBloodFat() {
		return bloodFat;
	}
	public int getBloodGroup() {
		return bloodGroup;
	}

	public int getBust() {
		return bust;
	}

	public int getFootcode() {
		return footcode;
	}

	public Double getGi() {
		return gi;
	}

	public String getHeight() {
		return height;
	}

	public int getHip() {
		return hip;
	}

	public int getLiver() {
		return liver;
	}

	public int getSkinfold() {
		return skinfold;
	}

	public int getSleepQuality() {
		return sleepQuality;
	}

	public int getWaist() {
		return waist;
	}

	public String getWeight() {
		return weight;
	}

	public void setBloodFat(Double bloodFat) {
		this.bloodFat = bloodFat;
	}

	public void setBloodGroup(int bloodGroup) {
		this.bloodGroup = bloodGroup;
	}

	public void setBust(int bust) {
		this.bust = bust;
	}

	public void setFootcode(int footcode) {
		this.footcode = footcode;
	}

	public void setGi(Double gi) {
		this.gi = gi;
	}

	public void setHeight(String height) {
		this.height = height;
	}

	public void setHip(int hip) {
		this.hip = hip;
	}

	public void setLiver(int liver) {
		this.liver = liver;
	}

	public void setSkinfold(int skinfold) {
		this.skinfold = skinfold;
	}

	public void setSleepQuality(int sleepQuality) {
		this.sleepQuality = sleepQuality;
	}

	public void setWaist(int waist) {
		this.waist = waist;
	}

	public void setWeight(String weight) {
		this.weight = weight;
	}

	@Override
	public String toBody() {
		Gson gson = new Gson();
		return gson.toJson(this);
	}
}
