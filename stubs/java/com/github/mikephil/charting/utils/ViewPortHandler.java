// Stand-in for MPAndroidChart's ViewPortHandler: the chart's drawing area, handed to value formatters.
package com.github.mikephil.charting.utils;

import android.graphics.RectF;

public class ViewPortHandler {

    protected final RectF contentRect = new RectF();

    public RectF getContentRect() {
        return contentRect;
    }
}
