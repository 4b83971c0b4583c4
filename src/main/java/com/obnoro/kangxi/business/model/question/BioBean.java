/*
 * Holds one set of blood biochemistry results, each as a nullable Double with a getter and setter.
 * It has no logic of its own and is moved around through Java serialization. It declares no
 * serialVersionUID, so the default one computed from the class shape changes whenever a field is
 * added, removed or retyped. Bytes serialized before such a change will then fail to deserialize.
 */
package com.obnoro.kangxi.business.model.question;

import java.io.Serializable;

/**
 * 血生化
 */
public class BioBean implements Serializable {

    //尿酸
    private Double uricAcid;
    //左侧踝肱指数
    private Double abiLeft;
    //右侧踝肱脂数
    private Double abiRight;
    //血乳酸
    private Double bloodLacticAcid;
    //14C尿素呼气试验(∑DOB)
    private Double atl;
    //血常规  白细胞
    private Double wbc;
    //血常规  红细胞
    private Double rbc;
    //血常规  血小板
    private Double plt;
    //血常规  红蛋白
    private Double hgb;
    //血常规  血细胞比容
    private Double hct;
    //血常规  量细胞平均血红蛋白
    private Double mchc;
    //C-肽  空腹
    private Double cpEmpty;
    //C-肽  30分钟餐后
    private Double cp30Minutes;
    //C-肽  120分钟餐后
    private Double cp120Minutes;
    //总胆固醇
    private Double tc;
    //甘油三酯
    private Double tg;
    //低密度脂蛋白胆固醇
    private Double ldlC;
    //高密度脂蛋白胆固醇
    private Double hdlC;
    //胰岛素  空腹
    private Double insulinEmpty;
    //胰岛素  30分钟餐后
    private Double insulin30Minutes;
    //胰岛素  120分钟餐后
    private Double insulin120Minutes;
    //肌酐  空腹
    private Double creatinine;
    //GI  30分钟餐后
    private Double gi30Minutes;
    //GI  运动前
    private Double giBeforeMovement;
    //Gi运动中30min
    private Double giInMovement30M;
    //Gi运动后2h
    private Double giAfterMovement2H;
    //Gi运动后12h
    private Double giAfterMovement12H;
    //Gi餐后2h
    private Double giAfterMeal2H;
    //Gi
    private Double gi;
    //HbA1c
    private Double hba1C;
    //肠降血糖素 空腹
    private Double glicentinEmpty;
    //肠降血糖素 30分钟餐后
    private Double glicentin30Minutes;
    //肠降血糖素 120分钟餐后
    private Double glicentin120Minutes;

    /**
     * Every result starts as null, so a test that was never entered can be told apart from one
     * recorded as 0.0.
     */
    public BioBean() {
    }

    /**
     * The boxed value is returned as stored. If it is null, assigning it to a primitive double
     * throws NullPointerException through auto-unboxing, so callers should check for null before
     * doing arithmetic.
     */
    public Double getUricAcid() {
        return uricAcid;
    }

    public Double getAbiLeft() {
        return abiLeft;
    }

    public Double getAbiRight() {
        return abiRight;
    }

    public Double getBloodLacticAcid() {
        return bloodLacticAcid;
    }

    public Double getAtl() {
        return atl;
    }

    public Double getWbc() {
        return wbc;
    }

    public Double getRbc() {
        return rbc;
    }

    public Double getPlt() {
        return plt;
    }

    public Double getHgb() {
        return hgb;
    }

    public Double getHct() {
        return hct;
    }

    public Double getMchc() {
        return mchc;
    }

    /**
     * The fasting, 30-minute and 120-minute C-peptide values are separate fields with no link
     * between them. Any subset may be null, and reading one says nothing about the others.
     */
    public Double getCpEmpty() {
        return cpEmpty;
    }

    public Double getCp30Minutes() {
        return cp30Minutes;
    }

    public Double getCp120Minutes() {
        return cp120Minutes;
    }

    public Double getTc() {
        return tc;
    }

    public Double getTg() {
        return tg;
    }

    public Double getLdlC() {
        return ldlC;
    }

    public Double getHdlC() {
        return hdlC;
    }

    public Double getInsulinEmpty() {
        return insulinEmpty;
    }

    public Double getInsulin30Minutes() {
        return insulin30Minutes;
    }

    public Double getInsulin120Minutes() {
        return insulin120Minutes;
    }

    public Double getCreatinine() {
        return creatinine;
    }

    /**
     * The meal-timed and exercise-timed values are stored independently of gi. None of them is
     * derived from another, so each must be set on its own.
     */
    public Double getGi30Minutes() {
        return gi30Minutes;
    }

    public Double getGiBeforeMovement() {
        return giBeforeMovement;
    }

