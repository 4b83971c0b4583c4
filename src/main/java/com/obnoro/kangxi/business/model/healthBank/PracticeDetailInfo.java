/*
 * Holds the summary for one exercise type in a practice record: title, cover image, movement type,
 * last exercise date, a score, week, month and total counts, and three int identifiers. There is
 * no initializer, so string fields stay null until set, unlike the empty-string defaults in
 * MovementInfo.
 */
package com.obnoro.kangxi.business.model.healthBank;

/**
 * 锻炼记录锻炼类型详情
 */
public class PracticeDetailInfo {

	private String coverImage;
	private int courseType;
	private int id;
	/**
	 * Kept as a plain string; nothing here parses it or checks its format.
	 */
	private String lastExerciseDate;
	private int monthnum;
	private String movementType;
	private int score;
	private String title;
	/**
	 * Stored on its own, with no check tying it to weeknum or monthnum, so each count is only what
	 * its setter was given.
	 */
	private int totalnum;
	private int ucourseid;
	private int weeknum;

	public int getCourseType() {
		return courseType;
	}

	public String getCoverImage() {
		return coverImage;
	}

	public int getId() {
		return id;
	}

	public String getLastExerciseDate() {
		return lastExerciseDate;
	}

	public int getMonthnum() {
		return monthnum;
	}

	public String getMovementType() {
		return movementType;
	}

	public int getScore() {
		return score;
	}

	public String getTitle() {
		return title;
	}

	public int getTotalnum() {
		return totalnum;
	}

	public int getUcourseid() {
		return ucourseid;
	}

	public int getWeeknum() {
		return weeknum;
	}

	public void setCourseType(int courseType) {
		this.courseType = courseType;
	}

	public void setCoverImage(String coverImage) {
		this.coverImage = coverImage;
	}

	public void setId(int id) {
		this.id = id;
	}

	public void setLastExerciseDate(String lastExerciseDate) {
		this.lastExerciseDate = lastExerciseDate;
	}
 
	public void setMonthnum(int monthnum) {
		this.monthnum = monthnum;
	}

	public void setMovementType(String movementType) {
		this.movementType = movementType;
	}

	public void setScore(int score) {
		this.score = score;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public void setTotalnum(int totalnum) {
		this.totalnum = totalnum;
	}

	public void setUcourseid(int ucourseid) {
		this.ucourseid = ucourseid;
	}

	public void setWeeknum(int weeknum) {
		this.weeknum = weeknum;
	}

}
