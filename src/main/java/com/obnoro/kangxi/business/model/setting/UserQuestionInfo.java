/*
 * Read-only record of one question with its asker, content, reply and creation time string. It has
 * no setters, so its values come only through reflection, such as Gson parsing.
 */
package com.obnoro.kangxi.business.model.setting;

/**
 * A user question or opinion with its reply.
 */
public class UserQuestionInfo {

    private int id;
    private String askerName;
    private String askContent;
    private String reply;
    private String createtime;

    public int getId() {
        return id;
    }

    public String getAskerName() {
        return askerName;
    }

    public String getAskContent() {
        return askContent;
    }

    public String getReply() {
        return reply;
    }

    public String getCreatetime() {
        return createtime;
    }
}
