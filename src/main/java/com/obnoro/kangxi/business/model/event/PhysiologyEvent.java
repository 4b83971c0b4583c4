/*
 * Carries one PhysiologyInfo object between sender and receiver. The field is null until
 * setPhysiologyInfo is called.
 */
package com.obnoro.kangxi.business.model.event;

import com.obnoro.kangxi.business.model.person.PhysiologyInfo;

/**
 * 详细体检数据
 */

public class PhysiologyEvent {

    private PhysiologyInfo physiologyInfo;

    public PhysiologyInfo getPhysiologyInfo() {
        return physiologyInfo;
    }

    public void setPhysiologyInfo(PhysiologyInfo physiologyInfo) {
        this.physiologyInfo = physiologyInfo;
    }
}
