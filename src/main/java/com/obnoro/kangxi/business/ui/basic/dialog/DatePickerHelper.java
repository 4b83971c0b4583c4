/*
 * Shows a date-picker dialog that starts from the "year-month-day" text in an EditText and, on
 * confirm, writes the picked date back into that same EditText. Cancel only dismisses, leaving the
 * field unchanged.
 */
package com.obnoro.kangxi.business.ui.basic.dialog;

import android.content.Context;
import android.content.DialogInterface;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;

import com.obnoro.kangxi.R;
import com.obnoro.kangxi.business.ui.basic.view.CustomDialog;
import com.obnoro.kangxi.business.ui.basic.view.MyDatePicker;
import com.obnoro.kangxi.framework.util.StringUtils;

import java.util.Calendar;
import java.util.Locale;

/**
 * 功能：日期选择器帮助类
 * 描述：
 */
public class DatePickerHelper {

    /**
     * 功能:显示日期选择器.
     */
    public static void showDatePicker(Context context , final EditText editText) {

        String date = editText.getText().toString().trim();

        Calendar calendar;

        // 默认为当前日期
        Locale locale = context.getResources().getConfiguration().locale;

        // Today's date is read first, so it remains the start date when the text is empty or has
        // fewer than three dash-separated parts.
        calendar = Calendar.getInstance(locale);
        calendar.setTimeInMillis(System.currentTimeMillis());

        int year = calendar.get(Calendar.YEAR);
        int month = calendar.get(Calendar.MONTH);
        int day = calendar.get(Calendar.DAY_OF_MONTH);

        if (!StringUtils.isEmpty(date)) {

            String[] dates = date.split("-");
            if (dates.length >= 3) {
                // Parts are parsed in order, so on a failure the earlier parts keep their parsed
                // values; for "2020-x-7" the year is 2020 while month and day stay today's. Parts
                // beyond the third are ignored.
                try {
                    year = Integer.parseInt(dates[0]);
                    // Calendar months are zero-based, so "2020-03-07" gives year 2020, month 2,
                    // day 7.
                    month = Integer.parseInt(dates[1]) - 1;
                    day = Integer.parseInt(dates[2]);
                } catch (Exception e) {

                }
            }
        }

        LayoutInflater mInflater = LayoutInflater.from(context);
        View v = mInflater.inflate(R.layout.dialog_date_layout, null);

        final MyDatePicker datePicker = (MyDatePicker) v.findViewById(R.id.dp_date);
        // The change listener does nothing; the picker's values are read only when confirm is
        // pressed.
        datePicker.init(year, month, day, new MyDatePicker.OnDateChangedListener() {

            @Override
            public void onDateChanged(MyDatePicker view, int year,
                          int monthOfYear, int dayOfMonth) {

            }
        });

        CustomDialog.Builder customBuilder = new CustomDialog.Builder(context);
        customBuilder.setContentView(v);
        customBuilder.setCancelable(true);
        customBuilder.setTitle(R.string.person_information_date_picker).setNegativeButton(R.string.person_information_dialog_cancel,
                new android.content.DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                }).setPositiveButton(R.string.person_information_dialog_confirm,
                new android.content.DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // The month is shifted back to one-based and nothing is zero-padded, so
                        // 2020, month 2, day 7 is written as "2020-3-7", which the parsing above
                        // reads back to the same date.
                        editText.setText(datePicker.getYear()+"-"
                                +(datePicker.getMonth() + 1)+"-"
                                +datePicker.getDayOfMonth());
                        dialog.dismiss();
                    }
                });
        // Any exception from showing the dialog is swallowed, so the call then returns with no
        // dialog on screen.
        try{
            customBuilder.show();
        }catch (Exception ignored){

        }
    }
}
