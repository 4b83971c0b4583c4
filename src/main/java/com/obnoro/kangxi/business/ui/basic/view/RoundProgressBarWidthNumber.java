/*
 * Draws progress as a ring instead of a bar, reusing the parent's paint, colors and bar heights.
 * onMeasure forces a square size and derives the ring radius and the widest stroke. onDraw uses
 * both to draw the full unreached circle, then the reached arc, then the percentage text in the
 * center. maxStrokeWidth is set only in onMeasure, so measuring must happen before drawing.
 */
package com.obnoro.kangxi.business.ui.basic.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;

import com.obnoro.kangxi.R;

public class RoundProgressBarWidthNumber extends HorizontalProgressBarWithNumber {

    private int radius = dipToPx(30);
    private int maxStrokeWidth;

    public RoundProgressBarWidthNumber(Context context) {
        this(context, null);
    }

    public RoundProgressBarWidthNumber(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Gives the reached arc the same stroke thickness as the unreached ring.
        reachedBarHeight = (int) (unreachedBarHeight * 1.0f);
        TypedArray typedArray = context.obtainStyledAttributes(attrs, R.styleable.RoundProgressBarWidthNumber);
        // The radius is read from index 0 of the styleable array, and without it the 30 dp default
        // stays. onMeasure later replaces it with a value that fits the measured size.
        radius = (int) typedArray.getDimension(0, radius);
        typedArray.recycle();
        paint.setStyle(Paint.Style.STROKE);
        paint.setAntiAlias(true);// 抗锯齿
        paint.setDither(true); // 防抖动
        paint.setStrokeCap(Paint.Cap.ROUND);
    }

    @Override
    protected synchronized void onDraw(Canvas canvas) {
        // ascent is negative, so this is minus half the glyph box height. For example, ascent -28
        // and descent 8 give -10, and subtracting it puts the baseline at radius + 10, which
        // centers the text vertically.
        float textHeight = (paint.descent() + paint.ascent()) / 2;
        String text = getProgress() + "%";
        float textWidth = paint.measureText(text);

        canvas.save();
        // A stroke extends half its width outside the circle, so shifting by half the widest
        // stroke keeps the ring's outer edge inside the padding.
        canvas.translate(getPaddingLeft() + maxStrokeWidth / 2, getPaddingTop() + maxStrokeWidth / 2); 
        paint.setStyle(Paint.Style.STROKE);

        paint.setColor(unreachedColor); 
        paint.setStrokeWidth(unreachedBarHeight); 
        canvas.drawCircle(radius, radius, radius, paint); 
        paint.setColor(reachedColor); 
        paint.setStrokeWidth(reachedBarHeight);

        // For example, progress 25 of max 100 gives 90 degrees. The arc starts at 270, which is 12
        // o'clock, and runs clockwise.
        float sweepAngle = getProgress() * 1.0f / getMax() * 360;
        RectF oval = new RectF(0, 0, radius * 2, radius * 2);

        canvas.drawArc(oval, 270, sweepAngle, false, paint);
        paint.setStyle(Paint.Style.FILL);
        canvas.drawText(text, radius - textWidth / 2.0f, radius - textHeight, paint);
        canvas.restore();
    }

    @Override
    protected synchronized void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        maxStrokeWidth = Math.max(reachedBarHeight, unreachedBarHeight);
        // Preferred size: radius 90, stroke 10 and no padding give 190 px in both directions.
        int width = radius * 2 + maxStrokeWidth + getPaddingLeft() + getPaddingRight();
        int height = width;
        int measureWidth = resolveSize(width, widthMeasureSpec);
        int measureHeight = resolveSize(height, heightMeasureSpec);
        int min = Math.min(measureWidth, measureHeight);
        // The radius is refit to the smaller measured side. If the parent allows only 150 px with
        // stroke 10 and no padding, the radius becomes (150 - 10) / 2 = 70. Only horizontal
        // padding is subtracted.
        radius = (min - getPaddingLeft() - getPaddingRight() - maxStrokeWidth) / 2;
        setMeasuredDimension(min, min);
    }
}
