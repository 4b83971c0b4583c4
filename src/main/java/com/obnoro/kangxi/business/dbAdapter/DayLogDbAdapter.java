/*
 * Keeps a local SQLite copy of the current user's exercise day logs and monthly index lists. Day
 * logs live in dayMovementLog, one JSON body per course, schedule and user, with practiceDate
 * stored as epoch millis; reads return them grouped by calendar day, newest first. Month rows in
 * monthIndexLog hold a JSON list in "data" and a pending list in "newdata". insertMonthIndex
 * compares a fetched list against the stored one, returns the ids to reload and stages the list in
 * newdata; refreshMonth later moves newdata into data by deleting and reinserting the row. The
 * user is read from StorageManager "userInfo" on every call, and "0" is used when it is absent.
 */
package com.obnoro.kangxi.business.dbAdapter;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteOpenHelper;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.obnoro.kangxi.business.model.courses.practice.DayLogData;
import com.obnoro.kangxi.business.model.courses.practice.DayLogForDbBody;
import com.obnoro.kangxi.business.model.courses.practice.newmodel.prescriptionevalation.PrescriptionRecordRegBody;
import com.obnoro.kangxi.business.model.courses.practice.sportnote.SearchMovementLogOfMonth;
import com.obnoro.kangxi.business.model.login.UserInfo;
import com.obnoro.kangxi.business.utils.DateUtils;
import com.obnoro.kangxi.business.utils.PracticeDateUtils;
import com.obnoro.kangxi.framework.component.db.DatabaseHelper;
import com.obnoro.kangxi.framework.component.db.adapter.BaseDbAdapter;
import com.obnoro.kangxi.framework.component.storage.StorageManager;
import com.obnoro.kangxi.framework.util.AppLog;
import com.obnoro.kangxi.framework.util.StringUtils;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class DayLogDbAdapter extends BaseDbAdapter {

    private Context context;
    /**
     * Serializes month lists into the "data" and "newdata" columns. Reading them back goes through
     * SearchMovementLogOfMonth.parseToObj instead, so that parser must accept this date pattern.
     */
    private Gson gson = new GsonBuilder().setDateFormat("yyyy-MM-dd HH:mm:ss").create();

    public DayLogDbAdapter(Context context) {
        this.context = context;
    }

    @Override
    protected SQLiteOpenHelper getOpenHelper() {
        // The database is chosen by login id, while row filters elsewhere use getId. With no
        // stored user, a helper obtained without an id is used.
        UserInfo userInfo = (UserInfo) StorageManager.getInstance().getStorage().get("userInfo");
        if (userInfo != null) {
            return DatabaseHelper.getInstance(context, userInfo.getLoginid());
        } else {
            return DatabaseHelper.getInstance(context);
        }
    }


    /**
     * If toBody or the date parse throws, the exception is swallowed and the columns not yet put
     * are missing. A bad practice date therefore yields values without practiceDate rather than an
     * error.
     */
    private ContentValues dayLogToValues(DayLogData dayLogData) {
        ContentValues cv = new ContentValues();
        try {
            cv.put("ucourseId", dayLogData.getUcourseid());
            cv.put("scheduleId", dayLogData.getScheduleid());
            cv.put("userId", dayLogData.getUserid());
            cv.put("dayLogForDbBody", dayLogData.toBody());
            // The practice date is stored as epoch millis so that ORDER BY practiceDate sorts rows
            // by time.
            cv.put("practiceDate", DateUtils.parseDateTime(dayLogData.getPracticeDate()).getTime());
        } catch (Exception e) {
            e.printStackTrace();
        }
        return cv;
    }

    /**
     * Unlike dayLogToValues, practiceDate is taken as-is from body.getTime(). A null getDayLogData
     * throws into insertDayLog's catch.
     */
    private ContentValues dayLogBodyToValues(DayLogForDbBody body) {
        ContentValues cv = new ContentValues();
        cv.put("ucourseId", body.getUcourseId());
        cv.put("scheduleId", body.getScheduleId());
        cv.put("userId", body.getUserId());
        cv.put("practiceDate", body.getTime());
        cv.put("dayLogForDbBody", body.getDayLogData().toSaveString());
        return cv;
    }

    /**
     * Despite the variable name, this reads the serialized body column. It returns null when the
     * column is empty or cannot be parsed, so callers may receive null entries.
     */
    private DayLogData cursorToDayLog(Cursor c) {
        String practiceDateStr = c.getString(c.getColumnIndex("dayLogForDbBody"));
        long practiceDate = c.getLong(c.getColumnIndex("practiceDate"));
        if (!StringUtils.isEmpty(practiceDateStr)) {
            try {
                return (DayLogData) DayLogData.parseToObj(practiceDateStr);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return null;
    }
    /**
     * @description 将每月的运动记录转换为ContentValues
     */
    private ContentValues monthToValues(String month, List<SearchMovementLogOfMonth> searchMovementLogOfMonths) {
        ContentValues cv = new ContentValues();
        try {
            // The month is keyed by the epoch millis of parseYearMonth. Queries, updates and
            // deletes compute the same value, so all of them must receive the month string in the
            // same form. If the parse returns null, getTime throws, the exception is caught, and
            // the values come back empty.
            Date date = DateUtils.parseYearMonth(month);
            UserInfo userInfo = (UserInfo) StorageManager.getInstance().getStorage().get("userInfo");
            // The id comes from getId, the same value used in every userId filter in this adapter.
            cv.put("userId", userInfo != null ? userInfo.getId() : "0");
            cv.put("month", date.getTime());
            cv.put("data", gson.toJson(searchMovementLogOfMonths));
        } catch (Exception e) {
            e.printStackTrace();
        }
        return cv;
    }

    /**
     * Only the newdata column is filled; the caller's where clause picks which month row receives
     * it.
     */
    private ContentValues monthToNewDataValues(String month, List<SearchMovementLogOfMonth> searchMovementLogOfMonths) {
        ContentValues cv = new ContentValues();
        try {
            cv.put("newdata", gson.toJson(searchMovementLogOfMonths));
        } catch (Exception e) {
            e.printStackTrace();
        }
        return cv;
    }

    /**
     * Reads the committed month list from "data"; returns null on an empty column or a parse
     * failure.
     */
    private List<SearchMovementLogOfMonth> cursorToMonthList(Cursor c) {
        String data = c.getString(c.getColumnIndex("data"));
        if (!StringUtils.isEmpty(data)) {
            try {
                return (List<SearchMovementLogOfMonth>) SearchMovementLogOfMonth.parseToObj(data);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return null;
    }

    /**
     * Same as cursorToMonthList but reads the staged "newdata" column.
     */
    private List<SearchMovementLogOfMonth> cursorToNewMonthList(Cursor c) {
        String newdata = c.getString(c.getColumnIndex("newdata"));
        if (!StringUtils.isEmpty(newdata)) {
            try {
                return (List<SearchMovementLogOfMonth>) SearchMovementLogOfMonth.parseToObj(newdata);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return null;
    }


    /**
     * Replaces any stored log for the same course, schedule and user, so rows written through this
     * method stay unique per that triple.
     */
    public void insertDayLog(DayLogForDbBody body) {
        AppLog.debug("DayLogDbAdapter", "insert start");
        if (body == null)
            return;

        ContentValues contentValues = null;
        try {
            /* 插入的运动内容的数据以前有则删除 */
            deleteDayLog(body.getUcourseId(), body.getScheduleId(), body.getUserId(), 0);

            contentValues = dayLogBodyToValues(body);
            if (contentValues == null)
                return;

            // The insert runs inside the same try as the delete. If building the values throws
            // after the delete, the old row is gone and no new row is written.
            super.insert("dayMovementLog", contentValues);

        } catch (Exception e) {
            e.printStackTrace();
        }
        AppLog.debug("DayLogDbAdapter", "insert end");
    }

    /**
     * @description 删除数据库中指定课程、日程和用户的运动记录，time 参数未使用
     */
    private void deleteDayLog(int courseId, int scheduleId, String userId, long time) {
        // Ids are bound as strings; the time argument plays no part in the filter.
        super.delete("dayMovementLog", "ucourseId = ? and scheduleId = ? and userId = ? ",
                new String[]{courseId + "", scheduleId + "", userId});
    }

    /**
     * Merges a prescription record into the newest stored day log for the same user, course and
     * schedule, or creates a new log when none exists. It writes nothing when no practice date can
     * be derived.
     */
    public void saveFromPrescription(PrescriptionRecordRegBody body) {
        if (body == null) {
            return;
        }
        UserInfo userInfo = (UserInfo) StorageManager.getInstance().getStorage().get("userInfo");
        String userid = userInfo != null ? userInfo.getId() : "0";
        ContentValues contentValues = null;
        StringBuffer sbSql = new StringBuffer();
        Cursor recordCursor = null;
        DayLogData dayLogData = null;
        // This formatted date serves only as an early-exit check; the date actually stored is
        // filled in later by PracticeDateUtils.
        String practiceDate = DateUtils.formatDateByType(DateUtils.parseDateTime(PracticeDateUtils.getPrescriptionPracticeDate(body)), 11);
        if (StringUtils.isEmpty(practiceDate)) {
            return;
        }
        // Descending order makes the first row the most recent log for this course and schedule.
        sbSql.append("select * from ").append("dayMovementLog").append(" where userId = ? ")
                .append(" and ").append("ucourseId = ? and ")
                .append("scheduleId = ? ")
                .append(" ORDER BY practiceDate DESC");
        boolean exist = false;
        try {
            recordCursor = super.rawQuery(sbSql.toString(),
                    new String[]{userid, body.getUcourseid() + "", body.getScheduleid() + ""});
            if (recordCursor != null) {
                // Only the first row is read. exist is set even when the body fails to parse,
                // which leaves dayLogData null.
                if (recordCursor.moveToNext()) {
                    dayLogData = cursorToDayLog(recordCursor);
                    exist = true;
                }
            }
        } catch (Exception e) {
            AppLog.warn("DayLogDbAdapter", e);
        } finally {
            super.closeCursor(recordCursor);
        }
        try {
            if (exist) {
                // The practice date is filled in before convert copies the prescription fields.
                // The user id is then overwritten with the parsed stored id, so "0" becomes 0 and
                // a non-numeric id throws into the catch below.
                PracticeDateUtils.fillPracticeDate(body, dayLogData);
                dayLogData.convert(body);
                dayLogData.setUserid(Integer.parseInt(userid));
                // A merged log without a practice date is dropped rather than stored with a
                // missing date column.
                if (StringUtils.isEmpty(dayLogData.getPracticeDate())) {
                    return;
                }
                dayLogData.buildHeartRate();
                contentValues = dayLogToValues(dayLogData);
                // The where clause matches every row for the triple, not just the newest one read
                // above, so all of them receive the merged body.
                super.update("dayMovementLog", contentValues,
                        "scheduleId = ? and " +
                                "ucourseId = ? and " +
                                "userId = ? ", new String[]{dayLogData.getScheduleid() + "", dayLogData.getUcourseid() + "", userid});
            } else {//本地没有记录时新建
                DayLogData newDayLogData = new DayLogData();
                PracticeDateUtils.fillPracticeDate(body, newDayLogData);
                if (StringUtils.isEmpty(newDayLogData.getPracticeDate())) {
                    return;
                }
                // The schedule name is copied only when present, so convert runs with it already
                // set.
                if (!StringUtils.isEmpty(body.uprescriptionscheduleName)) {
                    newDayLogData.setUprescriptionSchedulestr(body.uprescriptionscheduleName);
                }
                newDayLogData.convert(body);
                newDayLogData.buildHeartRate();
                newDayLogData.setUserid(Integer.parseInt(userid));
                contentValues = dayLogToValues(newDayLogData);
                super.insert("dayMovementLog", contentValues);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Groups the user's logs into one list per day, newest day first. Because rows arrive sorted
     * by practiceDate descending, logs from the same day are adjacent. For days A, A, B the result
     * is [[A, A], [B]].
     */
    public List<List<DayLogData>> queryAllDayLists() {
        List<List<DayLogData>> list = new ArrayList<List<DayLogData>>();
        AppLog.debug("DayLogDbAdapter", "queryExistRecord start");
        DayLogData dayLogData;
        UserInfo userInfo = (UserInfo) StorageManager.getInstance().getStorage().get("userInfo");
        String userId = userInfo != null ? userInfo.getId() : "0";
        StringBuffer sbSql = new StringBuffer();
        sbSql.append("select * from ").append("dayMovementLog").append(" where userId = ?")
                .append(" ORDER BY practiceDate DESC");
        Cursor recordCursor = null;
        try {
            String newDay = "";
            String oldDay = "";
            List<DayLogData> dayLogDataList = null;
            recordCursor = super.rawQuery(sbSql.toString(), new String[]{userId});
            // oldDay starts as "", so the first row always opens a new group and dayLogDataList is
            // never null when add is reached.
            while (recordCursor.moveToNext()) {
                // The day key is the yyyy-MM-dd text of the stored millis; two logs share a group
                // only when these strings are equal.
                newDay = DateUtils.formatTimestamp("yyyy-MM-dd", recordCursor.getLong(recordCursor.getColumnIndex("practiceDate")));
                dayLogData = cursorToDayLog(recordCursor);
                if (oldDay.equals(newDay)) { //当前天的数据
                    dayLogDataList.add(dayLogData);
                } else {
                    dayLogDataList = new ArrayList<DayLogData>();
                    dayLogDataList.add(dayLogData);
                    list.add(dayLogDataList);
                }
                oldDay = newDay;
            }
        } catch (Exception e) {
            AppLog.warn("DayLogDbAdapter", e);
        } finally {
            super.closeCursor(recordCursor);
        }
        AppLog.debug("DayLogDbAdapter", "queryExistRecord end");
        return list;
    }

    /**
     * Returns null when the month cannot be parsed, and an empty list when it has no logs.
     * Otherwise it returns the same day grouping as queryAllDayLists, limited to one month.
     */
    public List<List<DayLogData>> queryMonthDayLists(String months) {
        if (DateUtils.parseYearMonth(months) == null) {
            return null;
        }

        List<List<DayLogData>> list = new ArrayList<List<DayLogData>>();
        AppLog.debug("DayLogDbAdapter", "queryExistRecord start");
        DayLogData dayLogData;
        UserInfo userInfo = (UserInfo) StorageManager.getInstance().getStorage().get("userInfo");
        String userId = userInfo != null ? userInfo.getId() : "0";
        StringBuffer sbSql = new StringBuffer();
        // All of the user's rows are fetched, and the month filter is applied in Java below.
        sbSql.append("select * from ").append("dayMovementLog").append(" where userId = ?")
                .append(" ORDER BY practiceDate DESC");
        Cursor recordCursor = null;
        try {
            String newMonth = "";
            String newDay = "";
            String oldDay = "";
            List<DayLogData> dayLogDataList = null;
            recordCursor = super.rawQuery(sbSql.toString(), new String[]{userId});
            while (recordCursor.moveToNext()) {
                long practiceDate = recordCursor.getLong(recordCursor.getColumnIndex("practiceDate"));
                newMonth = DateUtils.formatTimestamp("yyyy-MM", practiceDate);
                newDay = DateUtils.formatTimestamp("yyyy-MM-dd", practiceDate);
                // Only rows whose yyyy-MM text equals months exactly are kept. Skipped rows do not
                // touch oldDay, so grouping stays correct across them.
                if (!months.equals(newMonth))
                    continue;
                dayLogData = cursorToDayLog(recordCursor);
                if (oldDay.equals(newDay)) { //当前天的数据
                    dayLogDataList.add(dayLogData);
                } else {
                    dayLogDataList = new ArrayList<DayLogData>();
                    dayLogDataList.add(dayLogData);
                    list.add(dayLogDataList);
                }
                oldDay = newDay;
            }
        } catch (Exception e) {
            AppLog.warn("DayLogDbAdapter", e);
        } finally {
            super.closeCursor(recordCursor);
        }
        AppLog.debug("DayLogDbAdapter", "queryExistRecord end");
        return list;
    }

    /**
     * Returns a comma-separated list of the ids in the given list that need loading, and records
     * the list in monthIndexLog. It returns an empty string for a null or empty list.
     */
    public String insertMonthIndex(String month, List<SearchMovementLogOfMonth> list) {
        UserInfo userInfo = (UserInfo) StorageManager.getInstance().getStorage().get("userInfo");
        String userId = userInfo != null ? userInfo.getId() : "0";
        StringBuffer sb = new StringBuffer();
        ContentValues contentValues = null;
        AppLog.debug("DayLogDbAdapter", "insert month start");
        try {
            if (list == null || list.size() == 0) {
                return sb.toString();
            }
            List<SearchMovementLogOfMonth> localMonthData = queryMonthIndex(month);
            List<List<DayLogData>> localMonthDataList = queryMonthDayLists(month);
            // Everything counts as stale when either local store is empty or the number of local
            // day groups differs from list.size(). In that case every id is returned and the list
            // is inserted as the committed "data".
            if (localMonthDataList == null || localMonthDataList.size() == 0 || localMonthDataList.size() != list.size()
                    || localMonthData == null || localMonthData.size() == 0) {
//本地记录与索引对不上，返回全部Id并写入索引
                for (int i = 0; i < list.size(); i++) {
                    sb.append(list.get(i).getId());
                    if (i != list.size() - 1) {
                        sb.append(",");
                    }
                }
                contentValues = monthToValues(month, list);
                if (contentValues != null) {
                    super.insert("monthIndexLog", contentValues);
                }
            } else {
//逐条比较，添加日期有更新的Id
                Map<Integer, SearchMovementLogOfMonth> mapData = new HashMap<Integer, SearchMovementLogOfMonth>();
                for (SearchMovementLogOfMonth searchMovementLogOfMonth : localMonthData) {
                    mapData.put(searchMovementLogOfMonth.getId(), searchMovementLogOfMonth);
                }
                for (int i = 0; i < list.size(); i++) {
                    SearchMovementLogOfMonth searchMovementLogOfMonth = list.get(i);
                    if (searchMovementLogOfMonth == null || searchMovementLogOfMonth.getDate() == null) {
                        continue;
                    }
                    SearchMovementLogOfMonth searchMovementLogOfMonthOriginal = mapData.get(searchMovementLogOfMonth.getId());
                    // Ids that are not in the stored index are skipped, not reported.
                    if (searchMovementLogOfMonthOriginal == null || searchMovementLogOfMonthOriginal.getDate() == null) {
                        continue;
                    }
                    // An id is reported only when its fetched date is strictly later. For stored
                    // {7: 100, 9: 200} and fetched [7@100, 9@250], the result is "9".
                    if (searchMovementLogOfMonth.getDate().getTime() > searchMovementLogOfMonthOriginal.getDate().getTime()) {
                        sb.append(searchMovementLogOfMonth.getId());
                        if (i != list.size() - 1) {
                            sb.append(",");
                        }
                    }
                }
                if (sb.length() > 0) {
                    // Changes are staged in newdata while data stays as before; refreshMonth
                    // promotes them later. The row is matched by the same month millis and userId
                    // that monthToValues stored.
                    super.update("monthIndexLog", monthToNewDataValues(month, list), "month = ? and userId = ?", new String[]{DateUtils.parseYearMonth(month).getTime() + "", userId});
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        AppLog.debug("DayLogDbAdapter", "insert month end");
        return sb.toString();
    }


    public int deleteMonth(String month) {
        // This value is returned only when an exception occurs before the delete, such as a month
        // that cannot be parsed; otherwise the result of super.delete is returned.
        int rvalue = -10014;
        try {
            Date date = DateUtils.parseYearMonth(month);
            UserInfo userInfo = (UserInfo) StorageManager.getInstance().getStorage().get("userInfo");
            String userId = userInfo != null ? userInfo.getId() : "0";

            AppLog.debug("DayLogDbAdapter", "deleteMonth start");
            rvalue = super.delete("monthIndexLog", "month = ? and userId = ?"
                    , new String[]{String.valueOf(date.getTime()), userId});
        } catch (Exception e) {
            e.printStackTrace();
        }
        AppLog.debug("DayLogDbAdapter", "deleteMonth end");
        return rvalue;
    }

    /**
     * Returns the committed "data" list of the user's row for the month, or null when there is no
     * row or the column is empty. The month must parse, since its millis are written straight into
     * the SQL.
     */
    public List<SearchMovementLogOfMonth> queryMonthIndex(String month) {
        List<SearchMovementLogOfMonth> indexList = null;
        AppLog.debug("DayLogDbAdapter", "queryExistMonthRecord start");
        Date date = DateUtils.parseYearMonth(month);
        UserInfo userInfo = (UserInfo) StorageManager.getInstance().getStorage().get("userInfo");
        String userid = userInfo != null ? userInfo.getId() : "0";
        StringBuffer sbSql = new StringBuffer();
        sbSql.append("select * from ").append("monthIndexLog").append(" where userId = ?")
                .append(" and month = " + date.getTime());
        Cursor recordCursor = null;
        try {
            recordCursor = super.rawQuery(sbSql.toString(), new String[]{userid});
            // Only the first matching row is read, even if repeated inserts for the month have
            // left more than one.
            if (recordCursor.moveToNext()) {
                indexList = cursorToMonthList(recordCursor);
            }
        } catch (Exception e) {
            AppLog.warn("DayLogDbAdapter", e);
        } finally {
            super.closeCursor(recordCursor);
        }
        AppLog.debug("DayLogDbAdapter", "queryExistMonthRecord end");
        return indexList;
    }

    /**
     * Returns the staged "newdata" list of the same month row that queryMonthIndex reads.
     */
    public List<SearchMovementLogOfMonth> queryMonthNewData(String month) {
        List<SearchMovementLogOfMonth> indexList = null;
        AppLog.debug("DayLogDbAdapter", "queryExistMonthRecord start");
        Date date = DateUtils.parseYearMonth(month);
        UserInfo userInfo = (UserInfo) StorageManager.getInstance().getStorage().get("userInfo");
        String userid = userInfo != null ? userInfo.getId() : "0";
        StringBuffer sbSql = new StringBuffer();
        sbSql.append("select * from ").append("monthIndexLog").append(" where userId = ?")
                .append(" and month = " + date.getTime());
        Cursor recordCursor = null;
        try {
            recordCursor = super.rawQuery(sbSql.toString(), new String[]{userid});
            if (recordCursor.moveToNext()) {
                indexList = cursorToNewMonthList(recordCursor);
            }
        } catch (Exception e) {
            AppLog.warn("DayLogDbAdapter", e);
        } finally {
            super.closeCursor(recordCursor);
        }
        AppLog.debug("DayLogDbAdapter", "queryExistMonthRecord end");
        return indexList;
    }

    /**
     * Promotes the staged list: it deletes the month row and reinserts it with newdata as data. It
     * does nothing when nothing is staged.
     */
    public void refreshMonth(String date) {
        List<SearchMovementLogOfMonth> newMonthIndex = queryMonthNewData(date);
        if (newMonthIndex == null || newMonthIndex.size() == 0) {
            return;
        }
        deleteMonth(date);
        // monthToValues sets only userId, month and data, so the reinserted row carries no staged
        // list from this code.
        ContentValues contentValues = monthToValues(date, newMonthIndex);
        if (contentValues != null) {
            super.insert("monthIndexLog", contentValues);
        }
    }
}
