package com.obnoro.kangxi.business.ui.courses.prescription;

/**
 * 音视频播放Activity. 
 */
public class PrescriptionBindVideoAudioShowActivity extends PrescriptionVideoAudioBaseActivity {

    /**
     * Both invalid and kicked tokens show a dialog here.
     */
    @Override
    protected boolean isPractice() {
        return true;
    }
    
    @Override
    protected boolean showTokenKickedDialog() {
        return true;
    }
}
