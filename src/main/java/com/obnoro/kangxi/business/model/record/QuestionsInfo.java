/*
 * Serializable questionnaire header: its own id, a separate questionnaire id, title, memo text,
 * two icon strings for default and selected states, and its list of questions. Only getters and
 * setters; callers decide which icon to show.
 */
package com.obnoro.kangxi.business.model.record;

import java.io.Serializable;
import java.util.List;

public class QuestionsInfo implements Serializable{
	private int id;
	private String title;
	private String memo;
	private String iconDefault;
	private String iconSelected;
	/**
	 * The questions this questionnaire shows; null until set, since no default list is created.
	 */
	private List<QuestionnaireProblem> questionnaireProblemList;
	/**
	 * Kept apart from id; the class never checks that the two relate.
	 */
	private  int questionnaireid;

	public String getIconDefault() {
		return iconDefault;
	}

	public String getIconSelected() {
		return iconSelected;
	}

	public int getId() {
		return id;
	}

	public String getMemo() {
		return memo;
	}

	public List<QuestionnaireProblem> getQuestionnaireProblemList() {
		return questionnaireProblemList;
	}

	public int getQuestionnaireid() {
		return questionnaireid;
	}

	public String getTitle() {
		return title;
	}

	public void setIconDefault(String iconDefault) {
		this.iconDefault = iconDefault;
	}

	public void setIconSelected(String iconSelected) {
		this.iconSelected = iconSelected;
	}

	public void setId(int id) {
		this.id = id;
	}

	public void setMemo(String memo) {
		this.memo = memo;
	}

	public void setQuestionnaireProblemList(List<QuestionnaireProblem> questionnaireProblemList) {
		this.questionnaireProblemList = questionnaireProblemList;
	}

	public void setQuestionnaireid(int questionnaireid) {
		this.questionnaireid = questionnaireid;
	}

	public void setTitle(String title) {
		this.title = title;
	}
}
