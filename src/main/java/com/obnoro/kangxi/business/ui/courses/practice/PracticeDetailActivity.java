package com.obnoro.kangxi.business.ui.courses.practice;

import com.obnoro.kangxi.business.ui.courses.base.NewDetailBaseActivity;

/**
 * 练习明细Activity. 
 */
public class PracticeDetailActivity extends NewDetailBaseActivity {

    /**
     * Returns true: this is a finished-exercise course.
     */
    @Override
    protected boolean isPracticeCourse() {
        return true;
    }
}
