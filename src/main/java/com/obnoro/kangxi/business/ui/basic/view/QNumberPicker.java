/*
 * NumberPicker whose EditText children get their text size from the date_picker_text_size
 * dimension as they are added; other children keep their own styling.
 */
package com.obnoro.kangxi.business.ui.basic.view;

import android.content.Context;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.NumberPicker;

import com.obnoro.kangxi.R;

/**
 * 日期选择器修改字体大小
 */
public class QNumberPicker extends NumberPicker{

    public QNumberPicker(Context context) {
        super(context);
    }

    public QNumberPicker(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public QNumberPicker(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    /**
     * Child EditTexts get the picker text size as they are added. The pixel size is passed to
     * setTextSize in pixel units.
     */
    public void applyTextSize(View view){
        if(view instanceof EditText){
            ((EditText) view).setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimensionPixelSize(R.dimen.date_picker_text_size));
        }
    }


    /**
     * Each addView overload calls super first so the child is attached, then applies the size.
     */
    @Override
    public void addView(View view) {
        super.addView(view);
        applyTextSize(view);
    }

    @Override
    public void addView(View view, int index, ViewGroup.LayoutParams params) {
        super.addView(view, index, params);
        applyTextSize(view);
    }

    @Override
    public void addView(View view, ViewGroup.LayoutParams params) {
        super.addView(view, params);
        applyTextSize(view);
    }
}
