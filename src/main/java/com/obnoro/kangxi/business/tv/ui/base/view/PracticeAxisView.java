/*
 * setTime, setProgressMillis and advance each change one field and call invalidate, so onDraw
 * repaints from the current values. Nothing clamps the progress itself; only the drawn fill is
 * clamped.
 */
package com.obnoro.kangxi.business.tv.ui.base.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

/**
 * Time axis of a TV practice: a bar filled up to the practice time so far, with the elapsed and
 * the total time written next to it. Times are in milliseconds; advance() adds one second.
 */
public class PracticeAxisView extends View {

    private long totalMillis;
    private long progressMillis;
    private final Paint trackPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint progressPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public PracticeAxisView(Context context, AttributeSet attrs) {
        super(context, attrs);
        trackPaint.setColor(Color.GRAY);
        progressPaint.setColor(Color.rgb(0xFF, 0xB4, 0x00));
        textPaint.setColor(Color.WHITE);
        textPaint.setTextSize(getResources().getDisplayMetrics().scaledDensity * 14);
    }

    // 设置总时长
    public void setTime(long totalMillis) {
        this.totalMillis = totalMillis;
        invalidate();
    }

    public void setProgressMillis(int progressMillis) {
        this.progressMillis = progressMillis;
        invalidate();
    }

    // 前进一秒
    public void advance() {
        progressMillis += 1000;
        invalidate();
    }

    /**
     * Whole seconds shown as minutes:seconds, with minutes not wrapped into hours, so 3,725,000 ms
     * gives "62:05".
     */
    private String format(long millis) {
        long seconds = millis / 1000;
        return String.format("%02d:%02d", seconds / 60, seconds % 60);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        String text = format(progressMillis) + "/" + format(totalMillis);
        float textWidth = textPaint.measureText(text);
        // The bar takes the width left after the label and a 16 px gap. For example, a 600 px view
        // with no padding and a 100 px label ends the bar at 484.
        float barRight = getWidth() - getPaddingRight() - textWidth - 16;
        float left = getPaddingLeft();
        float centerY = getHeight() / 2f;
        float barHeight = 6;
        canvas.drawRect(left, centerY - barHeight / 2, barRight, centerY + barHeight / 2, trackPaint);
        if (totalMillis > 0) {
            // The ratio is clamped to 1, so progress past the total fills only the bar. For 90,000
            // of 300,000 ms, the fill covers 0.3 of the bar. The guard above skips the fill when
            // the total is 0.
            float ratio = Math.min(1f, (float) progressMillis / totalMillis);
            canvas.drawRect(left, centerY - barHeight / 2, left + (barRight - left) * ratio,
                    centerY + barHeight / 2, progressPaint);
        }
        // ascent is negative, so subtracting half of descent plus ascent centers the glyphs
        // vertically on centerY.
        canvas.drawText(text, barRight + 16, centerY - (textPaint.descent() + textPaint.ascent()) / 2, textPaint);
    }
}
