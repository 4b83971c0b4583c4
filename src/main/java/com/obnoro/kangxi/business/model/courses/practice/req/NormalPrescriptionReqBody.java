package com.obnoro.kangxi.business.model.courses.practice.req;

import com.google.gson.Gson;
import com.obnoro.kangxi.business.net.BodyProvider;

/**
 * Request body of a general prescription: the course id.
 */
public class NormalPrescriptionReqBody implements BodyProvider {

    /**
     * Sent as the "id" key; 0 unless setId was called.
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
