/*
 * Carries one snapshot of many test results as Strings. It is filled either all at once through
 * the 28-argument constructor, or field by field through setters after the no-argument
 * constructor. No field is parsed, checked or derived from another, so the matching getter returns
 * whatever text or null a caller supplied, unchanged.
 */
package com.obnoro.kangxi.business.model.healthBank.tongji;

/**
 * 指标汇总
 */
public class TjInfo {
	/**
	 * Every value, even weight, is a String, so units, blanks and non-numeric text all pass
	 * through; callers that need numbers must parse them and handle failures themselves.
	 */
	private String weight;
	/**
	 * tc through hba1c share one declaration, but each is still an independent field with its own
	 * getter and setter.
	 */
	private String tc,triglyceride,ldl_c,hdl_c,hgb,hct,rbc,mchc,wbc,plt,hba1c;
	private String blood_lactic_acid;
	private String creatinine;
	private String uric_acid;
	private String atl;
	/**
	 * The gi, glicentin, insulin and cp groups each hold three time points; gi uses the suffixes
	 * after_meal and 30_meal, while the others use empty, 30_minutes and 120_minutes, so the names
	 * do not line up across groups.
	 */
	private String gi,gi_after_meal,gi_30_meal;
	private String glicentin_empty,glicentin_30_minutes,glicentin_120_minutes;
	private String insulin_empty,insulin_30_minutes,insulin_120_minutes;
	private String cp_empty,cp_30_minutes,cp_120_minutes;
	
	/**
	 * Leaves all 28 fields null until setters fill them.
	 */
	public TjInfo(){}
	
	
	/**
	 * Parameters follow the field declaration order exactly and are all String, so swapping two
	 * neighbours, for example ldl_c and hdl_c, still compiles and silently stores each value under
	 * the other name; a new field has to be added here and in the assignments together.
	 */
	public TjInfo(String weight, String tc, String triglyceride,
			String ldl_c, String hdl_c, String hgb, String hct, String rbc,
			String mchc, String wbc, String plt, String hba1c,
			String blood_lactic_acid, String creatinine, String uric_acid,
			String atl, String gi, String gi_after_meal, String gi_30_meal,
			String glicentin_empty, String glicentin_30_minutes,
			String glicentin_120_minutes, String insulin_empty,
			String insulin_30_minutes, String insulin_120_minutes,
			String cp_empty, String cp_30_minutes, String cp_120_minutes) {
		// Explicit call to Object's constructor; nothing in the class depends on it.
		super();
		this.weight = weight;
		this.tc = tc;
		this.triglyceride = triglyceride;
		this.ldl_c = ldl_c;
		this.hdl_c = hdl_c;
		this.hgb = hgb;
		this.hct = hct;
		this.rbc = rbc;
		this.mchc = mchc;
		this.wbc = wbc;
		this.plt = plt;
		this.hba1c = hba1c;
		this.blood_lactic_acid = blood_lactic_acid;
		this.creatinine = creatinine;
		this.uric_acid = uric_acid;
		this.atl = atl;
		this.gi = gi;
		this.gi_after_meal = gi_after_meal;
		this.gi_30_meal = gi_30_meal;
		this.glicentin_empty = glicentin_empty;
		this.glicentin_30_minutes = glicentin_30_minutes;
		this.glicentin_120_minutes = glicentin_120_minutes;
		this.insulin_empty = insulin_empty;
		this.insulin_30_minutes = insulin_30_minutes;
		this.insulin_120_minutes = insulin_120_minutes;
		this.cp_empty = cp_empty;
		this.cp_30_minutes = cp_30_minutes;
		this.cp_120_minutes = cp_120_minutes;
	}

