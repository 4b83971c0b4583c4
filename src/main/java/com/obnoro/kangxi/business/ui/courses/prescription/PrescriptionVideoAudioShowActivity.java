/*
 * Plays prescription audio and video with the base activity's behavior, with both practice
 * switches off.
 */
package com.obnoro.kangxi.business.ui.courses.prescription;

/**
 * 处方音视频练习界面
 */
public class PrescriptionVideoAudioShowActivity extends PrescriptionVideoAudioBaseActivity {

    /**
     * Neither practice naming nor practicing mode is used here.
     */
    @Override
    protected boolean isPractice() {
        return false;
    }

    @Override
    protected boolean isPracticing() {
        return false;
    }
}
