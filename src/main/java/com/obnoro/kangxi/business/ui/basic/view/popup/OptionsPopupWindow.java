/*
 * Builds a bottom picker of up to three NumberPicker columns, each followed by an optional label,
 * on the root view from PickerPopupWindow. setPicker stores the second- and third-level lists,
 * fills column 0, then calls refreshColumns to fill columns 1 and 2 from the current selection.
 * With linkage on, turning column 0 or 1 refills the columns after it. On confirm, the listener
 * receives the three picker indices.
 */
package com.obnoro.kangxi.business.ui.basic.view.popup;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.NumberPicker;
import android.widget.TextView;

import java.util.ArrayList;

/**
 * 从底部弹出的选项选择器, 最多三列. 联动时第二列取第一列选中项下的列表, 第三列取前两列选中项下的
 * 列表; 不联动时第二、三列固定用第一个列表
 */
public class OptionsPopupWindow extends PickerPopupWindow {

    /**
     * One picker per column. Each stays GONE until setColumn gives it a non-empty list.
     */
    private final NumberPicker[] pickers = new NumberPicker[3];

    /**
     * Labels sit right after their picker and stay GONE until setLabels. The third label is never
     * shown by this class.
     */
    private final TextView[] labels = new TextView[3];

    private ArrayList<ArrayList<String>> options2;

    private ArrayList<ArrayList<ArrayList<String>>> options3;

    private boolean linkage;

    private OnOptionsSelectListener optionsSelectListener;

    public OptionsPopupWindow(Activity activity) {
        super(activity);
        LinearLayout columns = new LinearLayout(activity);
        columns.setOrientation(LinearLayout.HORIZONTAL);
        // Pickers get width 0 and weight 1, so the visible columns share the row equally. Labels
        // only take their text width.
        for (int i = 0; i < 3; i++) {
            pickers[i] = new NumberPicker(activity);
            // Blocking descendant focus keeps the picker's inner text field from taking focus and
            // opening the soft keyboard.
            pickers[i].setDescendantFocusability(NumberPicker.FOCUS_BLOCK_DESCENDANTS);
            pickers[i].setVisibility(View.GONE);
            columns.addView(pickers[i], new LinearLayout.LayoutParams(0,
                    ViewGroup.LayoutParams.WRAP_CONTENT, 1));
            labels[i] = new TextView(activity);
            labels[i].setVisibility(View.GONE);
            columns.addView(labels[i]);
        }
        pickers[0].setOnValueChangedListener(new NumberPicker.OnValueChangeListener() {
            @Override
            public void onValueChange(NumberPicker picker, int oldVal, int newVal) {
                if (linkage) {
                    // Column 0 changed: column 1 gets the list under the new index. Column 2 then
                    // uses column 1's current value, clamped to the new list.
                    refreshColumns(newVal, pickers[1].getValue());
                }
            }
        });
        pickers[1].setOnValueChangedListener(new NumberPicker.OnValueChangeListener() {
            @Override
            public void onValueChange(NumberPicker picker, int oldVal, int newVal) {
                if (linkage) {
                    refreshColumns(pickers[0].getValue(), newVal);
                }
            }
        });
        root.addView(columns);
    }

    @Override
    protected void onConfirm() {
        // A hidden column still reports its picker's value: 0 unless the picker was shown and
        // moved before.
        if (optionsSelectListener != null) {
            optionsSelectListener.onOptionsSelect(pickers[0].getValue(),
                    pickers[1].getValue(), pickers[2].getValue());
        }
    }

    /**
     * 只有一列
     */
    public void setOptions(ArrayList<String> options) {
        setPicker(options, null, null, false);
    }

    public void setPicker(ArrayList<String> options1, ArrayList<ArrayList<String>> options2,
                          ArrayList<ArrayList<ArrayList<String>>> options3, boolean linkage) {
        this.options2 = options2;
        this.options3 = options3;
        this.linkage = linkage;
        setColumn(0, options1);
        // Starts from index 0 of both lower levels. In linked mode this matches the first entry of
        // column 0.
        refreshColumns(0, 0);
    }

    /**
     * 按前两列的选中项刷新第二、三列
     */
    private void refreshColumns(int index1, int index2) {
        // Example with linkage and options2 = [[a,b],[c]], index1 = 1: column 1 becomes [c]. Its
        // max is then 0, so any index2 is clamped to 0 for column 2.
        int i1 = linkage ? index1 : 0;
        // Out-of-range or missing lists leave the column as it was instead of hiding it.
        if (options2 != null && i1 < options2.size()) {
            setColumn(1, options2.get(i1));
        }
        int i2 = linkage ? Math.min(index2, pickers[1].getMaxValue()) : 0;
        if (options3 != null && i1 < options3.size() && i2 < options3.get(i1).size()) {
            setColumn(2, options3.get(i1).get(i2));
        }
    }

    private void setColumn(int column, ArrayList<String> items) {
        NumberPicker picker = pickers[column];
        // An empty or null list hides the column but keeps its old range and value.
        if (items == null || items.isEmpty()) {
            picker.setVisibility(View.GONE);
            return;
        }
        // The old selection is kept where possible and clamped to the new last index. Example:
        // value 4 and a 3-item list gives 2.
        int value = Math.min(picker.getValue(), items.size() - 1);
        // Clears the previous names first, so the old array never has to cover the new min/max
        // range while it changes.
        picker.setDisplayedValues(null);
        picker.setMinValue(0);
        picker.setMaxValue(items.size() - 1);
        picker.setDisplayedValues(items.toArray(new String[items.size()]));
        picker.setValue(value);
        picker.setVisibility(View.VISIBLE);
    }

    public void setSelectOptions(int option1, int option2) {
        setSelectOptions(option1, option2, 0);
    }

    public void setSelectOptions(int option1, int option2, int option3) {
        // NumberPicker.setValue does not fire the change listener, so the lower columns are
        // refreshed by hand.
        pickers[0].setValue(option1);
        refreshColumns(option1, option2);
        // Column 1 needs the list under option1 before its value is set. The second refresh then
        // fills column 2 for option2 before option3 is applied.
        pickers[1].setValue(option2);
        refreshColumns(option1, option2);
        pickers[2].setValue(option3);
    }

    public void setLabels(String label1, String label2) {
        labels[0].setText(label1);
        labels[0].setVisibility(View.VISIBLE);
        labels[1].setText(label2);
        labels[1].setVisibility(View.VISIBLE);
    }

    public void setOnOptionsSelectListener(OnOptionsSelectListener optionsSelectListener) {
        this.optionsSelectListener = optionsSelectListener;
    }

    public interface OnOptionsSelectListener {
        void onOptionsSelect(int options1, int option2, int options3);
    }
}
