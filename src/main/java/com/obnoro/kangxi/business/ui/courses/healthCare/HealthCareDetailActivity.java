package com.obnoro.kangxi.business.ui.courses.healthCare;

import com.obnoro.kangxi.business.ui.courses.base.NewDetailBaseActivity;

/**
 * 起居播放
 */
public class HealthCareDetailActivity extends NewDetailBaseActivity {
    /**
     * Returns false, so this screen never shows the invalid-token dialog.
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
