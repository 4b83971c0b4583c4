package com.obnoro.kangxi.business.model;

import com.google.gson.Gson;
import com.obnoro.kangxi.business.net.BodyProvider;

/**
 * Request body that carries only the id of the record it addresses.
 */
public class IDReqBody implements BodyProvider {

    /**
     * Gson writes this as the "id" key and sends 0 if setId was never called.
     */
    private int id;

    public void setId(int id) {
        this.id = id;
    }

    @Override
    public String toBody() {
        return new Gson().toJson(this);
    }
}
