package com.obnoro.kangxi.business.model.member;

/**
 * A line of an order or combo content.
 */
public class ContentDetail {

    private String name;

    /**
     * Null when the response has no name; Gson leaves the field unset.
     */
    public String getName() {
        return name;
    }
}
