/*
 * Formats numbers to a chosen number of decimal places and strips fixed label words from names.
 */
package com.obnoro.kangxi.business.utils;

import com.obnoro.kangxi.framework.util.StringUtils;

import java.text.DecimalFormat;

public class FormatUtils {

    /**
     * 按类型格式化小数位数。
     * 
     * @param v 需要格式化的数字
     * @param type 格式类型, 10001-10004 分别保留最多1-4位小数
     * @return 格式化后的结果
     */
    public static String formatDecimal(double v, int type) {
        DecimalFormat decimalFormat = new DecimalFormat();
        // Only the four listed codes set a pattern; any other value keeps the default-locale
        // pattern of the new DecimalFormat. With "0.##", 3.14159 gives "3.14" and 2.0 gives "2",
        // because '#' drops trailing zeros.
        switch (type) {
            case 10001:
                decimalFormat.applyPattern("0.#");
                break;
            case 10002:
                decimalFormat.applyPattern("0.##");
                break;
            case 10003:
                decimalFormat.applyPattern("0.###");
                break;
            case 10004:
                decimalFormat.applyPattern("0.####");
                break;
        }
        return decimalFormat.format(v);
    }

    /**
     * 过虑固定的标示注意
     */
    public static String removeLabels(String name) {
        if (StringUtils.isEmpty(name)) {
            return "";
        }
        // Every occurrence of each of the three label words is removed. A null or empty name
        // returns "" instead of null.
        return new String(name.replaceAll("处方", "").replaceAll("扬州版", "").replaceAll("高清", ""));
    }

}
