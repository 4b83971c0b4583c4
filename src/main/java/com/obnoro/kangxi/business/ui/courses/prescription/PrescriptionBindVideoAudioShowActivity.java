package com.obnoro.kangxi.business.ui.courses.prescription;

/**
 * 音视频播放Activity. 
 */
public class PrescriptionBindVideoAudioShowActivity extends PrescriptionVideoAudioBaseActivity {

    /**
     * Both practice naming and practicing mode are used here.
     */
    @Override
    protected boolean isPractice() {
        return true;
    }
    
    @Override
    protected boolean isPracticing() {
        return true;
    }
}
