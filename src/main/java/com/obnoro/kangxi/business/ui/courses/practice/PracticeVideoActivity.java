package com.obnoro.kangxi.business.ui.courses.practice;

import com.obnoro.kangxi.business.ui.courses.base.NewVideoBaseActivity;

/**
 * 练习视频Activity. 
 */
public class PracticeVideoActivity extends NewVideoBaseActivity {

    /**
     * Turning this on shows the dialog for an invalid token.
     */
    @Override
    protected boolean isPracticeMode() {
        return true;
    }
}
