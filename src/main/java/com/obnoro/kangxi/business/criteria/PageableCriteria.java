/*
 * Base for the query criteria classes, holding the page number, rows per page and the id of the
 * last record fetched, which subclasses send along when Gson serializes them.
 */
package com.obnoro.kangxi.business.criteria;

/**
 *
 * 可分页查询类
 */
public class PageableCriteria{

    /**
     * Primitive int, so a serialized subclass always includes it, as 0 until set.
     */
    private int currentPageno;

    private String eachPageRows;
    private String lastRecordId;

    public int getCurrentPageno() {
        return currentPageno;
    }

    public String getEachPageRows() {
        return eachPageRows;
    }

    public String getLastRecordId() {
        return lastRecordId;
    }

    public void setCurrentPageno(int currentPageno) {
        this.currentPageno = currentPageno;
    }

    public void setEachPageRows(String eachPageRows) {
        this.eachPageRows = eachPageRows;
    }

    public void setLastRecordId(String lastRecordId) {
        this.lastRecordId = lastRecordId;
    }

}
