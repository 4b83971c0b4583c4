/*
 * An EditText that limits numeric input to precision total digits, of which scale are decimals. A
 * TextWatcher checks each edit, removes the offending character or truncates the text, and then
 * restores the cursor. The limits come from XML attributes when present; otherwise they default to
 * 4 and 2. A length filter also caps the raw length, and formatDecimal applies the same truncation
 * to strings from outside the widget.
 */
package com.obnoro.kangxi.business.ui.basic.view;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.res.TypedArray;
import android.os.Build;
import android.text.Editable;
import android.text.InputFilter;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.widget.EditText;

import com.obnoro.kangxi.R;

/**
 * 自定义带小数点的EditText，通过TextWatcher限制整数位数与小数位数，
 * 输入非法字符时将其删除。
 */
public class DecimalEditText extends EditText {
    private Context context;
    //精度
    private int precision = 4;
    //标度
    private int scale = 2;

    public DecimalEditText(Context context) {
        super(context);
        this.context = context;
        addDecimalWatcher();
    }

    public DecimalEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        setAttributes(attrs);
        addDecimalWatcher();
    }

    public DecimalEditText(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        this.context = context;
        setAttributes(attrs);
        addDecimalWatcher();
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public DecimalEditText(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        this.context = context;
        setAttributes(attrs);
        addDecimalWatcher();
    }

    /**
     * 按精度和标度截取数值字符串(不做四舍五入)
     *
     * @param value 数值字符串
     * @return 截取后的字符串，value为null时返回""
     */
    public static String formatDecimal(String value, int precision, int scale) {
        // Truncates without rounding. Example: precision 4, scale 2, "12345.678" splits into
        // "12345" and ".678", is cut to "12" and ".67", and returns "12.67".
        if (value == null) {
            return "";
        }
        //去除".0"字符
        if (value.endsWith(".0")) {
            // A trailing ".0" is dropped first, so "3.0" becomes "3" and is returned with no
            // decimal part.
            value = value.substring(0, value.length() - 2);
        }
        String integerStr;
        String decimalStr;
        int idx = value.toString().indexOf(".");
        // A leading dot gets an integer part of "0", so ".5" becomes "0.5".
        if (idx == 0) {
            integerStr = "0";
            decimalStr = value;
        } else if (idx > 0) {
            integerStr = value.substring(0, idx);
            // The decimal part keeps its leading dot, which is why its limit below is scale + 1
            // characters.
            decimalStr = value.substring(idx, value.length());
        } else {
            integerStr = value;
            decimalStr = "";
        }
        // With scale 0, any decimal part is discarded and only the first precision integer digits
        // are kept, so "123456" with precision 4 gives "1234".
        if (scale == 0) {
            if (integerStr.length() > precision) {
                return integerStr.subSequence(0, precision).toString();
            } else {
                return integerStr.toString();
            }
        } else {
            if (integerStr.length() > precision - scale) {
                integerStr = integerStr.substring(0, precision - scale);
            }
            if (decimalStr.length() > scale + 1) {
                decimalStr = decimalStr.substring(0, scale + 1);
            }
            return integerStr.toString() + decimalStr.toString();
        }

    }

    /**
     * 添加新的验证规则。
     */
    private void addDecimalWatcher() {

        this.addTextChangedListener(new TextWatcher() {
            private int selection;
            // Set in beforeTextChanged, so onTextChanged can compare against whether the old text
            // already held a dot.
            private int hadDecimal = 0;
            private StringBuffer text;

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                hadDecimal = s.toString().contains(".") ? 1 : 0;
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Each setText below re-enters this watcher with the whole old text as replaced;
                // that nested call goes through the deletion branch.
                text = new StringBuffer(s.toString().trim());
                //非删除处理
                if (before == 0) {
                    //新值只有"."时清空
                    if (s.length() == 1 && s.charAt(start) == '.') {
                        // A lone "." typed into an empty field is cleared rather than kept.
                        setText("");
                        selection = start;
                    } else {
                        // With precision 4 and scale 2, typing "5" after "12.34" gives "12.345": 6
                        // - 2 - 1 = 3 decimals is more than 2, so the new character at start is
                        // removed. A second dot is removed the same way.
                        if (hadDecimal == 1) {
                            //老值有小数点
                            if (s.charAt(start) == '.' ||
                                    (text.length() - text.indexOf(".") - 1) > scale ||
                                    text.indexOf(".") > (precision - scale)) {
                                //小数位数超过标度或整数位数超过限制时删除新输入的字符
                                text.deleteCharAt(start);
                                selection = start;
                                setText(text);
                            } else {
                                return;
                            }
                        } else {
                            //老值没有小数点
                            if (text.length() > precision - scale &&
                                    hadDecimal == 0 &&
                                    s.charAt(start) != '.' &&
                                    !(text.indexOf(".") >= 0)) {
                                //整数位数超过限制时删除新输入的字符
                                text.deleteCharAt(start);
                                setText(text);
                                selection = start;
                            } else {
                                return;
                            }
                        }
                    }

                } else {
                    //只处理老的值已经有小数点的情况
                    if (hadDecimal != 1) {
                        // Deletions from text with no dot can only shorten it, so they need no
                        // check.
                        return;
                    }
                    if (".".equals(text.toString())) {
                        setText("");
                        selection = start;
                    } else
                        //删除小数点后整数位数超过限制时截断
                        if (text.length() > precision - scale && !(text.toString().contains("."))) {
                            // Deleting the dot from "12.3" leaves "123"; with 2 integer digits
                            // allowed, it is cut to "12".
                            text = text.delete(precision - scale, text.length());
                            selection = start;
                            setText(text);
                        } else {
                            return;
                        }
                }
                // Reached only after setText, which moves the cursor; putting it back at the edit
                // position keeps typing in place.
                setSelection(selection);
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });
    }

    /**
     * 初始化DecimalEditText属性
     *
     * @param attrs
     */
    private void setAttributes(AttributeSet attrs) {
        // Attribute indices: 0 is scale and 1 is precision; the current field values act as
        // defaults.
        TypedArray typedArray = context.obtainStyledAttributes(attrs, R.styleable.decimaledittext);
        precision = typedArray.getInteger(1, precision);
        scale = typedArray.getInteger(0, scale);
        //有小数位时为小数点多留一位
        this.setFilters(scale == 0 ? new InputFilter[]{new InputFilter.LengthFilter(precision)} : new InputFilter[]{new InputFilter.LengthFilter(precision + 1)});
    }
}
