package com.obnoro.kangxi.business.ui.courses.prescription;

/**
 * 普通处方练习方案列表Activity. 
 */
public class NormalPrescriptionDetailActivity extends NormalPrescriptionDetailBaseActivity {

    /**
     * Shows the invalid-token dialog on this list screen.
     */
    @Override
    protected boolean isPrescriptionPractice() {
        return true;
    }
}
