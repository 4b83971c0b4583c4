package com.obnoro.kangxi.business.ui.courses.prescription;

/**
 * 处方音视频练习界面
 */
public class PrescriptionVideoAudioShowActivity extends PrescriptionVideoAudioBaseActivity {

    /**
     * Neither invalid nor kicked tokens show a dialog here.
     */
    @Override
    protected boolean isPractice() {
        return false;
    }

    @Override
    protected boolean showTokenKickedDialog() {
        return false;
    }
}
