// Stand-in for haibin CalendarView: a month grid that computes its days, marks scheme days and reports the selected day.
package com.haibin.calendarview;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.FrameLayout;

import java.util.ArrayList;
import java.util.List;

public class CalendarView extends FrameLayout {

    public interface OnDateSelectedListener {
        void onDateSelected(Calendar calendar, boolean isClick);
    }

    public interface OnYearChangeListener {
        void onYearChange(int year);
    }

    private static final String[] WEEK_DAYS = {"日", "一", "二", "三", "四", "五", "六"};

    private final Calendar today = new Calendar();
    private Calendar selected;
    /** First day of the month shown. */
    private int shownYear;
    private int shownMonth;
    private boolean weekMode;
    private List<Calendar> schemes = new ArrayList<>();
    private OnDateSelectedListener dateSelectedListener;
    private OnYearChangeListener yearChangeListener;
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public CalendarView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setWillNotDraw(false);
        java.util.Calendar now = java.util.Calendar.getInstance();
        today.setYear(now.get(java.util.Calendar.YEAR));
        today.setMonth(now.get(java.util.Calendar.MONTH) + 1);
        today.setDay(now.get(java.util.Calendar.DAY_OF_MONTH));
        selected = day(today.getYear(), today.getMonth(), today.getDay());
        shownYear = today.getYear();
        shownMonth = today.getMonth();
    }

    public int getCurYear() {
        return today.getYear();
    }

    public int getCurMonth() {
        return today.getMonth();
    }

    public int getCurDay() {
        return today.getDay();
    }

    /** The listener hears of the day selected at start once the view is up. */
    public void setOnDateSelectedListener(OnDateSelectedListener listener) {
        this.dateSelectedListener = listener;
        if (listener != null) {
            post(new Runnable() {
                @Override
                public void run() {
                    if (dateSelectedListener != null) {
                        dateSelectedListener.onDateSelected(selected, false);
                    }
                }
            });
        }
    }

    public void setOnYearChangeListener(OnYearChangeListener listener) {
        this.yearChangeListener = listener;
    }

    /** Marks the given days with their scheme colour. */
    public void setSchemeDate(List<Calendar> schemeDates) {
        this.schemes = schemeDates == null ? new ArrayList<Calendar>() : schemeDates;
        invalidate();
    }

    public void scrollToNext() {
        scrollMonths(1);
    }

    public void scrollToPre() {
        scrollMonths(-1);
    }

    /** Shows another month and selects its first day, or today in the current month. */
    private void scrollMonths(int months) {
        int oldYear = shownYear;
        int index = shownYear * 12 + shownMonth - 1 + months;
        shownYear = index / 12;
        shownMonth = index % 12 + 1;
        boolean current = shownYear == today.getYear() && shownMonth == today.getMonth();
        select(day(shownYear, shownMonth, current ? today.getDay() : 1), false);
        if (oldYear != shownYear && yearChangeListener != null) {
            yearChangeListener.onYearChange(shownYear);
        }
    }

    void setWeekMode(boolean weekMode) {
        this.weekMode = weekMode;
        requestLayout();
        invalidate();
    }

    private void select(Calendar calendar, boolean isClick) {
        selected = calendar;
        shownYear = calendar.getYear();
        shownMonth = calendar.getMonth();
        requestLayout();
        invalidate();
        if (dateSelectedListener != null) {
            dateSelectedListener.onDateSelected(calendar, isClick);
        }
    }

    private static Calendar day(int year, int month, int day) {
        Calendar calendar = new Calendar();
        calendar.setYear(year);
        calendar.setMonth(month);
        calendar.setDay(day);
        return calendar;
    }

    /** Empty cells before the 1st of the shown month, weeks starting on Sunday. */
    private int leadingBlanks() {
        java.util.Calendar c = java.util.Calendar.getInstance();
        c.clear();
        c.set(shownYear, shownMonth - 1, 1);
        return c.get(java.util.Calendar.DAY_OF_WEEK) - 1;
    }

    private int daysInMonth() {
        java.util.Calendar c = java.util.Calendar.getInstance();
        c.clear();
        c.set(shownYear, shownMonth - 1, 1);
        return c.getActualMaximum(java.util.Calendar.DAY_OF_MONTH);
    }

    private int monthRows() {
        return (leadingBlanks() + daysInMonth() + 6) / 7;
    }

    /** The row of the shown month that holds the selected day. */
    private int selectedRow() {
        return selected.getYear() == shownYear && selected.getMonth() == shownMonth
                ? (leadingBlanks() + selected.getDay() - 1) / 7 : 0;
    }

    private float dp(float value) {
        return value * getResources().getDisplayMetrics().density;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int rows = weekMode ? 1 : monthRows();
        int height = (int) (dp(24f) + rows * dp(44f));
        super.onMeasure(widthMeasureSpec, MeasureSpec.makeMeasureSpec(height, MeasureSpec.EXACTLY));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float cellWidth = getWidth() / 7f;
        float rowHeight = dp(44f);
        float header = dp(24f);
        paint.setTextAlign(Paint.Align.CENTER);
        paint.setTextSize(dp(12f));
        paint.setColor(Color.GRAY);
        for (int i = 0; i < 7; i++) {
            canvas.drawText(WEEK_DAYS[i], cellWidth * (i + 0.5f), header * 0.7f, paint);
        }
        int blanks = leadingBlanks();
        int firstRow = weekMode ? selectedRow() : 0;
        int lastRow = weekMode ? firstRow : monthRows() - 1;
        for (int d = 1; d <= daysInMonth(); d++) {
            int cell = blanks + d - 1;
            int row = cell / 7;
            if (row < firstRow || row > lastRow) {
                continue;
            }
            float cx = cellWidth * (cell % 7 + 0.5f);
            float cy = header + rowHeight * (row - firstRow + 0.5f);
            Calendar scheme = findScheme(d);
            if (selected.isSameDay(shownYear, shownMonth, d)) {
                paint.setColor(Color.rgb(19, 172, 240));
                canvas.drawCircle(cx, cy, Math.min(cellWidth, rowHeight) * 0.4f, paint);
            } else if (scheme != null) {
                paint.setColor(scheme.getSchemeColor());
                canvas.drawCircle(cx, cy + rowHeight * 0.32f, dp(3f), paint);
            }
            boolean isSelected = selected.isSameDay(shownYear, shownMonth, d);
            paint.setTextSize(dp(15f));
            paint.setColor(isSelected ? Color.WHITE : today.isSameDay(shownYear, shownMonth, d) ? Color.rgb(19, 172, 240) : Color.DKGRAY);
            canvas.drawText(String.valueOf(d), cx, cy + dp(5f), paint);
        }
    }

    private Calendar findScheme(int d) {
        for (Calendar scheme : schemes) {
            if (scheme.isSameDay(shownYear, shownMonth, d)) {
                return scheme;
            }
        }
        return null;
    }

    /** A tap on a day selects it. */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Only taps are handled in this stub; the library's CalendarView also lets a swipe move to
        // another month.
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            return true;
        }
        if (event.getAction() != MotionEvent.ACTION_UP || event.getY() < dp(24f)) {
            return false;
        }
        int row = (int) ((event.getY() - dp(24f)) / dp(44f)) + (weekMode ? selectedRow() : 0);
        int column = (int) (event.getX() / (getWidth() / 7f));
        int d = row * 7 + column - leadingBlanks() + 1;
        if (d >= 1 && d <= daysInMonth()) {
            select(day(shownYear, shownMonth, d), true);
        }
        return true;
    }
}
