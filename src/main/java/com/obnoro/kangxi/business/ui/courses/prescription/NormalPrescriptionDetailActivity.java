package com.obnoro.kangxi.business.ui.courses.prescription;

/**
 * 普通处方练习方案列表Activity. 
 */
public class NormalPrescriptionDetailActivity extends NormalPrescriptionDetailBaseActivity {

    /**
     * Returns true: this list screen is for a prescription practice.
     */
    @Override
    protected boolean isPrescriptionPractice() {
        return true;
    }
}
