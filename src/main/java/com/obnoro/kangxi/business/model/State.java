package com.obnoro.kangxi.business.model;

/**
 * Period a health bank chart covers.
 */
public enum State {
    /**
     * Declaration order fixes ordinal(): WEEK 0, MONTH 1, SEASON 2. Reordering changes any stored
     * ordinal.
     */
    WEEK, MONTH, SEASON
}
