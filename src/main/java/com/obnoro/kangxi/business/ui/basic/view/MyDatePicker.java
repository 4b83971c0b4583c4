/*
 * Hides the calendar view, leaving the spinners, and relays date changes to its own listener type,
 * which carries MyDatePicker.
 */
package com.obnoro.kangxi.business.ui.basic.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.DatePicker;

/**
 * 只显示年月日滚轮的日期选择器, 日期改变时回调自己的监听器
 */
public class MyDatePicker extends DatePicker {

    public MyDatePicker(Context context, AttributeSet attrs) {
        super(context, attrs);
        setCalendarViewShown(false);
    }

    /**
     * @param month 从0开始的月份
     */
    public void init(int year, int month, int day, final OnDateChangedListener listener) {
        // Wraps the listener so callbacks pass this MyDatePicker, not a plain DatePicker; a null
        // listener is allowed and simply gets no calls.
        super.init(year, month, day, new DatePicker.OnDateChangedListener() {
            @Override
            public void onDateChanged(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
                if (listener != null) {
                    listener.onDateChanged(MyDatePicker.this, year, monthOfYear, dayOfMonth);
                }
            }
        });
    }

    public interface OnDateChangedListener {
        /**
         * month is zero-based too, as DatePicker reports it.
         */
        void onDateChanged(MyDatePicker view, int year, int month, int day);
    }
}
