/*
 * One answered question inside a questionnaire history entry: question id, text, answer date text
 * and the chosen options. The date getter converts the stored text into display form and writes it
 * back.
 */
package com.obnoro.kangxi.business.model.record.history;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

public class QuestionnaireProblemList {
    private int questionsid;
    private String questionstr;
    private String answerDate;
    private java.util.List<QuestionsOptionsInfos> questionsOptionsInfos;

    /**
     * Parses year-month-day hour:minute:second text and writes back year, unpadded month and
     * padded day with the 年/月/日 marks; later calls get a ParseException on that form and return it
     * unchanged.
     */
    public String getAnswerDate() {
        try {
            java.text.SimpleDateFormat srcFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
            Date srcDate = srcFormat.parse(answerDate);
            SimpleDateFormat desFormat = new SimpleDateFormat("yyyy年M月dd日");
            answerDate = desFormat.format(srcDate);
        } catch (ParseException e) {
            return answerDate;
        }
        return answerDate;
    }

    public java.util.List<QuestionsOptionsInfos> getQuestionsOptionsInfos() {
        return questionsOptionsInfos;
    }

    public int getQuestionsid() {
        return questionsid;
    }

    public java.lang.String getQuestionstr() {
        return questionstr;
    }

    public void setAnswerDate(java.lang.String answerDate) {
        this.answerDate = answerDate;
    }

    public void setQuestionsOptionsInfos(java.util.List<QuestionsOptionsInfos> questionsOptionsInfos) {
        this.questionsOptionsInfos = questionsOptionsInfos;
    }

    public void setQuestionsid(int questionsid) {
        this.questionsid = questionsid;
    }

    public void setQuestionstr(java.lang.String questionstr) {
        this.questionstr = questionstr;
    }

}
