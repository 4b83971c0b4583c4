/*
 * Profile edit form sent as JSON by toBody. The field names are the JSON keys, so the key here is
 * prefers, while PersonInfo uses prefer. A setter that is not called leaves its field null, and
 * Gson omits null fields, so only the values that were set go into the request.
 */
package com.obnoro.kangxi.business.model.person;

import com.google.gson.Gson;
import com.obnoro.kangxi.business.net.BodyProvider;

/**
 * Request body that saves the personal profile; the saved document comes back in the same shape.
 */
public class PersonalDocument implements BodyProvider {

    private String nickname;
    private String name;
    private String birthday;
    private String height;
    private String weight;
    private String motto;
    /**
     * preferIds and prefers are separate strings. Nothing here links the ids to the names, so the
     * caller must keep the two in step.
     */
    private String preferIds;
    private String prefers;

    public String getNickname() {
        return nickname;
    }

    public String getName() {
        return name;
    }

    public String getHeight() {
        return height;
    }

    public String getWeight() {
        return weight;
    }

    public void setNickname(String nickname) {
        this.nickname = nickname;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setBirthday(String birthday) {
        this.birthday = birthday;
    }

    public void setHeight(String height) {
        this.height = height;
    }

    public void setWeight(String weight) {
        this.weight = weight;
    }

    public void setMotto(String motto) {
        this.motto = motto;
    }

    public void setPreferIds(String preferIds) {
        this.preferIds = preferIds;
    }

    public void setPrefers(String prefers) {
        this.prefers = prefers;
    }

    @Override
    public String toBody() {
        return new Gson().toJson(this);
    }
}
