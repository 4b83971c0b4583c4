package com.obnoro.kangxi.business.ui.courses.healthCare;

import com.obnoro.kangxi.business.ui.courses.base.NewVideoBaseActivity;

/**
 * 起居观看
 */
public class HealthCareVideoActivity extends NewVideoBaseActivity {
    /**
     * Returns false: this video screen is not in practice mode.
     */
    @Override
    protected boolean isPracticeMode() {
        return false;
    }
}
