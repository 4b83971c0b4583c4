package com.obnoro.kangxi.business.ui.courses.practice;

import com.obnoro.kangxi.business.ui.courses.base.NewPracticeVideoAudioBaseActivity;

/**
 * 音视频播放Activity. 
 */
public class PracticeVideoAudioShowActivity extends NewPracticeVideoAudioBaseActivity {

    /**
     * This screen shows the dialog when the token becomes invalid.
     */
    @Override
    protected boolean isPractice() {
        return true;
    }    
}
