/*
 * Minimal option record for history views: an id, the id of its question and a title, filled by
 * Gson when a questionnaire history entry is parsed.
 */
package com.obnoro.kangxi.business.model.record.history;

public class QuestionsOptionsInfos {
    private int id;
    private int questionsid;
    private String title;

    public int getId() {
        return id;
    }

    public int getQuestionsid() {
        return questionsid;
    }

    public java.lang.String getTitle() {
        return title;
    }

    public void setId(int id) {
        this.id = id;
    }

    public void setQuestionsid(int questionsid) {
        this.questionsid = questionsid;
    }

    public void setTitle(java.lang.String title) {
        this.title = title;
    }

}
