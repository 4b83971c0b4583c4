package com.obnoro.kangxi.business.model.login;

import java.util.ArrayList;
import java.util.List;

/**
 * Accounts that logged in on this device, newest last.
 */
public class LoginHistoryList {

    /**
     * Not null when the key is absent, but Gson sets null for an explicit "histories": null.
     */
    private List<LoginHistory> histories = new ArrayList<LoginHistory>();

    public List<LoginHistory> getHistories() {
        return histories;
    }
}
