// Stand-in for MPAndroidChart's ViewPortHandler: the chart's drawing area, the last argument of a value formatter.
package com.github.mikephil.charting.utils;

/**
 * Holds nothing here, while the library's handler tracks the chart's content area and zoom.
 */
public class ViewPortHandler {
}
