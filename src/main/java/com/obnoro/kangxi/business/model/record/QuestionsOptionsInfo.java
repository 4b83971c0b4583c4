/*
 * One answer option of a question: its id, the owning question id, a title, an ordering value and
 * two int flags for intro and state. Only getters and setters, with every int defaulting to 0.
 */
package com.obnoro.kangxi.business.model.record;

public class QuestionsOptionsInfo {
    private int id;
    private int isintro;
    private int optionsorder;
    /**
     * Links back to the question by id only; nothing here checks it against the question that
     * lists this option.
     */
    private int questionsid;
    private String title;
    private int state;

    public int getId() {
        return id;
    }

    public int getIsintro() {
        return isintro;
    }

    public int getOptionsorder() {
        return optionsorder;
    }

    public int getQuestionsid() {
        return questionsid;
    }

    public int getState() {
        return state;
    }

    public String getTitle() {
        return title;
    }

    public void setId(int id) {
        this.id = id;
    }

    public void setIsintro(int isintro) {
        this.isintro = isintro;
    }

    public void setOptionsorder(int optionsorder) {
        this.optionsorder = optionsorder;
    }

    public void setQuestionsid(int questionsid) {
        this.questionsid = questionsid;
    }

    public void setState(int state) {
        this.state = state;
    }

    public void setTitle(String title) {
        this.title = title;
    }

}
