/*
 * Picks a practice date for prescription records and day logs by checking three sections in a
 * fixed order: warm-up, then exercise prescription, then relaxation. For each section,
 * getFirstPracticeDate returns the first non-null date in its Borg list. The other methods return
 * that date or copy it into a DayLogData. fillPracticeDate only replaces a log's date with an
 * earlier one.
 */
package com.obnoro.kangxi.business.utils;

import com.obnoro.kangxi.business.model.courses.practice.DayLogData;
import com.obnoro.kangxi.business.model.courses.practice.newmodel.ScheduleModule;
import com.obnoro.kangxi.business.model.courses.practice.newmodel.UserActionBorg;
import com.obnoro.kangxi.business.model.courses.practice.newmodel.UserPracticeRecordRegBody;
import com.obnoro.kangxi.business.model.courses.practice.newmodel.prescriptionevalation.PrescriptionRecordRegBody;
import com.obnoro.kangxi.framework.util.StringUtils;

import java.util.List;

/**
 * 工具
 */
public class PracticeDateUtils {
    /**
     * 从上课记录中获取课程日期
     */
    public static String getFirstPracticeDate(UserPracticeRecordRegBody record) {
        // A null record, a null list or an empty list, or a list where no entry has a date, all
        // yield null.
        if (record == null) {
            return null;
        }

        String date = null;

        List<UserActionBorg> userActionBorgs = record.getUserActionBorgs();

        if (userActionBorgs == null) {
            return null;
        }

        else if (userActionBorgs.size() == 0) {
            return null;
        }

        // "First" means list position, not the earliest date: entries are scanned in order and the
        // first non-null date wins.
        for (UserActionBorg borg : userActionBorgs) {
            if (borg.getPracticeDate() == null) {
                continue;
            }
            date = borg.getPracticeDate().toString();
            break;
        }

        return date;
    }

    /**
     * 获取记录的上课时间
     */
    public static String getPrescriptionPracticeDate(PrescriptionRecordRegBody record) {
        // The three sections are tried in priority order; a later section is consulted only while
        // no date has been found.
        if (record == null) {
            return null;
        }

        String date = null;
        if (StringUtils.isEmpty(date)) {
            date = getFirstPracticeDate(record.getScheduleInfoWarmupinfos());
        }

        if (StringUtils.isEmpty(date)) {
            date = getFirstPracticeDate(record.getExercisePrescription());
        }

        if (StringUtils.isEmpty(date)) {
            date = getFirstPracticeDate(record.getScheduleInfoRelaxinfos());
        }

        return date;
    }

    /**
     * 使用规则从处方记录中最早的上课日期来填充
     */
    public static void fillDayLogFromSchedule(DayLogData log) {
        // Same priority order as above. Whichever section supplies the date also supplies
        // ucourseid and scheduleid, so all three fields always come from one section.
        if (log == null) {
            return;
        }

        String practiceDate = null;
        if (StringUtils.isEmpty(practiceDate)) {
            practiceDate = getFirstPracticeDate(log.getScheduleInfoWarmupinfos());
            if (!StringUtils.isEmpty(practiceDate)) {
                log.setUcourseid(log.getScheduleInfoWarmupinfos().getUcourseid());
                log.setScheduleid(log.getScheduleInfoWarmupinfos().getScheduleid());
            }
        }

        if (StringUtils.isEmpty(practiceDate)) {
            practiceDate = getFirstPracticeDate(log.getExercisePrescription());
            if (!StringUtils.isEmpty(practiceDate)) {
                log.setUcourseid(log.getExercisePrescription().getUcourseid());
                log.setScheduleid(log.getExercisePrescription().getScheduleid());
            }
        }

        if (StringUtils.isEmpty(practiceDate)) {
            practiceDate = getFirstPracticeDate(log.getScheduleInfoRelaxinfos());
            if (!StringUtils.isEmpty(practiceDate)) {
                log.setUcourseid(log.getScheduleInfoRelaxinfos().getUcourseid());
                log.setScheduleid(log.getScheduleInfoRelaxinfos().getScheduleid());
            }
        }

        // If no section has a date, the log is returned without changes, including any date it
        // already held.
        if (StringUtils.isEmpty(practiceDate)) {
            return;
        }
        log.setPracticeDate(practiceDate);
    }

    /**
     * 从课表中填充practiceDate
     */
    public static void fillPracticeDate(PrescriptionRecordRegBody schedule, DayLogData log) {
        // The schedule's date is resolved in the same warm-up, prescription, relaxation order
        // before it is compared with the log.
        if (schedule == null) {
            return;
        }
        else if (log == null) {
            return;
        }

        String practiceDate = null;
        if (StringUtils.isEmpty(practiceDate)) {
            practiceDate = getFirstPracticeDate(schedule.getScheduleInfoWarmupinfos());
        }

        if (StringUtils.isEmpty(practiceDate)) {
            practiceDate = getFirstPracticeDate(schedule.getExercisePrescription());
        }

        if (StringUtils.isEmpty(practiceDate)) {
            practiceDate = getFirstPracticeDate(schedule.getScheduleInfoRelaxinfos());
        }

        // The log is updated only when it has no date yet, or when DateUtils.isBefore says the
        // schedule's date is earlier. Repeated calls over several schedules therefore leave the
        // log holding the earliest date. A schedule with no date changes nothing.
        String logDate = log.getPracticeDate();
        if (StringUtils.isEmpty(practiceDate)) {
            return;
        }

        else if (StringUtils.isEmpty(logDate)) {
            log.setPracticeDate(practiceDate);
            return;
        }

        else if (DateUtils.isBefore(practiceDate, logDate)) {
            log.setPracticeDate(practiceDate);
        }

    }

    /**
     * Returns true when the action string contains the plank label; a null practice gives false.
     */
    public static boolean isPlankSupport(ScheduleModule practice) {
        return practice != null && practice.getActionstr().indexOf("平板支撑") != -1;
    }

}
