/*
 * Collects non-null values under non-empty keys and serializes them with Gson as one JSON object.
 */
package com.obnoro.kangxi.business.net;

import android.text.TextUtils;

import com.google.gson.Gson;

import java.util.HashMap;
import java.util.Map;

public class MapRequestBody implements BodyProvider {

    private Map<String, Object> params;

    public MapRequestBody() {
        this.params = new HashMap<>();
    }

    /**
     * Empty keys and null values are dropped without notice; a repeated key replaces the earlier
     * value.
     */
    public void putParam(String key, Object value) {
        if (TextUtils.isEmpty(key)) {
            return;
        }

        if (value == null) {
            return;
        }

        params.put(key, value);
    }

    @Override
    public String toBody() {
        // An empty map gives an empty string, not "{}".
        if (params.size() == 0) {
            return "";
        }

        Gson gson = new Gson();
        return gson.toJson(params);
    }
}
