/*
 * Adds a row of five WheelViews, year to minute, under the picker bar, lets WheelTimePicker set
 * them up for the chosen Type, and on confirm parses the picked time with
 * WheelTimePicker.dateFormat and passes the Date to the listener.
 */
package com.obnoro.kangxi.business.ui.basic.view.popup;

import android.app.Activity;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.obnoro.kangxi.R;
import com.obnoro.kangxi.business.ui.basic.view.wheel.WheelTimePicker;
import com.obnoro.kangxi.business.ui.basic.view.wheel.WheelView;

import java.text.ParseException;
import java.util.Calendar;
import java.util.Date;

/**
 * 从底部弹出的时间选择器: 年、月、日、时、分五个滚轮, 按类型隐藏不用的滚轮
 */
public class TimePopupWindow extends PickerPopupWindow {

    /**
     * 选择器类型: 显示哪几个滚轮
     */
    public enum Type {
        ALL, YEAR_MONTH_DAY, HOURS_MINS, MONTH_DAY_HOUR_MIN, YEAR_MONTH
    }

    private final WheelTimePicker wheelTime;

    private OnTimeSelectListener timeSelectListener;

    /**
     * @param useCurrentTime true 时滚轮停在当前时间, false 时停在默认的 1960-6-16
     */
    public TimePopupWindow(Activity activity, Type type, boolean useCurrentTime) {
        super(activity);
        LinearLayout wheels = new LinearLayout(activity);
        wheels.setOrientation(LinearLayout.HORIZONTAL);
        // The ids give the five wheels fixed identities inside the row handed to WheelTimePicker.
        int[] ids = {R.id.year, R.id.month, R.id.day, R.id.hour, R.id.min};
        for (int id : ids) {
            WheelView wheel = new WheelView(activity);
            wheel.setId(id);
            // Width 0 with weight 1 gives each wheel an equal share of the row.
            wheels.addView(wheel, new LinearLayout.LayoutParams(0,
                    ViewGroup.LayoutParams.WRAP_CONTENT, 1));
        }
        root.addView(wheels);

        wheelTime = new WheelTimePicker(wheels, type);
        wheelTime.textSize = activity.getResources().getDisplayMetrics().widthPixels;
        Calendar calendar = Calendar.getInstance();
        // The current time is always passed, and useCurrentTime chooses whether the wheels use it;
        // Calendar.MONTH is zero-based, so January arrives as 0.
        wheelTime.setupWheels(calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH),
                calendar.get(Calendar.DAY_OF_MONTH), calendar.get(Calendar.HOUR_OF_DAY),
                calendar.get(Calendar.MINUTE), useCurrentTime);
    }

    @Override
    protected void onConfirm() {
        // Without a listener, confirm just closes the popup.
        if (timeSelectListener != null) {
            try {
                Date date = WheelTimePicker.dateFormat.parse(wheelTime.getSelectedTime());
                timeSelectListener.onTimeSelect(date);
            } catch (ParseException e) {
                e.printStackTrace();
            }
        }
    }

    public void setOnTimeSelectListener(OnTimeSelectListener timeSelectListener) {
        this.timeSelectListener = timeSelectListener;
    }

    public interface OnTimeSelectListener {
        void onTimeSelect(Date date);
    }
}
