/*
 * Holds one plan stage as a number with its display label, plus a UI expand flag that starts
 * false.
 */
package com.obnoro.kangxi.business.model.prescription.plan;

import java.io.Serializable;

public class PrescriptionPlanLevelStage implements Serializable {

    private int stage;//阶段
    private String stagestr;//阶段str


    /**
     * Not set by the constructor, so it stays false until setExpand is called. It is independent
     * of the expand flag in PlanStageCourseInfo.
     */
    private boolean expand;


    public PrescriptionPlanLevelStage(int stage, String stagestr) {
        this.stage = stage;
        this.stagestr = stagestr;
    }


    public int getStage() {
        return stage;
    }

    public String getStagestr() {
        return stagestr;
    }


    public boolean isExpand() {
        return expand;
    }

    public void setExpand(boolean expand) {
        this.expand = expand;
    }

    public void setStage(int stage) {
        this.stage = stage;
    }

    public void setStagestr(String stagestr) {
        this.stagestr = stagestr;
    }
}
