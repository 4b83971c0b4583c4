/*
 * Holds a friend's profile and health readings as a bean of private fields with one getter and one
 * setter each. Strings start as the empty string and most numeric fields start at -1, so a value
 * never set can be told apart from a real 0. The fields id, relationTableId, giDecreasedProportion
 * and threemealsGiAvg have no initialiser and start at 0 instead. No method checks or converts
 * values beyond Java's own int-to-double widening.
 */
package com.obnoro.kangxi.business.model.friend;

public class FriendDetailInfo {	
	private int id;//关系表id
	private String name="";
	private String friendRename="";	
	private String phone="";
	private String avatar="";//头像
	private int growup=-1;
	private int grade=-1;
	private int sex=-1;
	private String age="";//年龄
	private int todayheartRate=-1;//今天心率
	private int yestodayHeartRate=-1;//昨日心率
	private double heartRateStandard=-1;//心率达标率
	private int highBloodPressure=-1;//高压
	private int lowBloodPressure=-1;//低压
	private double gi=-1;//餐前餐后血糖差值
	private double triglyceride=-1;//三餐血脂
	/**
	 * Unlike the neighbouring readings, these two start at 0.0 rather than -1, so an unset value
	 * reads the same as a real zero.
	 */
	private double giDecreasedProportion;//血糖下降率
	private double threemealsGiAvg;//三餐血糖的平均
	/**
	 * Starts at 0 and is kept separately from id, with its own setter.
	 */
	private int relationTableId;//好友关系ID 撤消好的时使用
	private String ranking="";//排名
	private int height=-1;//身高
	private double weight=-1;//体重
	/**
	 * False until set, and read through getBinding.
	 */
	private boolean binding=false;//是否绑定内测用户 
	public String getAge() {
		return age;
	}
	public String getAvatar() {
		return avatar;
	}
	public boolean getBinding() {
		return binding;
	}
	public String getFriendRename() {
		return friendRename;
	}
	public double getGi() {
		return gi;
	}
	public double getGiDecreasedProportion() {
		return giDecreasedProportion;
	}
	public int getGrade() {
		return grade;
	}
	public int getGrowup() {
		return growup;
	}
	public double getHeartRateStandard() {
		return heartRateStandard;
	}
	public int getHeight() {
		return height;
	}
	public int getHighBloodPressure() {
		return highBloodPressure;
	}
	public int getId() {
		return id;
	}
	public int getLowBloodPressure() {
		return lowBloodPressure;
	}
	public String getName() {
		return name;
	}
	public String getPhone() {
		return phone;
	}
	public String getRanking() {
		return ranking;
	}
	public int getRelationTableId() {
		return relationTableId;
	}
	public int getSex() {
		return sex;
	}
	public double getThreemealsGiAvg() {
		return threemealsGiAvg;
	}
	/**
	 * The accessor spells TodayHeartRate with a capital H while the field is todayheartRate, so
	 * anything keyed on the field name sees the lower-case form.
	 */
	public int getTodayHeartRate() {
		return todayheartRate;
	}
	public double getTriglyceride() {
		return triglyceride;
	}
	public double getWeight() {
		return weight;
	}
	public int getYestodayHeartRate() {
		return yestodayHeartRate;
	}
	public void setAge(String age) {
		this.age = age;
	}
	public void setAvatar(String avatar) {
		this.avatar = avatar;
	}
	public void setBinding(boolean binding) {
		this.binding = binding;
	}
	public void setFriendRename(String friendRename) {
		this.friendRename = friendRename;
	}
	/**
	 * The int argument is widened into the double field, so a value set here is a whole number,
	 * for example 5 stored as 5.0.
	 */
	public void setGi(int gi) {
		this.gi = gi;
	}
	public void setGiDecreasedProportion(double giDecreasedProportion) {
		this.giDecreasedProportion = giDecreasedProportion;
	}
	public void setGrade(int grade) {
		this.grade = grade;
	}
	public void setGrowup(int growup) {
		this.growup = growup;
	}
	/**
	 * Uses the same widening as setGi, so an int such as 80 is stored as 80.0 in the double field.
	 */
	public void setHeartRateStandard(int heartRateStandard) {
		this.heartRateStandard = heartRateStandard;
	}
	public void setHeight(int height) {
		this.height = height;
	}
	public void setHighBloodPressure(int highBloodPressure) {
		this.highBloodPressure = highBloodPressure;
	}
	public void setId(int id) {
		this.id = id;
	}
	public void setLowBloodPressure(int lowBloodPressure) {
		this.lowBloodPressure = lowBloodPressure;
	}
	public void setName(String name) {
		this.name = name;
	}
	public void setPhone(String phone) {
		this.phone = phone;
	}
	public void setRanking(String ranking) {
		this.ranking = ranking;
	}
	public void setRelationTableId(int relationTableId) {
		this.relationTableId = relationTableId;
	}
	public void setSex(int sex) {
		this.sex = sex;
	}
	public void setThreemealsGiAvg(double threemealsGiAvg) {
		this.threemealsGiAvg = threemealsGiAvg;
	}
	public void setTodayHeartRate(int todayheartRate) {
		this.todayheartRate = todayheartRate;
	}
	public void setTriglyceride(double triglyceride) {
		this.triglyceride = triglyceride;
	}
	public void setWeight(double weight) {
		this.weight = weight;
	}
	public void setYestodayHeartRate(int yestodayHeartRate) {
		this.yestodayHeartRate = yestodayHeartRate;
	}

}
