/*
 * Accumulates heart-rate readings for the current action series. recordHeartRate first updates the
 * overall first and last readings and the sample count, then looks up the host's current user
 * action and, when its group count is positive, updates an ActionCounter stored under the key
 * "actionId_groups_times". Each distinct combination gets its own counter, created on its first
 * reading. getStats exposes the live map.
 */
package com.obnoro.kangxi.business.ui.courses.base.action;

import com.obnoro.kangxi.business.borgpractice.BorgPracticeService;
import com.obnoro.kangxi.business.model.courses.practice.NewUserAction;

import java.util.HashMap;

// 当前系列动作的心率统计类
public class ActionStatistics {

    private int firstHeartRate;
    private int sampleCount;
    private int lastHeartRate;
    private HashMap<String , ActionCounter> statsMap;

    private ScheduleModulesControl host;

    public ActionStatistics(ScheduleModulesControl host){
        this.host = host;
        if (statsMap == null)
            statsMap = new HashMap<>();
    }

    public int getDuration() {
        // The latest reading is used, not a sum; for example 900 after 3 samples gives 900 / 30 =
        // 30, then 1800. Before any sample this throws ArithmeticException.
        int avg = lastHeartRate / (sampleCount * 10);
        return avg * 60;
    }

    public void recordHeartRate(int value){
        lastHeartRate = value;
        if (sampleCount == 0) {
            firstHeartRate = value;
        }
        ++sampleCount;

        // The overall fields above are already updated, so they count a reading even when no
        // per-action counter can be found.
        if (BorgPracticeService.userActions == null || host == null)
            return ;

        NewUserAction currentActionModule = BorgPracticeService.userActions.get(host.getCurrentActionId());
        if (currentActionModule == null)
            return;

        if (currentActionModule.getGroups() <= 0)
            return ;

        ActionCounter actionStats = statsMap.get(host.getCurrentActionId() + "_" + currentActionModule.getGroups() + "_" + currentActionModule.getTimes());
        if (actionStats == null){
            actionStats = new ActionCounter();
            actionStats.update(value, host.getCurrentActionId(), currentActionModule.getTimes(), currentActionModule.getGroups());
            statsMap.put(host.getCurrentActionId() + "_" + currentActionModule.getGroups() + "_" + currentActionModule.getTimes(), actionStats);
        } else {
            actionStats.update(value, host.getCurrentActionId(), currentActionModule.getTimes(), currentActionModule.getGroups());
        }
    }

    public int getLastHeartRate() {
        return lastHeartRate;
    }

    public HashMap<String, ActionCounter> getStats() {
        return statsMap;
    }
}
