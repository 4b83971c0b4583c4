/*
 * Keeps an ordered list of monthly movement-log statistics and a cursor into it, and turns cursor
 * moves into requests on a PracticeLogContract callback. loadLogs or setLogsOnce fills the list
 * and puts the cursor on its last entry. Navigation methods then shift the cursor, while
 * requestByDate, loadMore and applySearch send searches whose replies the caller feeds back. The
 * static loading flag and totalCount are shared by every instance. loading blocks requestByDate
 * and loadMore, and is cleared by resetLoading or by an applySearch that yields no key.
 */
package com.obnoro.kangxi.business.ui.healthBank;

import com.obnoro.kangxi.business.audio.PracticeLogContract;
import com.obnoro.kangxi.business.model.courses.practice.DayLogData;
import com.obnoro.kangxi.business.model.courses.practice.DayLogForDbBody;
import com.obnoro.kangxi.business.model.courses.practice.sportnote.SearchMovementLogOfMonth;
import com.obnoro.kangxi.business.model.courses.practice.sportnote.StatisticsMovementLogOfMonth;
import com.obnoro.kangxi.business.model.courses.practice.sportnote.req.MonthReqBody;
import com.obnoro.kangxi.business.model.login.UserInfo;
import com.obnoro.kangxi.business.utils.PracticeDateUtils;
import com.obnoro.kangxi.framework.component.storage.StorageManager;
import com.obnoro.kangxi.framework.util.StringUtils;

import java.util.ArrayList;
import java.util.List;

public class MonthLogPresenter {

    private PracticeLogContract callback;

    /**
     * Set either as a copy by loadLogs or as the caller's own list by setLogsOnce; null until one
     * of them receives a non-empty list.
     */
    private List<StatisticsMovementLogOfMonth> logs;

    /**
     * position is the cursor into logs; lastValidPosition is the last index movePrevious settled
     * on with a non-empty date, 0 until then.
     */
    private int position = 0, lastValidPosition = 0;

    /**
     * Static, so one flag is seen by all instances; while true, requestByDate and loadMore send
     * nothing.
     */
    public static boolean loading;

    public final int mode = 1;

    /**
     * Static, so each new instance's constructor overwrites the value for all of them.
     */
    public static int totalCount;

    public MonthLogPresenter(PracticeLogContract callback, int totalCount) {
        this.callback = callback;
        MonthLogPresenter.totalCount = totalCount;
    }

    public void resetLoading() {
        loading = false;
    }

    /**
     * set current log position.
     * 
     * @param p
     *            log position
     */
    public void setPosition(int p) {
        // Not range-checked; callers must keep it inside logs, since isRepeated, applySearch and
        // saveDayLogs index the list directly.
        position = p;
    }

    public void requestByDate(String date) {
        if (callback != null) {
            if (loading) {
                return;
            } else {
                MonthReqBody body = new MonthReqBody();
                body.setPracticeDate(date);
                callback.searchMonthMovementLog(body);
            }
        }
    }

    /**
     * replace the log list, move to its last entry and
     * request the month of that entry.
     * 
     * @param monthLogs log list
     * @see #logs
     */
    public void loadLogs(List<StatisticsMovementLogOfMonth> monthLogs) {
        if (callback != null && monthLogs != null) {
            // An empty list is ignored and leaves the previous list and cursor untouched.
            if (monthLogs.size() == 0) {
                return;
            }
            MonthReqBody body = new MonthReqBody();
            // Copies into a new list so later changes to monthLogs do not affect navigation.
            logs = new ArrayList<StatisticsMovementLogOfMonth>();
            logs.addAll(monthLogs);
            moveToLast();
            // Only the month of the last entry is requested here, because moveToLast has just put
            // the cursor there.
            body.setPracticeDate(logs.get(position).getPracticeDate());
            callback.searchMonthMovementLog(body);
        }
    }

    public void setLogsOnce(List<StatisticsMovementLogOfMonth> monthLogs) {
        if (callback != null && monthLogs != null && monthLogs.size() != 0) {
            // Once logs is set, by this method or by loadLogs, later calls are ignored.
            if (logs != null) {
                return;
            } else {
                // Stores the caller's list itself, not a copy, so changes the caller makes to it
                // show through.
                this.logs = monthLogs;
                moveToLast();
            }
        }
    }

    /**
     * load nearby logs.
     * 
     * @return whether sending request.
     */
    public boolean loadMore() {
        if (callback != null && !loading) {
            MonthReqBody body = new MonthReqBody();
            // The request body is sent with no fields set; true is returned only when the request
            // goes out.
            callback.loadMonthStatistics(body);
            return true;
        }
        return false;
    }

    /**
     * check if the current date has been requested more than once.
     * 
     * @return whether the current entry is repeated.
     */
    public boolean isRepeated() {
        if (logs != null) {
            if (logs.size() == 0) {
                return false;
            }
            if (logs.get(position).repeat > 1) {
                return true;
            }
        }
        return false;
    }

