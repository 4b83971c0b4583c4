package com.obnoro.kangxi.business.tv.ui.courses.prescription;

/**
 * 演示界面
 */

public class TvPrescriptionBindVideoAudioShowActivity extends TvPrescriptionVideoAudioBaseActivity {
    /**
     * Turns on isPracticing of the base class, and isPractice marks this a practice course.
     */
    @Override
    protected boolean isPracticing() {
        return true;
    }

    @Override
    protected boolean isPractice() {
        return true;
    }

    /**
     * No player is set up here.
     */
    @Override
    protected void initPlayer() {

    }


}
