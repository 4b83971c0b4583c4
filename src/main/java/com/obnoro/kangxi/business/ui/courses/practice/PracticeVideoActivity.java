package com.obnoro.kangxi.business.ui.courses.practice;

import com.obnoro.kangxi.business.ui.courses.base.NewVideoBaseActivity;

/**
 * 练习视频Activity. 
 */
public class PracticeVideoActivity extends NewVideoBaseActivity {

    /**
     * Returns true: this video screen is in practice mode.
     */
    @Override
    protected boolean isPracticeMode() {
        return true;
    }
}
