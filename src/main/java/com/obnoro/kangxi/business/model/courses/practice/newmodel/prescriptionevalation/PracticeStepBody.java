/*
 * Carries a step count, the time it was recorded, and an integer type.
 */
package com.obnoro.kangxi.business.model.courses.practice.newmodel.prescriptionevalation;

import java.sql.Timestamp;

public class PracticeStepBody {
    public int step;
    public Timestamp recordDate; // 当前步数记录时间
    public int type;
}
