package com.obnoro.kangxi.business.tv.ui.plan;

/**
 * Same as the base screen, but with nothing extra to load and with token-invalid and kicked-out
 * dialogs turned on.
 */
public class TvPrescriptionPlanBindVideoAudioShowActivity extends TvPrescriptionPlanVideoAudioBaseActivity {

    @Override
    protected void loadData() {
    }

    @Override
    protected boolean showTokenInvalidDialog() {
        return true;
    }

    @Override
    protected boolean showKickedOutDialog() {
        return true;
    }

}
