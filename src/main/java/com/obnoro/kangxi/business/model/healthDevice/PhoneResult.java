/*
 * Holds two integer values, an id and a login count, each read and written through plain getters
 * and setters.
 */
package com.obnoro.kangxi.business.model.healthDevice;

public class PhoneResult
{
    private int id;

    private int logincount;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public int getLogincount() {
        return logincount;
    }

    public void setLogincount(int logincount) {
        this.logincount = logincount;
    }
}