	/**
	 * Getters and setters are sorted alphabetically rather than in field order; each only returns
	 * or stores its field, with no copying or checks.
	 */
	public String getAtl() {
		return atl;
	}
	/**
	 * Underscored names give bean properties such as blood_lactic_acid, so any mapping by property
	 * name must use the underscore spelling.
	 */
	public String getBlood_lactic_acid() {
		return blood_lactic_acid;
	}
	public String getCp_120_minutes() {
		return cp_120_minutes;
	}
	public String getCp_30_minutes() {
		return cp_30_minutes;
	}
	public String getCp_empty() {
		return cp_empty;
	}
	public String getCreatinine() {
		return creatinine;
	}
	public String getGi() {
		return gi;
	}
	public String getGi_30_meal() {
		return gi_30_meal;
	}
	public String getGi_after_meal() {
		return gi_after_meal;
	}
	public String getGlicentin_120_minutes() {
		return glicentin_120_minutes;
	}
	public String getGlicentin_30_minutes() {
		return glicentin_30_minutes;
	}
	public String getGlicentin_empty() {
		return glicentin_empty;
	}
	public String getHba1c() {
		return hba1c;
	}
	public String getHct() {
		return hct;
	}
	public String getHdl_c() {
		return hdl_c;
	}
	public String getHgb() {
		return hgb;
	}
	public String getInsulin_120_minutes() {
		return insulin_120_minutes;
	}
	public String getInsulin_30_minutes() {
		return insulin_30_minutes;
	}
	public String getInsulin_empty() {
		return insulin_empty;
	}
	public String getLdl_c() {
		return ldl_c;
	}
	public String getMchc() {
		return mchc;
	}
	public String getPlt() {
		return plt;
	}
	public String getRbc() {
		return rbc;
	}
	public String getTc() {
		return tc;
	}
	public String getTriglyceride() {
		return triglyceride;
	}
	public String getUric_acid() {
		return uric_acid;
	}
	public String getWbc() {
		return wbc;
	}
	public String getWeight() {
		return weight;
	}
	/**
	 * Setting one field never touches another, so a partly filled object keeps null in every field
	 * that was not set.
	 */
	public void setAtl(String atl) {
		this.atl = atl;
	}
	public void setBlood_lactic_acid(String blood_lactic_acid) {
		this.blood_lactic_acid = blood_lactic_acid;
	}
	public void setCp_120_minutes(String cp_120_minutes) {
		this.cp_120_minutes = cp_120_minutes;
	}
	public void setCp_30_minutes(String cp_30_minutes) {
		this.cp_30_minutes = cp_30_minutes;
	}
	public void setCp_empty(String cp_empty) {
		this.cp_empty = cp_empty;
	}
	public void setCreatinine(String creatinine) {
		this.creatinine = creatinine;
	}
	public void setGi(String gi) {
		this.gi = gi;
	}
	public void setGi_30_meal(String gi_30_meal) {
		this.gi_30_meal = gi_30_meal;
	}
	public void setGi_after_meal(String gi_after_meal) {
		this.gi_after_meal = gi_after_meal;
	}
	public void setGlicentin_120_minutes(String glicentin_120_minutes) {
		this.glicentin_120_minutes = glicentin_120_minutes;
	}
	public void setGlicentin_30_minutes(String glicentin_30_minutes) {
		this.glicentin_30_minutes = glicentin_30_minutes;
	}
	public void setGlicentin_empty(String glicentin_empty) {
		this.glicentin_empty = glicentin_empty;
	}
	public void setHba1c(String hba1c) {
		this.hba1c = hba1c;
	}
	public void setHct(String hct) {
		this.hct = hct;
	}
	public void setHdl_c(String hdl_c) {
		this.hdl_c = hdl_c;
	}
	public void setHgb(String hgb) {
		this.hgb = hgb;
	}
	public void setInsulin_120_minutes(String insulin_120_minutes) {
		this.insulin_120_minutes = insulin_120_minutes;
	}
	public void setInsulin_30_minutes(String insulin_30_minutes) {
		this.insulin_30_minutes = insulin_30_minutes;
	}
	public void setInsulin_empty(String insulin_empty) {
		this.insulin_empty = insulin_empty;
	}
	public void setLdl_c(String ldl_c) {
		this.ldl_c = ldl_c;
	}
	public void setMchc(String mchc) {
		this.mchc = mchc;
	}
	public void setPlt(String plt) {
		this.plt = plt;
	}
	public void setRbc(String rbc) {
		this.rbc = rbc;
	}
	public void setTc(String tc) {
		this.tc = tc;
	}
	public void setTriglyceride(String triglyceride) {
		this.triglyceride = triglyceride;
	}
	public void setUric_acid(String uric_acid) {
		this.uric_acid = uric_acid;
	}
	public void setWbc(String wbc) {
		this.wbc = wbc;
	}
	public void setWeight(String weight) {
		this.weight = weight;
	}
	
	
}
