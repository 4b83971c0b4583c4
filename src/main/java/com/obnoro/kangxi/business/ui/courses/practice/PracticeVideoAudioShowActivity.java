package com.obnoro.kangxi.business.ui.courses.practice;

import com.obnoro.kangxi.business.ui.courses.base.NewPracticeVideoAudioBaseActivity;

/**
 * 音视频播放Activity. 
 */
public class PracticeVideoAudioShowActivity extends NewPracticeVideoAudioBaseActivity {

    /**
     * Returns true: this screen plays a practice, not health care.
     */
    @Override
    protected boolean isPractice() {
        return true;
    }    
}
