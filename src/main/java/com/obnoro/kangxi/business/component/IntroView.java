package com.obnoro.kangxi.business.component;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.DashPathEffect;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

/**
 * Highlight of the intro overlay: a dashed rounded frame drawn around the tab it points at. Its
 * size and place are set by the screen that shows the intro.
 */
public class IntroView extends View {

    private final Paint framePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF frame = new RectF();

    public IntroView(Context context, AttributeSet attrs) {
        super(context, attrs);
        float density = getResources().getDisplayMetrics().density;
        framePaint.setColor(Color.WHITE);
        framePaint.setStyle(Paint.Style.STROKE);
        // Sizes are given in dp and turned into pixels: a 2dp stroke and 6dp dashes with 4dp gaps.
        framePaint.setStrokeWidth(2 * density);
        framePaint.setPathEffect(new DashPathEffect(new float[]{6 * density, 4 * density}, 0));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // The stroke is centred on the path, so insetting by the whole stroke width keeps the
        // dashes inside the view's bounds.
        float inset = framePaint.getStrokeWidth();
        frame.set(inset, inset, getWidth() - inset, getHeight() - inset);
        // The corner radius is a quarter of the shorter side: a 200x80 view gets 20px corners.
        float radius = Math.min(getWidth(), getHeight()) / 4f;
        canvas.drawRoundRect(frame, radius, radius, framePaint);
    }
}
