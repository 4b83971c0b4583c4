/*
 * Fixed header name and value for NetRequest; a null value makes NetRequest leave the header out.
 */
package com.obnoro.kangxi.framework.component.net.message;

import com.obnoro.kangxi.framework.component.net.NetHeader;

public class BasicNameValuePair implements NetHeader {

    private final String name;

    private final String value;

    public BasicNameValuePair(String name, String value) {
        this.name = name;
        this.value = value;
    }

    @Override
    public String getName() {
        return name;
    }

    @Override
    public String getValue() {
        return value;
    }
}
