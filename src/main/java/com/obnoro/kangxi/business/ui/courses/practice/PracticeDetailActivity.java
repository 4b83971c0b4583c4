package com.obnoro.kangxi.business.ui.courses.practice;

import com.obnoro.kangxi.business.ui.courses.base.NewDetailBaseActivity;

/**
 * 练习明细Activity. 
 */
public class PracticeDetailActivity extends NewDetailBaseActivity {

    /**
     * Turning this on shows the dialog for an invalid token.
     */
    @Override
    protected boolean isPracticeCourse() {
        return true;
    }
}
