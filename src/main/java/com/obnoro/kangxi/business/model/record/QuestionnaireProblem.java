/*
 * Plain description of one questionnaire question: its id, text, an int type code, an intro text,
 * an ordering value and its option list.
 */
package com.obnoro.kangxi.business.model.record;

import java.util.List;

public class QuestionnaireProblem {
    private int questionsid;
    private String questionstr;
    private int problemtype;
    private String intro;
    /**
     * Ordering value kept as given; nothing in this class sorts by it.
     */
    private int problemorder;
    private List<QuestionsOptionsInfo> questionsOptionsInfos;

    public String getIntro() {
        return intro;
    }

    public int getProblemorder() {
        return problemorder;
    }

    public int getProblemtype() {
        return problemtype;
    }

    /**
     * Returns the stored list itself, so changes the caller makes show up in this object; null
     * until set.
     */
    public List<QuestionsOptionsInfo> getQuestionsOptionsInfos() {
        return questionsOptionsInfos;
    }

    public int getQuestionsid() {
        return questionsid;
    }

    public String getQuestionstr() {
        return questionstr;
    }

    public void setIntro(String intro) {
        this.intro = intro;
    }

    public void setProblemorder(int problemorder) {
        this.problemorder = problemorder;
    }

    public void setProblemtype(int problemtype) {
        this.problemtype = problemtype;
    }

    public void setQuestionsOptionsInfos(List<QuestionsOptionsInfo> questionsOptionsInfos) {
        this.questionsOptionsInfos = questionsOptionsInfos;
    }

    public void setQuestionsid(int questionsid) {
        this.questionsid = questionsid;
    }

    public void setQuestionstr(String questionstr) {
        this.questionstr = questionstr;
    }

}
