/*
 * Required-profile body with id, name, birthday and sex at the top level and height and weight in
 * a nested bodyCompositionInfos object. toBody serializes the whole object with Gson, so the
 * nested bean becomes a JSON object under that key.
 */
package com.obnoro.kangxi.business.model.login.req;

import com.google.gson.Gson;
import com.obnoro.kangxi.business.net.BodyProvider;

/**
 * Request body of the required profile: name, birthday, sex and height/weight of the user with this id.
 */
public class MandatoryInfo implements BodyProvider {

    private int id;
    private String name;
    private String birthday;
    private int sex;// 1 男 0 女
    private BodyCompositionInfosBean bodyCompositionInfos;

    public String getName() {
        return name;
    }

    public String getBirthday() {
        return birthday;
    }

    public int getSex() {
        return sex;
    }

    public BodyCompositionInfosBean getBodyCompositionInfos() {
        return bodyCompositionInfos;
    }

    public void setId(int id) {
        this.id = id;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setBirthday(String birthday) {
        this.birthday = birthday;
    }

    public void setSex(int sex) {
        this.sex = sex;
    }

    public void setBodyCompositionInfos(BodyCompositionInfosBean bodyCompositionInfos) {
        this.bodyCompositionInfos = bodyCompositionInfos;
    }

    /**
     * The class is static, so it needs no enclosing MandatoryInfo instance. Both values are
     * doubles that default to 0.0.
     */
    public static class BodyCompositionInfosBean {
        private double height;
        private double weight;

        public double getHeight() {
            return height;
        }

        public double getWeight() {
            return weight;
        }

        public void setHeight(double height) {
            this.height = height;
        }

        public void setWeight(double weight) {
            this.weight = weight;
        }
    }

    /**
     * Ints and doubles are always written, so an unset id goes out as 0. Null strings and a null
     * bodyCompositionInfos are left out.
     */
    @Override
    public String toBody() {
        return new Gson().toJson(this);
    }
}
