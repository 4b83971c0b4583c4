/*
 * Null-safe string checks: empty, blank, equality that treats two nulls as equal, an eleven-digit
 * phone number, and plain decimal numbers.
 */
package com.obnoro.kangxi.framework.util;

import java.util.regex.Pattern;

public class StringUtils {

    /**
     * A 1 followed by exactly ten digits: "13800000941" matches, while "+8613800000941" and
     * "1380000094" do not.
     */
    private static final Pattern PHONE_NUMBER = Pattern.compile("^1\\d{10}$");

    public static boolean isEmpty(String str) {
        return str == null || str.length() == 0;
    }

    /**
     * 为空或只有空白字符
     */
    public static boolean isBlank(String str) {
        return str == null || str.trim().length() == 0;
    }

    /**
     * 两个都为空, 或内容相同
     */
    public static boolean isEqual(String first, String second) {
        return first == null ? second == null : first.equals(second);
    }

    /**
     * 11位手机号码
     */
    public static boolean isPhoneNumber(String str) {
        return str != null && PHONE_NUMBER.matcher(str).matches();
    }

    /**
     * @param integer 只允许整数
     */
    public static boolean isNumber(String str, boolean integer) {
        if (isEmpty(str)) {
            return false;
        }
        // With integer false, one fractional part is allowed: "3.5" passes, but "3.", ".5" and
        // "-1" fail, because matches tests the whole string.
        return str.matches(integer ? "\\d+" : "\\d+(\\.\\d+)?");
    }
}
