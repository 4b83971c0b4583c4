/*
 * Describes one scheduled exercise session: readings taken before and after exercise, warm-up and
 * cool-down timing and heart rate, lifestyle notes, ordering and ids, and the actions done in it.
 * It has no parse method of its own. Gson fills it while reading MyMovementLogDetail1, reaching it
 * through PrescriptionInfos, and builds the nested UserPrescriptionActionBorgInfos list from the
 * field's generic type. Each accessor reads or writes one field directly with no checks, so values
 * stay exactly as parsed or set.
 */
package com.obnoro.kangxi.business.model.healthBank.sportnote;

import java.util.List;

public class PrescriptionScheduleInfos {
	/**
	 * A double, so decimal readings parse as sent; when the key is absent, Gson leaves 0.0, which
	 * cannot be told apart from a real zero.
	 */
	private double afterExerciseGi;// double 运动后血糖 AfterExerciseGi
	/**
	 * Int fields accept only whole numbers: a JSON value such as 72.5 makes Gson fail the whole
	 * parse, not just this field, while a missing key leaves 0.
	 */
	private int afterExerciseHeartRate;// int 运动后心率 AfterExerciseHeartRate
	/**
	 * The before and after readings are separate fields with no link enforced between them, so
	 * comparisons such as the change in pressure are left to callers.
	 */
	private int afterExerciseHighBloodPressure;// int 运动后高压 AfterExerciseHighBloodPressure
	private int afterExerciseLowBloodPressure;// int 运动后 低压AfterExerciseLowBloodPressure
	/**
	 * Held as a double, while the warm-up and cool-down times below are ints, so it can carry a
	 * fraction where those cannot.
	 */
	private double afterMealTime;// double 进餐后多久运动 AfterMealTime
	private double beforeExerciseGi;// double 运动前血糖 BeforeExerciseGi
	private int beforeExerciseHeartRate;// int 运动前心率 BeforeExerciseHeartRate
	private int beforeExerciseHighBloodPressure;// int 运动前高压 BeforeExerciseHighBloodPressure
	private int beforeExerciseLowBloodPressure;// int 运动前低压 BeforeExerciseLowBloodPressure
	/**
	 * Free-text fields stay null when the key is missing, so callers reading them must allow for
	 * null.
	 */
	private String drinkWineSituation;// string 饮酒情况 DrinkWineSituation
	private String drugIntro;// string 药物简介 DrugIntro
	private String drugSituation;// string 药物情况 DrugSituation
	/**
	 * Stays 0 until parsed or set; as an int, an id beyond the int range also makes the Gson parse
	 * fail.
	 */
	private int id;// int 主健 Id
	private String injectionIntro;// string 注射剂简介 InjectionIntro
	private String injectionSituation;// string 注射剂情况 InjectionSituation

	/**
	 * Unlike the measured fields, this one is a string, so the amount is stored as whatever text
	 * arrives.
	 */
	private String mealQuantity;// 进食量
	private int movementType;// int 运动方式 MovementType
	/**
	 * The plan date is kept as two separate strings; nothing here derives one from the other, so
	 * setting one leaves the other unchanged.
	 */
	private String practiceDate;// string 计划日期 PracticeDate
	private String practiceDateStr;// string 计划日期str PracticeDateStr
	private int preparationActivitiesHeartRate;// int 准备活动心率 PreparationActivitiesHeartRate
	private int preparationActivitiesTime;// int 准备活动 时间PreparationActivitiesTime
	/**
	 * The order index is stored as given; nothing here re-sorts the list in PrescriptionInfos by
	 * it.
	 */
	private int prescriptionorder;// int 运动处方顺序 Prescriptionorder
	private int relaxationActivitiesHeartRate;// int 放松活动心率 RelaxationActivitiesHeartRate
	private int relaxationActivitiesTime;// int 放松活动 时间RelaxationActivitiesTime
	private String sleepSituation;// string 睡眠情况 SleepSituation
	/**
	 * An int with no constants defined here, so its meaning rests entirely on the values parsed or
	 * set.
	 */
	private int state;// 状态 State
	private String title;// string 标题 Title
	/**
	 * Both an id and a string form of the user prescription are kept and are filled independently.
	 */
	private int uprescriptionid;// int 用户运动处方id Uprescriptionid
	private String uprescriptionstr;// string 用户运动处方 Uprescriptionstr
	/**
	 * Gson builds this list of UserPrescriptionActionBorgInfos from the generic type; it stays
	 * null when the key is absent rather than becoming an empty list.
	 */
	private List<UserPrescriptionActionBorgInfos> userPrescriptionActionBorgInfos;
	// List<object> 用户处方动作 UserPrescriptionActionBorgInfos

	public double getAfterExerciseGi() {
		return afterExerciseGi;
	}

	public int getAfterExerciseHeartRate() {
		return afterExerciseHeartRate;
	}

	public int getAfterExerciseHighBloodPressure() {
		return afterExerciseHighBloodPressure;
	}

	public int getAfterExerciseLowBloodPressure() {
		return afterExerciseLowBloodPressure;
	}

	public double getAfterMealTime() {
		return afterMealTime;
	}

	public double getBeforeExerciseGi() {
		return beforeExerciseGi;
	}

	public int getBeforeExerciseHeartRate() {
		return beforeExerciseHeartRate;
	}

	public int getBeforeExerciseHighBloodPressure() {
		return beforeExerciseHighBloodPressure;
	}

	public int getBeforeExerciseLowBloodPressure() {
		return beforeExerciseLowBloodPressure;
	}

	public String getDrinkWineSituation() {
		return drinkWineSituation;
	}

