/*
 * Serializable holder for one course entry: an id, a title, a cover string and a sign-up value,
 * read and written only through plain getters and setters.
 */
package com.obnoro.kangxi.business.model.courses.practice.newmodel;

import java.io.Serializable;

public class TurnbackOpenCourse implements Serializable
{

	private static final long serialVersionUID = -8324282877023130420L;
	
    private int courseId;
	/**
	 * Title and cover start as empty strings, but the setters accept null.
	 */
	private String  title="";
	private String cover="";
	private int signUp;
	public int getCourseId() {
		return courseId;
	}
	public String getCover() {
		return cover;
	}
	public int getSignUp() {
		return signUp;
	}
	public String getTitle() {
		return title;
	}
	public void setCourseId(int courseId) {
		this.courseId = courseId;
	}
	public void setCover(String cover) {
		this.cover = cover;
	}
	public void setSignUp(int signUp) {
		this.signUp = signUp;
	}
	public void setTitle(String title) {
		this.title = title;
	}
	

}
