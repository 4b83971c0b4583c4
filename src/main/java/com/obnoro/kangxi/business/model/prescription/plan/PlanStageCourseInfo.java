/*
 * Pairs one plan stage with the list of courses under it, plus a flag for whether that stage is
 * shown expanded. Fields stay null and false until the setters fill them.
 */
package com.obnoro.kangxi.business.model.prescription.plan;

import java.io.Serializable;
import java.util.List;

public class PlanStageCourseInfo implements Serializable {


    /**
     * 计划阶段信息
     */
    private PrescriptionPlanLevelStage planStage;
    /**
     * 阶段对应课程
     */
    private List<PrescriptionPlanLevelStageCourse> planCourses;

    /**
     * 阶段是否展开
     */
    private boolean expand;

    /**
     * This flag is separate from the expand flag on PrescriptionPlanLevelStage itself, and nothing
     * here keeps the two in step.
     */
    public boolean isExpand() {
        return expand;
    }

    public void setExpand(boolean expand) {
        this.expand = expand;
    }

    public void setPlanCourses(List<PrescriptionPlanLevelStageCourse> planCourses) {
        this.planCourses = planCourses;
    }

    public void setPlanStage(PrescriptionPlanLevelStage planStage) {

        this.planStage = planStage;
    }

    public List<PrescriptionPlanLevelStageCourse> getPlanCourses() {
        return planCourses;
    }

    public PrescriptionPlanLevelStage getPlanStage() {
        return planStage;
    }
}
