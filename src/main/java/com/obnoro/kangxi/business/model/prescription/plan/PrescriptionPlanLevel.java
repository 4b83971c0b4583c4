/*
 * Plain Serializable value for one level of a plan: its id, numeric level, display label and sort
 * position. The four-argument constructor is the only one, so every field is given on creation,
 * and the setters can change any of them later.
 */
package com.obnoro.kangxi.business.model.prescription.plan;

import java.io.Serializable;

public class PrescriptionPlanLevel implements Serializable {
    private int id;
    private int level;//级
    private String levelstr;//级
    private int planarrangeorder;//排序


    /**
     * Stores each argument as given, including a null label.
     */
    public PrescriptionPlanLevel(int id, int level, String levelstr, int planarrangeorder) {
        this.id = id;
        this.level = level;
        this.levelstr = levelstr;
        this.planarrangeorder = planarrangeorder;
    }

    public int getId() {
        return id;
    }

    public int getLevel() {
        return level;
    }

    public String getLevelstr() {
        return levelstr;
    }

    public int getPlanarrangeorder() {
        return planarrangeorder;
    }

    public void setId(int id) {
        this.id = id;
    }

    public void setLevel(int level) {
        this.level = level;
    }

    public void setLevelstr(String levelstr) {
        this.levelstr = levelstr;
    }

    public void setPlanarrangeorder(int planarrangeorder) {
        this.planarrangeorder = planarrangeorder;
    }
}
