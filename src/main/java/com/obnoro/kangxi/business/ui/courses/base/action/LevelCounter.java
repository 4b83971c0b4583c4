/*
 * Reports how many practice levels were supplied, counting a null list as zero; ActionLevelControl
 * uses the count to gate Borg practice lookups.
 */
package com.obnoro.kangxi.business.ui.courses.base.action;

import com.obnoro.kangxi.business.model.courses.practice.newmodel.PracticeLevel;

import java.util.List;

public class LevelCounter {

    private List<PracticeLevel> levels;

    public LevelCounter(List<PracticeLevel> levels) {
        this.levels = levels;
    }

    public int count() {
        int count = 0 ;

        if (levels != null)
            count = levels.size();

        return count;
    }
}
