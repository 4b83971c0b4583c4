/*
 * Turns a count of seconds into either a zero-padded "mm:ss" clock or a compact
 * minutes-and-seconds label using ' and " marks.
 */
package com.obnoro.kangxi.business.utils;

/**
 * 格式化时间
 * "00:00" 或 "0'0""
 *
 */
public class TimeFormatUtils {
    /**
     *
     * @param count 秒数
     * @return 分:秒
     */
    public static String formatClock(int count) {
        if (count <= 0) {
            return "00:00";
        }
        // 125 seconds splits into minute 2 and second 5, giving "02:05". Minutes are not limited
        // to 59, so 6000 gives "100:00".
        int minute = count / 60;
        int second = count % 60;

        return padTwoDigits(minute) + ":" + padTwoDigits(second);
    }

    public static String padTwoDigits(int n) {
        // Only values 0 to 9 get a leading zero; 10 or more, and negative values, are printed
        // unchanged.
        return (n >= 0 && n < 10) ? ("0" + Integer.toString(n)) : ("" + n);
    }

    /**
     * n'n"
     *
     * @param count
     * @return
     */
    public static String formatDurationChinese(int count) {
        if (count <= 0) {
            return "0\"";
        }
        // 125 gives 2'5", 120 gives just 2' because a zero seconds part is left out, and 45 gives
        // 45".
        int minute = count / 60;
        int second = count % 60;

        String time = "";
        if (minute > 0) {
            time += minute + "'";
        }
        if (second > 0) {
            time += second + "\"";
        }
        return time;
    }
}
