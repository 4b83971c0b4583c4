package com.obnoro.kangxi.business.tv.ui.courses.prescription;

/**
 * 演示界面
 */

public class TvPrescriptionBindVideoAudioShowActivity extends TvPrescriptionVideoAudioBaseActivity {
    /**
     * Opts this activity into the kicked-out and token-invalid dialogs of the base class.
     */
    @Override
    protected boolean showKickedOutDialog() {
        return true;
    }

    @Override
    protected boolean showTokenInvalidDialog() {
        return true;
    }

    /**
     * No player is set up here.
     */
    @Override
    protected void initPlayer() {

    }


}