    public Double getGiInMovement30M() {
        return giInMovement30M;
    }

    public Double getGiAfterMovement2H() {
        return giAfterMovement2H;
    }

    public Double getGiAfterMovement12H() {
        return giAfterMovement12H;
    }

    public Double getGiAfterMeal2H() {
        return giAfterMeal2H;
    }

    /**
     * Returns only the stored gi field. It is not computed from the timed values above it.
     */
    public Double getGi() {
        return gi;
    }

    public Double getHba1C() {
        return hba1C;
    }

    public Double getGlicentinEmpty() {
        return glicentinEmpty;
    }

    public Double getGlicentin30Minutes() {
        return glicentin30Minutes;
    }

    public Double getGlicentin120Minutes() {
        return glicentin120Minutes;
    }

    /**
     * Values are stored exactly as given: no range check and no rounding. Negative numbers, NaN
     * and infinity are kept as well, and passing null clears the result.
     */
    public void setUricAcid(Double uricAcid) {
        this.uricAcid = uricAcid;
    }

    public void setAbiLeft(Double abiLeft) {
        this.abiLeft = abiLeft;
    }

    public void setAbiRight(Double abiRight) {
        this.abiRight = abiRight;
    }

    public void setBloodLacticAcid(Double bloodLacticAcid) {
        this.bloodLacticAcid = bloodLacticAcid;
    }

    public void setAtl(Double atl) {
        this.atl = atl;
    }

    public void setWbc(Double wbc) {
        this.wbc = wbc;
    }

    public void setRbc(Double rbc) {
        this.rbc = rbc;
    }

    public void setPlt(Double plt) {
        this.plt = plt;
    }

    public void setHgb(Double hgb) {
        this.hgb = hgb;
    }

    public void setHct(Double hct) {
        this.hct = hct;
    }

    public void setMchc(Double mchc) {
        this.mchc = mchc;
    }

    /**
     * Setting the fasting value leaves the 30- and 120-minute values untouched. The same holds for
     * the insulin and glicentin series below.
     */
    public void setCpEmpty(Double cpEmpty) {
        this.cpEmpty = cpEmpty;
    }

    public void setCp30Minutes(Double cp30Minutes) {
        this.cp30Minutes = cp30Minutes;
    }

    public void setCp120Minutes(Double cp120Minutes) {
        this.cp120Minutes = cp120Minutes;
    }

    public void setTc(Double tc) {
        this.tc = tc;
    }

    public void setTg(Double tg) {
        this.tg = tg;
    }

    public void setLdlC(Double ldlC) {
        this.ldlC = ldlC;
    }

    public void setHdlC(Double hdlC) {
        this.hdlC = hdlC;
    }

    public void setInsulinEmpty(Double insulinEmpty) {
        this.insulinEmpty = insulinEmpty;
    }

    public void setInsulin30Minutes(Double insulin30Minutes) {
        this.insulin30Minutes = insulin30Minutes;
    }

    public void setInsulin120Minutes(Double insulin120Minutes) {
        this.insulin120Minutes = insulin120Minutes;
    }

    public void setCreatinine(Double creatinine) {
        this.creatinine = creatinine;
    }

    public void setGi30Minutes(Double gi30Minutes) {
        this.gi30Minutes = gi30Minutes;
    }

    public void setGiBeforeMovement(Double giBeforeMovement) {
        this.giBeforeMovement = giBeforeMovement;
    }

    public void setGiInMovement30M(Double giInMovement30M) {
        this.giInMovement30M = giInMovement30M;
    }

    public void setGiAfterMovement2H(Double giAfterMovement2H) {
        this.giAfterMovement2H = giAfterMovement2H;
    }

    public void setGiAfterMovement12H(Double giAfterMovement12H) {
        this.giAfterMovement12H = giAfterMovement12H;
    }

    public void setGiAfterMeal2H(Double giAfterMeal2H) {
        this.giAfterMeal2H = giAfterMeal2H;
    }

    /**
     * Changing gi does not alter any of the timed values.
     */
    public void setGi(Double gi) {
        this.gi = gi;
    }

    public void setHba1C(Double hba1C) {
        this.hba1C = hba1C;
    }

    public void setGlicentinEmpty(Double glicentinEmpty) {
        this.glicentinEmpty = glicentinEmpty;
    }

    public void setGlicentin30Minutes(Double glicentin30Minutes) {
        this.glicentin30Minutes = glicentin30Minutes;
    }

    /**
     * Like every setter here, this is a plain unsynchronized assignment. An instance shared across
     * threads needs outside locking for its values to be seen reliably.
     */
    public void setGlicentin120Minutes(Double glicentin120Minutes) {
        this.glicentin120Minutes = glicentin120Minutes;
    }
}
