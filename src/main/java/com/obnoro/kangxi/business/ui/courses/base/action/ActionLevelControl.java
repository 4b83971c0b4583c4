/*
 * Resolves the ActionLevel for a schedule module by one of two lookups. Modules that are not tests
 * and are flagged for Borg practice go straight to the user action stored at the module's action
 * id, and that action's practice level is mapped through BorgPracticeService.actionLevelsById.
 * Other modules first search the constructor's actionLevels list by the module's practice level
 * id, then fall back to the same user-action lookup. The static BorgPracticeService collections
 * are shared state read here, and LevelCounter only gates the Borg path.
 */
package com.obnoro.kangxi.business.ui.courses.base.action;

import com.obnoro.kangxi.business.borgpractice.BorgPracticeService;
import com.obnoro.kangxi.business.model.courses.practice.newmodel.ActionLevel;
import com.obnoro.kangxi.business.model.courses.practice.newmodel.PracticeLevel;
import com.obnoro.kangxi.business.model.courses.practice.newmodel.ScheduleModule;
import com.obnoro.kangxi.framework.util.AppLog;

import java.util.List;

public class ActionLevelControl {

    private List<ActionLevel> actionLevels;
    private List<PracticeLevel> practiceLevels;
    private LevelCounter levelCounter;

    public ActionLevelControl(List<ActionLevel> actionLevels , List<PracticeLevel> practiceLevels) {
        this.actionLevels = actionLevels;
        this.practiceLevels = practiceLevels;
        levelCounter = new LevelCounter(this.practiceLevels);
    }

    /**
     * 按等级id查找动作等级
     */
    private ActionLevel findLevelById(int id){
        if (actionLevels == null)
            return null;

        // Linear scan where the first match wins, so duplicate ids resolve to the earliest entry;
        // a null list or an unknown id gives null.
        for (ActionLevel actionLevel : actionLevels) {
            if (id == actionLevel.getId()) {
                return actionLevel;
            }
        }
        return null;
    }

    /**
     * 从当前动作系列获取当前动作的等级
     */
    private ActionLevel findLevelByIndex(int position) {
        if (BorgPracticeService.userActions == null)
            return null;


        // A null entry at this position gives null instead of a level lookup.
        if (BorgPracticeService.userActions.get(position) == null)
            return null;

        return BorgPracticeService.actionLevelsById.get(BorgPracticeService.userActions.get(position).getPracticeLevel());
    }

    public ActionLevel getActionLevel(ScheduleModule currentModule) {

        ActionLevel level = null;

        if (currentModule.getIstest() != 1 && currentModule.getBorgPractice() == 1) {

            // For Borg practice with no practice levels at all, null is returned without trying
            // any lookup.
            if (levelCounter.count() == 0) {
                AppLog.info(ActionLevelControl.class.getSimpleName(), "无practicelLevel数据，无法查找actionLevel");
                return null;
            }

            // 新的人体功效方法
            level = findLevelByIndex(currentModule.getActionid());
            return level ;
        }

        // The id lookup is tried first; only when it finds nothing is the action-position lookup
        // used.
        level = findLevelById(currentModule.getPracticeLevel());
        if (level == null) {
            level = findLevelByIndex(currentModule.getActionid());
        }

        return level ;
    }

}
