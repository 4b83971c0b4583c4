package com.obnoro.kangxi.business.tv.ui.plan;

/**
 * Same as the base screen, but with nothing extra to load, marked as a practice course, and with
 * isPracticing turned on.
 */
public class TvPrescriptionPlanBindVideoAudioShowActivity extends TvPrescriptionPlanVideoAudioBaseActivity {

    @Override
    protected void loadData() {
    }

    @Override
    protected boolean isPractice() {
        return true;
    }

    @Override
    protected boolean isPracticing() {
        return true;
    }

}
