package com.obnoro.kangxi.business.component.pictureselector;

/**
 * 选择模式: one picture or several.
 */
public enum SelectModel {
    /**
     * The ordinal travels as "select_count_mode": SINGLE is 0 and MULTI is 1. Reordering changes
     * what receivers read.
     */
    SINGLE, MULTI
}
