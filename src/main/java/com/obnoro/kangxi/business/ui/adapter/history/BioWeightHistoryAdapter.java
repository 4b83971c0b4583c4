/*
 * Reuses the pulse adapter's one-record-per-row display unchanged, passing kg as the unit instead
 * of the heart-rate string resource.
 */
package com.obnoro.kangxi.business.ui.adapter.history;

import android.content.Context;
import android.view.View;

/**
 * 体重历史记录, 一条记录一行
 */
public class BioWeightHistoryAdapter extends BioPulseHistoryAdapter {

    public BioWeightHistoryAdapter(Context context, View.OnClickListener listener) {
        super(context, listener, "kg");
    }
}
