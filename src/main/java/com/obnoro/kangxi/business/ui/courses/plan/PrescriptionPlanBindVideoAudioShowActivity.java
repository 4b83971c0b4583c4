/*
 * Video display screen built on the shared base, answering true to both isPractice and
 * isPracticing.
 */
package com.obnoro.kangxi.business.ui.courses.plan;

/**
 * 处方视频 播放 和 展示
 */
public class PrescriptionPlanBindVideoAudioShowActivity extends PrescriptionPlanVideoAudioBaseActivity {
    @Override
    protected boolean isPractice() {
        return true;
    }

    @Override
    protected boolean isPracticing() {
        return true;
    }
}
