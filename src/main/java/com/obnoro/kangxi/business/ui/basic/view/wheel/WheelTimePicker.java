/*
 * Builds a five-wheel picker for year, month, day, hour and minute inside a given view, and reads
 * the chosen value back as text. The constructor only stores the view and the picker type.
 * setupWheels must run before getSelectedTime, because it looks up the wheels, fills their
 * adapters and sets their starting items. Listeners on the year and month wheels rebuild the day
 * wheel, so its range follows the month length and leap years. The picker type decides which
 * wheels are hidden and how the base text size is scaled.
 */
package com.obnoro.kangxi.business.ui.basic.view.wheel;

import android.content.Context;
import android.view.View;

import com.obnoro.kangxi.R;
import com.obnoro.kangxi.business.ui.basic.view.popup.TimePopupWindow;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.List;

/**
 * 时间选取器
 */
public class WheelTimePicker {
    /**
     * Container that setupWheels searches by id for the five wheels; setView replaces it.
     */
    private View view;
    private WheelView wv_year;
    private WheelView wv_month;
    private WheelView wv_day;
    private WheelView wv_hours;
    private WheelView wv_mins;
    /**
     * Base size that setupWheels scales for the wheels; it is read only there, so it must be set
     * before that call.
     */
    public int textSize;

    private TimePopupWindow.Type pickerType;

    /**
     * These bounds are static and shared by all instances. Year index 0 is minYear, and every
     * setupWheels call resets maxYear, so the latest call sets the last year for every picker.
     */
    private static int minYear = 1900;
    private static int maxYear = 2100;


    /**
     * Pattern yyyy-MM-dd HH:mm; getSelectedTime builds its text by hand and does not use this
     * format.
     */
    public static DateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm");

    /**
     * 时间选择器
     * @param type 类型：年月日时分
     */
    public WheelTimePicker(View view, TimePopupWindow.Type type) {
        super();
        this.view = view;
        this.pickerType = type;
        setView(view);
    }

    /**
     * 获取选择的时间字符串
     */
    public String getSelectedTime() {
        // Turns wheel indexes back into values: year index plus minYear, month and day index plus
        // 1, hour and minute as they are. Nothing is zero-padded, so indexes 90, 0, 4, 9, 5 give
        // "1990-1-5 9:5".
        StringBuffer sb = new StringBuffer();
        sb.append((wv_year.getCurrentItem() + minYear)).append("-")
                .append((wv_month.getCurrentItem() + 1)).append("-").append((wv_day.getCurrentItem() + 1)).append(" ")
                .append(wv_hours.getCurrentItem()).append(":").append(wv_mins.getCurrentItem());

        return sb.toString();
    }



