/*
 * Audio display screen built on the shared base, answering true to isPractice and false to
 * isPracticing.
 */
package com.obnoro.kangxi.business.ui.courses.plan;

/**
 * 处方音频 播放 和 展示
 */
public class PrescriptionPlanAudioShowActivity extends PrescriptionPlanVideoAudioBaseActivity {

    @Override
    protected boolean isPractice() {
        return true;
    }

    @Override
    protected boolean isPracticing() {
        return false;
    }
}
