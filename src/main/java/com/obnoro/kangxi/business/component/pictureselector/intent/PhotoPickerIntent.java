/*
 * Builds an intent for PhotoPickerActivity. Its setters write the extras that activity reads in
 * findViews, so the key names must match on both sides.
 */
package com.obnoro.kangxi.business.component.pictureselector.intent;

import android.content.Context;
import android.content.Intent;

import com.obnoro.kangxi.business.component.pictureselector.PhotoPickerActivity;
import com.obnoro.kangxi.business.component.pictureselector.SelectModel;

import java.util.ArrayList;

/**
 * Intent that opens the app's picture picker; the options travel as extras. The paths chosen come
 * back under "select_result".
 */
public class PhotoPickerIntent extends Intent {

    public PhotoPickerIntent(Context packageContext) {
        super(packageContext, PhotoPickerActivity.class);
    }

    public void setShowCamera(boolean bool) {
        putExtra("show_camera", bool);
    }

    public void setMaxTotal(int total) {
        putExtra("max_select_count", total);
    }

    /**
     * Stores the ordinal, which the picker compares with SINGLE's ordinal.
     */
    public void setSelectModel(SelectModel model) {
        putExtra("select_count_mode", model.ordinal());
    }

    public void setSelectedPaths(ArrayList<String> imagePathList) {
        // With null nothing is written, and the picker starts with no ticks.
        if (imagePathList != null) {
            putStringArrayListExtra("default_result", imagePathList);
        }
    }
}
