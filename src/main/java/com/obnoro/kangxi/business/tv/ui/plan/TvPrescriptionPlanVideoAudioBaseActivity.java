package com.obnoro.kangxi.business.tv.ui.plan;

import com.obnoro.kangxi.business.tv.ui.courses.prescription.TvPrescriptionVideoAudioBaseActivity;
import com.obnoro.kangxi.framework.component.storage.StorageManager;

/**
 * 处方计划音视频练习界面 (TV): the prescription practice screen, run for a plan.
 */
public abstract class TvPrescriptionPlanVideoAudioBaseActivity extends TvPrescriptionVideoAudioBaseActivity {

    @Override
    protected void initData() {
        // Voice texts of the modules are filled only for plans (see ScheduleModulesControl).
        StorageManager.getInstance().getStorage().put("isPlan", true);
        super.initData();
    }

    /**
     * Overrides without calling super, so the base class's initPlayer body does not run on this
     * screen.
     */
    @Override
    protected void initPlayer() {
    }
}
