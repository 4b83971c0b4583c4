/*
 * Reuses the blood-pressure adapter's merging and slash-joined display unchanged, passing mmol/L
 * through its package-private constructor.
 */
package com.obnoro.kangxi.business.ui.adapter.history;

import android.content.Context;
import android.view.View;

/**
 * 血糖历史记录: 同一时间的各项血糖合并为一行, 如 "5.6/7.8 mmol/L"
 */
public class BioGIHistoryAdapter extends BioBloodPressureHistoryAdapter {

    public BioGIHistoryAdapter(Context context, View.OnClickListener listener) {
        super(context, listener, "mmol/L");
    }
}
