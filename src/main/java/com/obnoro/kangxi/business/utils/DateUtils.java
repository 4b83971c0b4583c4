package com.obnoro.kangxi.business.utils;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * 日期工具
 */
public class DateUtils {

    private static final String DATE_TIME = "yyyy-MM-dd HH:mm:ss";
    private static final String DATE = "yyyy-MM-dd";

    /**
     * Pattern for each format type: 7 and 8 are chart time texts, 11 a day, 12 a full timestamp
     * and 1100 a day written in Chinese.
     */
    private static String patternOf(int type) {
        // Any other type, 12 included, falls back to the full timestamp pattern.
        switch (type) {
            case 7:
                return "HH:mm:ss";
            case 8:
                return "HH:mm";
            case 11:
                return DATE;
            case 1100:
                return "yyyy\u5e74MM\u6708dd\u65e5";
            case 12:
            default:
                return DATE_TIME;
        }
    }

    public static String formatDateByType(Date date, int type) {
        return formatDateWithPattern(date, patternOf(type));
    }

    public static String formatDateWithPattern(Date date, String pattern) {
        // A null date gives an empty string, so callers can show the result directly.
        if (date == null) {
            return "";
        }
        // SimpleDateFormat is not thread-safe, so each call builds its own and these static
        // methods can run on any thread.
        return new SimpleDateFormat(pattern, Locale.getDefault()).format(date);
    }

    public static String formatDate(Date date) {
        return formatDateWithPattern(date, DATE);
    }

    public static String getToday() {
        return formatDate(new Date());
    }

    public static String formatTimestamp(String pattern, long time) {
        return formatDateWithPattern(new Date(time), pattern);
    }

    /**
     * Returns null when the text does not match the pattern.
     */
    public static Date parseDate(String date, String pattern) {
        if (date == null) {
            return null;
        }
        try {
            // Parsing is lenient and reads only as much text as the pattern needs, so trailing
            // text is ignored.
            return new SimpleDateFormat(pattern, Locale.getDefault()).parse(date);
        } catch (ParseException e) {
            return null;
        }
    }

    /**
     * Reads "yyyy-MM-dd HH:mm:ss", or a plain day as its midnight.
     */
    public static Date parseDateTime(String date) {
        Date result = parseDate(date, DATE_TIME);
        // The full pattern must be tried first. The day pattern would also accept a full timestamp
        // and drop its time.
        return result != null ? result : parseDate(date, DATE);
    }

    public static Date parseYearMonth(String month) {
        return parseDate(month, "yyyy-MM");
    }

    /**
     * Reformats a date text with the given pattern; text that is no date comes back unchanged.
     */
    public static String formatDateString(String date, String pattern) {
        Date parsed = parseDateTime(date);
        return parsed == null ? date : formatDateWithPattern(parsed, pattern);
    }

    /**
     * Whole days from the first day to the second; the times of day are ignored.
     */
    public static long daysBetween(String start, String end) {
        // Both sides are cut to their day first. Either text failing to parse leaves null here,
        // and the subtraction below then throws NullPointerException.
        Date startDay = parseDate(formatDateString(start, DATE), DATE);
        Date endDay = parseDate(formatDateString(end, DATE), DATE);
        // Integer division truncates, e.g. "2018-05-01 23:00:00" to "2018-05-03 01:00:00" gives 2.
        return (endDay.getTime() - startDay.getTime()) / (24L * 60 * 60 * 1000);
    }

    public static boolean isBefore(String first, String second) {
        // Both texts must parse; otherwise this throws NullPointerException.
        return parseDateTime(first).before(parseDateTime(second));
    }

    /**
     * A chart label from a create time with its dashes taken out: "20180501 08:00:00" becomes "05-01".
     */
    public static String convertDateFormat(String date) {
        // This relies on prefix parsing: only "yyyyMMdd" is read and the time after it is ignored.
        return formatDateWithPattern(parseDate(date, "yyyyMMdd"), "MM-dd");
    }

    /**
     * A day without time becomes that day's midnight in full form.
     */
    public static String toDateTimeString(String date) {
        return formatDateString(date, DATE_TIME);
    }

    /**
     * "HH:mm:ss" or "mm:ss" to seconds.
     */
    public static int parseTimeToSeconds(String time) {
        // For example, "01:02:03" gives (1 * 60 + 2) * 60 + 3 = 3723 and "02:03" gives 123. A part
        // that is not a number throws NumberFormatException.
        int seconds = 0;
        for (String part : time.split(":")) {
            seconds = seconds * 60 + Integer.parseInt(part.trim());
        }
        return seconds;
    }
}
