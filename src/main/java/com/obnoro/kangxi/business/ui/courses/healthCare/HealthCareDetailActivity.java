package com.obnoro.kangxi.business.ui.courses.healthCare;

import com.obnoro.kangxi.business.ui.courses.base.NewDetailBaseActivity;

/**
 * 起居播放
 */
public class HealthCareDetailActivity extends NewDetailBaseActivity {
    /**
     * Returns false: this is an exercise guidance course, not a finished-exercise course.
     */
    @Override
    protected boolean isPracticeCourse() {
        return false;
    }

    /**
     * Left empty, so this screen never reopens a turnback course.
     */
    @Override
    protected void reopenTurnbackCourse() {

    }
}
