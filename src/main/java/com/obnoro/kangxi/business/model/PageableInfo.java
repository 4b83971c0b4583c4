package com.obnoro.kangxi.business.model;

import java.io.Serializable;

/**
 * Paging state of a list: the page asked for or returned, its size and the page count the
 * server reports under "pageInfo".
 */
public class PageableInfo implements Serializable {

    private static final long serialVersionUID = 1L;

    /**
     * Field names are the JSON keys; a renamed field is silently left at 0 when parsing.
     */
    private int currentPageno;// 当前页码
    /**
     * Has a setter but no getter, so it is only ever read back through serialization.
     */
    private int eachPageRows;// 每页条数
    private int totalPages;// 总页数

    public int getCurrentPageno() {
        return currentPageno;
    }

    public int getTotalPages() {
        return totalPages;
    }

    public void setCurrentPageno(int currentPageno) {
        this.currentPageno = currentPageno;
    }

    public void setEachPageRows(int eachPageRows) {
        this.eachPageRows = eachPageRows;
    }
}
