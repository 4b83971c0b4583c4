/*
 * Works like MapRequestBody but only for string values. Empty names and null values are skipped,
 * and the rest is written by Gson as a JSON object.
 */
package com.obnoro.kangxi.business.net;

import android.text.TextUtils;

import com.google.gson.Gson;

import java.util.HashMap;
import java.util.Map;

public class StringMapRequestBody implements BodyProvider {

    private Map<String, String> params;

    public StringMapRequestBody() {
        this.params = new HashMap<String, String>();
    }

    public void putParam(String name, String value) {
        if (TextUtils.isEmpty(name)) {
            return;
        }

        if (value == null) {
            return;
        }

        params.put(name, value);
    }

    @Override
    public String toBody() {
        // No parameters give an empty body rather than "{}". For example, name "a" with value "1"
        // gives {"a":"1"}.
        if (params.size() == 0) {
            return "";
        }

        Gson gson = new Gson();
        return gson.toJson(params);
    }
}
