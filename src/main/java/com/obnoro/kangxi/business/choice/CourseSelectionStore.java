/*
 * Stores the chosen practice or healthcare course option as an index and its text, written in one
 * save call so each pair stays together. The two methods use separate keys, so saving one never
 * changes the other's values.
 */
package com.obnoro.kangxi.business.choice;

import android.content.Context;

import com.obnoro.kangxi.framework.component.storage.StorageManager;

import java.util.HashMap;

public class CourseSelectionStore {

    public static void savePracticeSelection(Context context, int index, String value) {
        HashMap<String, Object> data = new HashMap<>();
        data.put("course_practice_select_index", index);
        data.put("course_practice_select_text", value);
        StorageManager.getInstance().getStorage(context).save(data);
    }

    public static void saveHealthcareSelection(Context context, int index, String value) {
        HashMap<String, Object> data = new HashMap<>();
        data.put("course_healthcare_select_index", index);
        data.put("course_healthcare_select_text", value);
        StorageManager.getInstance().getStorage(context).save(data);
    }
}
