/*
 * Declares three loads of a friend's health data, each keyed by a string id.
 */
package com.obnoro.kangxi.business.presenter;

public interface FriendHealthBankContract {
    void loadPhysiologicalIndexRecords(String id);

    void loadAllPhysiologicalRecords(String id);

    void loadHealthInfo(String id);
}
