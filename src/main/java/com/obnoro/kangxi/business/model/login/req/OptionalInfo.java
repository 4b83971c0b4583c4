/*
 * Request body carrying a user id plus one nested group of seven biochemical measurements. toBody
 * serializes the whole object with Gson, so the JSON keys are exactly the field names, and
 * renaming a field changes the body that is sent.
 */
package com.obnoro.kangxi.business.model.login.req;

import com.google.gson.Gson;
import com.obnoro.kangxi.business.net.BodyProvider;

public class OptionalInfo implements BodyProvider {

    /**
     * When this is left null, Gson's default settings omit its key from the body, while id is
     * always written, as 0 if never set.
     */
    private BiochemicalIndicatorsInfosBean biochemicalIndicatorsInfos;
    private int id;

    public BiochemicalIndicatorsInfosBean getBiochemicalIndicatorsInfos() {
        return biochemicalIndicatorsInfos;
    }

    public int getId() {
        return id;
    }

    public void setBiochemicalIndicatorsInfos(BiochemicalIndicatorsInfosBean biochemicalIndicatorsInfos) {
        this.biochemicalIndicatorsInfos = biochemicalIndicatorsInfos;
    }

    public void setId(int id) {
        this.id = id;
    }

    @Override
    public String toBody() {
        return new Gson().toJson(this);
    }

    /**
     * Every measurement is a primitive double, so an unset value is serialized as 0.0 instead of
     * being left out, and the JSON cannot tell a measured zero from a missing reading.
     */
    public static class BiochemicalIndicatorsInfosBean {

        private double gi;
        private double giAfterMeal2H;
        private double hba1C;
        private double hdlC;
        private double ldlC;
        private double tc;
        private double tg;

        public double getGi() {
            return gi;
        }

        public double getGiAfterMeal2H() {
            return giAfterMeal2H;
        }

        public double getHba1C() {
            return hba1C;
        }

        public double getHdlC() {
            return hdlC;
        }

        public double getLdlC() {
            return ldlC;
        }

        public double getTc() {
            return tc;
        }

        public double getTg() {
            return tg;
        }

        public void setGi(double gi) {
            this.gi = gi;
        }

        public void setGiAfterMeal2H(double giAfterMeal2H) {
            this.giAfterMeal2H = giAfterMeal2H;
        }

        public void setHba1C(double hba1C) {
            this.hba1C = hba1C;
        }

        public void setHdlC(double hdlC) {
            this.hdlC = hdlC;
        }

        public void setLdlC(double ldlC) {
            this.ldlC = ldlC;
        }

        public void setTc(double tc) {
            this.tc = tc;
        }

        public void setTg(double tg) {
            this.tg = tg;
        }
    }
}