    public boolean applySearch(List<SearchMovementLogOfMonth> searchLogs) {
        if (callback != null && searchLogs != null) {
            if (searchLogs.size() == 0) {
                return false;
            }

            // repeat rises only while it is at most 1, so it stops at 2: starting from 0,
            // successive calls give 1, 2, 2. logs must be set, since isRepeated returns false for
            // a null list and the next line indexes it.
            if (!isRepeated()) {
                logs.get(position).repeat++;
            }

            // The callback maps the current date and the results to a key; a null or empty key
            // means no schedule search follows, so loading is cleared and false returned.
            String key = callback.updateMonthIndex(
                    logs.get(position).getPracticeDate(), searchLogs);
            if (key != null && key.length() != 0) {
                callback.searchScheduleMovementLogs(key);
                return true;
            }
            resetLoading();
        }
        return false;
    }

    public int getPosition() {
        return position;
    }

    public void saveDayLogs(List<DayLogData> dayLogs) {
        if (callback != null && dayLogs != null) {
            if (dayLogs.size() == 0) {
                return;
            }
            // Reads the stored user object under "userInfo"; it must be present, since its id is
            // read for every entry.
            UserInfo user = (UserInfo) StorageManager.getInstance().getStorage()
                    .get("userInfo");
            for (DayLogData data : dayLogs) {
                DayLogForDbBody body = new DayLogForDbBody();
                data.buildHeartRate();
                body.setUserId(user.getId());
                // An entry without a date is handed to PracticeDateUtils.fillDayLogFromSchedule
                // first.
                if (StringUtils.isEmpty(data.getPracticeDate())) {
                    PracticeDateUtils.fillDayLogFromSchedule(data);
                } else {
                    body.setPracticeDate(data.getPracticeDate());
                }
                body.setDayLogData(data);
                // Re-reads the date so an entry filled just above carries its new value into the
                // body.
                body.setPracticeDate(data.getPracticeDate());
                body.setUcourseId(data.getUcourseid());
                body.setScheduleId(data.getScheduleid());
                callback.saveDayLog(body);
            }

            // After all per-entry saves, asks for the current entry's month index to be refreshed;
            // logs must be set here.
            callback.refreshMonthIndex(logs.get(position).getPracticeDate());
        }
    }

    public String getCurrentDate() {
        if (logs != null && logs.size() != 0) {
            // Any exception from the lookup, such as an out-of-range cursor, is printed and ""
            // returned.
            try {
                return logs.get(position).getPracticeDate();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return "";
    }

    public void moveToLast() {
        if (logs != null) {
            if (logs.size() == 0) {
                return;
            }
            position = logs.size() - 1;
        }
    }

    public boolean isLast() {
        // Also true when logs is null; for an empty list it is false, because position stays 0
        // while size - 1 is -1.
        return logs == null || position == logs.size() - 1;
    }

    public boolean hasNext() {
        if (logs != null) {
            if (logs.size() == 0) {
                return false;
            }
            // A next entry exists while position + 1 is still a valid index; with 4 entries only
            // positions 0 to 2 have one.
            if (position + 1 > logs.size() - 1) {
                return false;
            }
            return true;
        }
        return false;
    }

    public void moveNext() {
        if (logs != null) {
            if (logs.size() == 0) {
                return;
            }
            position++;
            // Clamped at the last index, so a call at the end leaves the cursor in place.
            if (position > logs.size() - 1) {
                position = logs.size() - 1;
            }
        }
    }

    public boolean hasPrevious() {
        if (logs != null) {
            if (logs.size() == 0) {
                return false;
            } else if (position - 1 < 0) {
                return false;
            }
            return true;
        }
        return false;
    }

    /**
     * move to the previous date of list which can
     * be moved.
     * 
     * @return moved or not
     */
    public boolean movePrevious() {
        // Skips backwards over entries with an empty date by recursing. With dates [A, "", "", D]
        // and the cursor at 3, it steps to 2 and 1, both empty, lands on 0, records 0 as
        // lastValidPosition and returns true.
        if (logs != null) {
            if (logs.size() == 0) {
                return false;
            }

            position--;
            // At index 0 the cursor stays put, so a call there still returns true when that entry
            // has a date.
            if (position < 0) {
                position = 0;
            }
            if (StringUtils.isEmpty(logs.get(position).getPracticeDate())) {
                // Hitting index 0 on an empty date restores lastValidPosition and returns false;
                // that is 0 before any successful move, so with dates ["", B] and the cursor at 1
                // it ends at 0.
                if ((position - 1 < 0)) {
                    position = lastValidPosition;
                    return false;
                }
                movePrevious();
                return true;
            }
            lastValidPosition = position;
            return true;
        }
        return false;
    }
}