	public String getDrugIntro() {
		return drugIntro;
	}

	public String getDrugSituation() {
		return drugSituation;
	}

	public int getId() {
		return id;
	}

	public String getInjectionIntro() {
		return injectionIntro;
	}

	public String getInjectionSituation() {
		return injectionSituation;
	}

	public String getMealQuantity() {
		return mealQuantity;
	}

	public int getMovementType() {
		return movementType;
	}

	public String getPracticeDate() {
		return practiceDate;
	}

	public String getPracticeDateStr() {
		return practiceDateStr;
	}

	public int getPreparationActivitiesHeartRate() {
		return preparationActivitiesHeartRate;
	}

	public int getPreparationActivitiesTime() {
		return preparationActivitiesTime;
	}

	public int getPrescriptionorder() {
		return prescriptionorder;
	}

	public int getRelaxationActivitiesHeartRate() {
		return relaxationActivitiesHeartRate;
	}

	public int getRelaxationActivitiesTime() {
		return relaxationActivitiesTime;
	}

	public String getSleepSituation() {
		return sleepSituation;
	}

	public int getState() {
		return state;
	}

	public String getTitle() {
		return title;
	}

	public int getUprescriptionid() {
		return uprescriptionid;
	}

	public String getUprescriptionstr() {
		return uprescriptionstr;
	}

	/**
	 * Returns the stored list itself, so changes made through it alter this object.
	 */
	public List<UserPrescriptionActionBorgInfos> getUserPrescriptionActionBorgInfos() {
		return userPrescriptionActionBorgInfos;
	}

	public void setAfterExerciseGi(double afterExerciseGi) {
		this.afterExerciseGi = afterExerciseGi;
	}

	public void setAfterExerciseHeartRate(int afterExerciseHeartRate) {
		this.afterExerciseHeartRate = afterExerciseHeartRate;
	}

	public void setAfterExerciseHighBloodPressure(int afterExerciseHighBloodPressure) {
		this.afterExerciseHighBloodPressure = afterExerciseHighBloodPressure;
	}

	public void setAfterExerciseLowBloodPressure(int afterExerciseLowBloodPressure) {
		this.afterExerciseLowBloodPressure = afterExerciseLowBloodPressure;
	}

	public void setAfterMealTime(double afterMealTime) {
		this.afterMealTime = afterMealTime;
	}

	public void setBeforeExerciseGi(double beforeExerciseGi) {
		this.beforeExerciseGi = beforeExerciseGi;
	}

	public void setBeforeExerciseHeartRate(int beforeExerciseHeartRate) {
		this.beforeExerciseHeartRate = beforeExerciseHeartRate;
	}

	public void setBeforeExerciseHighBloodPressure(int beforeExerciseHighBloodPressure) {
		this.beforeExerciseHighBloodPressure = beforeExerciseHighBloodPressure;
	}

	public void setBeforeExerciseLowBloodPressure(int beforeExerciseLowBloodPressure) {
		this.beforeExerciseLowBloodPressure = beforeExerciseLowBloodPressure;
	}

	public void setDrinkWineSituation(String drinkWineSituation) {
		this.drinkWineSituation = drinkWineSituation;
	}

	public void setDrugIntro(String drugIntro) {
		this.drugIntro = drugIntro;
	}

	public void setDrugSituation(String drugSituation) {
		this.drugSituation = drugSituation;
	}

	public void setId(int id) {
		this.id = id;
	}

	public void setInjectionIntro(String injectionIntro) {
		this.injectionIntro = injectionIntro;
	}

	public void setInjectionSituation(String injectionSituation) {
		this.injectionSituation = injectionSituation;
	}

	public void setMealQuantity(String mealQuantity) {
		this.mealQuantity = mealQuantity;
	}

	public void setMovementType(int movementType) {
		this.movementType = movementType;
	}

	public void setPracticeDate(String practiceDate) {
		this.practiceDate = practiceDate;
	}

	public void setPracticeDateStr(String practiceDateStr) {
		this.practiceDateStr = practiceDateStr;
	}

	public void setPreparationActivitiesHeartRate(int preparationActivitiesHeartRate) {
		this.preparationActivitiesHeartRate = preparationActivitiesHeartRate;
	}

	public void setPreparationActivitiesTime(int preparationActivitiesTime) {
		this.preparationActivitiesTime = preparationActivitiesTime;
	}

	public void setPrescriptionorder(int prescriptionorder) {
		this.prescriptionorder = prescriptionorder;
	}

	public void setRelaxationActivitiesHeartRate(int relaxationActivitiesHeartRate) {
		this.relaxationActivitiesHeartRate = relaxationActivitiesHeartRate;
	}

	public void setRelaxationActivitiesTime(int relaxationActivitiesTime) {
		this.relaxationActivitiesTime = relaxationActivitiesTime;
	}

	public void setSleepSituation(String sleepSituation) {
		this.sleepSituation = sleepSituation;
	}

	public void setState(int state) {
		this.state = state;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public void setUprescriptionid(int uprescriptionid) {
		this.uprescriptionid = uprescriptionid;
	}

	public void setUprescriptionstr(String uprescriptionstr) {
		this.uprescriptionstr = uprescriptionstr;
	}

	/**
	 * Keeps the caller's list reference rather than a copy, so later changes to that list show up
	 * here.
	 */
	public void setUserPrescriptionActionBorgInfos(List<UserPrescriptionActionBorgInfos> userPrescriptionActionBorgInfos) {
		this.userPrescriptionActionBorgInfos = userPrescriptionActionBorgInfos;
	}

}
