/*
 * Keeps one process-wide record, created lazily by getInstance, of the activities callers
 * register, the name set as current, the name last recorded and whether the token-expired dialog
 * is up; callers must pair addActivity with removeActivity themselves, since nothing here watches
 * lifecycles.
 */
package com.obnoro.kangxi.business.ui.basic;

import android.app.Activity;

import java.util.ArrayList;
import java.util.List;

/**
 * 记录打开的界面、当前界面和Token失效提示框是否正在显示, 所有界面共用一份
 */
public class ActivityTracker {

    private static ActivityTracker instance;

    private final List<Activity> activities = new ArrayList<Activity>();

    /**
     * 当前显示的界面的类名
     */
    private String currentActivity;

    /**
     * 最近一次启动的界面的类名
     */
    private String recordedActivity;

    private boolean tokenDialogShowing;

    private ActivityTracker() {
    }

    /**
     * synchronized so two threads calling this first cannot each create an instance.
     */
    public static synchronized ActivityTracker getInstance() {
        if (instance == null) {
            instance = new ActivityTracker();
        }
        return instance;
    }

    public void addActivity(Activity activity) {
        activities.add(activity);
    }

    public void removeActivity(Activity activity) {
        activities.remove(activity);
    }

    /**
     * 结束除了指定类名之外的所有界面
     */
    public void finishOtherActivities(String activityName) {
        for (Activity activity : activities) {
            // Compares the full class name from getClass().getName(), package included; a simple
            // name such as "MainActivity" matches nothing, so every tracked activity would be
            // finished.
            if (!activity.getClass().getName().equals(activityName)) {
                activity.finish();
            }
        }
    }

    public void setCurrentActivity(String activityName) {
        this.currentActivity = activityName;
    }

    public boolean isCurrentActivity(String activityName) {
        // False for a null name, and also before setCurrentActivity has ever been called.
        return activityName != null && activityName.equals(currentActivity);
    }

    public void recordActivity(String activityName) {
        this.recordedActivity = activityName;
    }

    public boolean isTokenDialogShowing() {
        return tokenDialogShowing;
    }

    public void setTokenDialogShowing(boolean showing) {
        this.tokenDialogShowing = showing;
    }
}
