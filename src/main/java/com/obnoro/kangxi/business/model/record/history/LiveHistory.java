/*
 * One questionnaire's answer history: ids, a title, an ordering value, two icon strings and the
 * answered questions, each with an answer date and chosen options. parseToObj reads a single JSON
 * object, while the other history classes read arrays.
 */
package com.obnoro.kangxi.business.model.record.history;

import com.google.gson.Gson;

public class LiveHistory {
    private int id;
    private int questionnaireid;
    private String title;
    private int typeorder;
    private String iconDefault;
    private String iconSelected;
    /**
     * Uses the history package's question type, not the record package's question class.
     */
    private java.util.List<QuestionnaireProblemList> questionnaireProblemList;

    /**
     * A plain Gson leaves the nested answer dates as strings, reformatted only when their getter
     * runs; the result is returned as Object, so callers cast to LiveHistory.
     */
    public static Object parseToObj(String msg) {
		Gson gson = new Gson();
        return gson.fromJson(msg,LiveHistory.class);
    }

    public java.lang.String getIconDefault() {
        return iconDefault;
    }

    public java.lang.String getIconSelected() {
        return iconSelected;
    }

    public int getId() {
        return id;
    }

    public java.util.List<QuestionnaireProblemList> getQuestionnaireProblemList() {
        return questionnaireProblemList;
    }

    public int getQuestionnaireid() {
        return questionnaireid;
    }

    public java.lang.String getTitle() {
        return title;
    }

    public int getTypeorder() {
        return typeorder;
    }

    public void setIconDefault(java.lang.String iconDefault) {
        this.iconDefault = iconDefault;
    }

    public void setIconSelected(java.lang.String iconSelected) {
        this.iconSelected = iconSelected;
    }

    public void setId(int id) {
        this.id = id;
    }

    public void setQuestionnaireProblemList(java.util.List<QuestionnaireProblemList> questionnaireProblemList) {
        this.questionnaireProblemList = questionnaireProblemList;
    }

    public void setQuestionnaireid(int questionnaireid) {
        this.questionnaireid = questionnaireid;
    }

    public void setTitle(java.lang.String title) {
        this.title = title;
    }

    public void setTypeorder(int typeorder) {
        this.typeorder = typeorder;
    }

}
