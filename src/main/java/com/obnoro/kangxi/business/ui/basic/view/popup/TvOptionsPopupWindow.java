/*
 * Wraps OptionsPopupWindow so callers pass only the three lists, with the fourth setPicker
 * argument fixed to true. It also adds a listener interface of its own, which the parent's select
 * listener forwards to.
 */
package com.obnoro.kangxi.business.ui.basic.view.popup;

import android.app.Activity;

import java.util.ArrayList;

/**
 * TV端的选项选择器: 与 OptionsPopupWindow 相同, 三列总是联动
 */
public class TvOptionsPopupWindow extends OptionsPopupWindow {

    public TvOptionsPopupWindow(Activity activity) {
        super(activity);
    }

    public void setPicker(ArrayList<String> options1, ArrayList<ArrayList<String>> options2,
                          ArrayList<ArrayList<ArrayList<String>>> options3) {
        setPicker(options1, options2, options3, true);
    }

    public void setOnOptionsSelectedListener(final OnOptionsSelectedListener listener) {
        // The caller's listener is adapted here: the parent calls onOptionsSelect, and the three
        // indexes pass through unchanged to onOptionsSelected.
        setOnOptionsSelectListener(new OnOptionsSelectListener() {
            @Override
            public void onOptionsSelect(int options1, int option2, int options3) {
                listener.onOptionsSelected(options1, option2, options3);
            }
        });
    }

    public interface OnOptionsSelectedListener {
        void onOptionsSelected(int options1, int options2, int options3);
    }
}
