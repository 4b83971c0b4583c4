package com.obnoro.kangxi.business.ui.courses.healthCare;

import com.obnoro.kangxi.business.ui.courses.base.NewVideoBaseActivity;

/**
 * 起居观看
 */
public class HealthCareVideoActivity extends NewVideoBaseActivity {
    /**
     * Returns false, so the video screen never shows the invalid-token dialog.
     */
    @Override
    protected boolean isPracticeMode() {
        return false;
    }
}