    /**
     * 设置选择器
     */
    public void setupWheels(int year, int month, int day, int h, int m,boolean isUseValue) {
        // 月
        final String month_31[] = {"1", "3", "5", "7", "8", "10", "12"};
        final String month_30[] = {"4", "6", "9", "11"};
        // Month numbers are kept as strings, so the lookups below convert the 1-based month with
        // String.valueOf; a month in neither list is February.
        final List<String> list_big = Arrays.asList(month_31);
        final List<String> list_little = Arrays.asList(month_30);
        final Context context = view.getContext();
        wv_year = (WheelView) view.findViewById(R.id.year);

        // The year wheel ends at the passed year, so with isUseValue the selected year is the last
        // item; year 2024 gives items 1900 to 2024 and index 124.
        maxYear = year;
        NumericWheelAdapter yearAdapter = new NumericWheelAdapter(
                minYear, maxYear);
        wv_year.setAdapter(yearAdapter);// 设置"年"的显示数据
        wv_year.setLabel(context.getString(R.string.pickerview_year));
        if(isUseValue) {
            wv_year.setCurrentItem(year - minYear);
        }else{
            // Without isUseValue the wheels start at 1960, month index 5 (June) and day index 15
            // (the 16th). The day range is still computed from the passed month and year.
            wv_year.setCurrentItem(1960 - minYear);
        }
        // 月
        wv_month = (WheelView) view.findViewById(R.id.month);
        NumericWheelAdapter monthAdapter = new NumericWheelAdapter(
                1, 12);
        wv_month.setAdapter(monthAdapter);
        wv_month.setLabel(context.getString(R.string.pickerview_month));
        if(isUseValue) {
            wv_month.setCurrentItem(month);  //当月值 减1
        }else{
            wv_month.setCurrentItem(5);
        }
        // 日
        wv_day = (WheelView) view.findViewById(R.id.day);
        // month is zero-based, like the month wheel index, so j is the calendar month: month 1
        // gives j = 2, February, whose day range then depends on year.
        int j=month+1;

        NumericWheelAdapter dayAdapter;
        if (list_big.contains(String.valueOf(j))) {
            dayAdapter = new NumericWheelAdapter(1, 31);
        } else if (list_little.contains(String.valueOf(j))) {
            dayAdapter = new NumericWheelAdapter(1, 30);
        } else {
            // 闰年
            if ((year % 4 == 0 && year % 100 != 0) || year % 400 == 0) {
                dayAdapter = new NumericWheelAdapter(1, 29);
            } else {
                dayAdapter = new NumericWheelAdapter(1, 28);
            }
        }
        wv_day.setAdapter(dayAdapter);
        wv_day.setLabel(context.getString(R.string.pickerview_day));

        if(isUseValue) {
          wv_day.setCurrentItem(day - 1);
        }else{
            wv_day.setCurrentItem(15);
        }
        // 时
        wv_hours = (WheelView) view.findViewById(R.id.hour);
        NumericWheelAdapter hourAdapter = new NumericWheelAdapter(0,
                23);
        wv_hours.setAdapter(hourAdapter);
        wv_hours.setLabel(context.getString(R.string.pickerview_hours));
        // The hour and minute wheels start at 0, so h and m are used directly as indexes in both
        // modes.
        wv_hours.setCurrentItem(h);

        // 分
        wv_mins = (WheelView) view.findViewById(R.id.min);
        NumericWheelAdapter minuteAdapter = new NumericWheelAdapter(0,
                59);
        wv_mins.setAdapter(minuteAdapter);
        wv_mins.setLabel(context.getString(R.string.pickerview_minutes));
        wv_mins.setCurrentItem(m);

        // 添加"年"监听
        OnWheelChangedListener wheelListener_year = new OnWheelChangedListener() {
            @Override
            public void onChanged(WheelView wheel, int oldValue, int newValue) {
                // Only February depends on the year; for other months the same 31 or 30 range is
                // set again.
                int year_num = newValue + minYear;
                int maxDay = 28;
                // 判断大小月及是否闰年,用来确定"日"的数据
                if (list_big.contains(String.valueOf(wv_month.getCurrentItem() + 1))) {
                    wv_day.setAdapter(new NumericWheelAdapter(1, 31));
                    maxDay = 31;
                } else if (list_little.contains(String.valueOf(wv_month.getCurrentItem() + 1))) {
                    wv_day.setAdapter(new NumericWheelAdapter(1, 30));
                    maxDay = 30;
                } else {
                    if ((year_num % 4 == 0 && year_num % 100 != 0)
                            || year_num % 400 == 0) {
                        wv_day.setAdapter(new NumericWheelAdapter(1, 29));
                        maxDay = 29;
                    } else {
                        wv_day.setAdapter(new NumericWheelAdapter(1, 28));
                    }
                }
                // 当前选中的日超出当月天数时，移到最后一天
                if (wv_day.getCurrentItem() > maxDay - 1) {
                    // Clamps the day after a shorter range is set: the 31st (index 30) moved to a
                    // 28-day February becomes index 27, the 28th.
                    wv_day.setCurrentItem(maxDay - 1);
                }
            }
        };
        // 添加"月"监听
        OnWheelChangedListener wheelListener_month = new OnWheelChangedListener() {
            @Override
            public void onChanged(WheelView wheel, int oldValue, int newValue) {
                int month_num = newValue + 1;
                int maxDay = 28;
                // 判断大小月及是否闰年,用来确定"日"的数据
                if (list_big
                        .contains(String.valueOf(month_num))) {
                    wv_day.setAdapter(new NumericWheelAdapter(1, 31));
                    maxDay = 31;
                } else if (list_little.contains(String
                        .valueOf(month_num))) {
                    wv_day.setAdapter(new NumericWheelAdapter(1, 30));
                    maxDay = 30;
                } else {
                    // The year comes from the year wheel's current item, so a month change uses
                    // the year shown at that moment.
                    if (((wv_year.getCurrentItem() + minYear) % 4 == 0 &&
                            (wv_year.getCurrentItem() + minYear) % 100
                                    != 0)

                            || (wv_year.getCurrentItem() + minYear)
                            % 400 == 0) {
                        wv_day.setAdapter(new NumericWheelAdapter(1, 29));
                        maxDay = 29;
                    } else {
                        wv_day.setAdapter(new NumericWheelAdapter(1, 28));
                    }
                }
                // 当前选中的日超出当月天数时，移到最后一天
                if (wv_day.getCurrentItem() > maxDay - 1) {
                    wv_day.setCurrentItem(maxDay - 1);
                }
            }
        };
        // 添加"年"监听
        wv_year.addChangingListener(wheelListener_year);
        // 添加"月"监听
        wv_month.addChangingListener(wheelListener_month);


        // Scales this.textSize with integer division. A size of 1080 gives (1080/100)*3 = 30 for
        // ALL and MONTH_DAY_HOUR_MIN, and 40 for the other types; any value under 100 gives 0.
        // This local variable shadows the field.
        int textSize = 0;
        switch (pickerType) {
            case ALL:
                textSize = (this.textSize / 100) * 3;
                break;
            case YEAR_MONTH:
                textSize = (this.textSize / 100) * 4;
                // Hidden wheels keep their adapters and items, and getSelectedTime still reads all
                // five.
                wv_day.setVisibility(View.GONE);
                wv_hours.setVisibility(View.GONE);
                wv_mins.setVisibility(View.GONE);
                break;
            case YEAR_MONTH_DAY:
                textSize = (this.textSize / 100) * 4;
                wv_hours.setVisibility(View.GONE);
                wv_mins.setVisibility(View.GONE);

                break;
            case HOURS_MINS:
                textSize = (this.textSize / 100) * 4;
                wv_year.setVisibility(View.GONE);
                wv_month.setVisibility(View.GONE);
                wv_day.setVisibility(View.GONE);

                break;
            case MONTH_DAY_HOUR_MIN:
                textSize = (this.textSize / 100) * 3;
                wv_year.setVisibility(View.GONE);
                break;
        }
        // Every wheel gets the same size, including hidden ones.
        wv_day.textSize = textSize;
        wv_month.textSize = textSize;
        wv_year.textSize = textSize;
        wv_hours.textSize = textSize;
        wv_mins.textSize = textSize;

     }

    /**
     * Only replaces the stored view; wheels already found by setupWheels are not looked up again.
     */
    public void setView(View view) {
        this.view = view;
    }


}
